/* Stand-in for the host client's request that writes the bots' alert-action settings: in GLOBAL mode into the server's global settings. */
package com.obmenix.isxc.device.model.config.cameracapture;

import com.netbotz.request.NBCRequester;
import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.bwconfig.BotAlertActionSettings;
import com.obmenix.varlib.model.devices.Bot;

import host.stub.Store;

public class SetBotAlertActionSettingsRequester extends NBCRequester {
	/** The scope of the write. */
	public enum Mode {
		GLOBAL
	}

	private final BotAlertActionSettings settings;

	public SetBotAlertActionSettingsRequester(Host server, Mode mode, BotAlertActionSettings settings, Bot... bots) {
		this.settings = settings;
	}

	@Override
	public void run() {
		Store.get().global().put(GetBotAlertActionSettingsRequester.MAXIMUM_PICTURE_COUNT, String.valueOf(settings.getMaximumPictureCount()));
		setSuccess(true);
	}
}
