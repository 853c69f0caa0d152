/* Stand-in for the bot protocol's serial port variable. */
package com.netbotz.parser.variable;

public class NbSerialPort extends Variable {
	private final String displayLabel;
	private final boolean disconnected;

	public NbSerialPort(String id, String displayLabel, boolean disconnected) {
		setId(id);
		this.displayLabel = displayLabel;
		this.disconnected = disconnected;
	}

	/** The port's id, e.g. "COM1". */
	public String getLabel() {
		return getId();
	}

	/** The label the user gave the port. */
	public String getDisplayLabel() {
		return displayLabel;
	}

	/** Whether no device is connected, so that the port may be removed. */
	public boolean isDisconnected() {
		return disconnected;
	}
}
