/*
 * Stand-in for the host client's location configuration model: reads the location fields of the
 * selected bots' enclosures (pods) and sensors from the in-memory server and writes them back as
 * server jobs (group nbc.config.location). A bot's settings hold them as
 * "location.enc.<encId>.<fieldId>" and "location.sensor.<sensorId>.<fieldId>"; the sensors are the
 * data file's records "sensor.<botId>_<sensorId>.label/enclosure/type".
 */
package com.obmenix.isxc.device.model.config.location;

import com.netbotz.parser.variable.LocationData;
import com.netbotz.parser.variable.NbEnclosure;
import com.netbotz.parser.variable.NbLocatable;
import com.netbotz.parser.variable.sensor.NbDoorSensor;
import com.netbotz.parser.variable.sensor.NbSensor;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Pod;

import host.stub.Store;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class LocationConfigModel {
	public static final String GROUP = "nbc.config.location";
	private static final String ENCLOSURES = "location.enc";
	private static final String SENSORS = "location.sensor";

	private final Store store = Store.get();
	private final Set<Bot> selectedBotz = new TreeSet<Bot>(Comparator.comparing(Bot::getId));
	private final Map<String, String> botLocations = new ConcurrentHashMap<String, String>();
	/** Where each locatable of the tree lives: its bot and its settings prefix. */
	private final Map<NbLocatable, String[]> owners = new IdentityHashMap<NbLocatable, String[]>();
	private NBTreeNode root;
	private List<NbLocatable> writeSettings = new ArrayList<NbLocatable>();

	/** A node of the location tree: the root (no data) holds each bot's base enclosure. */
	public static class NBTreeNode {
		private final NBTreeNode parent;
		private final Object dataObject;
		private final List<NBTreeNode> children = new ArrayList<NBTreeNode>();

		NBTreeNode(NBTreeNode parent, Object dataObject) {
			this.parent = parent;
			this.dataObject = dataObject;
			if (parent != null) {
				parent.children.add(this);
			}
		}

		public List<NBTreeNode> getChildren() {
			return children;
		}

		public NBTreeNode getParent() {
			return parent;
		}

		public Object getDataObject() {
			return dataObject;
		}
	}

	public synchronized void setSelectedBotz(Set<Bot> botz) {
		selectedBotz.clear();
		selectedBotz.addAll(botz);
	}

	/** full: the tree of the selected bots' enclosures and sensors; else each bot's own location. */
	public synchronized void getSettings(boolean full) {
		if (!full) {
			for (Bot bot : selectedBotz) {
				botLocations.put(bot.getId(), bot.getLocation().getGenericLocation());
			}
			return;
		}
		owners.clear();
		root = new NBTreeNode(null, null);
		for (Bot bot : selectedBotz) {
			Map<String, NbEnclosure> enclosures = new LinkedHashMap<String, NbEnclosure>();
			for (Pod pod : store.pods(bot)) {
				String encId = pod.getId().substring(bot.getId().length() + 1);
				enclosures.put(encId, read(bot, ENCLOSURES, encId, new NbEnclosure(encId, pod.getId(), pod.getLabel())));
			}
			NbEnclosure baseEnclosure = enclosures.get(NbEnclosure.BASE_ENCLOSURE_ID);
			NBTreeNode base = baseEnclosure == null ? root : new NBTreeNode(root, baseEnclosure);
			Map<String, NBTreeNode> enclosureNodes = new HashMap<String, NBTreeNode>();
			enclosureNodes.put(NbEnclosure.BASE_ENCLOSURE_ID, base);
			for (NbEnclosure enclosure : enclosures.values()) {
				if (enclosure != baseEnclosure) {
					enclosureNodes.put(enclosure.getId(), new NBTreeNode(base, enclosure));
				}
			}
			for (Map.Entry<String, Map<String, String>> record : store.records("sensor", bot.getId()).entrySet()) {
				String sensorId = record.getKey();
				Map<String, String> attributes = record.getValue();
				String encId = attributes.getOrDefault("enclosure", NbEnclosure.BASE_ENCLOSURE_ID);
				NbSensor sensor = "door".equals(attributes.get("type"))
						? new NbDoorSensor(sensorId, bot.getId() + "_" + sensorId, attributes.get("label"), encId)
						: new NbSensor(sensorId, bot.getId() + "_" + sensorId, attributes.get("label"), encId);
				new NBTreeNode(enclosureNodes.getOrDefault(encId, base), read(bot, SENSORS, sensorId, sensor));
			}
		}
	}

	/** Reads the location fields of an enclosure or sensor of the bot into it. */
	private <T extends NbLocatable> T read(Bot bot, String kind, String id, T locatable) {
		String prefix = kind + "." + id + ".";
		Store.withPrefix(store.settings(bot.getId()), prefix).forEach(locatable.getLocationData()::setValue);
		owners.put(locatable, new String[] { bot.getId(), prefix });
		return locatable;
	}

	/** An enclosure's location: its filled fields, in field order. */
	public static String summary(String botId, String encId) {
		StringBuilder text = new StringBuilder();
		for (LocationData.Field field : LocationData.getFields()) {
			String key = ENCLOSURES + "." + encId + "." + field.getId();
			String value = Store.get().setting(botId, key);
			if (!value.isEmpty() && !"ENCLOSURERELLOC".equals(field.getId())) {
				text.append(text.length() == 0 ? "" : ", ").append(value);
			}
		}
		return text.toString();
	}

	public String getManagementDeviceLocationForBot(Bot bot) {
		return botLocations.getOrDefault(bot.getId(), "");
	}

	public synchronized NBTreeNode getInitialSettings() {
		return root;
	}

	public synchronized void setWriteSettings(List<NbLocatable> settings) {
		writeSettings = new ArrayList<NbLocatable>(settings);
	}

	/** Replaces the location fields of every given enclosure and sensor on its bot. */
	public void writeSettings() {
		final List<NbLocatable> locatables;
		final Map<NbLocatable, String[]> where;
		final List<Bot> botz;
		synchronized (this) {
			locatables = new ArrayList<NbLocatable>(writeSettings);
			where = new IdentityHashMap<NbLocatable, String[]>(owners);
			botz = new ArrayList<Bot>(selectedBotz);
		}
		store.runJobs(GROUP, botz, bot -> {
			for (NbLocatable locatable : locatables) {
				String[] owner = where.get(locatable);
				if (owner == null || !owner[0].equals(bot.getId())) {
					continue;
				}
				store.removeSettings(bot.getId(), owner[1]);
				for (Map.Entry<String, String> value : locatable.getLocationData().getValues().entrySet()) {
					if (value.getValue() != null && !value.getValue().isEmpty()) {
						store.setSetting(bot.getId(), owner[1] + value.getKey(), value.getValue());
					}
				}
			}
			return 200;
		});
	}
}
