/*
 * Stand-in for the management server and its bots: an in-memory store of device groups, bots,
 * pods and each bot's settings, loaded at start from store.properties. Writes to bots run as
 * server jobs that publish ServerBotJobEvents on the EventChannel from a worker thread.
 */
package host.stub;

import com.netbotz.event.EventChannel;
import com.netbotz.xfer.events.ServerBotJobEvent;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.devices.Pod;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.function.ToIntFunction;

public final class Store {
	/** Return code of a job against a bot that does not communicate. */
	public static final int RC_OFFLINE = 503;

	private static Store instance;

	private final Device server;
	private final DeviceGroup root;
	private final Map<String, Device> devices = new LinkedHashMap<String, Device>();
	private final Map<String, NavigableMap<String, String>> settings = new ConcurrentHashMap<String, NavigableMap<String, String>>();
	private final NavigableMap<String, String> global = new ConcurrentSkipListMap<String, String>();
	private final NavigableMap<String, String> data = new TreeMap<String, String>();
	private volatile boolean reachable = true;

	public static synchronized Store get() {
		if (instance == null) {
			instance = new Store();
		}
		return instance;
	}

	private Store() {
		Properties data = new Properties();
		try (InputStream in = Store.class.getResourceAsStream("/store.properties")) {
			data.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("store.properties cannot be read", e);
		}
		for (String key : data.stringPropertyNames()) {
			this.data.put(key, data.getProperty(key));
		}
		server = new Device(data.getProperty("server.id"), null, null);
		server.setAttribute("label", data.getProperty("server.label"));
		root = new DeviceGroup("root", data.getProperty("root.label"), null);
		for (String groupId : list(data.getProperty("groups"))) {
			DeviceGroup group = new DeviceGroup(groupId, data.getProperty("group." + groupId + ".label"), root);
			for (String botId : list(data.getProperty("group." + groupId + ".bots"))) {
				Bot bot = new Bot(botId, server.getId());
				copyAttributes(data, "bot." + botId + ".", bot);
				devices.put(botId, bot);
				group.getBots().add(bot);
				for (String encId : list(data.getProperty("bot." + botId + ".pods"))) {
					Pod pod = new Pod(botId + "_" + encId, botId, botId);
					copyAttributes(data, "pod." + pod.getId() + ".", pod);
					devices.put(pod.getId(), pod);
				}
			}
		}
		for (String key : data.stringPropertyNames()) {
			if (key.startsWith("set.")) {
				int dot = key.indexOf('.', 4);
				settings(key.substring(4, dot)).put(key.substring(dot + 1), data.getProperty(key));
			} else if (key.startsWith("global.")) {
				global.put(key.substring(7), data.getProperty(key));
			}
		}
	}

	/** The items of a comma list, trimmed, without empty ones; none for null. */
	public static List<String> list(String text) {
		List<String> result = new ArrayList<String>();
		for (String item : (text == null ? "" : text).split(",")) {
			if (!item.trim().isEmpty()) {
				result.add(item.trim());
			}
		}
		return result;
	}

	/** The number a setting holds; otherwise when it is null or empty. */
	public static int number(String text, int otherwise) {
		return text == null || text.isEmpty() ? otherwise : Integer.parseInt(text);
	}

	/** The entries whose key starts with the prefix, by the rest of the key. */
	public static Map<String, String> withPrefix(NavigableMap<String, String> source, String prefix) {
		Map<String, String> entries = new LinkedHashMap<String, String>();
		source.subMap(prefix, prefix + Character.MAX_VALUE).forEach((key, value) -> entries.put(key.substring(prefix.length()), value));
		return entries;
	}

	private static void copyAttributes(Properties data, String prefix, Device device) {
		for (String key : data.stringPropertyNames()) {
			if (key.startsWith(prefix) && key.indexOf('.', prefix.length()) < 0) {
				device.setAttribute(key.substring(prefix.length()), data.getProperty(key));
			}
		}
	}

	public Device getServer() {
		return server;
	}

	public DeviceGroup getRoot() {
		return root;
	}

	public Map<String, Device> devices() {
		return devices;
	}

	public List<Bot> bots() {
		List<Bot> bots = new ArrayList<Bot>();
		for (Device device : devices.values()) {
			if (device instanceof Bot) {
				bots.add((Bot) device);
			}
		}
		return bots;
	}

	public List<Pod> pods(Bot bot) {
		List<Pod> pods = new ArrayList<Pod>();
		for (Device device : devices.values()) {
			if (device instanceof Pod && bot.getId().equals(device.getBotId())) {
				pods.add((Pod) device);
			}
		}
		return pods;
	}

	/** While false, the server cannot be reached: reading a bot's settings and running jobs fail. */
	public void setReachable(boolean reachable) {
		this.reachable = reachable;
	}

	/** The live settings of a bot, sorted by key. */
	public NavigableMap<String, String> settings(String botId) {
		checkReachable();
		return settings.computeIfAbsent(botId, id -> new ConcurrentSkipListMap<String, String>());
	}

	/** A setting of a bot, "" when it has none. */
	public String setting(String botId, String key) {
		return settings(botId).getOrDefault(key, "");
	}

	public void setSetting(String botId, String key, String value) {
		settings(botId).put(key, value == null ? "" : value);
	}

	/** The data file's records of a kind: for keys "<kind>.<id>.<attribute>", id to attribute to value. */
	public Map<String, Map<String, String>> records(String kind) {
		return records(data, kind);
	}

	/** The data file's records of a kind that belong to a bot (ids "<botId>_<id>"), by their id on the bot. */
	public Map<String, Map<String, String>> records(String kind, String botId) {
		Map<String, Map<String, String>> records = new LinkedHashMap<String, Map<String, String>>();
		records(kind).forEach((id, record) -> {
			if (id.startsWith(botId + "_")) {
				records.put(id.substring(botId.length() + 1), record);
			}
		});
		return records;
	}

	/** The server's records of a kind: for its setting keys "<kind>.<id>.<attribute>", id to attribute to value. */
	public Map<String, Map<String, String>> globalRecords(String kind) {
		return records(global, kind);
	}

	/** A bot's setting records of a kind: for setting keys "<kind>.<id>.<attribute>", id to attribute to value. */
	public Map<String, Map<String, String>> settingRecords(String botId, String kind) {
		return records(settings(botId), kind);
	}

	/** Removes every setting of the bot whose key starts with the prefix. */
	public void removeSettings(String botId, String prefix) {
		settings(botId).keySet().removeIf(key -> key.startsWith(prefix));
	}

	private static Map<String, Map<String, String>> records(NavigableMap<String, String> source, String kind) {
		Map<String, Map<String, String>> records = new LinkedHashMap<String, Map<String, String>>();
		withPrefix(source, kind + ".").forEach((rest, value) -> {
			int dot = rest.indexOf('.');
			if (dot > 0) {
				records.computeIfAbsent(rest.substring(0, dot), id -> new LinkedHashMap<String, String>())
						.put(rest.substring(dot + 1), value);
			}
		});
		return records;
	}

	/** The server's own settings. */
	public NavigableMap<String, String> global() {
		return global;
	}

	/**
	 * Runs a job on each bot in a worker thread and waits for it: every bot is first announced as
	 * pending, then started, worked and finished with the return code of the work (200 for success).
	 * A bot that does not communicate finishes with RC_OFFLINE and is not worked.
	 */
	public void runJobs(final String group, final Collection<Bot> bots, final ToIntFunction<Bot> work) {
		checkReachable();
		final List<Bot> targets = new ArrayList<Bot>(bots);
		Thread worker = new Thread(() -> {
			for (Bot bot : targets) {
				publish(bot, group, ServerBotJobEvent.PENDING, 0);
			}
			for (Bot bot : targets) {
				publish(bot, group, ServerBotJobEvent.STARTED, 0);
				int rc = RC_OFFLINE;
				if (bot.getStatus().isOnline()) {
					rc = work.applyAsInt(bot);
				}
				publish(bot, group, ServerBotJobEvent.FINISHED, rc);
			}
		}, "server job " + group);
		worker.start();
		try {
			worker.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void checkReachable() {
		if (!reachable) {
			throw new IllegalStateException("The server cannot be reached.");
		}
	}

	private static void publish(Bot bot, String group, int type, int rc) {
		EventChannel.getInstance().publish(new ServerBotJobEvent(bot.getHost(), group, type, rc));
	}
}
