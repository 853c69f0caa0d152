/*
 * Stand-in for the bot protocol's variables: the base of every bot variable. A variable that can
 * be written to a bot stores itself in the in-memory server's settings of that bot.
 */
package com.netbotz.parser.variable;

import host.stub.Store;

public class Variable {
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/** Creates or replaces this variable on the bot. */
	public void writeTo(Store store, String botId) {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " cannot be written");
	}

	/** Deletes this variable from the bot. */
	public void deleteFrom(Store store, String botId) {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " cannot be deleted");
	}
}
