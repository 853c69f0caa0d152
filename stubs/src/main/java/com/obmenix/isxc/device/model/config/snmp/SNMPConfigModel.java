/*
 * Stand-in for the host client's SNMP configuration model: reads the selected bots' SNMP agent
 * settings and users from the in-memory server and writes new settings as server jobs
 * (group nbc.config.snmp).
 */
package com.obmenix.isxc.device.model.config.snmp;

import com.netbotz.parser.datatype.VaridListType;
import com.netbotz.parser.datatype.VaridType;
import com.netbotz.parser.variable.NbSNMPSettings;
import com.netbotz.parser.variable.NbUser;
import com.obmenix.varlib.model.devices.Bot;

import host.stub.Store;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class SNMPConfigModel {
	public static final String GROUP = "nbc.config.snmp";

	private final Store store = Store.get();
	private final Set<Bot> selectedBotz = new TreeSet<Bot>(Comparator.comparing(Bot::getId));
	private final Map<String, NbSNMPSettings> settings = new ConcurrentHashMap<String, NbSNMPSettings>();
	private NbSNMPSettings writeSettings;
	private boolean readOnlyComChanged;
	private boolean readWriteComChanged;

	public void setSelectedBotz(Set<Bot> botz) {
		selectedBotz.clear();
		selectedBotz.addAll(botz);
	}

	public void getSettings() {
		for (Bot bot : selectedBotz) {
			settings.put(bot.getId(), read(bot.getId()));
		}
	}

	private NbSNMPSettings read(String botId) {
		NbSNMPSettings snmp = new NbSNMPSettings();
		snmp.setEnabled(Boolean.parseBoolean(store.setting(botId, "snmp.enabled")));
		snmp.setPort(Store.number(store.setting(botId, "snmp.port"), 0));
		snmp.setReadCommunity(store.setting(botId, "snmp.readCommunity").toCharArray());
		snmp.setReadWriteCommunity(store.setting(botId, "snmp.readWriteCommunity").toCharArray());
		VaridListType users = new VaridListType();
		for (String id : Store.list(store.setting(botId, "snmp.v3Users"))) {
			users.add(new VaridType(store.setting(botId, "user." + id + ".userId")));
		}
		snmp.setV3Users(users);
		snmp.setV3MessageDigest(store.setting(botId, "snmp.v3Digest"));
		snmp.setV3Encryption(store.setting(botId, "snmp.v3Encryption"));
		return snmp;
	}

	public boolean getAgentEnabled(Bot bot) {
		NbSNMPSettings snmp = settings.get(bot.getId());
		return snmp != null && snmp.isEnabled();
	}

	public String getSNMPPort(Bot bot) {
		NbSNMPSettings snmp = settings.get(bot.getId());
		return snmp == null || snmp.getPort() <= 0 ? "" : String.valueOf(snmp.getPort());
	}

	/** The settings of the first selected bot, read now; its SNMPv3 users by login name. */
	public NbSNMPSettings getInitialSettings() {
		return selectedBotz.isEmpty() ? null : read(selectedBotz.iterator().next().getId());
	}

	/** The users of the selected bots, one per login name (the first bot's user first), with it as id. */
	public List<NbUser> getInitialUserList() {
		Map<String, NbUser> byLogin = new LinkedHashMap<String, NbUser>();
		for (Bot bot : selectedBotz) {
			for (NbUser user : NbUser.readAll(store, bot.getId())) {
				byLogin.putIfAbsent(user.getUserId(), user);
			}
		}
		byLogin.forEach((login, user) -> user.setId(login));
		return new ArrayList<NbUser>(byLogin.values());
	}

	public void setWriteSettings(NbSNMPSettings writeSettings) {
		this.writeSettings = writeSettings;
	}

	public void setReadOnlyComChanged(boolean changed) {
		readOnlyComChanged = changed;
	}

	public void setReadWiteComChanged(boolean changed) {
		readWriteComChanged = changed;
	}

	/**
	 * Writes the settings to every selected bot; a community only when it changed. The chosen
	 * SNMPv3 users are found on each bot by their login name.
	 */
	public void writeSettings() {
		final NbSNMPSettings snmp = writeSettings;
		store.runJobs(GROUP, selectedBotz, bot -> {
			String botId = bot.getId();
			store.setSetting(botId, "snmp.enabled", String.valueOf(snmp.isEnabled()));
			store.setSetting(botId, "snmp.port", String.valueOf(snmp.getPort()));
			if (readOnlyComChanged) {
				store.setSetting(botId, "snmp.readCommunity", new String(snmp.getReadCommunity()));
			}
			if (readWriteComChanged) {
				store.setSetting(botId, "snmp.readWriteCommunity", new String(snmp.getReadWriteCommunity()));
			}
			List<String> ids = new ArrayList<String>();
			for (String login : snmp.getV3Users()) {
				for (NbUser user : NbUser.readAll(store, botId)) {
					if (user.getUserId().equals(login)) {
						ids.add(user.getId());
					}
				}
			}
			store.setSetting(botId, "snmp.v3Users", String.join(",", ids));
			store.setSetting(botId, "snmp.v3Digest", snmp.getV3MessageDigest());
			store.setSetting(botId, "snmp.v3Encryption", snmp.getV3Encryption());
			return 200;
		});
	}
}
