/* Stand-in for the host client's mass-config request and reply of one bot. */
package com.netbotz.xfer.settings;

import com.netbotz.request.MassConfigSetRequester;
import com.netbotz.request.MassConfigWriteRequester;
import com.obmenix.isxc.util.Host;

public class MassConfigDataContainer {
	private MassConfigSetRequester readRequester;
	private MassConfigWriteRequester writeRequester;
	private String botId;

	public MassConfigDataContainer(Host host, MassConfigSetRequester readRequester, Object options, String group) {
		this.readRequester = readRequester;
		this.botId = host.getBotId();
	}

	public MassConfigDataContainer(Host host, MassConfigWriteRequester writeRequester, Object options, String group) {
		this.writeRequester = writeRequester;
		this.botId = host.getBotId();
	}

	public MassConfigSetRequester getReadRequester() {
		return readRequester;
	}

	public MassConfigWriteRequester getWriteRequester() {
		return writeRequester;
	}

	public void setRequestStatus(short requestStatus) {
	}

	public void setBotId(String botId) {
		this.botId = botId;
	}

	public String getBotId() {
		return botId;
	}

	public void setPodId(String podId) {
	}
}
