/* Stand-in for the bot protocol's write requesters: write(store, botId) applies the variable changes to the in-memory server. */
package com.netbotz.request;

import com.netbotz.parser.VariableWrite;
import com.obmenix.isxc.util.Host;

import host.stub.Store;

public abstract class MassConfigWriteRequester extends Requester {
	private final VariableWrite variableWrite = new VariableWrite();

	protected MassConfigWriteRequester(Host host) {
		super(host);
	}

	public VariableWrite getVariableWrite() {
		return variableWrite;
	}

	public void write(Store store, String botId) {
		variableWrite.applyTo(store, botId);
	}
}
