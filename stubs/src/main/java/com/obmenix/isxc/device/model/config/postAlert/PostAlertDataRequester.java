/*
 * Stand-in for the host client's request that tells the server where bots post their alert data: the
 * server sets the alert post target of every bot in the store, as a server job per bot.
 */
package com.obmenix.isxc.device.model.config.postAlert;

import com.netbotz.request.NBCRequester;
import com.obmenix.isxc.util.Host;

import host.stub.Store;

public class PostAlertDataRequester extends NBCRequester {
	public static final String GROUP = "nbc.config.postAlert";
	/** The bot setting that holds the host name or address the bot posts its alert data to. */
	public static final String TARGET = "alert.post.target";

	private final String target;

	public PostAlertDataRequester(Host server, String target) {
		this.target = target;
	}

	@Override
	public void run() {
		Store store = Store.get();
		store.runJobs(GROUP, store.bots(), bot -> {
			store.setSetting(bot.getId(), TARGET, target);
			return 200;
		});
		setSuccess(store.bots().stream().allMatch(bot -> target.equals(store.setting(bot.getId(), TARGET))));
	}
}
