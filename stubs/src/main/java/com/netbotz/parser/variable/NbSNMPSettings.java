/* Stand-in for the bot protocol's SNMP agent settings variable. */
package com.netbotz.parser.variable;

import com.netbotz.parser.datatype.VaridListType;

public class NbSNMPSettings extends Variable {
	private boolean enabled;
	private int port;
	private char[] readCommunity;
	private char[] readWriteCommunity;
	private String[] v3Users = new String[0];
	private String v3MessageDigest = "";
	private String v3Encryption = "";

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public char[] getReadCommunity() {
		return readCommunity;
	}

	public void setReadCommunity(char[] readCommunity) {
		this.readCommunity = readCommunity;
	}

	public char[] getReadWriteCommunity() {
		return readWriteCommunity;
	}

	public void setReadWriteCommunity(char[] readWriteCommunity) {
		this.readWriteCommunity = readWriteCommunity;
	}

	/** The ids of the bot's users enabled as SNMPv3 users. */
	public String[] getV3Users() {
		return v3Users;
	}

	public void setV3Users(VaridListType users) {
		v3Users = new String[users.size()];
		for (int i = 0; i < v3Users.length; i++) {
			v3Users[i] = users.get(i).toString();
		}
	}

	public String getV3MessageDigest() {
		return v3MessageDigest;
	}

	public void setV3MessageDigest(String v3MessageDigest) {
		this.v3MessageDigest = v3MessageDigest;
	}

	public String getV3Encryption() {
		return v3Encryption;
	}

	public void setV3Encryption(String v3Encryption) {
		this.v3Encryption = v3Encryption;
	}
}
