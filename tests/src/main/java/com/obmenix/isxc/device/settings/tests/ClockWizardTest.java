/*
 * Tests the clock wizard opened from the context command for the selected bots and from the main
 * menu command. The first page lists bots by name with their NTP state. Next leads to the settings
 * page, and the following Next writes the settings to each chosen bot. Tests then check the
 * per-bot strings in the store. Written dates are checked through botDate, which turns a bot's
 * stored clock offset into a calendar date.
 */
package com.obmenix.isxc.device.settings.tests;

import static com.obmenix.isxc.device.settings.tests.Ui.BACK;
import static com.obmenix.isxc.device.settings.tests.Ui.CANCEL;
import static com.obmenix.isxc.device.settings.tests.Ui.FINISH;
import static com.obmenix.isxc.device.settings.tests.Ui.NEXT;
import static com.obmenix.isxc.device.settings.tests.Ui.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obmenix.isxc.device.settings.Messages;

import host.stub.Store;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

public class ClockWizardTest {
	private final Store store = Store.get();

	@After
	public void closeDialogs() {
		Ui.closeDialogs();
	}

	@Test
	public void contextCommandWritesNewNtpServerToTwoBots() {
		Ui.selectInDeviceView(device("bot1"), device("bot2"));
		Ui.execute("com.obmenix.isxc.device.settings.clock.context");
		Shell wizard = Ui.shell(Messages.clockWizardTitle);
		Table bots = Ui.table(wizard, 0);
		// The table shows the bots' names, not their ids; column 2 holds each bot's NTP state.
		assertEquals(Arrays.asList("rack-east-01", "rack-east-02"), Ui.firstCells(bots));
		assertEquals("Enabled", Ui.rows(bots).get(0)[2]);
		assertEquals("Disabled", Ui.rows(bots).get(1)[2]);

		Ui.press(wizard, NEXT);
		Text ntp1 = Ui.textAfter(wizard, Messages.dateAndTimeNTPServerLabel + "1:");
		// The page starts from the first selected bot's NTP server.
		assertEquals("ntp1.example.net", Ui.sync(ntp1::getText));
		Ui.type(ntp1, "ntp.changed.example");
		Ui.press(wizard, NEXT);

		Ui.waitForComplete(wizard, 2);
		// Every selected bot must get the same server, and NTP turned on, even bot2, which started
		// with NTP off.
		for (String bot : new String[] { "bot1", "bot2" }) {
			assertEquals("ntp.changed.example", store.setting(bot, "ntp.ntp1"));
			assertEquals("true", store.setting(bot, "ntp.enabled"));
		}

		// a date of an earlier year written; then Back, and the server's time (today) is accepted
		Ui.press(wizard, BACK);
		Ui.press(wizard, Messages.dateAndTimeUseNTPServerLabel);
		Ui.run(() -> {
			DateTime date = Ui.all(wizard, DateTime.class).get(0);
			// SWT's DateTime months start at zero, so 0 is January and the date is Jan 20, 2024.
			date.setDate(2024, 0, 20);
			date.notifyListeners(SWT.Selection, new Event());
		});
		Ui.press(wizard, NEXT);
		// Polled rather than asserted once, because the date written is read back from the stored
		// offset.
		Ui.waitUntil("Jan 20, 2024 written", () -> LocalDate.of(2024, 1, 20).equals(botDate("bot1")));
		Ui.waitForComplete(wizard, 2);
		Ui.press(wizard, BACK);
		Ui.press(wizard, Messages.dateAndTimeUseServerTimeButtonLabel);
		Ui.click(wizard, NEXT);
		Ui.waitUntil("today written", () -> LocalDate.now().equals(botDate("bot1")));
		Ui.waitForComplete(wizard, 2);
		Ui.press(wizard, FINISH);
		Ui.waitUntil("the wizard closed", () -> !Ui.isOpen(Messages.clockWizardTitle));
	}

	/**
	 * The offset in milliseconds is added to the current time and the sum is converted in the
	 * system zone. For example, an offset of -86400000 gives yesterday's date. A stored offset
	 * that is not a number makes parseLong throw NumberFormatException.
	 */
	private LocalDate botDate(String bot) {
		long offset = Long.parseLong(store.setting(bot, "clock.offset"));
		return Instant.ofEpochMilli(System.currentTimeMillis() + offset).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	@Test
	public void ntpWithoutAnyServerIsRefusedAndNothingIsWritten() {
		Ui.selectInDeviceView(device("bot3"));
		Ui.execute("com.obmenix.isxc.device.settings.clock.context");
		Shell wizard = Ui.shell(Messages.clockWizardTitle);
		Ui.press(wizard, NEXT);
		// An empty first NTP server must be refused while NTP is in use; the page title and bot3's
		// stored "time.example.org" both show nothing moved or was written.
		Ui.type(Ui.textAfter(wizard, Messages.dateAndTimeNTPServerLabel + "1:"), "");
		Ui.pressAndDismissMessageBox(wizard, NEXT);
		assertEquals("still on the settings page", Messages.clockDialogTitle, Ui.currentPage(wizard).getTitle());
		assertEquals("time.example.org", store.setting("bot3", "ntp.ntp1"));
		Ui.press(wizard, CANCEL);
	}

	@Test
	public void failedWriteIsReportedAndKeepsTheSettingsPage() {
		Ui.selectInDeviceView(device("bot3"));
		Ui.execute("com.obmenix.isxc.device.settings.clock.context");
		Shell wizard = Ui.shell(Messages.clockWizardTitle);
		Ui.press(wizard, NEXT);
		Ui.whileUnreachable(Messages.settingsWriteFailed, () -> Ui.click(wizard, NEXT));
		// After a failed write the wizard keeps the settings page and Finish stays disabled, so
		// the user can retry or cancel.
		assertEquals("still on the settings page", Messages.clockDialogTitle, Ui.currentPage(wizard).getTitle());
		assertFalse("Finish stays off", Ui.sync(() -> Ui.button(wizard, FINISH).isEnabled()));
		Ui.press(wizard, CANCEL);
	}

	@Test
	public void helpButtonShowsTheSettingsPageText() {
		Ui.selectInDeviceView(device("bot1"));
		Ui.execute("com.obmenix.isxc.device.settings.clock.context");
		Shell wizard = Ui.shell(Messages.clockWizardTitle);
		Ui.press(wizard, NEXT);
		Ui.pressHelp(wizard);
		Ui.waitUntil("the help shows the page's text",
				() -> Ui.formTexts(wizard).contains("Set the date and time of the appliances or the NTP servers they use."));
		Ui.press(wizard, CANCEL);
	}

	@Test
	public void mainMenuWizardLeavesOutTheBotWithoutConfigPermission() {
		Ui.execute("com.obmenix.isxc.device.settings.clock.wizard");
		Shell wizard = Ui.shell(Messages.clockWizardTitle);
		// Four bots are listed in the main-menu wizard; since none is checked at first, Next is
		// disabled.
		assertEquals(Arrays.asList("rack-east-01", "rack-east-02", "rack-west-01", "rack-west-03"), Ui.firstCells(Ui.table(wizard, 0)));
		assertFalse("nothing is checked, so Next is off", Ui.sync(() -> Ui.button(wizard, NEXT).isEnabled()));
		Ui.press(wizard, CANCEL);
	}
}
