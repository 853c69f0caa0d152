/* Stand-in for the host client's device model: a pod (enclosure, sensor or camera pod) of a bot. */
package com.obmenix.varlib.model.devices;

public class Pod extends Device {
	public Pod(String id, String botId, String parentId) {
		super(id, botId, parentId);
	}

	/** The enclosure id on the bot: the device id is "<botId>_<encId>". */
	public String getEncId() {
		return getId().substring(getBotId().length() + 1);
	}

	public boolean hasCamera() {
		return Boolean.parseBoolean(attribute("camera"));
	}

	public boolean isRemote() {
		return Boolean.parseBoolean(attribute("remote"));
	}

	public boolean supportsRestCameraPolling() {
		return Boolean.parseBoolean(attribute("restCameras"));
	}
}
