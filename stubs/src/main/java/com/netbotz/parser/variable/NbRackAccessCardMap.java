/*
 * Stand-in for the bot protocol's door map of one card: for each door sensor id, the card's weekly
 * schedule there. Written to a bot, it replaces the card's settings cardmap.<cardId>.<sensorId>.
 */
package com.netbotz.parser.variable;

import com.netbotz.parser.datatype.StructListType;
import com.netbotz.parser.datatype.StructType;
import com.netbotz.parser.datatype.VaridType;

import host.stub.Store;

public class NbRackAccessCardMap extends Variable {
	private final String cardId;
	private StructListType mapList;

	public NbRackAccessCardMap(String cardId) {
		this.cardId = cardId;
		setId(cardId);
	}

	public String getCardId() {
		return cardId;
	}

	public Object getValue() {
		return mapList;
	}

	/** Null clears the map. */
	public void setValue(Object value) {
		mapList = (StructListType) value;
	}

	public Object getMapList() {
		if (mapList == null) {
			mapList = new StructListType();
		}
		return mapList;
	}

	/** Adds the door's schedule, or replaces it. */
	public void addCardMapping(String sensorId, String schedule) {
		StructListType list = (StructListType) getMapList();
		list.getList().removeIf(entry -> sensorId.equals(entry.getString("nbSensorId")));
		StructType entry = new StructType();
		entry.put("nbSensorId", new VaridType(sensorId));
		entry.putString("nbSchedule", schedule);
		list.getList().add(entry);
	}

	/** A bot keeps maps only of the cards it has registered. */
	@Override
	public void writeTo(Store store, String botId) {
		if (!store.settings(botId).containsKey("card." + cardId + ".user")) {
			return;
		}
		store.removeSettings(botId, "cardmap." + cardId + ".");
		for (StructType entry : ((StructListType) getMapList()).getList()) {
			store.setSetting(botId, "cardmap." + cardId + "." + entry.getString("nbSensorId"), entry.getString("nbSchedule"));
		}
	}
}
