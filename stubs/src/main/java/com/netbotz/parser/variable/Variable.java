/* Stand-in for the bot protocol's variables: the base of every bot variable. */
package com.netbotz.parser.variable;

public class Variable {
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
