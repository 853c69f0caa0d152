/* Stand-in for the bot protocol's remote-link write requester: writes or deletes a bot's link configurations. */
package com.netbotz.request;

import com.netbotz.parser.variable.NbRmtLinkCfg;
import com.obmenix.isxc.util.Host;

public class RemoteLinkWriteRequester extends MassConfigWriteRequester {
	public RemoteLinkWriteRequester(Host host) {
		super(host);
	}

	/** Writes the given link (created or replaced). */
	public RemoteLinkWriteRequester(Host host, NbRmtLinkCfg cfg) {
		super(host);
		getVariableWrite().add(cfg);
	}
}
