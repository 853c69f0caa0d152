/* Stand-in for the bot protocol's varid (variable id) value. */
package com.netbotz.parser.datatype;

public class VaridType {
	private final String value;

	public VaridType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public String getStringValue() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}
}
