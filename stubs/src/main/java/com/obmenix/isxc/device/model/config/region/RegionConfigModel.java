/*
 * Stand-in for the host client's regional settings model: reads the selected bots' language, time
 * zone and clock format from the in-memory server and writes new ones as server jobs (group nbc.config.region).
 */
package com.obmenix.isxc.device.model.config.region;

import com.netbotz.parser.variable.NbLocaleSettings;
import com.obmenix.varlib.model.devices.Bot;

import host.stub.Store;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class RegionConfigModel {
	public static final String GROUP = "nbc.config.region";

	private final Store store = Store.get();
	private final Set<Bot> selectedBotz = new TreeSet<Bot>(Comparator.comparing(Bot::getId));
	private final Map<String, NbLocaleSettings> settings = new HashMap<String, NbLocaleSettings>();
	private NbLocaleSettings writeSettings;

	public void setSelectedBotz(Set<Bot> botz) {
		selectedBotz.clear();
		selectedBotz.addAll(botz);
	}

	public void getSettings() {
		for (Bot bot : selectedBotz) {
			settings.put(bot.getId(), read(bot));
		}
	}

	private NbLocaleSettings read(Bot bot) {
		NbLocaleSettings locale = new NbLocaleSettings(store.setting(bot.getId(), "locale.language"),
				store.setting(bot.getId(), "locale.timezone"));
		locale.set12HourMode(Boolean.parseBoolean(store.setting(bot.getId(), "locale.12hour")));
		return locale;
	}

	/** "Yes" for a bot that shows a 24-hour clock, "No" for a 12-hour clock. */
	public String getClockFormatForBot(Bot bot) {
		NbLocaleSettings locale = settings.get(bot.getId());
		return locale == null ? "" : locale.is12HourMode() ? "No" : "Yes";
	}

	public String getCurrentTimeZoneForBot(Bot bot) {
		NbLocaleSettings locale = settings.get(bot.getId());
		return locale == null ? "" : locale.getTimeZone();
	}

	/** The settings of the first selected bot, read now. */
	public NbLocaleSettings getInitialSettings() {
		return selectedBotz.isEmpty() ? null : read(selectedBotz.iterator().next());
	}

	public void setWriteSettings(NbLocaleSettings writeSettings) {
		this.writeSettings = writeSettings;
	}

	public void writeSettings() {
		final NbLocaleSettings locale = writeSettings;
		store.runJobs(GROUP, selectedBotz, bot -> {
			store.setSetting(bot.getId(), "locale.language", locale.getLanguage());
			store.setSetting(bot.getId(), "locale.timezone", locale.getTimeZone());
			store.setSetting(bot.getId(), "locale.12hour", String.valueOf(locale.is12HourMode()));
			return 200;
		});
	}
}
