/*
 * Stand-in for the bot protocol's list of a bot's registered rack access cards. Written to a bot,
 * it replaces the bot's cards (settings card.<cardId>.user/desc/access) and drops the door maps of
 * cards it no longer lists.
 */
package com.netbotz.parser.variable;

import com.netbotz.parser.datatype.StructType;

import host.stub.Store;

import java.util.ArrayList;
import java.util.List;

public class NbRackAccessCards extends Variable {
	private final List<NbRackAccessCard> cards = new ArrayList<NbRackAccessCard>();
	private long updateTimestamp;

	public List<NbRackAccessCard> getCardList() {
		return cards;
	}

	public List<String> getCardIdList() {
		List<String> ids = new ArrayList<String>();
		for (NbRackAccessCard card : cards) {
			ids.add(card.getId());
		}
		return ids;
	}

	public void addCard(String id, String user, String description, int access) {
		removeCard(id);
		cards.add(card(id, user, description, access));
	}

	/** Changes the details of the card it holds (callers keep that card and iterate the card list meanwhile). */
	public void setInfoByCardId(String id, String user, String description, int access) {
		for (NbRackAccessCard card : cards) {
			if (card.getId().equals(id)) {
				card.struct.putString("nbUsername", user);
				card.struct.putString("nbDesc", description);
				card.struct.putUInt32("nbAccessPrivilege", access);
			}
		}
	}

	private static NbRackAccessCard card(String id, String user, String description, int access) {
		StructType struct = new StructType();
		struct.putString("nbCardId", id);
		struct.putString("nbUsername", user);
		struct.putString("nbDesc", description);
		struct.putUInt32("nbAccessPrivilege", access);
		return new NbRackAccessCard(struct);
	}

	public void removeCard(String id) {
		cards.removeIf(card -> card.getId().equals(id));
	}

	public void setUpdateTimestamp(long updateTimestamp) {
		this.updateTimestamp = updateTimestamp;
	}

	@Override
	public void writeTo(Store store, String botId) {
		store.removeSettings(botId, "card.");
		for (String cardId : store.settingRecords(botId, "cardmap").keySet()) {
			if (!getCardIdList().contains(cardId)) {
				store.removeSettings(botId, "cardmap." + cardId + ".");
			}
		}
		for (NbRackAccessCard card : cards) {
			store.setSetting(botId, "card." + card.getId() + ".user", card.getUserName());
			store.setSetting(botId, "card." + card.getId() + ".desc", card.getDescription());
			store.setSetting(botId, "card." + card.getId() + ".access", card.getAccess());
		}
		store.setSetting(botId, "ra.cardsUpdated", String.valueOf(updateTimestamp));
	}
}
