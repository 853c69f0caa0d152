/* Stand-in for the bot protocol's read of the cards swiped at a bot's doors but not registered (settings unreg.<id>.card/time). */
package com.netbotz.request;

import com.netbotz.parser.VariableSet;
import com.netbotz.parser.variable.NbRackAccessUnregisteredCard;
import com.obmenix.isxc.util.Host;

import host.stub.Store;

import java.util.List;
import java.util.Map;

public class RackAccessUnregisteredRequester extends MassConfigSetRequester {
	public RackAccessUnregisteredRequester(Host host) {
		super(host);
	}

	@Override
	protected void fill(Store store, String botId, VariableSet set) {
		for (Map.Entry<String, Map<String, String>> card : store.settingRecords(botId, "unreg").entrySet()) {
			set.add(new NbRackAccessUnregisteredCard(card.getKey(), card.getValue().get("card"), Long.parseLong(card.getValue().get("time"))));
		}
	}

	@SuppressWarnings("unchecked")
	public List<NbRackAccessUnregisteredCard> getNbRackAccessUnregisteredCards() {
		return getVariableSet().getVariableList(NbRackAccessUnregisteredCard.class);
	}
}
