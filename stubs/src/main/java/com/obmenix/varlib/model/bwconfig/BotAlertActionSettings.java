/* Stand-in for the host client's model of the bots' global alert-action settings. */
package com.obmenix.varlib.model.bwconfig;

public class BotAlertActionSettings {
	private short maximumPictureCount;

	/** The largest number of pictures a bot keeps for an alert. */
	public short getMaximumPictureCount() {
		return maximumPictureCount;
	}

	public void setMaximumPictureCount(short maximumPictureCount) {
		this.maximumPictureCount = maximumPictureCount;
	}
}
