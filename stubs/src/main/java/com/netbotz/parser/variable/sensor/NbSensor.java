/* Stand-in for the bot protocol's sensor variable of a bot; its guid is "<botId>_<sensorId>". */
package com.netbotz.parser.variable.sensor;

import com.netbotz.parser.variable.LocationData;
import com.netbotz.parser.variable.NbLocatable;
import com.netbotz.parser.variable.Variable;

public class NbSensor extends Variable implements NbLocatable, Comparable<NbSensor> {
	private final String guid;
	private final String label;
	private final String enclosureId;
	private final LocationData locationData = new LocationData();

	public NbSensor(String id, String guid, String label, String enclosureId) {
		setId(id);
		this.guid = guid;
		this.label = label;
		this.enclosureId = enclosureId;
	}

	public String getGuid() {
		return guid;
	}

	public String getDisplayLabel() {
		return label;
	}

	public String getEnclosureId() {
		return enclosureId;
	}

	@Override
	public LocationData getLocationData() {
		return locationData;
	}

	@Override
	public int compareTo(NbSensor other) {
		return label.compareToIgnoreCase(other.label);
	}
}
