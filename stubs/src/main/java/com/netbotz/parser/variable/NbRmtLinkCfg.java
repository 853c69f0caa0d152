/*
 * Stand-in for the bot protocol's remote-link configuration variable: a link from a bot to a
 * remote bot, kept in the bot's settings as the record rmtlink.<id>.{url,ssl,user,password,timeout,linked}.
 */
package com.netbotz.parser.variable;

import com.netbotz.parser.datatype.VaridListType;
import com.netbotz.parser.datatype.VaridType;

import host.stub.Store;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class NbRmtLinkCfg extends Variable {
	public static final String KIND = "rmtlink";
	private static final AtomicInteger NEXT = new AtomicInteger();

	private String url = "";
	private int sslOption;
	private String userId = "";
	private char[] password;
	private int linkTimeout = 60;
	private final VaridListType linkedEnclosures = new VaridListType();

	/** The link as a bot's setting record holds it; the password is not read back. */
	public static NbRmtLinkCfg fromRecord(String id, Map<String, String> record) {
		NbRmtLinkCfg cfg = new NbRmtLinkCfg();
		cfg.setId(id);
		cfg.url = record.getOrDefault("url", "");
		cfg.sslOption = Store.number(record.get("ssl"), 0);
		cfg.userId = record.getOrDefault("user", "");
		cfg.linkTimeout = Store.number(record.get("timeout"), 60);
		for (String encId : Store.list(record.get("linked"))) {
			cfg.addLinkedEnclosure(encId);
		}
		return cfg;
	}

	/** Gives a new link its own varid; a link that has one keeps it. */
	public void generateVarid() {
		if (getId() == null) {
			setId("rl" + Long.toString(System.currentTimeMillis(), 36) + NEXT.incrementAndGet());
		}
	}

	public VaridListType getLinkedEnclosures() {
		return linkedEnclosures;
	}

	public void addLinkedEnclosure(String encId) {
		if (!linkedEnclosures.contains(encId)) {
			linkedEnclosures.add(new VaridType(encId));
		}
	}

	public void removeLinkedEnclosure(String encId) {
		linkedEnclosures.remove(encId);
	}

	public void removePassword() {
		password = null;
	}

	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	/** The remote bot's host name, from the URL. */
	public String getRemoteHost() {
		URL parsed = parsedURL();
		return parsed == null ? "" : parsed.getHost();
	}

	/** The port, from the URL ("" when it has none). */
	public String getRemotePort() {
		URL parsed = parsedURL();
		return parsed == null || parsed.getPort() < 0 ? "" : String.valueOf(parsed.getPort());
	}

	private URL parsedURL() {
		try {
			return new URL(url);
		} catch (MalformedURLException e) {
			return null;
		}
	}

	public int getSSLOption() {
		return sslOption;
	}

	public void setSSLOption(int sslOption) {
		this.sslOption = sslOption;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setPassword(char[] password) {
		this.password = password;
	}

	public int getLinkTimeout() {
		return linkTimeout;
	}

	public void setLinkTimeout(int linkTimeout) {
		this.linkTimeout = linkTimeout;
	}

	/** Creates or replaces the link on the bot; without a password the stored one is kept. */
	@Override
	public void writeTo(Store store, String botId) {
		String prefix = KIND + "." + getId() + ".";
		store.setSetting(botId, prefix + "url", url);
		store.setSetting(botId, prefix + "ssl", String.valueOf(sslOption));
		store.setSetting(botId, prefix + "user", userId);
		store.setSetting(botId, prefix + "timeout", String.valueOf(linkTimeout));
		List<String> linked = new ArrayList<String>();
		for (int i = 0; i < linkedEnclosures.size(); i++) {
			linked.add(((VaridType) linkedEnclosures.get(i)).getValue());
		}
		store.setSetting(botId, prefix + "linked", String.join(",", linked));
		if (password != null) {
			store.setSetting(botId, prefix + "password", new String(password));
		}
	}

	@Override
	public void deleteFrom(Store store, String botId) {
		store.removeSettings(botId, KIND + "." + getId() + ".");
	}
}
