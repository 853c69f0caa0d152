/*
 * Tests the users wizard, opened through its context command on one or two selected bots. The
 * first page lists the chosen bots. The second page edits their merged user list through Add, Edit
 * and Delete, which use their own dialogs or message boxes. Next applies the changes, and the test
 * waits for completion before reading each bot's "user" records from the store. Other tests check
 * that a failed read leaves no bot to choose and that the add dialog refuses incomplete input.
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
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.After;
import org.junit.Test;

public class UsersWizardTest {
	private static final String CONTEXT = "com.obmenix.isxc.device.settings.users.context";

	private final Store store = Store.get();

	@After
	public void closeDialogs() {
		Ui.closeDialogs();
	}

	/**
	 * Fields are found by their labels; the refused-input loop below calls this again on the same
	 * open dialog, so each call must leave exactly these four values.
	 */
	private static void fill(Shell dialog, String name, String login, String password, String verify) {
		Ui.type(Ui.textAfter(dialog, Messages.nameLabel), name);
		Ui.type(Ui.textAfter(dialog, Messages.userNameLabel), login);
		Ui.type(Ui.textAfter(dialog, Messages.userPasswordLabel), password);
		Ui.type(Ui.textAfter(dialog, Messages.userVerifyPasswordLabel), verify);
	}

	/**
	 * Scans all "user" records of the bot and returns the first whose userId matches, or null when
	 * none does. Calling equals on login avoids a failure on records without a userId. Tests
	 * assert that null for deleted users and for users that were never written.
	 */
	private Map<String, String> user(String bot, String login) {
		for (Map<String, String> record : store.settingRecords(bot, "user").values()) {
			if (login.equals(record.get("userId"))) {
				return record;
			}
		}
		return null;
	}

	@Test
	public void twoBotsGetAnAddedUserAndLoseADeletedOne() {
		Ui.selectInDeviceView(device("bot1"), device("bot2"));
		Ui.execute(CONTEXT);
		Shell wizard = Ui.shell(Messages.usersWizardTitle);
		Table bots = Ui.table(wizard, 0);
		// The names are compared as a list, so both their values and their order are checked.
		assertEquals(Arrays.asList("rack-east-01", "rack-east-02"), Ui.firstCells(bots));
		Ui.press(wizard, NEXT);

		Table users = Ui.table(wizard, 0);
		// containsAll is used because the merged list of both bots may hold more rows than these
		// three.
		assertTrue("the users of both bots", Ui.firstCells(users).containsAll(Arrays.asList("Jane Doe", "Mark Smith", "Night technician")));
		Ui.click(wizard, Messages.usersAddBtnLabel);
		Shell dialog = Ui.shell(Messages.addUserInfoTitle);
		fill(dialog, "Sam Operator", "sop", "s3cret", "s3cret");
		Ui.press(dialog, OK);
		Ui.waitUntil("the dialog closed", () -> !Ui.isOpen(Messages.addUserInfoTitle));
		// Delete acts on checked rows, and its confirmation box must be answered OK before the
		// rows go.
		Ui.check(users, "Night technician", true);
		Ui.pressAndAnswerMessageBox(wizard, Messages.usersDeleteBtnLabel, SWT.OK);
		// The row list is the message, so a failure shows what the table held.
		assertTrue(Ui.firstCells(users).toString(), Ui.firstCells(users).contains("Sam Operator"));
		assertFalse(Ui.firstCells(users).contains("Night technician"));
		// Edit works on the selected row, not a checked one; pressing OK with "View only"
		// unchanged must keep the guest's set as privView, as checked after Next.
		Ui.select(users, "Guest");
		Ui.click(wizard, Messages.usersEditBtnLabel);
		Shell guest = Ui.shell(Messages.editUserInfoTitle);
		assertEquals("View only", Ui.sync(() -> Ui.all(guest, Combo.class).get(0).getText()));
		Ui.press(guest, OK);
		Ui.press(wizard, NEXT);

		// The count matches the number of selected bots: 2 here, 1 for bot3 below.
		Ui.waitForComplete(wizard, 2);
		for (String bot : new String[] { "bot1", "bot2" }) {
			assertEquals("Sam Operator", user(bot, "sop").get("label"));
			assertEquals("s3cret", user(bot, "sop").get("password"));
			// Login tech1 must be gone from both bots.
			assertEquals(null, user(bot, "tech1"));
		}
		// An untouched user of bot1 is still written back as it was.
		assertEquals("Jane Doe", user("bot1", "jdoe").get("label"));
		assertEquals("the guest's set kept", "privView", user("bot1", "guest").get("privSet"));
		Ui.press(wizard, FINISH);
		Ui.waitUntil("the wizard closed", () -> !Ui.isOpen(Messages.usersWizardTitle));
	}

	@Test
	public void anAddedUserDeletedBeforeNextIsNotWritten() {
		Ui.selectInDeviceView(device("bot3"));
		Ui.execute(CONTEXT);
		Shell wizard = Ui.shell(Messages.usersWizardTitle);
		Ui.press(wizard, NEXT);
		Table users = Ui.table(wizard, 0);
		Ui.click(wizard, Messages.usersAddBtnLabel);
		// The added user takes login rlee, which bot3 already has for Robin Lee; the final check
		// shows the deleted pending add never replaced that record.
		fill(Ui.shell(Messages.addUserInfoTitle), "Aaron Temp", "rlee", "pw", "pw");
		Ui.press(Ui.shell(Messages.addUserInfoTitle), OK);
		Ui.waitUntil("the dialog closed", () -> !Ui.isOpen(Messages.addUserInfoTitle));
		Ui.check(users, "Aaron Temp", true);
		Ui.pressAndAnswerMessageBox(wizard, Messages.usersDeleteBtnLabel, SWT.OK);
		assertFalse("no Delete for the administrator, the row selected now if any", Ui.sync(() -> Ui.button(wizard, Messages.usersDeleteBtnLabel).isEnabled()));
		Ui.press(wizard, NEXT);

		Ui.waitForComplete(wizard, 1);
		Ui.press(wizard, FINISH);
		Ui.waitUntil("the wizard closed", () -> !Ui.isOpen(Messages.usersWizardTitle));
		Map<String, String> existing = user("bot3", "rlee");
		// The null guard turns a missing record into a plain assertion failure instead of an
		// exception.
		assertEquals("the existing user of that login kept", "Robin Lee", existing == null ? null : existing.get("label"));
	}

	@Test
	public void settingsThatCannotBeReadAreReportedAndNoBotIsOffered() {
		Ui.selectInDeviceView(device("bot3"));
		Ui.whileUnreachable(Messages.settingsReadFailed, () -> Ui.execute(CONTEXT));
		Shell wizard = Ui.shell(Messages.usersWizardTitle);
		// An empty first column means no bot is offered once the read has failed.
		assertEquals(Arrays.asList(), Ui.firstCells(Ui.table(wizard, 0)));
		assertFalse(Ui.sync(() -> Ui.button(wizard, NEXT).isEnabled()));
		Ui.press(wizard, CANCEL);
	}

	@Test
	public void userDialogRequiresNameUserNameAndMatchingPasswords() {
		Ui.selectInDeviceView(device("bot3"));
		Ui.execute(CONTEXT);
		Shell wizard = Ui.shell(Messages.usersWizardTitle);
		Ui.press(wizard, NEXT);
		Ui.click(wizard, Messages.usersAddBtnLabel);
		Shell dialog = Ui.shell(Messages.addUserInfoTitle);
		// Each row fills one more field than the last: nothing, then the name, then the name and
		// login, and last mismatched passwords. Every one must leave the dialog open after its
		// message box is dismissed.
		String[][] refused = { { "", "", "", "" }, { "Kim", "", "", "" }, { "Kim", "kim", "", "" }, { "Kim", "kim", "pw1", "pw2" } };
		for (String[] input : refused) {
			fill(dialog, input[0], input[1], input[2], input[3]);
			Ui.pressAndDismissMessageBox(dialog, OK);
			assertTrue("refused: " + Arrays.toString(input), Ui.isOpen(Messages.addUserInfoTitle));
		}
		Ui.press(dialog, CANCEL);
		Ui.press(wizard, CANCEL);
		assertEquals(null, user("bot3", "kim"));
		// Cancel wrote nothing: bot3 still holds three user records and none for kim.
		assertEquals(3, store.settingRecords("bot3", "user").size());
	}
}
