/* Stand-in for the bot protocol's requesters: a read or write of variables on one bot. */
package com.netbotz.request;

import com.obmenix.isxc.util.Host;

public abstract class Requester {
	private final Host host;
	private boolean success;

	protected Requester(Host host) {
		this.host = host;
	}

	public Host getHost() {
		return host;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setTimeout(int timeout) {
	}

	public void setRetries(int retries) {
	}

	public void setRequestGroup(String requestGroup) {
	}

	public void setRunDirect(boolean runDirect) {
	}
}
