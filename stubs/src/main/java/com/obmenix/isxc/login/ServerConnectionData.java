/* Stand-in for the host client's current server connection: the server is this machine. */
package com.obmenix.isxc.login;

import com.obmenix.isxc.util.Host;

public class ServerConnectionData {
	private static final ServerConnectionData INSTANCE = new ServerConnectionData();

	private final Host host = new Host(null, System.getProperty("server.host", "localhost"));

	public static ServerConnectionData getInstance() {
		return INSTANCE;
	}

	public Host getHost() {
		return host;
	}
}
