package com.obmenix.isxc.device.settings.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.varlib.model.devices.Device;

import host.stub.Store;

import java.util.Arrays;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

public class ClockWizardTest {
	static final String NEXT = IDialogConstants.NEXT_LABEL.replace("&", "").trim();
	static final String FINISH = IDialogConstants.FINISH_LABEL.replace("&", "").trim();
	static final String CANCEL = IDialogConstants.CANCEL_LABEL.replace("&", "").trim();

	private final Store store = Store.get();

	@After
	public void closeDialogs() {
		Ui.closeDialogs();
	}

	static Device device(String id) {
		return Store.get().devices().get(id);
	}

	@Test
	public void contextCommandWritesNewNtpServerToTwoBots() {
		Ui.selectInDeviceView(device("bot1"), device("bot2"));
		Ui.execute("com.obmenix.isxc.device.settings.clock.context");
		Shell wizard = Ui.shell(Messages.clockWizardTitle);
		Table bots = Ui.table(wizard, 0);
		assertEquals(Arrays.asList("rack-east-01", "rack-east-02"), Ui.firstCells(bots));
		assertEquals("Enabled", Ui.rows(bots).get(0)[2]);
		assertEquals("Disabled", Ui.rows(bots).get(1)[2]);

		Ui.press(wizard, NEXT);
		Text ntp1 = Ui.textAfter(wizard, Messages.dateAndTimeNTPServerLabel + "1:");
		assertEquals("ntp1.example.net", Ui.sync(ntp1::getText));
		Ui.type(ntp1, "ntp.changed.example");
		Ui.press(wizard, NEXT);

		Table results = Ui.table(wizard, 0);
		Ui.waitUntil("both bots complete", () -> Ui.rows(results).size() == 2
				&& Ui.rows(results).stream().allMatch(row -> Messages.statusComplete.equals(row[1])));
		for (String bot : new String[] { "bot1", "bot2" }) {
			assertEquals("ntp.changed.example", store.setting(bot, "ntp.ntp1"));
			assertEquals("true", store.setting(bot, "ntp.enabled"));
		}
		Ui.press(wizard, FINISH);
		Ui.waitUntil("the wizard closed", () -> !Ui.isOpen(Messages.clockWizardTitle));
	}

	@Test
	public void ntpWithoutAnyServerIsRefusedAndNothingIsWritten() {
		Ui.selectInDeviceView(device("bot3"));
		Ui.execute("com.obmenix.isxc.device.settings.clock.context");
		Shell wizard = Ui.shell(Messages.clockWizardTitle);
		Ui.press(wizard, NEXT);
		Ui.type(Ui.textAfter(wizard, Messages.dateAndTimeNTPServerLabel + "1:"), "");
		Ui.pressAndDismissMessageBox(wizard, NEXT);
		assertEquals("still on the settings page", Messages.clockDialogTitle, Ui.currentPage(wizard).getTitle());
		assertEquals("time.example.org", store.setting("bot3", "ntp.ntp1"));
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
		assertEquals(Arrays.asList("rack-east-01", "rack-east-02", "rack-west-01", "rack-west-03"), Ui.firstCells(Ui.table(wizard, 0)));
		assertFalse("nothing is checked, so Next is off", Ui.sync(() -> Ui.button(wizard, NEXT).isEnabled()));
		Ui.press(wizard, CANCEL);
	}
}
