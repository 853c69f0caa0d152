/*
 * Stand-in for the host client's web server configuration model: reads the selected bots' HTTP and
 * HTTPS ports (0 = server off) from the in-memory server and writes new ones as server jobs (group nbc.config.web).
 */
package com.obmenix.isxc.device.model.config.webserver;

import com.obmenix.varlib.model.devices.Bot;

import host.stub.Store;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class WebServerConfigModel {
	public static final String GROUP = "nbc.config.web";

	private final Store store = Store.get();
	private final Set<Bot> selectedBotz = new TreeSet<Bot>(Comparator.comparing(Bot::getId));
	private final Map<String, int[]> ports = new HashMap<String, int[]>();

	public void setSelectedBotz(Set<Bot> botz) {
		selectedBotz.clear();
		selectedBotz.addAll(botz);
	}

	public void getSettings() {
		for (Bot bot : selectedBotz) {
			ports.put(bot.getId(), new int[] { port(bot, "web.http"), port(bot, "web.https") });
		}
	}

	private int port(Bot bot, String key) {
		return Store.number(store.setting(bot.getId(), key), 0);
	}

	public int getHttpPortForBot(Bot bot) {
		int[] read = ports.get(bot.getId());
		return read == null ? 0 : read[0];
	}

	public int getHttpsPortForBot(Bot bot) {
		int[] read = ports.get(bot.getId());
		return read == null ? 0 : read[1];
	}

	/** The HTTP port of the first selected bot, read now. */
	public int getHttpPort() {
		return selectedBotz.isEmpty() ? 0 : port(selectedBotz.iterator().next(), "web.http");
	}

	/** The HTTPS port of the first selected bot, read now. */
	public int getHttpsPort() {
		return selectedBotz.isEmpty() ? 0 : port(selectedBotz.iterator().next(), "web.https");
	}

	/** Writes both ports to every selected bot; 0 turns that server off. */
	public void writeSettings(int http, int https) {
		store.runJobs(GROUP, selectedBotz, bot -> {
			store.setSetting(bot.getId(), "web.http", String.valueOf(http));
			store.setSetting(bot.getId(), "web.https", String.valueOf(https));
			return 200;
		});
	}
}
