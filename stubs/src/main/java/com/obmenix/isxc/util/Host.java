/* Stand-in for the host client's connection address of a bot or of the server. */
package com.obmenix.isxc.util;

import java.util.Objects;

public class Host {
	private final String botId;
	private final String hostName;

	public Host(String botId, String hostName) {
		this.botId = botId;
		this.hostName = hostName;
	}

	public String getBotId() {
		return botId;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Host && Objects.equals(botId, ((Host) other).botId)
				&& Objects.equals(hostName, ((Host) other).hostName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(botId, hostName);
	}
}
