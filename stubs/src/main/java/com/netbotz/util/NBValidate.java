/* Stand-in for the bot protocol library's validation helpers. */
package com.netbotz.util;

import java.util.regex.Pattern;

public class NBValidate {
	private static final Pattern EMAIL = Pattern.compile(
			"[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*"
					+ "@[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)+");

	/** Whether the text is an e-mail address: a local part, "@" and a domain of at least two labels. */
	public static boolean isValidEmail(String address) {
		return address != null && EMAIL.matcher(address).matches();
	}
}
