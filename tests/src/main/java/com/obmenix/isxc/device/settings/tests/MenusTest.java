/*
 * Checks which menu entries appear for three kinds of device view selection and in the main
 * Settings menu. Labels are compared as sorted lists, so the order in which the host shows them
 * does not matter.
 */
package com.obmenix.isxc.device.settings.tests;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The start: the host shows the plug-in's entries through plugin.xml's menu contributions, each where
 * its property testers let it (the context menu by the device view's selection, the Settings menu while
 * the server knows bots).
 */
public class MenusTest {
	/**
	 * Expected for a bot and in the Settings menu; Camera Settings is added per case because a
	 * camera pod shows it too.
	 */
	private static final List<String> BOT_ENTRIES = Arrays.asList("Clock Settings...", "DNS Settings...",
			"Web Server Settings...", "Regional Settings...", "E-mail Settings...", "SMS Settings...",
			"Serial Port Settings...", "SNMP Settings...", "User Settings...", "Location Settings...",
			"Backup and Restore...", "Pod Sharing...", "Rack Access...");
	/** The host's own entry, there for every selection. */
	private static final String PROPERTIES = "Properties...";

	/**
	 * Sorts a copy, so the shared BOT_ENTRIES list is never reordered between assertions.
	 */
	private static List<String> sorted(List<String> labels) {
		List<String> sorted = new ArrayList<String>(labels);
		Collections.sort(sorted);
		return sorted;
	}

	/**
	 * For example, with(BOT_ENTRIES, "Camera Settings...", PROPERTIES) gives the 13 bot entries
	 * plus those two: 15 labels, sorted.
	 */
	private static List<String> with(List<String> labels, String... more) {
		List<String> all = new ArrayList<String>(labels);
		all.addAll(Arrays.asList(more));
		return sorted(all);
	}

	@Test
	public void contextMenuFollowsTheSelectionAndTheSettingsMenuListsEveryJob() {
		Ui.selectInDeviceView(Ui.device("bot1"));
		assertEquals("a bot", with(BOT_ENTRIES, "Camera Settings...", PROPERTIES), sorted(Ui.deviceViewMenu()));
		Ui.selectInDeviceView(Ui.device("bot3_cam1"));
		assertEquals("a camera pod", with(Collections.<String>emptyList(), "Camera Settings...", PROPERTIES), sorted(Ui.deviceViewMenu()));
		Ui.selectInDeviceView(Ui.device("bot1_enc1"));
		// Only one entry is expected here, so the menu is compared without sorting.
		assertEquals("a pod without camera", Arrays.asList(PROPERTIES), Ui.deviceViewMenu());

		// The Settings menu has no Properties entry but lists two entries that the context menu
		// never shows.
		assertEquals(with(BOT_ENTRIES, "Camera Settings...", "Update Alert Data Destination...", "Picture Limit..."),
				sorted(Ui.mainMenu("Settings")));
	}
}
