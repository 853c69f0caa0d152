/*
 * Stand-in for the bot protocol's remote-link read requester: a bot's link capability, its links,
 * one status per link (varid "<linkId>_STATUS") and its enclosures (its pods), read from the in-memory server.
 * A link's status comes from the bot its URL names: missing, offline, refusing remote access,
 * refusing the credentials, or connected (then it offers its pods).
 */
package com.netbotz.request;

import com.netbotz.parser.VariableSet;
import com.netbotz.parser.variable.NbEnclosure;
import com.netbotz.parser.variable.NbRmtLinkCap;
import com.netbotz.parser.variable.NbRmtLinkCfg;
import com.netbotz.parser.variable.NbRmtLinkStatus;
import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Pod;

import host.stub.Store;

import java.util.Map;

public class RemoteLinkRequester extends MassConfigSetRequester {
	public RemoteLinkRequester(Host host) {
		super(host);
	}

	@Override
	protected void fill(Store store, String botId, VariableSet set) {
		set.add(new NbRmtLinkCap(Boolean.parseBoolean(store.setting(botId, "share.licensed")),
				Store.number(store.setting(botId, "share.maxLinks"), 0), Store.number(store.setting(botId, "share.maxPods"), 0),
				Store.number(store.setting(botId, "share.maxCameraPods"), 0)));
		for (Pod pod : store.pods((Bot) store.devices().get(botId))) {
			set.add(new NbEnclosure(pod.getEncId(), pod.getId(), pod.getLabel()));
		}
		for (Map.Entry<String, Map<String, String>> link : store.settingRecords(botId, NbRmtLinkCfg.KIND).entrySet()) {
			NbRmtLinkCfg cfg = NbRmtLinkCfg.fromRecord(link.getKey(), link.getValue());
			NbRmtLinkStatus status = status(store, cfg, link.getValue().getOrDefault("password", ""));
			status.setId(cfg.getId() + "_STATUS");
			set.add(cfg);
			set.add(status);
		}
	}

	private static NbRmtLinkStatus status(Store store, NbRmtLinkCfg cfg, String password) {
		NbRmtLinkStatus status = new NbRmtLinkStatus();
		Bot remote = null;
		for (Bot bot : store.bots()) {
			if (bot.getHostName().equalsIgnoreCase(cfg.getRemoteHost())) {
				remote = bot;
			}
		}
		if (remote == null) {
			status.setStatus("Failed");
		} else if (!remote.getStatus().isOnline()) {
			status.setStatus("Offline");
		} else if (store.setting(remote.getId(), "share.user").isEmpty()) {
			status.setStatus("Unauthorized");
		} else if (!store.setting(remote.getId(), "share.user").equals(cfg.getUserId())
				|| !store.setting(remote.getId(), "share.password").equals(password)) {
			status.setStatus("AuthFailed");
		} else {
			status.setStatus("Connected");
			status.setMAC(store.setting(remote.getId(), "share.mac"));
			for (Pod pod : store.pods(remote)) {
				status.addAvailableEnclosure(pod.getEncId(), pod.getLabel(), pod.hasCamera());
			}
		}
		return status;
	}
}
