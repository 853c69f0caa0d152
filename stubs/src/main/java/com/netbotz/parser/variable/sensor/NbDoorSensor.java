/* Stand-in for the bot protocol's door (rack access handle) sensor variable. */
package com.netbotz.parser.variable.sensor;

public class NbDoorSensor extends NbSensor {
	public NbDoorSensor(String id, String guid, String label, String enclosureId) {
		super(id, guid, label, enclosureId);
	}
}
