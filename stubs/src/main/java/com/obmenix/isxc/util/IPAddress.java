/* Stand-in for the host client's IP address helpers. */
package com.obmenix.isxc.util;

public final class IPAddress {
	private IPAddress() {
	}

	/** Whether the text is a dotted IPv4 address: four numbers from 0 to 255. */
	public static boolean isIpAddress(String text) {
		String[] parts = text.split("\\.", -1);
		if (parts.length != 4) {
			return false;
		}
		for (String part : parts) {
			if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) {
				return false;
			}
		}
		return true;
	}
}
