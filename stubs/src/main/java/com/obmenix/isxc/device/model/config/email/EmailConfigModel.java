/*
 * Stand-in for the host client's e-mail configuration model: reads the selected bots' SMTP settings
 * from the in-memory server, writes new ones as server jobs (group nbc.config.email) and has the
 * server stand-in judge a test mail; no mail leaves this machine.
 */
package com.obmenix.isxc.device.model.config.email;

import com.netbotz.parser.variable.NbSMTPSettings;
import com.netbotz.util.NBValidate;
import com.obmenix.varlib.model.devices.Bot;

import host.stub.Store;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class EmailConfigModel {
	public static final String GROUP = "nbc.config.email";
	private static final Pattern HOST_NAME = Pattern.compile("[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*");

	private final Store store = Store.get();
	private final Set<Bot> selectedBotz = new TreeSet<Bot>(Comparator.comparing(Bot::getId));
	private final Map<String, NbSMTPSettings> settings = new HashMap<String, NbSMTPSettings>();
	private NbSMTPSettings writeSettings;

	public void setSelectedBotz(Set<Bot> botz) {
		selectedBotz.clear();
		selectedBotz.addAll(botz);
	}

	public void getSettings() {
		for (Bot bot : selectedBotz) {
			settings.put(bot.getId(), read(bot.getId()));
		}
	}

	private NbSMTPSettings read(String botId) {
		NbSMTPSettings smtp = new NbSMTPSettings();
		smtp.setFromAddress(store.setting(botId, "smtp.from"));
		for (int i = 0; i < 2; i++) {
			smtp.setHostName(i, store.setting(botId, "smtp." + i + ".host"));
			smtp.setPort(i, Store.number(store.setting(botId, "smtp." + i + ".port"), 0));
			smtp.setUseSSL(i, Store.number(store.setting(botId, "smtp." + i + ".ssl"), 0));
			smtp.setUser(i, store.setting(botId, "smtp." + i + ".user"));
			smtp.setPassword(i, store.setting(botId, "smtp." + i + ".password").toCharArray());
		}
		return smtp;
	}

	public String getPrimaryServerForBot(Bot bot) {
		NbSMTPSettings smtp = settings.get(bot.getId());
		return smtp == null ? "" : smtp.getHostName(0);
	}

	public String getBackupServerForBot(Bot bot) {
		NbSMTPSettings smtp = settings.get(bot.getId());
		return smtp == null ? "" : smtp.getHostName(1);
	}

	/** The settings of the first selected bot, read now. */
	public NbSMTPSettings getInitialSettings() {
		return selectedBotz.isEmpty() ? null : read(selectedBotz.iterator().next().getId());
	}

	public void setWriteSettings(NbSMTPSettings writeSettings) {
		this.writeSettings = writeSettings;
	}

	/** Writes the settings to every selected bot. */
	public void writeSettings() {
		final NbSMTPSettings smtp = writeSettings;
		store.runJobs(GROUP, selectedBotz, bot -> {
			store.setSetting(bot.getId(), "smtp.from", smtp.getFromAddress());
			for (int i = 0; i < 2; i++) {
				store.setSetting(bot.getId(), "smtp." + i + ".host", smtp.getHostName(i));
				store.setSetting(bot.getId(), "smtp." + i + ".port", String.valueOf(smtp.getPort(i)));
				store.setSetting(bot.getId(), "smtp." + i + ".ssl", String.valueOf(smtp.getUseSSL(i)));
				store.setSetting(bot.getId(), "smtp." + i + ".user", smtp.getUser(i));
				store.setSetting(bot.getId(), "smtp." + i + ".password", new String(smtp.getPassword(i)));
			}
			return 200;
		});
	}

	/**
	 * Has each selected bot send a test mail to the address with the settings it now holds. The
	 * server stand-in delivers nothing: a bot passes when the address and its from-address are valid
	 * and its primary or backup server is usable.
	 */
	public boolean runTestRequester(String address) {
		if (selectedBotz.isEmpty() || !NBValidate.isValidEmail(address == null ? null : address.trim())) {
			return false;
		}
		for (Bot bot : selectedBotz) {
			NbSMTPSettings smtp = read(bot.getId());
			if (!NBValidate.isValidEmail(smtp.getFromAddress().trim()) || !(usable(smtp, 0) || usable(smtp, 1))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A server is usable with a well-formed host name outside the reserved ".invalid" domain, a port
	 * from 1 to 65535, and a password when it takes a login.
	 */
	private static boolean usable(NbSMTPSettings smtp, int server) {
		String host = smtp.getHostName(server).trim();
		return HOST_NAME.matcher(host).matches() && !host.toLowerCase().endsWith(".invalid")
				&& smtp.getPort(server) >= 1 && smtp.getPort(server) <= 65535
				&& (smtp.getUser(server).isEmpty() || smtp.getPassword(server).length > 0);
	}
}
