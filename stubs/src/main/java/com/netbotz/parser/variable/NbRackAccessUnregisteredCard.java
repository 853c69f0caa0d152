/* Stand-in for the bot protocol's card swiped at a door but not registered (settings unreg.<id>.card/time). */
package com.netbotz.parser.variable;

import host.stub.Store;

public class NbRackAccessUnregisteredCard extends Variable {
	private final String cardId;
	private final long updateTimestamp;

	public NbRackAccessUnregisteredCard(String id, String cardId, long updateTimestamp) {
		setId(id);
		this.cardId = cardId;
		this.updateTimestamp = updateTimestamp;
	}

	public String getCardId() {
		return cardId;
	}

	public long getUpdateTimestamp() {
		return updateTimestamp;
	}

	@Override
	public void deleteFrom(Store store, String botId) {
		store.removeSettings(botId, "unreg." + getId() + ".");
	}
}
