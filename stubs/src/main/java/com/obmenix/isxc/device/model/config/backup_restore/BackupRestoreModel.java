/*
 * Stand-in for the host client's backup/restore model: a backup copies a bot's whole settings to
 * the in-memory server's own settings ("backup.<botId>.time", ".password" as a SHA-256 digest,
 * ".settings.<key>"); a restore puts that copy back when the password matches. Both run as server
 * jobs (group nbc.config.backup.restore).
 */
package com.obmenix.isxc.device.model.config.backup_restore;

import com.obmenix.varlib.model.devices.Bot;

import host.stub.Store;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HexFormat;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class BackupRestoreModel {
	public static final String GROUP = "nbc.config.backup.restore";
	/** Return codes of a restore that cannot run: no backup, or a password that does not match. */
	public static final int RC_NO_BACKUP = 404;
	public static final int RC_WRONG_PASSWORD = 412;

	private final Store store = Store.get();

	/** When the bot was last backed up, in ms; 0 when never. */
	public long getLastBackup(Bot bot) {
		String time = store.global().get(prefix(bot) + "time");
		return time == null ? 0 : Long.parseLong(time);
	}

	public void backupBots(Collection<Bot> bots, String password) {
		store.runJobs(GROUP, bots, bot -> {
			Map<String, String> copy = new TreeMap<String, String>(store.settings(bot.getId()));
			store.global().keySet().removeIf(key -> key.startsWith(prefix(bot)));
			copy.forEach((key, value) -> store.global().put(prefix(bot) + "settings." + key, value));
			store.global().put(prefix(bot) + "password", digest(password));
			store.global().put(prefix(bot) + "time", String.valueOf(System.currentTimeMillis()));
			return 200;
		});
	}

	public void restoreBots(Collection<Bot> bots, String password) {
		store.runJobs(GROUP, bots, bot -> {
			if (getLastBackup(bot) <= 0) {
				return RC_NO_BACKUP;
			}
			if (!digest(password).equals(store.global().get(prefix(bot) + "password"))) {
				return RC_WRONG_PASSWORD;
			}
			NavigableMap<String, String> settings = store.settings(bot.getId());
			settings.clear();
			settings.putAll(Store.withPrefix(store.global(), prefix(bot) + "settings."));
			return 200;
		});
	}

	private static String prefix(Bot bot) {
		return "backup." + bot.getId() + ".";
	}

	private static String digest(String password) {
		try {
			MessageDigest sha = MessageDigest.getInstance("SHA-256");
			return HexFormat.of().formatHex(sha.digest(password.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
