/*
 * End-to-end tests of the SMS settings wizard, run on the test thread against the live workbench
 * through Ui and checked against the Store the wizard writes into. Each test opens the wizard by a
 * command, walks its pages by pressing the dialog buttons, and asserts on table rows, text fields
 * and stored settings. The @After hook closes any dialog a failing test left open, so the next
 * test starts from the workbench window.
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
import com.obmenix.isxc.device.ui.utils.DeviceHelper;

import host.stub.Store;

import java.util.Arrays;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.junit.After;
import org.junit.Test;

public class SmsWizardTest {
	/**
	 * JUnit makes a new instance for every test method, so this is fetched once per test; the
	 * assertions read the settings the wizard wrote through it.
	 */
	private final Store store = Store.get();

	@After
	public void closeDialogs() {
		Ui.closeDialogs();
	}

	@Test
	public void botWithModemGetsNewSmsSettingsAndPin() {
		// The context command takes the device view's selection, so the devices are selected
		// before it runs; row 0 is then checked for name, location and availability cells.
		Ui.selectInDeviceView(device("bot1"), device("bot3"));
		Ui.execute("com.obmenix.isxc.device.settings.sms.context");
		Shell wizard = Ui.shell(Messages.smsWizardTitle);
		Table bots = Ui.table(wizard, 0);
		assertEquals(Arrays.asList("rack-east-01", DeviceHelper.getLocation(device("bot1")), Messages.smsAvailableColLabel), Arrays.asList(Ui.rows(bots).get(0)));
		// Only this one row is chosen, so only bot1 is written and the result page later lists a
		// single bot.
		Ui.select(bots, "rack-east-01");
		Ui.press(wizard, NEXT);

		// The field starts from the chosen bot's current service-center setting before it is
		// overwritten.
		assertEquals("+15550100", Ui.sync(Ui.textAfter(wizard, Messages.smsServiceCenterLabel)::getText));
		Ui.type(Ui.textAfter(wizard, Messages.smsServiceCenterLabel), "+15550111");
		Ui.type(Ui.textAfter(wizard, Messages.smsDestLabel), "night-shift@example.com");
		Ui.type(Ui.textAfter(wizard, Messages.smsSimPinLabel), "4321");
		// The PIN is typed twice: the confirm field must match the PIN field.
		Ui.type(Ui.textAfter(wizard, Messages.smsSimPinConfirmLabel), "4321");
		Ui.press(wizard, NEXT);

		// Reading the store before the one result row is Complete would race the wizard's write.
		Ui.waitForComplete(wizard, 1);
		assertEquals("+15550111", store.setting("bot1", "sms.smsc"));
		assertEquals("night-shift@example.com", store.setting("bot1", "sms.destination"));
		assertEquals("4321", store.setting("bot1", "sms.pin"));
		// The init string is never typed; it is expected to come from the modem defaults.
		assertEquals("with modem defaults on, the modem's init string", "AT+CMGF=0", store.setting("bot1", "sms.initString"));
		// Going Back and reopening the second tab checks that the character-set combo is not
		// filled again when the page is shown a second time.
		Ui.press(wizard, BACK);
		Ui.run(() -> Ui.all(wizard, TabFolder.class).get(0).setSelection(1));
		Combo charSets = Ui.sync(() -> Ui.all(wizard, Combo.class).get(0));
		assertEquals("listed once after Back", Arrays.asList("GSM 7-bit", "ISO 8859-1", "UCS-2"), Arrays.asList(Ui.sync(charSets::getItems)));
		Ui.press(wizard, NEXT);
		// The page is identified by name, since the result page and the settings page share the
		// same buttons.
		Ui.waitUntil("the result page", () -> "botResultPage".equals(Ui.currentPage(wizard).getName()));
		Ui.press(wizard, FINISH);
		Ui.waitUntil("the wizard closed", () -> !Ui.isOpen(Messages.smsWizardTitle));
	}

	@Test
	public void botWithoutModemCannotBeChosen() {
		// This command is run with no selection, so the table lists every bot, four rows.
		Ui.execute("com.obmenix.isxc.device.settings.sms.wizard");
		Shell wizard = Ui.shell(Messages.smsWizardTitle);
		Table bots = Ui.table(wizard, 0);
		assertEquals(Arrays.asList("rack-east-01", "rack-east-02", "rack-west-01", "rack-west-03"), Ui.firstCells(bots));
		// Row 2 is rack-west-01; column 2 holds its availability.
		assertEquals(Messages.smsNotAvailableColLabel, Ui.rows(bots).get(2)[2]);
		// Choosing an unavailable bot opens a native message box, which answer 0 closes through
		// its close signal.
		Ui.answerMessageBoxOf(() -> Ui.select(bots, "rack-west-01"), 0);
		assertFalse("Next stays off", Ui.sync(() -> Ui.button(wizard, NEXT).isEnabled()));
		// An empty setting shows that nothing was written for bot3.
		assertEquals("", store.setting("bot3", "sms.smsc"));
		Ui.press(wizard, CANCEL);
	}

	@Test
	public void unreachableServerIsReportedOnLoad() {
		// whileUnreachable also checks the error box's text and closes it before the wizard is
		// looked up.
		Ui.whileUnreachable(Messages.settingsReadFailed, () -> Ui.execute("com.obmenix.isxc.device.settings.sms.wizard"));
		Shell wizard = Ui.shell(Messages.smsWizardTitle);
		// A failed load leaves the table empty rather than marking bots as lacking SMS.
		assertEquals("no bot shown as lacking SMS", 0, Ui.rows(Ui.table(wizard, 0)).size());
		Ui.press(wizard, CANCEL);
	}
}
