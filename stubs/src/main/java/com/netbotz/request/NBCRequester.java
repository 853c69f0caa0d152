/* Stand-in for the host client's requests to the management server: run() works on the in-memory server. */
package com.netbotz.request;

public abstract class NBCRequester {
	private boolean success;

	/** Runs the request synchronously on the calling thread. */
	public abstract void run();

	public boolean isSuccess() {
		return success;
	}

	protected void setSuccess(boolean success) {
		this.success = success;
	}
}
