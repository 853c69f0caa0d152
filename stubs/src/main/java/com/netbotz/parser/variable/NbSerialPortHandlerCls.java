/* Stand-in for the bot protocol's serial handler class variable: a kind of serial device a bot can drive. */
package com.netbotz.parser.variable;

public class NbSerialPortHandlerCls extends Variable implements Comparable<NbSerialPortHandlerCls> {
	private final String displayLabel;

	public NbSerialPortHandlerCls(String id, String displayLabel) {
		setId(id);
		this.displayLabel = displayLabel;
	}

	public String getDisplayLabel() {
		return displayLabel;
	}

	/** By display label, then id. */
	@Override
	public int compareTo(NbSerialPortHandlerCls other) {
		int byLabel = displayLabel.compareToIgnoreCase(other.displayLabel);
		return byLabel != 0 ? byLabel : getId().compareTo(other.getId());
	}
}
