/* Stand-in for the host client's logger: writes to standard error. */
package com.obmenix.isxc.logging;

public class Logger {
	private static final Logger INSTANCE = new Logger();

	public static Logger getInstance() {
		return INSTANCE;
	}

	public void logError(String message, Throwable error) {
		System.err.println("ERROR " + (message == null ? "" : message));
		if (error != null) {
			error.printStackTrace();
		}
	}
}
