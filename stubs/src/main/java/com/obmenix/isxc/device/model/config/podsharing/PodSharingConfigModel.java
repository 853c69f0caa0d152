/*
 * Stand-in for the host client's pod sharing model: reads the bots' remote links from the
 * in-memory server (through RemoteLinkRequester) for the shared pod counts and the selected bot's links.
 */
package com.obmenix.isxc.device.model.config.podsharing;

import com.netbotz.parser.VariableSet;
import com.netbotz.parser.variable.NbRmtLinkCap;
import com.netbotz.parser.variable.NbRmtLinkCfg;
import com.netbotz.parser.variable.NbRmtLinkStatus;
import com.netbotz.request.RemoteLinkRequester;
import com.obmenix.varlib.model.devices.Bot;

import host.stub.Store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PodSharingConfigModel {
	private final Set<Bot> allBotz = new HashSet<Bot>();
	private final Map<String, Integer> podCounts = new HashMap<String, Integer>();
	private Bot selectedBot;

	public void setAllBotz(Set<Bot> botz) {
		allBotz.clear();
		allBotz.addAll(botz);
	}

	public void getSettings() {
		for (Bot bot : allBotz) {
			int count = 0;
			for (NbRmtLinkCfg cfg : links(read(bot))) {
				count += cfg.getLinkedEnclosures().size();
			}
			podCounts.put(bot.getId(), count);
		}
	}

	public int getPodCount(Bot bot) {
		return podCounts.getOrDefault(bot.getId(), 0);
	}

	public void setSelectedBot(Bot bot) {
		selectedBot = bot;
	}

	/** The selected bot's links, read now, each with the pods its remote bot offers. */
	@SuppressWarnings("rawtypes")
	public List getInitialSettings() {
		List<RemoteLinkEntry> entries = new ArrayList<RemoteLinkEntry>();
		VariableSet set = selectedBot == null ? null : read(selectedBot);
		for (NbRmtLinkCfg cfg : links(set)) {
			NbRmtLinkStatus status = (NbRmtLinkStatus) set.getVariable(cfg.getId() + "_STATUS");
			List<LinkedPodEntry> pods = new ArrayList<LinkedPodEntry>();
			for (int i = 0; i < status.getAvailableEnclosures().size(); i++) {
				pods.add(new LinkedPodEntry(cfg, status, status.getAvailableEnclosures().get(i).toString(), null));
			}
			entries.add(new RemoteLinkEntry(cfg, status, pods));
		}
		return entries;
	}

	/** The bot's variables, or null when the bot does not communicate. */
	private static VariableSet read(Bot bot) {
		if (!bot.getStatus().isOnline()) {
			return null;
		}
		RemoteLinkRequester requester = new RemoteLinkRequester(bot.getHost());
		requester.read(Store.get(), bot.getId());
		return requester.getVariableSet();
	}

	/** The links of a licensed bot. */
	@SuppressWarnings("unchecked")
	private static List<NbRmtLinkCfg> links(VariableSet set) {
		NbRmtLinkCap cap = set == null ? null : (NbRmtLinkCap) set.getVariable(NbRmtLinkCap.class);
		return cap == null || !cap.isLicensed() ? new ArrayList<NbRmtLinkCfg>() : set.getVariableList(NbRmtLinkCfg.class);
	}
}
