/*
 * Stand-in for the bot protocol's user account variable. It stores itself as the bot's setting
 * record "user.<id>.<attribute>" (userId, label, privSet, password, role).
 */
package com.netbotz.parser.variable;

import host.stub.Store;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NbUser extends Variable {
	/** Id of a user not yet on a bot; the bot gives it its own id when it is written. */
	public static final String NEW_ID = "nbUser_*";

	private String userId;
	private String label = "";
	private String privSetId;
	private char[] password;
	private String oldUserId;
	/** "admin", "guest" or "" for a plain user; admin and guest cannot be deleted. */
	private String role = "";
	private boolean readOnly;

	public NbUser(String userId, String privSetId, char[] password) {
		setId(NEW_ID);
		this.userId = userId;
		this.privSetId = privSetId;
		this.password = password;
	}

	public NbUser(NbUser user) {
		setId(user.getId());
		userId = user.userId;
		label = user.label;
		privSetId = user.privSetId;
		password = user.password;
		oldUserId = user.oldUserId;
		role = user.role;
		readOnly = user.readOnly;
	}

	/** The users of a bot, as its settings records hold them. */
	public static List<NbUser> readAll(Store store, String botId) {
		List<NbUser> users = new ArrayList<NbUser>();
		for (Map.Entry<String, Map<String, String>> entry : store.settingRecords(botId, "user").entrySet()) {
			Map<String, String> record = entry.getValue();
			NbUser user = new NbUser(record.getOrDefault("userId", ""), record.getOrDefault("privSet", ""), null);
			user.setId(entry.getKey());
			user.label = record.getOrDefault("label", "");
			user.role = record.getOrDefault("role", "");
			user.readOnly = Boolean.parseBoolean(record.get("readOnly"));
			users.add(user);
		}
		return users;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDisplayLabel() {
		return label.isEmpty() ? userId : label;
	}

	public String getPrivSetId() {
		return privSetId;
	}

	public void setPrivSetId(String privSetId) {
		this.privSetId = privSetId;
	}

	public void setPassword(char[] password) {
		this.password = password;
	}

	/** The login name before an edit; null when it was not edited. */
	public String getOldUserId() {
		return oldUserId;
	}

	public void setOldUserId(String oldUserId) {
		this.oldUserId = oldUserId;
	}

	public boolean isGuest() {
		return "guest".equals(role);
	}

	public boolean isAdmin() {
		return "admin".equals(role);
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public boolean isNoDelete() {
		return isAdmin() || isGuest();
	}

	@Override
	public void writeTo(Store store, String botId) {
		String prefix = "user." + getId() + ".";
		store.setSetting(botId, prefix + "userId", userId);
		store.setSetting(botId, prefix + "label", label);
		store.setSetting(botId, prefix + "privSet", privSetId);
		store.setSetting(botId, prefix + "role", role);
		if (password != null) {
			store.setSetting(botId, prefix + "password", new String(password));
		}
	}

	@Override
	public void deleteFrom(Store store, String botId) {
		store.removeSettings(botId, "user." + getId() + ".");
	}
}
