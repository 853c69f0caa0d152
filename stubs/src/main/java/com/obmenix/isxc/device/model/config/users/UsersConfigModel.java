/*
 * Stand-in for the host client's users configuration model: reads the selected bots' user
 * accounts, privilege sets, alert profiles and login security from the in-memory server and
 * writes changes as server jobs (group nbc.config.user). A user is the same on every bot when its
 * login name is.
 */
package com.obmenix.isxc.device.model.config.users;

import com.netbotz.parser.VariableWrite;
import com.netbotz.parser.variable.NbAlertProfile;
import com.netbotz.parser.variable.NbPrivSet;
import com.netbotz.parser.variable.NbUser;
import com.netbotz.parser.variable.NbUserSecurity;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Severity;

import host.stub.Store;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class UsersConfigModel {
	public static final String GROUP = "nbc.config.user";

	private final Store store = Store.get();
	private final Set<Bot> selectedBotz = new TreeSet<Bot>(Comparator.comparing(Bot::getId));
	private final Map<String, Integer> userCounts = new ConcurrentHashMap<String, Integer>();

	public void setSelectedBotz(Set<Bot> botz) {
		selectedBotz.clear();
		selectedBotz.addAll(botz);
	}

	public void getSettings() {
		for (Bot bot : selectedBotz) {
			userCounts.put(bot.getId(), NbUser.readAll(store, bot.getId()).size());
		}
	}

	public int getUserCountForBot(Bot bot) {
		return userCounts.getOrDefault(bot.getId(), 0);
	}

	/**
	 * The users of the selected bots (one per login name, the first bot's first), the privilege
	 * sets they all have, and the first bot's alert profiles and login security.
	 */
	public BotUserData getInitialSettings() {
		Map<String, NbUser> users = new LinkedHashMap<String, NbUser>();
		Map<String, NbPrivSet> privSets = new LinkedHashMap<String, NbPrivSet>();
		for (Bot bot : selectedBotz) {
			for (NbUser user : NbUser.readAll(store, bot.getId())) {
				users.putIfAbsent(user.getUserId(), user);
			}
			store.settingRecords(bot.getId(), "privset")
					.forEach((id, record) -> privSets.putIfAbsent(id, new NbPrivSet(id, record.get("label"))));
		}
		privSets.keySet().removeIf(id -> selectedBotz.stream()
				.anyMatch(bot -> !store.settingRecords(bot.getId(), "privset").containsKey(id)));
		if (selectedBotz.isEmpty()) {
			return null;
		}
		String first = selectedBotz.iterator().next().getId();
		List<NbAlertProfile> profiles = new ArrayList<NbAlertProfile>();
		store.settingRecords(first, "alertprofile").forEach((id, record) -> profiles.add(new NbAlertProfile(id, record.get("label"))));
		NbUserSecurity security = new NbUserSecurity();
		security.setLoginFailureProfile(store.setting(first, "usersec.profile"));
		String severity = store.setting(first, "usersec.severity");
		security.setLoginFailureSeverity(severity.isEmpty() ? Severity.NONE : Severity.valueOf(severity));
		return new BotUserData(new ArrayList<NbUser>(users.values()), security, profiles.isEmpty() ? null : profiles,
				new ArrayList<NbPrivSet>(privSets.values()));
	}

	/**
	 * On every selected bot: deletes the deleted users (not those still under the new-user id, which
	 * were never on a bot) and updates the changed users found there by
	 * their (former) login name, adds the other changed ones under a new id, and writes the login security
	 * (its alert profile only when one bot is selected, since profiles belong to a bot).
	 */
	public void writeSettings(final List<NbUser> changed, final List<NbUser> deleted, final NbUserSecurity security) {
		store.runJobs(GROUP, selectedBotz, bot -> {
			List<NbUser> present = NbUser.readAll(store, bot.getId());
			VariableWrite write = new VariableWrite();
			for (NbUser user : deleted) {
				NbUser there = find(present, user.getOldUserId() != null ? user.getOldUserId() : user.getUserId());
				if (there != null && !NbUser.NEW_ID.equals(user.getId())) {
					write.delete(there);
				}
			}
			int next = present.size();
			for (NbUser user : changed) {
				NbUser there = find(present, user.getOldUserId() != null ? user.getOldUserId() : user.getUserId());
				NbUser copy = new NbUser(user);
				if (there != null) {
					copy.setId(there.getId());
					write.update(copy);
				} else {
					while (!store.settingRecords(bot.getId(), "user").getOrDefault("nbUser_" + next, Map.of()).isEmpty()) {
						next++;
					}
					copy.setId("nbUser_" + next++);
					write.add(copy);
				}
			}
			write.applyTo(store, bot.getId());
			store.setSetting(bot.getId(), "usersec.severity", security.getLoginFailureSeverity().name());
			if (selectedBotz.size() == 1) {
				store.setSetting(bot.getId(), "usersec.profile", security.getLoginFailureProfile());
			}
			return 200;
		});
	}

	private static NbUser find(List<NbUser> users, String login) {
		for (NbUser user : users) {
			if (user.getUserId().equals(login)) {
				return user;
			}
		}
		return null;
	}
}
