/* Stand-in for the bot protocol's SMTP (e-mail) settings variable: server 0 is the primary, 1 the backup. */
package com.netbotz.parser.variable;

public class NbSMTPSettings extends Variable {
	private String fromAddress = "";
	private final String[] hostName = { "", "" };
	private final int[] port = new int[2];
	private final int[] useSSL = new int[2];
	private final String[] user = { "", "" };
	private final char[][] password = { new char[0], new char[0] };

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public String getHostName(int server) {
		return hostName[server];
	}

	public void setHostName(int server, String name) {
		hostName[server] = name;
	}

	public int getPort(int server) {
		return port[server];
	}

	public void setPort(int server, int value) {
		port[server] = value;
	}

	/** The SSL option, 0 (none) to 4. */
	public int getUseSSL(int server) {
		return useSSL[server];
	}

	public void setUseSSL(int server, int option) {
		useSSL[server] = option;
	}

	public String getUser(int server) {
		return user[server];
	}

	public void setUser(int server, String name) {
		user[server] = name;
	}

	public char[] getPassword(int server) {
		return password[server];
	}

	public void setPassword(int server, char[] value) {
		password[server] = value;
	}
}
