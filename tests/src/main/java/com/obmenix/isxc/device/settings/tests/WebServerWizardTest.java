/*
 * Tests the web server wizard. Its first page shows, for each selected bot, name, location, HTTP
 * port and HTTPS port, or a disabled text. The second page edits both ports, each behind an enable
 * box. Next applies the ports, and the test then reads "web.http" and "web.https" from the store,
 * where "0" marks a switched-off protocol. Further tests check that bad or clashing ports and both
 * protocols off keep the wizard on the port page, and that a failed read offers no rows.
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

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

public class WebServerWizardTest {
	private static final String COMMAND = "com.obmenix.isxc.device.settings.webserver.context";
	private final Store store = Store.get();

	@After
	public void closeDialogs() {
		Ui.closeDialogs();
	}

	/** Sets the page's enable box of HTTP (0) or HTTPS (1) as a click does. */
	private static void enable(Shell wizard, int index, boolean on) {
		Ui.run(() -> {
			// Picks the index-th check box by its SWT.CHECK style bit. setSelection alone sends no
			// event, so Selection is sent by hand for the page to enable or disable the matching
			// port field.
			Button box = Ui.all(wizard, Button.class).stream().filter(b -> (b.getStyle() & SWT.CHECK) != 0).toList().get(index);
			box.setSelection(on);
			box.notifyListeners(SWT.Selection, new Event());
		});
	}

	@Test
	public void contextCommandWritesNewPortsToTwoBotsWithHttpsOff() {
		Ui.selectInDeviceView(device("bot1"), device("bot2"));
		Ui.execute(COMMAND);
		Shell wizard = Ui.shell(Messages.webServerWizardTitle);
		Table bots = Ui.table(wizard, 0);
		// bot1's location is taken from DeviceHelper instead of a literal; bot2's row shows 8080
		// and the disabled text for HTTPS.
		assertArrayEquals(new String[] { "rack-east-01", DeviceHelper.getLocation(device("bot1")), "80", "443" }, Ui.rows(bots).get(0));
		assertArrayEquals(new String[] { "rack-east-02", "Main building, Hall E, A, 2", "8080", Messages.webServerPortDisabled }, Ui.rows(bots).get(1));

		Ui.press(wizard, NEXT);
		Text http = Ui.textAfter(wizard, Messages.webServerHttpPortLabel);
		// The page offers 80 and 443, bot1's ports, not bot2's 8080.
		assertEquals("80", Ui.sync(http::getText));
		assertEquals("443", Ui.sync(Ui.textAfter(wizard, Messages.webServerHttpsPortLabel)::getText));
		Ui.type(http, "8081");
		// Turning HTTPS off disables its field, and after Next both bots store "0" for HTTPS, bot2
		// included.
		enable(wizard, 1, false);
		assertFalse(Ui.sync(Ui.textAfter(wizard, Messages.webServerHttpsPortLabel)::isEnabled));
		Ui.press(wizard, NEXT);

		// Two completions are awaited, one for each selected bot.
		Ui.waitForComplete(wizard, 2);
		for (String bot : new String[] { "bot1", "bot2" }) {
			assertEquals("8081", store.setting(bot, "web.http"));
			assertEquals("0", store.setting(bot, "web.https"));
		}
		Ui.press(wizard, FINISH);
		Ui.waitUntil("the wizard closed", () -> !Ui.isOpen(Messages.webServerWizardTitle));
	}

	@Test
	public void invalidReservedOrEqualPortsAndBothOffAreRefused() {
		Ui.selectInDeviceView(device("bot3"));
		Ui.execute(COMMAND);
		Shell wizard = Ui.shell(Messages.webServerWizardTitle);
		Ui.press(wizard, NEXT);
		Text http = Ui.textAfter(wizard, Messages.webServerHttpPortLabel);
		Text https = Ui.textAfter(wizard, Messages.webServerHttpsPortLabel);
		// bot3 has HTTP off, stored as "0", yet the field still offers 80.
		assertEquals("HTTP is off and offers port 80", "80", Ui.sync(http::getText));
		assertFalse(Ui.sync(http::isEnabled));
		enable(wizard, 0, true);
		// 70000 is above 65535, the highest TCP port; the last pair uses one port for both
		// protocols.
		String[][] refused = { { "70000", "8443" }, { "8000", "22" }, { "8443", "8443" } };
		for (String[] ports : refused) {
			Ui.type(http, ports[0]);
			Ui.type(https, ports[1]);
			Ui.pressAndDismissMessageBox(wizard, NEXT);
			// A page title still equal to the config page's title shows that Next was refused.
			assertEquals(ports[0] + "/" + ports[1] + " refused", Messages.webServerConfigDialogTitle, Ui.currentPage(wizard).getTitle());
		}
		enable(wizard, 0, false);
		enable(wizard, 1, false);
		Ui.pressAndDismissMessageBox(wizard, NEXT);
		assertEquals("both off refused", Messages.webServerConfigDialogTitle, Ui.currentPage(wizard).getTitle());
		// After every refusal bot3 keeps HTTP at "0" and HTTPS at "8443".
		assertEquals("0", store.setting("bot3", "web.http"));
		assertEquals("8443", store.setting("bot3", "web.https"));
		Ui.press(wizard, CANCEL);
	}

	@Test
	public void unreachableServerIsReportedOnLoad() {
		Ui.selectInDeviceView(device("bot1"));
		Ui.whileUnreachable(Messages.settingsReadFailed, () -> Ui.execute(COMMAND));
		Shell wizard = Ui.shell(Messages.webServerWizardTitle);
		// A failed read leaves no rows and Next stays off, so no ports that were never loaded can
		// be applied.
		assertEquals("no unloaded ports offered", 0, Ui.rows(Ui.table(wizard, 0)).size());
		assertFalse(Ui.sync(() -> Ui.button(wizard, NEXT).isEnabled()));
		Ui.press(wizard, CANCEL);
	}
}
