/* Stand-in for the bot protocol's rack access settings of a bot (settings ra.cardFormat, ra.autoLock). */
package com.netbotz.parser.variable;

import host.stub.Store;

public class NbRackAccessSettings extends Variable {
	private int cardFormat;
	private int autoLock;

	public NbRackAccessSettings(int cardFormat, int autoLock) {
		this.cardFormat = cardFormat;
		this.autoLock = autoLock;
	}

	public int getCardFormat() {
		return cardFormat;
	}

	public void setCardFormat(int cardFormat) {
		this.cardFormat = cardFormat;
	}

	public int getAutoLock() {
		return autoLock;
	}

	public void setAutoLock(int autoLock) {
		this.autoLock = autoLock;
	}

	@Override
	public void writeTo(Store store, String botId) {
		store.setSetting(botId, "ra.cardFormat", String.valueOf(cardFormat));
		store.setSetting(botId, "ra.autoLock", String.valueOf(autoLock));
	}
}
