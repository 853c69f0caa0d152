/*
 * Tests the dialog that sets where bots post alerts, driving the workbench UI from the test
 * thread. Each test opens the dialog through its command, sometimes with one parameter, and reads
 * or edits the first combo. It then presses OK or Cancel and checks the store's per-bot target
 * setting. Server host name and address come from system properties that are set before each test
 * and cleared after it, so the dialog's current values and its first two combo items are known in
 * advance.
 */
package com.obmenix.isxc.device.settings.tests;

import static com.obmenix.isxc.device.settings.tests.Ui.CANCEL;
import static com.obmenix.isxc.device.settings.tests.Ui.OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.varlib.model.devices.Bot;

import host.stub.Store;

import java.util.Arrays;
import java.util.Collections;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UpdateBotPostsDialogTest {
	static final String COMMAND = "com.obmenix.isxc.device.settings.botPost.dialog";
	static final String TARGET = "alert.post.target";

	private final Store store = Store.get();

	/** The server's network settings, as its setting gives them (a name that resolves nowhere, a second loopback address of this machine). */
	@Before
	public void serverSettings() {
		Ui.activateWorkbenchWindow();
		System.setProperty("server.hostname", "mgmt-server.test");
		System.setProperty("server.address", "127.0.0.2");
	}

	@After
	public void closeDialogs() {
		Ui.closeDialogs();
		Ui.activateWorkbenchWindow();
		// Clearing the properties keeps these server values out of the other test classes, which
		// never set them.
		System.clearProperty("server.hostname");
		System.clearProperty("server.address");
	}

	private static Combo combo(Shell dialog) {
		// Every dialog test relies on the target entry being the first Combo in the shell; the
		// read runs in Ui.sync because SWT widgets may only be touched on the display thread.
		return Ui.sync(() -> Ui.all(dialog, Combo.class).get(0));
	}

	private static void enter(Combo combo, String text) {
		Ui.run(() -> combo.setText(text));
	}

	@Test
	public void newHostNameParameterIsOfferedAndEveryBotPostsToIt() {
		Ui.selectInDeviceView(Ui.device("bot1"));
		// Only localhost gets an address after it in the expected list below, while the
		// unresolvable name in the next test appears alone.
		Ui.executeWith(COMMAND, Collections.singletonMap("HOSTNAME_PARAM", "localhost"));
		Shell dialog = Ui.shell(Messages.updateBotPostsDialogTitle);
		assertEquals("mgmt-server.test", Ui.sync(Ui.textAfter(dialog, Messages.currentHostnameLabel)::getText));
		assertEquals("127.0.0.2", Ui.sync(Ui.textAfter(dialog, Messages.currentIPAddressLabel)::getText));
		Combo combo = combo(dialog);
		assertEquals(Arrays.asList("mgmt-server.test", "127.0.0.2", "localhost", "127.0.0.1"), Arrays.asList(Ui.sync(combo::getItems)));

		// Item 2 is "localhost", put in as typed text rather than as a selection.
		enter(combo, Ui.sync(() -> combo.getItem(2)));
		Ui.press(dialog, OK);
		Ui.waitUntil("the dialog closed", () -> !Ui.isOpen(Messages.updateBotPostsDialogTitle));
		for (Bot bot : store.bots()) {
			// Online bots must now hold "localhost" and offline ones an empty value; the bot id is
			// the assertion message, so a failure names the bot.
			assertEquals(bot.getId(), bot.getStatus().isOnline() ? "localhost" : "", store.setting(bot.getId(), TARGET));
		}
	}

	@Test
	public void newAddressParameterThatResolvesNowhereIsOfferedAsGiven() {
		Ui.executeWith(COMMAND, Collections.singletonMap("IP_ADDRESS_PARAM", "no-such-host.invalid"));
		Shell dialog = Ui.shell(Messages.updateBotPostsDialogTitle);
		assertEquals(Arrays.asList("mgmt-server.test", "127.0.0.2", "no-such-host.invalid"), Arrays.asList(Ui.sync(combo(dialog)::getItems)));
		Ui.press(dialog, CANCEL);
	}

	@Test
	public void blankOrMalformedEntryTurnsOkOff() {
		// The value is taken first so that the final check can show Cancel wrote nothing.
		String before = store.setting("bot4", TARGET);
		Ui.execute(COMMAND);
		Shell dialog = Ui.shell(Messages.updateBotPostsDialogTitle);
		// JFace stores a window as its shell's data, which gives access to the dialog's error
		// message.
		TitleAreaDialog window = Ui.sync(() -> (TitleAreaDialog) dialog.getData());
		Combo combo = combo(dialog);
		enter(combo, "bad host!");
		assertFalse(Ui.sync(() -> Ui.button(dialog, OK).isEnabled()));
		assertEquals(Messages.invalidHostnameErrorMessage, Ui.sync(window::getErrorMessage));
		// A whitespace-only entry gets its own blank message rather than the malformed one, so
		// blank is checked apart from format.
		enter(combo, "  ");
		assertFalse(Ui.sync(() -> Ui.button(dialog, OK).isEnabled()));
		assertEquals(Messages.blankHostnameErrorMessage, Ui.sync(window::getErrorMessage));
		// A valid name turns OK back on, so an earlier refusal does not stick.
		enter(combo, "mgmt-new.example.net");
		assertTrue(Ui.sync(() -> Ui.button(dialog, OK).isEnabled()));
		Ui.press(dialog, CANCEL);
		assertEquals(before, store.setting("bot4", TARGET));
	}
}
