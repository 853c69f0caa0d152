/*
 * Tests the serial port wizard. The first page lists bots with a port count, and the second shows
 * one label text and one handler combo per port. The write is checked in the bot's serialPort
 * labels and serialHandler records. A second test checks that a failed load offers no bot. It also
 * checks that a failed write keeps the wizard on its page and leaves the stored label unchanged.
 */
package com.obmenix.isxc.device.settings.tests;

import static com.obmenix.isxc.device.settings.tests.Ui.CANCEL;
import static com.obmenix.isxc.device.settings.tests.Ui.FINISH;
import static com.obmenix.isxc.device.settings.tests.Ui.NEXT;
import static com.obmenix.isxc.device.settings.tests.Ui.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obmenix.isxc.device.settings.Messages;

import host.stub.Store;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

public class SerialWizardTest {
	private final Store store = Store.get();

	@After
	public void closeDialogs() {
		Ui.closeDialogs();
	}

	@Test
	public void relabelAPortAddAHandlerToAFreePortAndRemoveAnother() {
		Ui.selectInDeviceView(device("bot1"));
		Ui.execute("com.obmenix.isxc.device.settings.serial.context");
		Shell wizard = Ui.shell(Messages.serialWizardTitle);
		Table bots = Ui.table(wizard, 0);
		// Column 2 holds 3, matching the three ports shown on the next page.
		assertEquals("3", Ui.rows(bots).get(0)[2]);
		Ui.select(bots, "rack-east-01");
		Ui.press(wizard, NEXT);

		List<Text> labels = Ui.sync(() -> Ui.all(wizard, Text.class).subList(0, 3)); // then the title area's message
		// The combos line up with the label texts, one per port from COM1 to COM3.
		List<Combo> handlers = Ui.sync(() -> Ui.all(wizard, Combo.class));
		assertEquals(Arrays.asList("UPS link", "Spare", "Cooling unit"), Ui.sync(() -> labels.stream().map(Text::getText).collect(Collectors.toList())));
		assertEquals(Arrays.asList("UPS (serial)", Messages.serialTypeNone, "Cooling unit controller"),
				Ui.sync(() -> handlers.stream().map(Combo::getText).collect(Collectors.toList())));
		Ui.type(labels.get(0), "UPS main");
		// The entry is looked up by its label, so the handler list's order does not matter; COM2
		// had no handler before.
		Ui.run(() -> handlers.get(1).select(handlers.get(1).indexOf("Leak detector")));
		// Index 0 is the first entry; the expected records below show it leaves COM3 without a
		// handler, so the cooling unit handler is removed.
		Ui.run(() -> handlers.get(2).select(0));
		Ui.press(wizard, NEXT);

		Ui.waitForComplete(wizard, 1);
		assertEquals(Arrays.asList("UPS main", "Spare", "Cooling unit"), Arrays.asList(store.setting("bot1", "serialPort.COM1.label"),
				store.setting("bot1", "serialPort.COM2.label"), store.setting("bot1", "serialPort.COM3.label")));
		// A TreeMap keeps the ports ordered, so toString is stable; if two records had the same
		// port, only the last one's class would be kept.
		Map<String, String> classOnPort = new TreeMap<String, String>();
		store.settingRecords("bot1", "serialHandler").values().forEach(handler -> classOnPort.put(handler.get("port"), handler.get("cls")));
		// COM1 keeps ups, COM2 gains leak, and COM3 has no record left.
		assertEquals("{COM1=ups, COM2=leak}", classOnPort.toString());
		Ui.press(wizard, FINISH);
		Ui.waitUntil("the wizard closed", () -> !Ui.isOpen(Messages.serialWizardTitle));
	}

	@Test
	public void failedLoadOrWriteIsToldAndNothingGoesOn() {
		Ui.selectInDeviceView(device("bot1"));
		Ui.whileUnreachable(Messages.settingsReadFailed, () -> Ui.execute("com.obmenix.isxc.device.settings.serial.context"));
		Shell unloaded = Ui.shell(Messages.serialWizardTitle);
		// The load failed, so the bot table is empty and nothing can be chosen.
		assertTrue("no bot offered unloaded", Ui.rows(Ui.table(unloaded, 0)).isEmpty());
		Ui.press(unloaded, CANCEL);

		Ui.execute("com.obmenix.isxc.device.settings.serial.context");
		Shell wizard = Ui.shell(Messages.serialWizardTitle);
		Ui.select(Ui.table(wizard, 0), "rack-east-01");
		Ui.press(wizard, NEXT);
		Ui.type(Ui.sync(() -> Ui.all(wizard, Text.class).get(0)), "UPS main");
		Ui.whileUnreachable(Messages.settingsWriteFailed, () -> Ui.click(wizard, NEXT));
		assertEquals("serialConfigWizardPage", Ui.currentPage(wizard).getName());
		assertFalse(Ui.sync(() -> Ui.button(wizard, FINISH).isEnabled()));
		// The label typed before the failed write was never stored.
		assertEquals("UPS link", store.setting("bot1", "serialPort.COM1.label"));
		Ui.press(wizard, CANCEL);
	}
}
