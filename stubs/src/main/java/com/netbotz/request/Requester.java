/* Stand-in for the bot protocol's requesters: a read or write of variables on one bot. */
package com.netbotz.request;

import com.obmenix.isxc.util.Host;

public abstract class Requester {
	private final Host host;
	private boolean success;
	private String requestGroup;
	private int timeout;
	private int retries;
	private boolean runDirect;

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
		this.timeout = timeout;
	}

	public void setRetries(int retries) {
		this.retries = retries;
	}

	public void setRequestGroup(String requestGroup) {
		this.requestGroup = requestGroup;
	}

	public String getRequestGroup() {
		return requestGroup;
	}

	public void setRunDirect(boolean runDirect) {
		this.runDirect = runDirect;
	}
}
