/* Stand-in for the bot protocol's deletion of a variable on a bot (here an unregistered rack access card); sent as a write. */
package com.netbotz.request;

import com.netbotz.parser.variable.NbRackAccessUnregisteredCard;
import com.obmenix.isxc.util.Host;

public class DeleteRequester extends MassConfigWriteRequester {
	public DeleteRequester(Host host, NbRackAccessUnregisteredCard card) {
		super(host);
		getVariableWrite().delete(card);
	}
}
