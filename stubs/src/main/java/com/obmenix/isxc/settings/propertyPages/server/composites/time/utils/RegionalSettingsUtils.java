/* Stand-in for the host client's regional settings helpers. */
package com.obmenix.isxc.settings.propertyPages.server.composites.time.utils;

import java.util.Locale;

public final class RegionalSettingsUtils {
	private RegionalSettingsUtils() {
	}

	/** The locale of a text such as "en_US" or "de" (language, country, variant joined by '_'). */
	public static Locale extractLocale(String text) {
		String[] parts = text.split("_", 3);
		return new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
	}
}
