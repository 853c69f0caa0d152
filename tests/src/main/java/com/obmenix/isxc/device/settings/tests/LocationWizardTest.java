/*
 * Drives the location settings wizard end to end through the Ui helper, starting from a device
 * view selection. It picks bots and edits location fields of the enclosures and sensors in the
 * wizard's tree. It then checks what each bot holds in the Store after the write page completes. A
 * second test runs each Next inside Ui.whileUnreachable with the read- or write-failure message
 * and checks that the wizard stays on the page it was on. Shells left open by a passing or failing
 * test are closed by the @After hook.
 */
package com.obmenix.isxc.device.settings.tests;

import static com.obmenix.isxc.device.settings.tests.Ui.CANCEL;
import static com.obmenix.isxc.device.settings.tests.Ui.FINISH;
import static com.obmenix.isxc.device.settings.tests.Ui.NEXT;
import static com.obmenix.isxc.device.settings.tests.Ui.OK;
import static com.obmenix.isxc.device.settings.tests.Ui.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obmenix.isxc.device.settings.Messages;

import host.stub.Store;

import java.util.Arrays;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

public class LocationWizardTest {
	/**
	 * One shared Store from Store.get(); the assertions read each bot's settings from it by key
	 * after the write.
	 */
	private final Store store = Store.get();

	@After
	public void closeDialogs() {
		// Runs even after a failed assertion, so no stray wizard or edit dialog is left for the
		// next test to find by title.
		Ui.closeDialogs();
	}

	/** Opens the edit dialog of a row of the location table and answers it. */
	private static void edit(Shell wizard, String field, Consumer<Shell> answer) {
		// The edit button acts on the selected row, so the row whose first cell equals field is
		// selected in table 0 first.
		Ui.select(Ui.table(wizard, 0), field);
		Ui.click(wizard, Messages.locationEditBtnText);
		Shell dialog = Ui.shell(Messages.locationEditTitle);
		// The caller fills the dialog's widgets here, before OK is pressed.
		answer.accept(dialog);
		Ui.press(dialog, OK);
		// Waiting for disposal lets the caller's next step read the table after the edit has been
		// applied, not while the dialog is still closing.
		Ui.waitUntil("the edit dialog closed", () -> dialog.isDisposed());
	}

	@Test
	public void contextCommandWritesLocationsOfTwoBotsEnclosures() {
		Ui.selectInDeviceView(device("bot1"), device("bot2"));
		Ui.execute("com.obmenix.isxc.device.settings.location.context");
		Shell wizard = Ui.shell(Messages.locationWizardTitle);
		Table bots = Ui.table(wizard, 0);
		// Both selected bots are listed in this order; column 1 of the first row holds the bot's
		// location as one comma-separated text.
		assertEquals(Arrays.asList("rack-east-01", "rack-east-02"), Ui.firstCells(bots));
		assertEquals("Main building, Hall E, A, 1", Ui.rows(bots).get(0)[1]);

		// After Next, table 0 lists the fields of whichever tree item is selected, so each edit
		// applies to the item selected just before it.
		Ui.press(wizard, NEXT);
		Ui.selectTreeItem(wizard, "rack-east-01 base");
		edit(wizard, "Room", dialog -> Ui.type(Ui.sync(() -> Ui.all(dialog, Text.class).get(0)), "Hall E, bay 3"));
		Ui.selectTreeItem(wizard, "Sensor pod E2");
		// Before the edit, the sensor pod's Rack shows this placeholder text instead of a value of
		// its own.
		assertEquals("(same as appliance)", row(wizard, "Rack")[1]);
		edit(wizard, "Rack", dialog -> Ui.type(Ui.sync(() -> Ui.all(dialog, Text.class).get(0)), "R7"));
		edit(wizard, "Position in rack", dialog -> Ui.run(() -> {
			Combo combo = Ui.all(dialog, Combo.class).get(0);
			// The entry is found by its label, not by a fixed index, so the test does not depend
			// on the order of the positions.
			combo.select(combo.indexOf("Bottom rear"));
		}));
		assertEquals("Bottom rear", row(wizard, "Position in rack")[1]);
		assertEquals("R7", row(wizard, "Rack")[1]);

		Ui.press(wizard, NEXT);
		// The second Next writes; 2 is the number of selected bots, and the Store is read only
		// after this returns.
		Ui.waitForComplete(wizard, 2);
		assertEquals("Hall E, bay 3", store.setting("bot1", "location.enc.nbBaseEnclosure.ROOM"));
		// BUILDING and CONTACT were never edited in the wizard, yet they are still expected in the
		// Store after the write.
		assertEquals("Main building", store.setting("bot1", "location.enc.nbBaseEnclosure.BUILDING"));
		assertEquals("R7", store.setting("bot2", "location.enc.enc1.RACK"));
		// The label Bottom rear chosen in the combo is stored as this key, not as the shown text.
		assertEquals("enclosure.position.BOTTOM_REAR", store.setting("bot2", "location.enc.enc1.ENCLOSURERELLOC"));
		assertEquals("Facilities desk", store.setting("bot1", "location.sensor.temp1.CONTACT"));
		Ui.press(wizard, FINISH);
		Ui.waitUntil("the wizard closed", () -> !Ui.isOpen(Messages.locationWizardTitle));
	}

	private static String[] row(Shell wizard, String field) {
		// Returns the first row of table 0 whose first cell equals field; get() throws
		// NoSuchElementException when none matches, which fails the test.
		return Ui.rows(Ui.table(wizard, 0)).stream().filter(row -> row[0].equals(field)).findFirst().get();
	}

	@Test
	public void failedLoadOrWriteIsToldAndTheWizardStays() {
		Ui.selectInDeviceView(device("bot1"));
		Ui.execute("com.obmenix.isxc.device.settings.location.context");
		Shell wizard = Ui.shell(Messages.locationWizardTitle);
		Ui.whileUnreachable(Messages.settingsReadFailed, () -> Ui.click(wizard, NEXT));
		// The load behind the first Next failed, so the wizard must still show the bot selection
		// page.
		assertEquals("load failed", "botSelectionPage", Ui.currentPage(wizard).getName());

		// Outside whileUnreachable this Next loads and moves on; the Next after it is the one that
		// writes.
		Ui.press(wizard, NEXT);
		Ui.whileUnreachable(Messages.settingsWriteFailed, () -> Ui.click(wizard, NEXT));
		assertEquals("write failed", "locationConfigWizardPage", Ui.currentPage(wizard).getName());
		// After a failed write, Finish stays disabled.
		assertFalse(Ui.sync(() -> Ui.button(wizard, FINISH).isEnabled()));
		Ui.press(wizard, CANCEL);
	}
}
