/* Stand-in for the host client's device model: whether a device communicates. */
package com.obmenix.varlib.model.devices;

public class DeviceStatus {
	private final boolean online;

	public DeviceStatus(boolean online) {
		this.online = online;
	}

	public boolean isOnline() {
		return online;
	}

	public boolean isOffline() {
		return !online;
	}
}
