/*
 * Stand-in for the host client's serial port configuration model: reads the bots' serial ports,
 * the handler classes they offer and the handlers on their ports from the in-memory server, queues
 * changes and writes them to the selected bot as a server job (group nbc.config.serial).
 */
package com.obmenix.isxc.device.model.config.serial;

import com.netbotz.parser.variable.NbSerialPort;
import com.netbotz.parser.variable.NbSerialPortHandler;
import com.netbotz.parser.variable.NbSerialPortHandlerCls;
import com.obmenix.varlib.model.devices.Bot;

import host.stub.Store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public class SerialConfigModel {
	public static final String GROUP = "nbc.config.serial";

	private final Store store = Store.get();
	private final Set<Bot> allBotz = new HashSet<Bot>();
	private final Map<String, Integer> portCounts = new HashMap<String, Integer>();
	private final List<Consumer<String>> changes = new ArrayList<Consumer<String>>();
	private Bot selectedBot;

	/** A bot's ports, the handler classes it offers and the handlers on its ports. */
	public static class SerialPortContainer {
		private final NbSerialPort[] ports;
		private final NbSerialPortHandlerCls[] types;
		private final NbSerialPortHandler[] handlers;

		SerialPortContainer(NbSerialPort[] ports, NbSerialPortHandlerCls[] types, NbSerialPortHandler[] handlers) {
			this.ports = ports;
			this.types = types;
			this.handlers = handlers;
		}

		public NbSerialPort[] getPorts() {
			return ports;
		}

		public NbSerialPortHandlerCls[] getTypes() {
			return types;
		}

		public NbSerialPortHandler[] getHandlers() {
			return handlers;
		}
	}

	public void setAllBotz(Set<Bot> botz) {
		allBotz.clear();
		allBotz.addAll(botz);
	}

	public void getSettings() {
		portCounts.clear();
		for (Bot bot : allBotz) {
			portCounts.put(bot.getId(), store.settingRecords(bot.getId(), "serialPort").size());
		}
	}

	public int getSerialPortCountForBot(Bot bot) {
		return bot == null ? 0 : portCounts.getOrDefault(bot.getId(), 0);
	}

	/** Selects the bot to configure; changes queued for another bot are dropped. */
	public void setSelectedBot(Bot bot) {
		selectedBot = bot;
		changes.clear();
	}

	/** The selected bot's ports, handler classes and handlers, read now. */
	public SerialPortContainer getInitialSettings() {
		String id = selectedBot.getId();
		List<NbSerialPort> ports = new ArrayList<NbSerialPort>();
		for (Map.Entry<String, Map<String, String>> port : store.settingRecords(id, "serialPort").entrySet()) {
			ports.add(new NbSerialPort(port.getKey(), port.getValue().getOrDefault("label", ""),
					Boolean.parseBoolean(port.getValue().get("disconnected"))));
		}
		List<NbSerialPortHandlerCls> types = new ArrayList<NbSerialPortHandlerCls>();
		for (Map.Entry<String, Map<String, String>> cls : store.settingRecords(id, "serialHandlerCls").entrySet()) {
			types.add(new NbSerialPortHandlerCls(cls.getKey(), cls.getValue().getOrDefault("label", cls.getKey())));
		}
		List<NbSerialPortHandler> handlers = new ArrayList<NbSerialPortHandler>();
		for (Map.Entry<String, Map<String, String>> handler : store.settingRecords(id, "serialHandler").entrySet()) {
			handlers.add(new NbSerialPortHandler(handler.getKey(), handler.getValue().get("port"), handler.getValue().get("cls")));
		}
		return new SerialPortContainer(ports.toArray(new NbSerialPort[0]), types.toArray(new NbSerialPortHandlerCls[0]),
				handlers.toArray(new NbSerialPortHandler[0]));
	}

	/** Queues removing the port and the handlers on it. */
	public void deletePort(final NbSerialPort port) {
		changes.add(botId -> {
			store.removeSettings(botId, "serialPort." + port.getId() + ".");
			for (Map.Entry<String, Map<String, String>> handler : store.settingRecords(botId, "serialHandler").entrySet()) {
				if (port.getId().equals(handler.getValue().get("port"))) {
					store.removeSettings(botId, "serialHandler." + handler.getKey() + ".");
				}
			}
		});
	}

	public void setSerialPortLabel(final NbSerialPort port, final String label) {
		changes.add(botId -> store.setSetting(botId, "serialPort." + port.getId() + ".label", label));
	}

	public void deleteHandler(final NbSerialPortHandler handler) {
		changes.add(botId -> store.removeSettings(botId, "serialHandler." + handler.getId() + "."));
	}

	/** Queues a new handler of the class on the port, under the next free handler id. */
	public void addHandler(final NbSerialPort port, final NbSerialPortHandlerCls cls) {
		changes.add(botId -> {
			Set<String> used = store.settingRecords(botId, "serialHandler").keySet();
			int n = 1;
			while (used.contains("handler" + n)) {
				n++;
			}
			store.setSetting(botId, "serialHandler.handler" + n + ".port", port.getId());
			store.setSetting(botId, "serialHandler.handler" + n + ".cls", cls.getId());
		});
	}

	/** Applies the queued changes, in order, to the selected bot. */
	public void writeSettings() {
		final List<Consumer<String>> queued = new ArrayList<Consumer<String>>(changes);
		changes.clear();
		store.runJobs(GROUP, Collections.singleton(selectedBot), bot -> {
			for (Consumer<String> change : queued) {
				change.accept(bot.getId());
			}
			return 200;
		});
	}
}
