/*
 * Stand-in for the bot protocol's regional settings variable: language (locale), time zone and
 * 12-hour mode, with the languages and time zones a bot offers.
 */
package com.netbotz.parser.variable;

import host.stub.Store;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

public class NbLocaleSettings extends Variable {
	private final String language;
	private final String timeZone;
	private boolean twelveHourMode;

	public NbLocaleSettings() {
		this("", "");
	}

	public NbLocaleSettings(String language, String timeZone) {
		this.language = language;
		this.timeZone = timeZone;
	}

	public String getLanguage() {
		return language;
	}

	/** The locales the bots offer, as in the server's data ("en_US", ...). */
	public List<String> getLanguageSelections() {
		return Store.list(Store.get().global().get("region.languages"));
	}

	public String getTimeZone() {
		return timeZone;
	}

	/** Every time zone id this machine's Java knows. */
	public List<String> getTimeZoneSelections() {
		return Arrays.asList(TimeZone.getAvailableIDs());
	}

	public boolean is12HourMode() {
		return twelveHourMode;
	}

	public void set12HourMode(boolean twelveHourMode) {
		this.twelveHourMode = twelveHourMode;
	}
}
