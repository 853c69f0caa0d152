/*
 * Exercises the pod sharing wizard through the Ui helper. It chooses a bot, reads its remote links
 * and pods, adds a link through the remote device dialog, shares a pod over it and removes the
 * link again. Each change is checked in the bot's rmtlink setting records in the Store. Other
 * tests check that a failed load leaves the bot table empty with Next disabled. They also check
 * that the remote device dialog answers each bad field with a message box and stays open.
 */
package com.obmenix.isxc.device.settings.tests;

import static com.obmenix.isxc.device.settings.tests.Ui.CANCEL;
import static com.obmenix.isxc.device.settings.tests.Ui.FINISH;
import static com.obmenix.isxc.device.settings.tests.Ui.NEXT;
import static com.obmenix.isxc.device.settings.tests.Ui.OK;
import static com.obmenix.isxc.device.settings.tests.Ui.device;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.device.ui.utils.DeviceHelper;

import host.stub.Store;

import java.util.Arrays;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.junit.After;
import org.junit.Test;

public class PodSharingWizardTest {
	private final Store store = Store.get();

	@After
	public void closeDialogs() {
		Ui.closeDialogs();
	}

	/** The bot's link to that host: its setting record, or null. */
	private Map<String, String> link(String bot, String url) {
		// Scans all of the bot's rmtlink records and matches on the url field; if several records
		// share a url, the first one found wins.
		for (Map<String, String> record : store.settingRecords(bot, "rmtlink").values()) {
			if (url.equals(record.get("url"))) {
				return record;
			}
		}
		// A null result lets a test assert that a removed link is gone from the Store.
		return null;
	}

	@Test
	public void addsLinkToAnotherBotSharesOneOfItsPodsThenRemovesTheLink() {
		Ui.selectInDeviceView(device("bot1"));
		Ui.execute("com.obmenix.isxc.device.settings.podsharing.context");
		Shell wizard = Ui.shell(Messages.podsharingWizardTitle);
		Table bots = Ui.table(wizard, 0);
		// The count in the last cell matches the single link, rack-west-01, that the next page
		// lists for this bot.
		assertArrayEquals(new String[] { "rack-east-01", DeviceHelper.getLocation(device("bot1")), "1" }, Ui.rows(bots).get(0));
		Ui.select(bots, "rack-east-01");
		Ui.press(wizard, NEXT);

		// The page changed, so the tables are looked up again: index 0 holds the links and index 1
		// the pods.
		Table links = Ui.table(wizard, 0);
		Table pods = Ui.table(wizard, 1);
		assertArrayEquals(new String[] { "rack-west-01", "80", "00:1A:2B:00:00:03", "None", "link-west1", "Connected" },
				Ui.rows(links).get(0));
		assertArrayEquals(new String[] { "Camera pod W1", "rack-west-01", "Connected", "Yes" }, Ui.rows(pods).get(0));

		Ui.click(wizard, Messages.addRemoteDeviceBtnText);
		Shell dialog = Ui.shell(Messages.addRemoteDeviceTitle);
		// textAfter reaches each field by the label before it, so the dialog's layout order does
		// not matter.
		Ui.type(Ui.textAfter(dialog, Messages.podsharingHostnameLabel), "rack-east-02");
		Ui.type(Ui.textAfter(dialog, Messages.podsharingUsernameLabel), "link-east2");
		Ui.type(Ui.textAfter(dialog, Messages.userPasswordLabel), "east2-secret");
		Ui.type(Ui.textAfter(dialog, Messages.userVerifyPasswordLabel), "east2-secret");
		Ui.press(dialog, OK);
		// The Store is read only after the table lists the new link.
		Ui.waitUntil("the new link listed", () -> Ui.firstCells(links).contains("rack-east-02"));
		// The url is built from the host name typed and port 80, since the port field was left as
		// it was.
		Map<String, String> added = link("bot1", "http://rack-east-02:80");
		assertEquals("link-east2", added.get("user"));
		assertEquals("east2-secret", added.get("password"));

		Ui.select(links, "rack-east-02");
		assertEquals("Connected", Ui.rows(links).get(0)[5]);
		// With the new link selected, the pods table shows the pods behind that link.
		assertEquals(Arrays.asList("Sensor pod E2", "rack-east-02 base"), Ui.firstCells(pods));
		Ui.select(pods, "Sensor pod E2");
		Ui.press(wizard, Messages.shareRemotePodBtnText);
		// The pod's id is stored in the link's linked field at once, before the table is checked
		// for the shared state.
		assertEquals("enc1", link("bot1", "http://rack-east-02:80").get("linked"));
		Ui.waitUntil("the pod shown as shared", () -> Ui.rows(pods).get(0)[3].equals(Messages.genericYes));

		Ui.select(links, "rack-east-02");
		// Answering YES to the confirmation deletes the whole record, so link() then returns null.
		Ui.pressAndAnswerMessageBox(wizard, Messages.removeRemoteDeviceBtnText, SWT.YES);
		assertEquals(null, link("bot1", "http://rack-east-02:80"));
		Ui.waitUntil("the link gone", () -> Ui.firstCells(links).equals(Arrays.asList("rack-west-01")));
		Ui.press(wizard, FINISH);
	}

	@Test
	public void failedLoadIsReportedAndNoBotIsOffered() {
		// Opened without a selection, with reads failing from the start.
		Ui.whileUnreachable(Messages.settingsReadFailed, () -> Ui.execute("com.obmenix.isxc.device.settings.podsharing.wizard"));
		Shell wizard = Ui.shell(Messages.podsharingWizardTitle);
		// Bots whose counts could not be loaded are not listed at all, so nothing can be selected.
		assertTrue("no bots with unloaded counts", Ui.rows(Ui.table(wizard, 0)).isEmpty());
		assertFalse("Next stays off", Ui.sync(() -> Ui.button(wizard, NEXT).isEnabled()));
		Ui.press(wizard, CANCEL);
	}

	@Test
	public void remoteDeviceDialogRefusesMissingOrBadFields() {
		Ui.execute("com.obmenix.isxc.device.settings.podsharing.wizard");
		Shell wizard = Ui.shell(Messages.podsharingWizardTitle);
		Table bots = Ui.table(wizard, 0);
		// Unlike the tests above, the wizard is opened without a selection, so the first page
		// lists the bots that qualify, not only bot1.
		assertEquals("older model and bot without permission left out", Arrays.asList("rack-east-01", "rack-east-02", "rack-west-03"),
				Ui.firstCells(bots));
		Ui.select(bots, "rack-east-02");
		Ui.press(wizard, NEXT);
		Table links = Ui.table(wizard, 0);
		// Column 5 holds the link status for each of the two existing links.
		assertEquals("unknown host, wrong password", Arrays.asList("Failed", "Login failed"),
				Arrays.asList(Ui.rows(links).get(0)[5], Ui.rows(links).get(1)[5]));

		Ui.click(wizard, Messages.addRemoteDeviceBtnText);
		Shell dialog = Ui.shell(Messages.addRemoteDeviceTitle);
		// No field is ever cleared, so each step adds to what the earlier ones typed, and each
		// comment names what is still wrong at that point; the last step leaves only the emptied
		// port.
		String[][] steps = { // field label, value typed before pressing OK: each leaves the dialog refusing
				{ Messages.podsharingPortLabel, "22" }, // reserved port
				{ Messages.podsharingPortLabel, "http" }, // not a number
				{ Messages.podsharingPortLabel, "80" }, // host name missing
				{ Messages.podsharingHostnameLabel, "rack-west-01" }, // user name missing
				{ Messages.podsharingUsernameLabel, "link-west1" }, // password missing
				{ Messages.userPasswordLabel, "west1-secret" }, // verification differs
				{ Messages.podsharingPortLabel, "" }, // port empty, verification differs
				{ Messages.userVerifyPasswordLabel, "west1-secret" } }; // port empty only
		for (String[] step : steps) {
			Ui.type(Ui.textAfter(dialog, step[0]), step[1]);
			// The assertion message expects a true result to mean that a message box was shown and
			// answered with 0.
			assertTrue("a box after " + step[0] + step[1], Ui.pressAndAnswerMessageBox(dialog, OK, 0));
			assertTrue("refused after " + step[0] + step[1], Ui.isOpen(Messages.addRemoteDeviceTitle));
		}
		Spinner timeout = Ui.sync(() -> Ui.all(dialog, Spinner.class).get(0));
		// The spinner clamps a programmatic selection to its minimum, so 0 reads back as 10.
		Ui.run(() -> timeout.setSelection(0));
		assertEquals("the timeout cannot go below 10 s", 10, (int) Ui.sync(timeout::getSelection));
		Ui.press(dialog, CANCEL);
		// Cancelling the dialog adds nothing: bot2 still has exactly its two links.
		assertEquals(2, store.settingRecords("bot2", "rmtlink").size());
		Ui.press(wizard, CANCEL);
	}
}
