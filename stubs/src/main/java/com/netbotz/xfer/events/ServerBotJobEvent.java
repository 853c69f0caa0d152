/* Stand-in for the host client's progress event of a server job run against a bot. */
package com.netbotz.xfer.events;

import com.obmenix.isxc.util.Host;

public class ServerBotJobEvent {
	public static final int PENDING = 0;
	public static final int STARTED = 1;
	public static final int FINISHED = 3;

	private final Host host;
	private final String group;
	private final int type;
	private final int rc;

	public ServerBotJobEvent(Host host, String group, int type, int rc) {
		this.host = host;
		this.group = group;
		this.type = type;
		this.rc = rc;
	}

	public Host getHost() {
		return host;
	}

	public String getGroup() {
		return group;
	}

	public int getType() {
		return type;
	}

	public int getRC() {
		return rc;
	}
}
