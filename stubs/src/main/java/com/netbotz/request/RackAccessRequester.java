/*
 * Stand-in for the bot protocol's read of a bot's rack access data: its cards, the cards' door maps,
 * its door sensors (data-file records door.<botId>_<sensorId>) and its enclosures (its pods).
 */
package com.netbotz.request;

import com.netbotz.parser.VariableSet;
import com.netbotz.parser.variable.NbEnclosure;
import com.netbotz.parser.variable.NbRackAccessCardMap;
import com.netbotz.parser.variable.NbRackAccessCards;
import com.netbotz.parser.variable.sensor.NbDoorSensor;
import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Pod;

import host.stub.Store;

import java.util.List;
import java.util.Map;

public class RackAccessRequester extends MassConfigSetRequester {
	public RackAccessRequester(Host host) {
		super(host);
	}

	@Override
	protected void fill(Store store, String botId, VariableSet set) {
		NbRackAccessCards cards = new NbRackAccessCards();
		for (Map.Entry<String, Map<String, String>> card : store.settingRecords(botId, "card").entrySet()) {
			Map<String, String> fields = card.getValue();
			cards.addCard(card.getKey(), fields.get("user"), fields.getOrDefault("desc", ""), Integer.parseInt(fields.get("access")));
		}
		set.add(cards);
		for (Map.Entry<String, Map<String, String>> map : store.settingRecords(botId, "cardmap").entrySet()) {
			NbRackAccessCardMap cardMap = new NbRackAccessCardMap(map.getKey());
			for (Map.Entry<String, String> door : map.getValue().entrySet()) {
				cardMap.addCardMapping(door.getKey(), door.getValue());
			}
			set.add(cardMap);
		}
		for (Map.Entry<String, Map<String, String>> door : store.records("door", botId).entrySet()) {
			set.add(new NbDoorSensor(door.getKey(), botId + "_" + door.getKey(), door.getValue().get("label"), door.getValue().get("enclosure")));
		}
		for (Pod pod : store.pods((Bot) store.devices().get(botId))) {
			set.add(new NbEnclosure(pod.getEncId(), pod.getId(), pod.getLabel()));
		}
	}

	public NbRackAccessCards getRackAccessCards() {
		return (NbRackAccessCards) getVariableSet().getVariable(NbRackAccessCards.class);
	}

	@SuppressWarnings("unchecked")
	public List<NbRackAccessCardMap> getRackAccessCardMaps() {
		return getVariableSet().getVariableList(NbRackAccessCardMap.class);
	}

	@SuppressWarnings("unchecked")
	public List<NbDoorSensor> getDoorSensors() {
		return getVariableSet().getVariableList(NbDoorSensor.class);
	}

	@SuppressWarnings("unchecked")
	public List<NbEnclosure> getEnclosures() {
		return getVariableSet().getVariableList(NbEnclosure.class);
	}
}
