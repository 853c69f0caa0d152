/* Stand-in for the host client's severity display helpers. */
package com.obmenix.isxc.device.ui.utils;

import com.obmenix.varlib.model.devices.Severity;

public class SeverityHelper {
	private static final String[] TEXTS = { "None", "Information", "Warning", "Error", "Critical", "Failure" };

	public static String getText(Severity severity) {
		return TEXTS[severity.ordinal()];
	}
}
