/* Stand-in for the bot protocol's read requesters: read(store, botId) fills the variable set from the in-memory server. */
package com.netbotz.request;

import com.netbotz.parser.VariableSet;
import com.obmenix.isxc.util.Host;

import host.stub.Store;

public abstract class MassConfigSetRequester extends Requester {
	private VariableSet variableSet;

	protected MassConfigSetRequester(Host host) {
		super(host);
	}

	/** The variables read, null before a read. */
	public VariableSet getVariableSet() {
		return variableSet;
	}

	/** Reads this requester's variables of the bot from the server into a new variable set. */
	public void read(Store store, String botId) {
		variableSet = new VariableSet();
		fill(store, botId, variableSet);
	}

	protected abstract void fill(Store store, String botId, VariableSet set);
}
