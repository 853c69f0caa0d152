/*
 * Drives the backup and restore wizard through the Ui helper against the in-memory Store. Each
 * test selects bots in the device view, runs the wizard's context command, picks backup or
 * restore, types passwords and waits on the result table. It then checks the bots' stored settings
 * and the server's "backup.<bot>.time" entries. All tests share the one Store, so backups and
 * settings written by one test stay for the next.
 */
package com.obmenix.isxc.device.settings.tests;

import static com.obmenix.isxc.device.settings.tests.Ui.CANCEL;
import static com.obmenix.isxc.device.settings.tests.Ui.FINISH;
import static com.obmenix.isxc.device.settings.tests.Ui.NEXT;
import static com.obmenix.isxc.device.settings.tests.Ui.OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.obmenix.isxc.device.settings.Messages;

import host.stub.Store;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

public class BackupRestoreWizardTest {
	/**
	 * Store.get() returns the single shared instance, so later tests compare against snapshots or
	 * earlier values rather than fixed data.
	 */
	private final Store store = Store.get();

	@After
	public void closeDialogs() {
		Ui.closeDialogs();
	}

	/** Opens the wizard on the bots, picks backup or restore and goes on to the bot list. */
	private static Shell open(String choice, String... bots) {
		Ui.selectInDeviceView(Arrays.stream(bots).map(Ui::device).toArray());
		Ui.execute("com.obmenix.isxc.device.settings.backup_restore.context");
		Shell wizard = Ui.shell(Messages.backupRestoreWizardText);
		Ui.press(wizard, choice);
		Ui.press(wizard, NEXT);
		return wizard;
	}

	/** Goes on to the results: the password dialog opens and gets the passwords typed into its fields. */
	private static Shell passwordDialog(Shell wizard, String title, String... passwords) {
		// The password dialog opens on NEXT from the bot list. Passwords go into its text fields
		// in order: the backup dialog takes a password and its confirmation, the restore dialog
		// one password.
		Ui.click(wizard, NEXT);
		Shell dialog = Ui.shell(title);
		List<Text> fields = Ui.sync(() -> Ui.all(dialog, Text.class));
		for (int i = 0; i < passwords.length; i++) {
			Ui.type(fields.get(i), passwords[i]);
		}
		return dialog;
	}

	private static Table results(Shell wizard, String status) {
		Ui.waitUntil("the result page", () -> "botResultPage".equals(Ui.currentPage(wizard).getName()));
		Table results = Ui.table(wizard, 0);
		// The empty check matters because allMatch on no rows is true, which would end the wait
		// before any result was shown.
		Ui.waitUntil("every bot " + status, () -> !Ui.rows(results).isEmpty()
				&& Ui.rows(results).stream().allMatch(row -> status.equals(row[1])));
		return results;
	}

	@Test
	public void backupThenRestoreOfTwoBotsPutsTheirSettingsBack() {
		// Taken before the backup, so the stored backup time, parsed as a long, must be at or
		// after it.
		long start = System.currentTimeMillis();
		Shell wizard = open(Messages.backup, "bot1", "bot2");
		Table bots = Ui.table(wizard, 0);
		assertEquals(Arrays.asList("rack-east-01", "rack-east-02"), Ui.firstCells(bots));
		assertEquals(Messages.noBackupDate, Ui.rows(bots).get(0)[2]);
		Ui.press(passwordDialog(wizard, Messages.backupPasswordTitle, "s3cret", "s3cret"), OK);
		assertEquals(2, Ui.rows(results(wizard, Messages.statusComplete)).size());
		Ui.press(wizard, FINISH);
		Ui.waitUntil("the wizard closed", () -> !Ui.isOpen(Messages.backupRestoreWizardText));
		assertTrue(Long.parseLong(store.global().get("backup.bot1.time")) >= start);

		// A TreeMap copy, so the later comparison is against the settings as they were here, not
		// the live map.
		Map<String, String> bot2Before = new TreeMap<String, String>(store.settings("bot2"));
		String ntp1 = store.setting("bot1", "ntp.ntp1");
		// One changed key and one added key after the backup: the restore must put back the first
		// and drop the second, so it replaces the settings rather than merging into them.
		store.setSetting("bot1", "ntp.ntp1", "changed.example");
		store.setSetting("bot1", "added.after.backup", "x");

		wizard = open(Messages.restore, "bot1", "bot2");
		// After the backup, every bot must show a real backup date, neither the "none" nor the
		// "unknown" text.
		for (String[] row : Ui.rows(Ui.table(wizard, 0))) {
			assertNotEquals(Messages.noBackupDate, row[2]);
			assertNotEquals(Messages.unknownBackupDate, row[2]);
		}
		Ui.press(passwordDialog(wizard, Messages.restorePasswordTitle, "s3cret"), OK);
		assertEquals(2, Ui.rows(results(wizard, Messages.statusComplete)).size());
		assertEquals(ntp1, store.setting("bot1", "ntp.ntp1"));
		assertFalse(store.settings("bot1").containsKey("added.after.backup"));
		assertEquals(bot2Before, store.settings("bot2"));
		Ui.press(wizard, FINISH);
	}

	@Test
	public void wrongRestorePasswordFailsAndBackupPasswordsMustMatch() {
		// A wrong password must end with every row at statusFailure and leave bot3's settings
		// exactly as snapshotted.
		Map<String, String> before = new TreeMap<String, String>(store.settings("bot3"));
		Shell wizard = open(Messages.restore, "bot3");
		Ui.press(passwordDialog(wizard, Messages.restorePasswordTitle, "not-the-password"), OK);
		results(wizard, Messages.statusFailure);
		assertEquals(before, store.settings("bot3"));
		Ui.press(wizard, CANCEL);

		// May be null if bot3 was never backed up; assertEquals also compares null, so the check
		// still holds.
		String lastBackup = store.global().get("backup.bot3.time");
		wizard = open(Messages.backup, "bot3");
		// The mismatched "one" and "two" must show the mismatch text and disable OK. Editing the
		// first field to "two" enables it, and "twoX" disables it again.
		Shell dialog = passwordDialog(wizard, Messages.backupPasswordTitle, "one", "two");
		assertTrue(Ui.sync(() -> Ui.all(dialog, Text.class).stream()
				.anyMatch(text -> Messages.backupPasswordsMustMatch.equals(text.getText()))));
		assertFalse(Ui.sync(() -> Ui.button(dialog, OK).isEnabled()));
		Text password = Ui.sync(() -> Ui.all(dialog, Text.class).get(0));
		Ui.type(password, "two");
		assertTrue("the password edited to match", Ui.sync(() -> Ui.button(dialog, OK).isEnabled()));
		Ui.type(password, "twoX");
		assertFalse("the password edited after its confirmation", Ui.sync(() -> Ui.button(dialog, OK).isEnabled()));
		// Cancelling the password dialog raises a password-required dialog; after it, the wizard
		// is still on the bot list and no backup time was written.
		Ui.press(dialog, CANCEL);
		Ui.press(Ui.shell(Messages.passwordRequiredTitle), OK);
		assertEquals("still on the bot list", "botSelectionPage", Ui.currentPage(wizard).getName());
		assertEquals(lastBackup, store.global().get("backup.bot3.time"));
		Ui.press(wizard, CANCEL);
	}

	/** Presses OK while the server cannot be reached: the failure is told and the wizard stays on the bot list. */
	private static void pressOkUnreachable(Shell wizard, Shell dialog) {
		Ui.whileUnreachable(Messages.settingsWriteFailed, () -> Ui.press(dialog, OK));
		assertEquals("botSelectionPage", Ui.currentPage(wizard).getName());
		// FINISH stays disabled because no job completed.
		assertFalse(Ui.sync(() -> Ui.button(wizard, FINISH).isEnabled()));
		Ui.press(wizard, CANCEL);
	}

	@Test
	public void failedBackupOrRestoreIsToldAndFinishStaysOff() {
		// The same unreachable check runs for backup (password and confirmation) and then restore
		// (one password) on bot3.
		Shell wizard = open(Messages.backup, "bot3");
		pressOkUnreachable(wizard, passwordDialog(wizard, Messages.backupPasswordTitle, "s3cret", "s3cret"));
		wizard = open(Messages.restore, "bot3");
		pressOkUnreachable(wizard, passwordDialog(wizard, Messages.restorePasswordTitle, "s3cret"));
	}
}
