/* Stand-in for the bot protocol's privilege set variable (the bot's setting record "privset.<id>.label"). */
package com.netbotz.parser.variable;

public class NbPrivSet extends Variable {
	private final String label;

	public NbPrivSet(String id, String label) {
		setId(id);
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
