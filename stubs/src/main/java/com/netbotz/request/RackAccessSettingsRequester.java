/*
 * Stand-in for the bot protocol's read of a bot's rack access settings (ra.cardFormat, ra.autoLock)
 * and of the options it supports (data-file records raformat.<id>.label/mask, raoptions.autolock.min/max).
 */
package com.netbotz.request;

import com.netbotz.parser.VariableSet;
import com.netbotz.parser.variable.NbRackAccessOptions;
import com.netbotz.parser.variable.NbRackAccessSettings;
import com.obmenix.isxc.util.Host;

import host.stub.Store;

import java.util.Map;

public class RackAccessSettingsRequester extends MassConfigSetRequester {
	public RackAccessSettingsRequester(Host host) {
		super(host);
	}

	@Override
	protected void fill(Store store, String botId, VariableSet set) {
		set.add(new NbRackAccessSettings(Integer.parseInt(store.setting(botId, "ra.cardFormat")),
				Integer.parseInt(store.setting(botId, "ra.autoLock"))));
		Map<String, String> autolock = store.records("raoptions").get("autolock");
		NbRackAccessOptions options = new NbRackAccessOptions(Long.parseLong(autolock.get("min")), Long.parseLong(autolock.get("max")));
		for (Map.Entry<String, Map<String, String>> format : store.records("raformat").entrySet()) {
			options.addCardFormat(Long.parseLong(format.getKey()), format.getValue().get("label"), format.getValue().get("mask"));
		}
		set.add(options);
	}

	public NbRackAccessSettings getRackAccessSettings() {
		return (NbRackAccessSettings) getVariableSet().getVariable(NbRackAccessSettings.class);
	}

	public NbRackAccessOptions getRackAccessOptions() {
		return (NbRackAccessOptions) getVariableSet().getVariable(NbRackAccessOptions.class);
	}
}
