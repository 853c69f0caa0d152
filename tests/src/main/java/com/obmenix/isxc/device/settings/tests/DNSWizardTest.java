/*
 * Tests the DNS wizard opened by the context command. The first page lists each bot's name,
 * location, domain and primary server. Next leads to the settings page, and the following Next
 * writes all of its fields to every selected bot, which the tests then check in the store. Bad
 * addresses must be refused, and a write failure must keep the wizard on the settings page.
 */
package com.obmenix.isxc.device.settings.tests;

import static com.obmenix.isxc.device.settings.tests.Ui.CANCEL;
import static com.obmenix.isxc.device.settings.tests.Ui.FINISH;
import static com.obmenix.isxc.device.settings.tests.Ui.NEXT;
import static com.obmenix.isxc.device.settings.tests.Ui.device;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obmenix.isxc.device.settings.Messages;

import host.stub.Store;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.After;
import org.junit.Test;

public class DNSWizardTest {
	private static final String COMMAND = "com.obmenix.isxc.device.settings.dns.context";
	private final Store store = Store.get();

	@After
	public void closeDialogs() {
		Ui.closeDialogs();
	}

	@Test
	public void contextCommandWritesNewPrimaryServerAndDomainToTwoBots() {
		Ui.selectInDeviceView(device("bot1"), device("bot2"));
		Ui.execute(COMMAND);
		Shell wizard = Ui.shell(Messages.dnsWizardTitle);
		Table bots = Ui.table(wizard, 0);
		// Row columns are name, location, domain and primary server, read from each bot's current
		// settings.
		assertArrayEquals(new String[] { "rack-east-01", "Main building, Hall E, A, 1", "east.example.com", "10.0.0.53" }, Ui.rows(bots).get(0));
		assertArrayEquals(new String[] { "rack-east-02", "Main building, Hall E, A, 2", "dhcp.example.com", "192.168.1.1" }, Ui.rows(bots).get(1));

		Ui.press(wizard, NEXT);
		// The page starts from the first bot's values, secondary server included.
		assertEquals("10.0.0.54", Ui.sync(Ui.textAfter(wizard, Messages.dnsSecondaryServerLabel)::getText));
		Ui.type(Ui.textAfter(wizard, Messages.dnsDomainLabel), "changed.example");
		Ui.type(Ui.textAfter(wizard, Messages.dnsPrimaryServerLabel), "10.9.9.9");
		Ui.press(wizard, NEXT);

		Ui.waitForComplete(wizard, 2);
		for (String bot : new String[] { "bot1", "bot2" }) {
			assertEquals("changed.example", store.setting(bot, "dns.domain"));
			assertEquals("10.9.9.9", store.setting(bot, "dns.dns1"));
			assertEquals("10.0.0.54", store.setting(bot, "dns.dns2"));
		}
		Ui.press(wizard, FINISH);
		Ui.waitUntil("the wizard closed", () -> !Ui.isOpen(Messages.dnsWizardTitle));
	}

	@Test
	public void invalidServerAddressesAreRefusedAndNothingIsWritten() {
		Ui.selectInDeviceView(device("bot3"));
		Ui.execute(COMMAND);
		Shell wizard = Ui.shell(Messages.dnsWizardTitle);
		Ui.press(wizard, NEXT);
		String[] labels = { Messages.dnsPrimaryServerLabel, Messages.dnsSecondaryServerLabel, Messages.dnsTertiaryServerLabel };
		// Each server field in turn gets an octet of 300, above 255, and must be refused. The old
		// text is typed back before the next field, so only one field is bad at a time.
		for (String label : labels) {
			String before = Ui.sync(Ui.textAfter(wizard, label)::getText);
			Ui.type(Ui.textAfter(wizard, label), "10.300.0.1");
			Ui.pressAndDismissMessageBox(wizard, NEXT);
			assertEquals(label + " refused", Messages.dnsDialogTitle, Ui.currentPage(wizard).getTitle());
			Ui.type(Ui.textAfter(wizard, label), before);
		}
		assertEquals("10.2.0.53", store.setting("bot3", "dns.dns1"));
		// An empty secondary server stays empty; the refused entries wrote nothing.
		assertEquals("", store.setting("bot3", "dns.dns2"));
		Ui.press(wizard, CANCEL);
	}

	@Test
	public void failedWriteIsToldAndTheWizardStaysOnTheSettings() {
		Ui.selectInDeviceView(device("bot3"));
		Ui.execute(COMMAND);
		Shell wizard = Ui.shell(Messages.dnsWizardTitle);
		Ui.press(wizard, NEXT);
		Ui.type(Ui.textAfter(wizard, Messages.dnsDomainLabel), "changed.example");
		Ui.whileUnreachable(Messages.settingsWriteFailed, () -> Ui.click(wizard, NEXT));
		// The page title after the failed write shows the wizard stayed on the settings page, and
		// Finish stays disabled.
		assertEquals(Messages.dnsDialogTitle, Ui.currentPage(wizard).getTitle());
		assertFalse(Ui.sync(() -> Ui.button(wizard, FINISH).isEnabled()));
		Ui.press(wizard, CANCEL);
	}
}
