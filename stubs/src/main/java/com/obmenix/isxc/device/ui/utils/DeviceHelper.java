/* Stand-in for the host client's device display helpers. */
package com.obmenix.isxc.device.ui.utils;

import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;

public class DeviceHelper {
	public static String getHostname(Object element) {
		return element instanceof Device ? ((Device) element).getHostName() : "";
	}

	public static String getLocation(Object element) {
		return element instanceof Bot ? ((Bot) element).getLocation().getGenericLocation() : "";
	}

	/** The digits of the model name, e.g. 450 for "BOT-450"; 0 when it has none. */
	public static int getModelNumber(Bot bot) {
		String digits = bot.getModel().replaceAll("\\D", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}
}
