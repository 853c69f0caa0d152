/*
 * Tests the email wizard opened by the context command. The first page lists each bot's name and
 * primary and secondary mail servers. The settings page checks the from address and the SMTP port
 * before going on. The page's test mail writes the settings first and then reports the server's
 * answer in a result dialog. A following Next writes the page's values to every selected bot. Read
 * and write failures must leave the wizard unable to go forward.
 */
package com.obmenix.isxc.device.settings.tests;

import static com.obmenix.isxc.device.settings.tests.Ui.CANCEL;
import static com.obmenix.isxc.device.settings.tests.Ui.FINISH;
import static com.obmenix.isxc.device.settings.tests.Ui.NEXT;
import static com.obmenix.isxc.device.settings.tests.Ui.OK;
import static com.obmenix.isxc.device.settings.tests.Ui.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obmenix.isxc.device.settings.Messages;

import host.stub.Store;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

public class EmailWizardTest {
	private final Store store = Store.get();

	@After
	public void closeDialogs() {
		Ui.closeDialogs();
	}

	@Test
	public void contextCommandWritesNewPrimaryServerAndFromAddressToTwoBots() {
		Ui.selectInDeviceView(device("bot1"), device("bot2"));
		Ui.execute("com.obmenix.isxc.device.settings.email.context");
		Shell wizard = Ui.shell(Messages.emailWizardTitle);
		Table bots = Ui.table(wizard, 0);
		assertEquals(Arrays.asList("rack-east-01", "rack-east-02"), Ui.firstCells(bots));
		// Columns 2 and 3 hold the primary and secondary servers; bot2 has no secondary, so its
		// cell is empty.
		assertEquals(Arrays.asList("mail.example.com", "backup-mail.example.com"), Arrays.asList(Ui.rows(bots).get(0)).subList(2, 4));
		assertEquals(Arrays.asList("smtp.example.org", ""), Arrays.asList(Ui.rows(bots).get(1)).subList(2, 4));

		Ui.press(wizard, NEXT);
		// The page starts from the first bot's values.
		assertEquals("rack-east-01@example.com", Ui.sync(Ui.textAfter(wizard, Messages.emailFromAddressLabel)::getText));
		Ui.type(Ui.textAfter(wizard, Messages.emailFromAddressLabel), "ops@changed.example");
		Ui.type(Ui.textAfter(wizard, Messages.smtpServerLabel), "mail.changed.example");
		Ui.press(wizard, NEXT);

		Ui.waitForComplete(wizard, 2);
		for (String bot : new String[] { "bot1", "bot2" }) {
			assertEquals("mail.changed.example", store.setting(bot, "smtp.0.host"));
			assertEquals("ops@changed.example", store.setting(bot, "smtp.from"));
			// bot2 had no secondary server but now gets bot1's, so every field on the page is
			// written to every selected bot.
			assertEquals("backup-mail.example.com", store.setting(bot, "smtp.1.host"));
		}
		Ui.press(wizard, FINISH);
		Ui.waitUntil("the wizard closed", () -> !Ui.isOpen(Messages.emailWizardTitle));
	}

	@Test
	public void pageRefusesBadFromAddressAndPortAndTestMailReportsTheServersAnswer() {
		Ui.selectInDeviceView(device("bot3"));
		Ui.execute("com.obmenix.isxc.device.settings.email.context");
		Shell wizard = Ui.shell(Messages.emailWizardTitle);
		Ui.press(wizard, NEXT);
		Ui.type(Ui.textAfter(wizard, Messages.emailFromAddressLabel), "not-an-address");
		Ui.pressAndDismissMessageBox(wizard, NEXT);
		assertEquals("still on the settings page", Messages.emailDialogTitle, Ui.currentPage(wizard).getTitle());
		Ui.type(Ui.textAfter(wizard, Messages.emailFromAddressLabel), "west@example.net");
		// 70000 is above 65535, and "x" is not a number; 80 is also refused by this page. Each
		// must keep the settings page, and the stored port stays 2525.
		for (String port : new String[] { "70000", "80", "x" }) {
			Ui.type(Ui.textAfter(wizard, Messages.smtpPortLabel), port);
			Ui.pressAndDismissMessageBox(wizard, NEXT);
			assertEquals("port " + port + " refused", Messages.emailDialogTitle, Ui.currentPage(wizard).getTitle());
		}
		assertEquals("2525", store.setting("bot3", "smtp.0.port"));

		Ui.type(Ui.textAfter(wizard, Messages.smtpPortLabel), "587");
		assertEquals(Messages.emailTestSuccess, sendTestMail(wizard, "admin@example.net"));
		// Port 587 is stored by the test mail itself, with no Next pressed.
		assertEquals("the test wrote the settings first", "587", store.setting("bot3", "smtp.0.port"));
		Ui.type(Ui.textAfter(wizard, Messages.smtpServerLabel), "mail.example.invalid");
		assertEquals(Messages.emailTestFailed, sendTestMail(wizard, "admin@example.net"));
		// A failing test still writes the host it used.
		assertEquals("mail.example.invalid", store.setting("bot3", "smtp.0.host"));
		Ui.press(wizard, CANCEL);
	}

	@Test
	public void unreachableServerIsReportedOnLoadTestMailAndWrite() {
		Ui.selectInDeviceView(device("bot1"));
		Ui.whileUnreachable(Messages.settingsReadFailed, () -> Ui.execute("com.obmenix.isxc.device.settings.email.context"));
		Shell wizard = Ui.shell(Messages.emailWizardTitle);
		// When reading fails at open, no rows are offered and Next is disabled, so settings that
		// were never loaded cannot be written.
		assertEquals("no unloaded settings offered", 0, Ui.rows(Ui.table(wizard, 0)).size());
		assertFalse(Ui.sync(() -> Ui.button(wizard, NEXT).isEnabled()));
		Ui.press(wizard, CANCEL);

		Ui.execute("com.obmenix.isxc.device.settings.email.context");
		Shell next = Ui.shell(Messages.emailWizardTitle);
		Ui.press(next, NEXT);
		// The test mail writes the settings first, so with the server unreachable it reports a
		// write failure.
		Ui.whileUnreachable(Messages.settingsWriteFailed, () -> {
			Ui.pressAndAnswerMessageBox(next, Messages.testEmailServerBtnLabel, SWT.OK, Messages.emailAddressTestTitle);
			Shell input = Ui.shell(Messages.emailAddressTestTitle);
			Ui.type(Ui.sync(() -> Ui.all(input, Text.class).get(0)), "admin@example.net");
			Ui.click(input, OK);
		});
		Ui.whileUnreachable(Messages.settingsWriteFailed, () -> Ui.click(next, NEXT));
		assertEquals("still on the settings page", Messages.emailDialogTitle, Ui.currentPage(next).getTitle());
		assertFalse(Ui.sync(() -> Ui.button(next, FINISH).isEnabled()));
		Ui.press(next, CANCEL);
	}

	/** Runs the page's test mail to the address and returns the message of the result dialog. */
	private static String sendTestMail(Shell wizard, String address) {
		// Pressing the test button brings up a message box that is answered OK, and then the
		// address input dialog opens.
		Ui.pressAndAnswerMessageBox(wizard, Messages.testEmailServerBtnLabel, SWT.OK, Messages.emailAddressTestTitle);
		Shell input = Ui.shell(Messages.emailAddressTestTitle);
		Ui.type(Ui.sync(() -> Ui.all(input, Text.class).get(0)), address);
		Ui.press(input, OK);
		Shell result = Ui.shell(Messages.emailResultsTitle);
		// The result is the first label starting with "The test". With no such label it is "", so
		// the caller's assertEquals fails with a clear message instead of an exception.
		String message = Ui.sync(() -> Ui.all(result, Label.class).stream().map(Label::getText)
				.filter(text -> text.startsWith("The test")).findFirst().orElse(""));
		Ui.press(result, OK);
		// The wizard is checked only after the result dialog is gone, which proves that closing
		// the result does not close the wizard.
		Ui.waitUntil("the result closed", () -> result.isDisposed());
		assertTrue(Ui.isOpen(Messages.emailWizardTitle));
		return message;
	}
}
