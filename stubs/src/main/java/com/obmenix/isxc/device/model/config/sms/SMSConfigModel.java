/*
 * Stand-in for the host client's SMS configuration model: reads which bots have an SMS modem, the
 * selected bot's SMS and modem settings from the in-memory server, and writes new SMS settings and
 * SIM PIN as a server job (group nbc.config.sms).
 */
package com.obmenix.isxc.device.model.config.sms;

import com.netbotz.parser.variable.NbModemSettings;
import com.netbotz.parser.variable.NbSMSSettings;
import com.obmenix.varlib.model.devices.Bot;

import host.stub.Store;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SMSConfigModel {
	public static final String GROUP = "nbc.config.sms";
	/** Return code of a write to a bot that has no SMS modem. */
	private static final int RC_NO_MODEM = 404;

	private final Store store = Store.get();
	private final Set<Bot> allBotz = new HashSet<Bot>();
	private final Set<String> smsBotIds = new HashSet<String>();
	private Bot selectedBot;

	public void setAllBotz(Set<Bot> botz) {
		allBotz.clear();
		allBotz.addAll(botz);
	}

	/** Asks every bot whether its modem can send SMS. */
	public void getSettings() {
		smsBotIds.clear();
		for (Bot bot : allBotz) {
			if (hasSmsModem(bot)) {
				smsBotIds.add(bot.getId());
			}
		}
	}

	private boolean hasSmsModem(Bot bot) {
		return Boolean.parseBoolean(store.setting(bot.getId(), "modem.sms"));
	}

	public boolean isSMSAvailable(Bot bot) {
		return bot != null && smsBotIds.contains(bot.getId());
	}

	public void setSelectedBot(Bot bot) {
		selectedBot = bot;
	}

	/** The selected bot's SMS settings, read now. */
	public NbSMSSettings getInitialSettings() {
		String id = selectedBot.getId();
		NbSMSSettings sms = new NbSMSSettings();
		sms.setSMSC(store.setting(id, "sms.smsc"));
		sms.setEmailAddress(store.setting(id, "sms.destination"));
		sms.setInterruptPPP(Boolean.parseBoolean(store.setting(id, "sms.interruptPPP")));
		sms.setDebug(Boolean.parseBoolean(store.setting(id, "sms.debug")));
		sms.setUseModemDefaults(Boolean.parseBoolean(store.setting(id, "sms.useModemDefaults")));
		sms.setPDU(Boolean.parseBoolean(store.setting(id, "sms.pdu")));
		sms.setCharSet(Store.number(store.setting(id, "sms.charSet"), 0));
		sms.setInitString(store.setting(id, "sms.initString"));
		return sms;
	}

	/** The defaults of the selected bot's modem. */
	public NbModemSettings getSelectedModemSettings() {
		String id = selectedBot.getId();
		return new NbModemSettings(store.setting(id, "modem.initString"), Store.number(store.setting(id, "modem.charSet"), 0));
	}

	/** Writes the settings, and the SIM PIN unless it is empty, to the selected bot. */
	public void writeSettings(final NbSMSSettings sms, final String pin) {
		store.runJobs(GROUP, Collections.singleton(selectedBot), bot -> {
			String id = bot.getId();
			if (!hasSmsModem(bot)) {
				return RC_NO_MODEM;
			}
			store.setSetting(id, "sms.smsc", sms.getSMSC());
			store.setSetting(id, "sms.destination", sms.getEmailAddress());
			store.setSetting(id, "sms.interruptPPP", String.valueOf(sms.isInterruptPPP()));
			store.setSetting(id, "sms.debug", String.valueOf(sms.isDebug()));
			store.setSetting(id, "sms.useModemDefaults", String.valueOf(sms.isUseModemDefaults()));
			store.setSetting(id, "sms.pdu", String.valueOf(sms.isPDU()));
			store.setSetting(id, "sms.charSet", String.valueOf(sms.getCharSet()));
			store.setSetting(id, "sms.initString", sms.getInitString());
			if (pin != null && !pin.isEmpty()) {
				store.setSetting(id, "sms.pin", pin);
			}
			return 200;
		});
	}
}
