/* Stand-in for the host client's device model: the location of a device. */
package com.obmenix.varlib.model.devices;

public class DeviceLocation {
	private final String text;

	public DeviceLocation(String text) {
		this.text = text;
	}

	public String getGenericLocation() {
		return text;
	}
}
