/* Stand-in for the bot protocol's alert profile variable (the bot's setting record "alertprofile.<id>.label"). */
package com.netbotz.parser.variable;

public class NbAlertProfile extends Variable {
	private final String label;

	public NbAlertProfile(String id, String label) {
		setId(id);
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
