/* Stand-in for the host client's request that reads the bots' global alert-action settings from the server's global settings. */
package com.obmenix.isxc.device.model.config.cameracapture;

import com.netbotz.request.NBCRequester;
import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.bwconfig.BotAlertActionSettings;

import host.stub.Store;

public class GetBotAlertActionSettingsRequester extends NBCRequester {
	/** The server's global setting that holds the largest number of pictures a bot keeps for an alert. */
	static final String MAXIMUM_PICTURE_COUNT = "alertAction.maximumPictureCount";

	private BotAlertActionSettings settings;

	public GetBotAlertActionSettingsRequester(Host server) {
	}

	@Override
	public void run() {
		settings = new BotAlertActionSettings();
		settings.setMaximumPictureCount(Short.parseShort(Store.get().global().getOrDefault(MAXIMUM_PICTURE_COUNT, "0")));
		setSuccess(true);
	}

	public BotAlertActionSettings getBotAlertActionSettings() {
		return settings;
	}
}
