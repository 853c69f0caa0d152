/*
 * Stand-in for the host client's DNS configuration model: reads the selected bots' DNS settings and
 * the values in effect from the in-memory server and writes new settings as server jobs (group nbc.config.dns).
 */
package com.obmenix.isxc.device.model.config.dns;

import com.netbotz.parser.variable.NbDNSSettings;
import com.netbotz.parser.variable.NbDNSSettingsStatus;
import com.obmenix.varlib.model.devices.Bot;

import host.stub.Store;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class DNSConfigModel {
	public static final String GROUP = "nbc.config.dns";
	private static final String[] FIELDS = { "domain", "dns1", "dns2", "dns3" };

	private final Store store = Store.get();
	private final Set<Bot> selectedBotz = new TreeSet<Bot>(Comparator.comparing(Bot::getId));
	private final Map<String, NbDNSSettingsStatus> status = new HashMap<String, NbDNSSettingsStatus>();
	private NbDNSSettings writeSettings;

	public void setSelectedBotz(Set<Bot> botz) {
		selectedBotz.clear();
		selectedBotz.addAll(botz);
	}

	public void getSettings() {
		for (Bot bot : selectedBotz) {
			status.put(bot.getId(), readStatus(bot));
		}
	}

	private NbDNSSettings read(Bot bot) {
		NbDNSSettings dns = new NbDNSSettings();
		dns.setDomain(store.setting(bot.getId(), "dns.domain"));
		dns.setDns1(store.setting(bot.getId(), "dns.dns1"));
		dns.setDns2(store.setting(bot.getId(), "dns.dns2"));
		dns.setDns3(store.setting(bot.getId(), "dns.dns3"));
		return dns;
	}

	/** The values in effect: each configured value, or where none is configured the one the bot got by DHCP. */
	private NbDNSSettingsStatus readStatus(Bot bot) {
		String[] values = new String[FIELDS.length];
		for (int i = 0; i < FIELDS.length; i++) {
			values[i] = store.setting(bot.getId(), "dns." + FIELDS[i]);
			if (values[i].isEmpty()) {
				values[i] = store.setting(bot.getId(), "dhcp." + FIELDS[i]);
			}
		}
		return new NbDNSSettingsStatus(values[0], values[1], values[2], values[3]);
	}

	public String getPrimaryDNSServerForBot(Bot bot) {
		NbDNSSettingsStatus dns = status.get(bot.getId());
		return dns == null ? "" : dns.getDns1();
	}

	public String getDNSDomainForBot(Bot bot) {
		NbDNSSettingsStatus dns = status.get(bot.getId());
		return dns == null ? "" : dns.getDomain();
	}

	/** The configured settings of the first selected bot, read now. */
	public NbDNSSettings getInitialSettings() {
		return selectedBotz.isEmpty() ? null : read(selectedBotz.iterator().next());
	}

	/** The values in effect on the first selected bot, read now. */
	public NbDNSSettingsStatus getInitialStatus() {
		return selectedBotz.isEmpty() ? null : readStatus(selectedBotz.iterator().next());
	}

	public void setWriteSettings(NbDNSSettings writeSettings) {
		this.writeSettings = writeSettings;
	}

	public void writeSettings() {
		final NbDNSSettings dns = writeSettings;
		store.runJobs(GROUP, selectedBotz, bot -> {
			store.setSetting(bot.getId(), "dns.domain", dns.getDomain());
			store.setSetting(bot.getId(), "dns.dns1", dns.getDns1());
			store.setSetting(bot.getId(), "dns.dns2", dns.getDns2());
			store.setSetting(bot.getId(), "dns.dns3", dns.getDns3());
			return 200;
		});
	}
}
