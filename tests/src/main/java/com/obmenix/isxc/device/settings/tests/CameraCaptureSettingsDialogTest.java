/*
 * Tests the global picture-limit dialog that COMMAND opens for the selected bot1. Each test seeds
 * the limit under KEY in the global store before opening the dialog, so the dialog's first spinner
 * starts from a known value. A changed or range-limited value must be saved back as a decimal
 * string after OK. The first test also reopens the dialog to check that the saved value is what it
 * reads.
 */
package com.obmenix.isxc.device.settings.tests;

import static com.obmenix.isxc.device.settings.tests.Ui.CANCEL;
import static com.obmenix.isxc.device.settings.tests.Ui.OK;
import static org.junit.Assert.assertEquals;

import com.obmenix.isxc.device.settings.Messages;

import host.stub.Store;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CameraCaptureSettingsDialogTest {
	static final String COMMAND = "com.obmenix.isxc.device.settings.cameracapture.dialog";
	/**
	 * The limit is kept as a decimal string, so tests seed it with put("30") and compare the saved
	 * value as text.
	 */
	static final String KEY = "alertAction.maximumPictureCount";

	private final Store store = Store.get();

	@Before
	public void activate() {
		Ui.activateWorkbenchWindow();
	}

	@After
	public void closeDialogs() {
		Ui.closeDialogs();
		Ui.activateWorkbenchWindow();
	}

	private static Shell open() {
		Ui.selectInDeviceView(Ui.device("bot1"));
		Ui.execute(COMMAND);
		return Ui.shell(Messages.globalPictureLimitDialogTitle);
	}

	/**
	 * The limit is taken as the first Spinner in the dialog, so a spinner added ahead of it would
	 * change what every test reads.
	 */
	private static Spinner limit(Shell dialog) {
		return Ui.sync(() -> Ui.all(dialog, Spinner.class).get(0));
	}

	@Test
	public void newPictureLimitIsWrittenToTheServerAndShownAgain() {
		store.global().put(KEY, "30");
		Shell dialog = open();
		// The seeded string "30" must show as the number 30 in the spinner.
		assertEquals(30, (int) Ui.sync(limit(dialog)::getSelection));
		Ui.run(() -> limit(dialog).setSelection(45));
		Ui.press(dialog, OK);
		Ui.waitUntil("the dialog closed", () -> !Ui.isOpen(Messages.globalPictureLimitDialogTitle));
		// The store is read only after the wait for the dialog to close, so the check sees what OK
		// wrote: the spinner's 45 becomes "45".
		assertEquals("45", store.global().get(KEY));

		Ui.activateWorkbenchWindow();
		// Reopening must read back the value saved a moment ago, not a value held by the previous
		// dialog.
		Shell again = open();
		assertEquals(45, (int) Ui.sync(limit(again)::getSelection));
		Ui.press(again, CANCEL);
	}

	@Test
	public void storedLimitOutsideTenToHundredIsShownAndSavedWithinIt() {
		store.global().put(KEY, "5");
		Shell dialog = open();
		// Stored "5" lies below the ten-to-hundred range in the test name. It shows as 10, and OK
		// with no edits saves "10", so the limited value replaces the stored one.
		assertEquals(10, (int) Ui.sync(limit(dialog)::getSelection));
		Ui.press(dialog, OK);
		Ui.waitUntil("the dialog closed", () -> !Ui.isOpen(Messages.globalPictureLimitDialogTitle));
		assertEquals("10", store.global().get(KEY));
	}
}
