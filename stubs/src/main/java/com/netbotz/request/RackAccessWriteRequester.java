/* Stand-in for the bot protocol's write of a bot's rack access settings, cards and door maps. */
package com.netbotz.request;

import com.obmenix.isxc.util.Host;

public class RackAccessWriteRequester extends MassConfigWriteRequester {
	public RackAccessWriteRequester(Host host) {
		super(host);
	}
}
