/*
 * Runs the regional settings wizard from the context menu. The first page lists each selected bot
 * with its current values, and the second sets language, time zone and clock format. The write is
 * then checked in each bot's locale settings in the Store. A second test checks that a failed
 * write keeps the wizard on the settings page with Finish disabled.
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
import com.obmenix.isxc.device.ui.utils.DeviceHelper;

import host.stub.Store;

import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.After;
import org.junit.Test;

public class RegionWizardTest {
	private final Store store = Store.get();

	@After
	public void closeDialogs() {
		Ui.closeDialogs();
	}

	@Test
	public void contextCommandWritesNewTimeZoneAndClockFormatToTwoBots() {
		Ui.selectInDeviceView(device("bot1"), device("bot2"));
		Ui.execute("com.obmenix.isxc.device.settings.region.context");
		Shell wizard = Ui.shell(Messages.regionWizardTitle);
		Table bots = Ui.table(wizard, 0);
		assertArrayEquals(new String[] { "rack-east-01", DeviceHelper.getLocation(device("bot1")), "No", "America/New_York" }, Ui.rows(bots).get(0));
		// The second bot's row differs in two columns: Yes, and the Europe/Berlin zone.
		assertArrayEquals(new String[] { "rack-east-02", "Main building, Hall E, A, 2", "Yes", "Europe/Berlin" }, Ui.rows(bots).get(1));

		Ui.press(wizard, NEXT);
		Combo language = Ui.sync(() -> Ui.all(wizard, Combo.class).get(0));
		Combo zone = Ui.sync(() -> Ui.all(wizard, Combo.class).get(1));
		assertEquals(Locale.US.getDisplayName(), Ui.sync(language::getText));
		// The second page starts from the first bot's values: the US locale and the New York zone.
		assertEquals("(UTC-05:00) America/New_York", Ui.sync(zone::getText));
		// In SWT, select() raises no Selection event, so the listener is notified by hand for the
		// wizard to take the new zone.
		Ui.run(() -> {
			zone.select(zone.indexOf("(UTC+09:00) Asia/Tokyo"));
			zone.notifyListeners(SWT.Selection, new Event());
		});
		// Pressing the 24-hour option is stored as locale.12hour false.
		Ui.press(wizard, Messages.regionUser24HourTimeLabel);
		// This Next shows a message box that must be answered OK before the write goes on.
		Ui.pressAndAnswerMessageBox(wizard, NEXT, SWT.OK);

		Ui.waitForComplete(wizard, 2);
		for (String bot : new String[] { "bot1", "bot2" }) {
			assertEquals("Asia/Tokyo", store.setting(bot, "locale.timezone"));
			assertEquals("false", store.setting(bot, "locale.12hour"));
			// The language was never changed, yet en_US is written to both bots.
			assertEquals("en_US", store.setting(bot, "locale.language"));
		}
		Ui.press(wizard, FINISH);
		Ui.waitUntil("the wizard closed", () -> !Ui.isOpen(Messages.regionWizardTitle));
	}

	@Test
	public void failedWriteIsToldAndTheWizardStaysOnTheSettings() {
		Ui.selectInDeviceView(device("bot3"));
		Ui.execute("com.obmenix.isxc.device.settings.region.context");
		Shell wizard = Ui.shell(Messages.regionWizardTitle);
		Ui.press(wizard, NEXT);
		Ui.press(wizard, Messages.regionUser24HourTimeLabel);
		// The same message box is answered while the write fails.
		Ui.whileUnreachable(Messages.settingsWriteFailed, () -> Ui.pressAndAnswerMessageBox(wizard, NEXT, SWT.OK, Messages.infrastruxureCentral));
		assertEquals("regionConfigWizardPage", Ui.currentPage(wizard).getName());
		// After a failed write, Finish stays disabled.
		assertFalse(Ui.sync(() -> Ui.button(wizard, FINISH).isEnabled()));
		Ui.press(wizard, CANCEL);
	}
}
