/*
 * End-to-end tests of the SNMP settings wizard, driven through Ui against the live workbench and
 * checked against the Store it writes into. Each test selects bots in the device view, opens the
 * wizard from the context command, fills or refuses fields, and asserts on the table rows, the
 * current page and the stored settings. They cover writing to two bots at once, keeping each bot's
 * own v3 users, rejection of blank communities and an unusable port, and error reporting when the
 * server cannot be reached on load or write.
 */
package com.obmenix.isxc.device.settings.tests;

import static com.obmenix.isxc.device.settings.tests.Ui.CANCEL;
import static com.obmenix.isxc.device.settings.tests.Ui.FINISH;
import static com.obmenix.isxc.device.settings.tests.Ui.NEXT;
import static com.obmenix.isxc.device.settings.tests.Ui.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obmenix.isxc.device.settings.Messages;

import host.stub.Store;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.After;
import org.junit.Test;

public class SnmpWizardTest {
	/**
	 * Every test opens the wizard through this command, so each one selects its bots in the device
	 * view first.
	 */
	private static final String CONTEXT = "com.obmenix.isxc.device.settings.snmp.context";

	private final Store store = Store.get();

	@After
	public void closeDialogs() {
		Ui.closeDialogs();
	}

	@Test
	public void twoBotsGetNewPortAndReadOnlyCommunityKeepingReadWrite() {
		Ui.selectInDeviceView(device("bot1"), device("bot2"));
		Ui.execute(CONTEXT);
		Shell wizard = Ui.shell(Messages.snmpWizardTitle);
		Table bots = Ui.table(wizard, 0);
		assertEquals(Arrays.asList("rack-east-01", "rack-east-02"), Ui.firstCells(bots));
		// Columns 2 and 3 of a row hold the agent state and the port; subList(2, 4) takes exactly
		// those two.
		assertEquals(Arrays.asList(Messages.snmpEnabled, "161"), Arrays.asList(Ui.rows(bots).get(0)).subList(2, 4));
		assertEquals("1161", Ui.rows(bots).get(1)[3]);

		Ui.press(wizard, NEXT);
		// The port field starts from the first bot's port, 161, not the second's 1161.
		assertEquals("161", Ui.sync(Ui.textAfter(wizard, Messages.snmpPortLabel)::getText));
		Ui.type(Ui.textAfter(wizard, Messages.snmpPortLabel), "1610");
		Ui.type(Ui.textAfter(wizard, Messages.snmpReadOnlyComLabel), "east-read-new");
		Ui.type(Ui.textAfter(wizard, Messages.snmpReadOnlyConfirmComLabel), "east-read-new");
		Ui.press(wizard, NEXT);

		// Two Complete rows, one per selected bot, must show before the store is read.
		Ui.waitForComplete(wizard, 2);
		for (String bot : new String[] { "bot1", "bot2" }) {
			assertEquals("1610", store.setting(bot, "snmp.port"));
			assertEquals("east-read-new", store.setting(bot, "snmp.readCommunity"));
		}
		// The read/write community was not typed, so each bot keeps its own value.
		assertEquals("east1-write", store.setting("bot1", "snmp.readWriteCommunity"));
		assertEquals("east2-write", store.setting("bot2", "snmp.readWriteCommunity"));
		Ui.press(wizard, FINISH);
		Ui.waitUntil("the wizard closed", () -> !Ui.isOpen(Messages.snmpWizardTitle));
	}

	@Test
	public void twoBotsKeepTheV3UsersTickedForThem() {
		// Both bots have a user nbUser_2: jdoe on rack-east-01 (its v3 user) and rlee on rack-west-01.
		Ui.selectInDeviceView(device("bot1"), device("bot3"));
		// Both bots are chosen from the selection; the first table page is passed straight through
		// with Next.
		Ui.execute(CONTEXT);
		Shell wizard = Ui.shell(Messages.snmpWizardTitle);
		Ui.press(wizard, NEXT);
		// all() skips hidden controls, so after this tab switch table index 0 is the users table
		// on the shown tab.
		Ui.run(() -> Ui.all(wizard, TabFolder.class).get(0).setSelection(1));
		Table users = Ui.table(wizard, 0);
		// Only ticked rows are collected; the first bot's v3 user is expected to be the only one
		// ticked at first.
		assertEquals(Arrays.asList("Jane Doe"), Ui.sync(() -> Arrays.stream(users.getItems())
				.filter(TableItem::getChecked).map(item -> item.getText(0)).collect(Collectors.toList())));
		// Ticking the second bot's user too means each bot must end up with its own v3 user, not
		// the other's.
		Ui.check(users, "Robin Lee", true);
		Ui.press(wizard, NEXT);

		Ui.waitForComplete(wizard, 2);
		// snmp.v3Users holds a key that is spliced into user.<key>.userId to look up the user
		// record.
		assertEquals("jdoe", store.setting("bot1", "user." + store.setting("bot1", "snmp.v3Users") + ".userId"));
		assertEquals("rlee", store.setting("bot3", "user." + store.setting("bot3", "snmp.v3Users") + ".userId"));
		Ui.press(wizard, FINISH);
		Ui.waitUntil("the wizard closed", () -> !Ui.isOpen(Messages.snmpWizardTitle));
		// The agent of rack-west-01 was turned on with the settings of rack-east-01: off again, as the data file has it.
		store.setSetting("bot3", "snmp.enabled", "false");
	}

	@Test
	public void blankCommunitiesAndUnusablePortAreRefused() {
		Ui.selectInDeviceView(device("bot3"));
		Ui.execute(CONTEXT);
		Shell wizard = Ui.shell(Messages.snmpWizardTitle);
		// Column 2 of the single row shows that rack-west-01's agent is off.
		assertEquals(Messages.snmpDisabled, Ui.rows(Ui.table(wizard, 0)).get(0)[2]);
		Ui.press(wizard, NEXT);
		Ui.run(() -> {
			// The first check-style button is taken as the enable box; setSelection fires no
			// event, so the Selection listeners are called by hand.
			Button enable = Ui.all(wizard, Button.class).stream().filter(b -> (b.getStyle() & SWT.CHECK) != 0).findFirst().get();
			enable.setSelection(true);
			enable.notifyListeners(SWT.Selection, new Event());
		});
		// The agent is now on with no communities: the read-only one is required first.
		Ui.pressAndDismissMessageBox(wizard, NEXT);
		// The wizard stays on the settings page after the refusal box is closed.
		assertEquals(Messages.snmpDialogTitle, Ui.currentPage(wizard).getTitle());
		Ui.type(Ui.textAfter(wizard, Messages.snmpReadOnlyComLabel), "west-read");
		Ui.type(Ui.textAfter(wizard, Messages.snmpReadOnlyConfirmComLabel), "west-read");
		Ui.pressAndDismissMessageBox(wizard, NEXT);
		assertEquals("a blank read/write community is refused", Messages.snmpDialogTitle, Ui.currentPage(wizard).getTitle());
		Ui.type(Ui.textAfter(wizard, Messages.snmpReadWriteComLabel), "west-write");
		Ui.type(Ui.textAfter(wizard, Messages.snmpReadWriteConfirmComLabel), "west-write");
		// Both communities are now filled, so only the port can cause the next refusal.
		Ui.type(Ui.textAfter(wizard, Messages.snmpPortLabel), "80");
		Ui.pressAndDismissMessageBox(wizard, NEXT);
		assertEquals("a port in use is refused", Messages.snmpDialogTitle, Ui.currentPage(wizard).getTitle());
		// The page was never left, so nothing reached the store: the agent stays off and the
		// community empty.
		assertEquals("false", store.setting("bot3", "snmp.enabled"));
		assertEquals("", store.setting("bot3", "snmp.readCommunity"));
		Ui.press(wizard, CANCEL);
	}

	@Test
	public void unreachableServerIsReportedOnLoadAndWrite() {
		Ui.selectInDeviceView(device("bot1"));
		// The read failure is reported while the wizard loads; its error box is checked and closed
		// before the dialog is looked up.
		Ui.whileUnreachable(Messages.settingsReadFailed, () -> Ui.execute(CONTEXT));
		Shell unloaded = Ui.shell(Messages.snmpWizardTitle);
		// With nothing loaded, the table is empty and Next stays off.
		assertEquals("no unloaded settings offered", 0, Ui.rows(Ui.table(unloaded, 0)).size());
		assertFalse(Ui.sync(() -> Ui.button(unloaded, NEXT).isEnabled()));
		Ui.press(unloaded, CANCEL);

		// Reachable again, so this second opening loads normally.
		Ui.execute(CONTEXT);
		Shell wizard = Ui.shell(Messages.snmpWizardTitle);
		Ui.press(wizard, NEXT);
		// click, not press, posts the press and returns at once, so the test thread can wait for
		// the write-error box the handler opens.
		Ui.whileUnreachable(Messages.settingsWriteFailed, () -> Ui.click(wizard, NEXT));
		assertEquals("still on the settings page", Messages.snmpDialogTitle, Ui.currentPage(wizard).getTitle());
		// A failed write keeps Finish off.
		assertFalse(Ui.sync(() -> Ui.button(wizard, FINISH).isEnabled()));
		Ui.press(wizard, CANCEL);
	}
}
