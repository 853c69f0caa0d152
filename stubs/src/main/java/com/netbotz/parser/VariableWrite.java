/* Stand-in for the bot protocol's set of variable changes to write to a bot. */
package com.netbotz.parser;

import com.netbotz.parser.variable.Variable;

import host.stub.Store;

import java.util.ArrayList;
import java.util.List;

public class VariableWrite {
	private final List<Variable> writes = new ArrayList<Variable>();
	private final List<Variable> deletes = new ArrayList<Variable>();

	public void add(Variable variable) {
		writes.add(variable);
	}

	public void update(Variable variable) {
		writes.add(variable);
	}

	public void delete(Variable variable) {
		deletes.add(variable);
	}

	/** Applies the changes to the bot in the order: deletions, then additions and updates. */
	public void applyTo(Store store, String botId) {
		for (Variable variable : deletes) {
			variable.deleteFrom(store, botId);
		}
		for (Variable variable : writes) {
			variable.writeTo(store, botId);
		}
	}
}
