/*
 * Stand-in for the host client's clock configuration model: reads the selected bots' NTP settings
 * and clocks from the in-memory server and writes new ones as server jobs (group nbc.config.clock).
 */
package com.obmenix.isxc.device.model.config.clock;

import com.netbotz.parser.variable.NbNTPSettings;
import com.obmenix.varlib.model.devices.Bot;

import host.stub.Store;

import java.text.DateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ClockConfigModel {
	public static final String GROUP = "nbc.config.clock";

	private final Store store = Store.get();
	private final Set<Bot> selectedBotz = new TreeSet<Bot>(Comparator.comparing(Bot::getId));
	private final Map<String, NbNTPSettings> settings = new HashMap<String, NbNTPSettings>();
	private NbNTPSettings writeSettings;

	public void setSelectedBotz(Set<Bot> botz) {
		selectedBotz.clear();
		selectedBotz.addAll(botz);
	}

	public void getSettings() {
		for (Bot bot : selectedBotz) {
			settings.put(bot.getId(), read(bot));
		}
	}

	private NbNTPSettings read(Bot bot) {
		NbNTPSettings ntp = new NbNTPSettings();
		ntp.setEnabled(Boolean.parseBoolean(store.setting(bot.getId(), "ntp.enabled")));
		ntp.setNtp1(store.setting(bot.getId(), "ntp.ntp1"));
		ntp.setNtp2(store.setting(bot.getId(), "ntp.ntp2"));
		ntp.setNtp3(store.setting(bot.getId(), "ntp.ntp3"));
		ntp.setDisplayLabel(String.valueOf(botTime(bot)));
		return ntp;
	}

	/** The bot's clock: this machine's clock plus the bot's offset. */
	private long botTime(Bot bot) {
		String offset = store.setting(bot.getId(), "clock.offset");
		return System.currentTimeMillis() + (offset.isEmpty() ? 0 : Long.parseLong(offset));
	}

	public String getNTPEnabledForBot(Bot bot) {
		NbNTPSettings ntp = settings.get(bot.getId());
		return ntp == null ? "" : ntp.isEnabled() ? "Enabled" : "Disabled";
	}

	public String getCurrentDateTimeForBot(Bot bot) {
		NbNTPSettings ntp = settings.get(bot.getId());
		return ntp == null ? "" : DateFormat.getDateTimeInstance().format(new Date(Long.parseLong(ntp.getDisplayLabel())));
	}

	/** The settings of the first selected bot, read now. */
	public NbNTPSettings getInitialSettings() {
		return selectedBotz.isEmpty() ? null : read(selectedBotz.iterator().next());
	}

	public void setWriteSettings(NbNTPSettings writeSettings) {
		this.writeSettings = writeSettings;
	}

	/** Writes the settings to every selected bot; with NTP off, the bot's clock is set to the given time. */
	public void writeSettings() {
		final NbNTPSettings ntp = writeSettings;
		store.runJobs(GROUP, selectedBotz, bot -> {
			store.setSetting(bot.getId(), "ntp.enabled", String.valueOf(ntp.isEnabled()));
			store.setSetting(bot.getId(), "ntp.ntp1", ntp.getNtp1());
			store.setSetting(bot.getId(), "ntp.ntp2", ntp.getNtp2());
			store.setSetting(bot.getId(), "ntp.ntp3", ntp.getNtp3());
			if (!ntp.isEnabled()) {
				long offset = Long.parseLong(ntp.getDisplayLabel()) - System.currentTimeMillis();
				store.setSetting(bot.getId(), "clock.offset", String.valueOf(offset));
			}
			return 200;
		});
	}
}
