/* Stand-in for the bot protocol's set of variables read from a bot. */
package com.netbotz.parser;

import com.netbotz.parser.variable.Variable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class VariableSet {
	private final List<Variable> variables = new ArrayList<Variable>();

	public void add(Variable variable) {
		variables.add(variable);
	}

	/** The first variable of that class, or null. */
	public Variable getVariable(Class<?> type) {
		for (Variable variable : variables) {
			if (type.isInstance(variable)) {
				return variable;
			}
		}
		return null;
	}

	/** The variable with that varid, or null. */
	public Variable getVariable(String varid) {
		for (Variable variable : variables) {
			if (varid.equals(variable.getId())) {
				return variable;
			}
		}
		return null;
	}

	@SuppressWarnings("rawtypes")
	public List getVariableList(Class<?> type) {
		List<Variable> result = new ArrayList<Variable>();
		for (Variable variable : variables) {
			if (type.isInstance(variable)) {
				result.add(variable);
			}
		}
		return result;
	}

	/** The variables of that class, in an array of that class. */
	public Variable[] getVariableArray(Class<?> type) {
		List<?> list = getVariableList(type);
		return list.toArray((Variable[]) Array.newInstance(type, list.size()));
	}
}
