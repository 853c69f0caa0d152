package com.obmenix.isxc.device.settings.tests;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obmenix.isxc.device.settings.base.propertytesters.IsBotDiscoveredPropertyTester;
import com.obmenix.isxc.device.settings.base.propertytesters.IsNetbotzApplianceSelectedPropertyTester;

import host.stub.Store;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.expressions.PropertyTester;
import org.junit.Test;

/** The rules the clock entries rest on: the context entry needs a bot or a group with devices, the menu entry a known bot. */
public class PropertyTestersTest {
	private static boolean test(PropertyTester tester, List<?> selection) {
		return Ui.sync(() -> tester.test(selection, "", new Object[0], null));
	}

	@Test
	public void contextEntryShowsForABotOrAGroupButNotForPodsAloneOrNothing() {
		PropertyTester appliance = new IsNetbotzApplianceSelectedPropertyTester();
		Store store = Store.get();
		assertTrue("a bot", test(appliance, Arrays.asList(store.devices().get("bot1"))));
		assertTrue("a group with devices", test(appliance, Arrays.asList(store.getRoot().getChildren().get(1))));
		assertTrue("a pod and then a bot", test(appliance, Arrays.asList(store.devices().get("bot1_enc1"), store.devices().get("bot2"))));
		assertFalse("pods only", test(appliance, Arrays.asList(store.devices().get("bot1_enc1"), store.devices().get("bot1_cam1"))));
		assertFalse("nothing", test(appliance, Collections.emptyList()));
		assertTrue("the main-menu entry: the server knows bots", test(new IsBotDiscoveredPropertyTester(), Collections.emptyList()));
	}
}
