/* Stand-in for the host client's device model: a sensor of a device; its id is "<botId>_<sensorId>". */
package com.obmenix.varlib.model.sensors;

import com.obmenix.varlib.model.devices.Severity;

public class Sensor {
	private final String id;
	private final String label;
	private final String value;
	private final Severity severity;

	public Sensor(String id, String label, String value, Severity severity) {
		this.id = id;
		this.label = label;
		this.value = value;
		this.severity = severity;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public Severity getSeverity() {
		return severity;
	}

	public String getDisplayValue(SensorValueCalculator calculator, Object unit, SensorCalculationContext context, UserSensorFormatRequest format) {
		return value;
	}
}
