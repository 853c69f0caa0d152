/* Stand-in for the host client's device model: an appliance (bot). */
package com.obmenix.varlib.model.devices;

public class Bot extends Device {
	public Bot(String id, String serverId) {
		super(id, id, serverId);
	}
}
