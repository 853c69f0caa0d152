/*
 * Drives the rack access configuration dialog, opened from the device view's context menu or, with
 * no selection, from the command alone. One test edits, adds, schedules, copies, registers and
 * removes cards across two bots. It then checks the card, cardmap and unreg records in the Store
 * and reopens the dialog to see the result reload. Other tests check the refusals, the failed
 * write and edits on the schedule canvas. The refusals cover a missing user name, a bot that
 * cannot be configured, mixed card formats and an offline bot. The failed write must keep the
 * dialog open. The canvas is driven by mouse events queued on the display thread.
 */
package com.obmenix.isxc.device.settings.tests;

import static com.obmenix.isxc.device.settings.tests.Ui.CANCEL;
import static com.obmenix.isxc.device.settings.tests.Ui.OK;
import static com.obmenix.isxc.device.settings.tests.Ui.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.device.settings.rackaccess.configuration.AdvSchedulingComposite;
import com.obmenix.isxc.device.settings.rackaccess.configuration.DoorScheduleDialog;
import com.obmenix.isxc.device.settings.rackaccess.configuration.ERASModel;
import com.obmenix.varlib.model.devices.Device;

import host.stub.Store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Test;

public class RackAccessDialogTest {
	/**
	 * Run through the context menu by open and refused, and directly without a selection for the
	 * whole device tree.
	 */
	static final String COMMAND = "com.obmenix.isxc.device.settings.rackaccess.context";
	/**
	 * The value of a door mapping after Enable all was pressed in the door schedule dialog.
	 */
	static final String ALL_DAYS = "0 0 0 0 0 0 0";

	private final Store store = Store.get();

	@After
	public void closeDialogs() {
		Ui.closeDialogs();
	}

	private static Shell open(Device... selection) {
		// The cast passes the devices as the varargs array itself, not as one nested element.
		Ui.selectInDeviceView((Object[]) selection);
		Ui.executeFromContextMenu(COMMAND);
		return Ui.shell(Messages.RackAccessConfigTitle);
	}

	/**
	 * Sorts a copy, because the order of the unregistered cards table is not asserted.
	 */
	private static List<String> sorted(List<String> cells) {
		List<String> copy = new ArrayList<String>(cells);
		Collections.sort(copy);
		return copy;
	}

	private List<String> cardIds(String bot) {
		// The ids come in the Store map's iteration order; the assertions below expect them
		// ascending.
		return new ArrayList<String>(store.settingRecords(bot, "card").keySet());
	}

	@Test
	public void addScheduleCopyRegisterAndRemoveReachTwoBots() {
		Shell dialog = open(device("bot1"), device("bot2"));
		Table cards = Ui.table(dialog, 0);
		// 034-56789 exists on both bots but is listed once; 012-34567 is only on bot1.
		assertEquals(Arrays.asList("012-34567", "034-56789"), Ui.firstCells(cards));

		Ui.select(cards, "012-34567");
		Ui.click(dialog, Messages.RackAccessConfigEdit);
		Shell edit = Ui.shell(Messages.RackAccessConfigEditTitle);
		Ui.type(Ui.textAfter(edit, Messages.RackAccessConfigUserName), "Ann Lee-Park");
		Ui.press(edit, OK);
		// Column 1 holds the user name.
		Ui.waitUntil("the edited name listed", () -> "Ann Lee-Park".equals(Ui.rows(cards).get(0)[1]));

		Ui.click(dialog, Messages.RackAccessConfigAdd);
		Shell add = Ui.shell(Messages.RackAccessConfigAddTitle);
		Ui.type(Ui.textAfter(add, Messages.RackAccessConfigCardId), "777-12345");
		Ui.type(Ui.textAfter(add, Messages.RackAccessConfigUserName), "Test User");
		Ui.press(add, OK);
		Ui.waitUntil("the new card listed", () -> Ui.firstCells(cards).contains("777-12345"));
		// The new card stays selected, so the door schedule edited next applies to it.
		Ui.select(cards, "777-12345");

		Ui.selectTreeItem(dialog, "Rack E1 rear door");
		Ui.click(dialog, Messages.RackAccessConfigEditAccess);
		Shell schedule = Ui.shell(Messages.RackAccessConfigDoorSchedTitle);
		// Enable all stores ALL_DAYS for the chosen door, RAE1DOOR64 of bot1, while the card's
		// other door RAE1DOOR63 keeps ERASModel.DEFAULT_NONE_SCHEDULE.
		Ui.press(schedule, Messages.RackAccessConfigDoorSchedEnableAll);
		Ui.press(schedule, OK);
		Ui.waitUntil("the schedule dialog closed", () -> !Ui.isOpen(Messages.RackAccessConfigDoorSchedTitle));

		Ui.click(dialog, Messages.RackAccessConfigCopy);
		Shell copy = Ui.shell(Messages.RackAccessConfigCopyCardTitle);
		// The copy dialog offers the two cards that existed before this test added one.
		assertEquals(Arrays.asList("012-34567", "034-56789"), Ui.firstCells(Ui.table(copy, 0)));
		Ui.check(Ui.table(copy, 0), "034-56789", true);
		// After the copy, 034-56789 holds ALL_DAYS on bot1's door, while bot2's door RAE2DOOR64
		// keeps the default for it.
		Ui.press(copy, OK);

		// The link text carries the count of three unregistered cards.
		Ui.clickLink(dialog, "Show unregistered cards (3)");
		Shell unregistered = Ui.shell(Messages.RackAccessConfigUnregTitle);
		Table swiped = Ui.table(unregistered, 0);
		assertEquals(Arrays.asList("555-00001", "555-00002", "555-00003"), sorted(Ui.firstCells(swiped)));
		Ui.select(swiped, "555-00001");
		Ui.click(unregistered, Messages.RackAccessConfigRegister);
		Shell register = Ui.shell(Messages.RackAccessConfigAddTitle);
		Ui.type(Ui.textAfter(register, Messages.RackAccessConfigUserName), "Visitor");
		Ui.press(register, OK);
		// Registering adds 555-00001 with user Visitor as a card and drops it from the
		// unregistered list.
		Ui.waitUntil("the registered card gone", () -> !Ui.firstCells(swiped).contains("555-00001"));
		Ui.select(swiped, "555-00002");
		Ui.click(unregistered, Messages.RackAccessConfigRemove);
		// Removal needs a confirmation before the card leaves the list.
		Ui.press(Ui.shell(Messages.removeCardconfirmationTitle), OK);
		Ui.waitUntil("the removed card gone", () -> !Ui.firstCells(swiped).contains("555-00002"));
		Ui.press(unregistered, OK);

		// Four cards are listed now; 555-00002 was removed instead of registered, so it is absent.
		assertEquals(Arrays.asList("012-34567", "034-56789", "555-00001", "777-12345"), Ui.firstCells(cards));
		Ui.click(dialog, OK);
		Ui.waitUntil("the dialog closed", () -> !Ui.isOpen(Messages.RackAccessConfigTitle));

		assertEquals(Arrays.asList("012-34567", "034-56789", "555-00001", "777-12345"), cardIds("bot1"));
		// bot2 gets the added and registered cards but never 012-34567, which only bot1 had.
		assertEquals(Arrays.asList("034-56789", "555-00001", "777-12345"), cardIds("bot2"));
		assertEquals("Test User", store.setting("bot2", "card.777-12345.user"));
		assertEquals("Ann Lee-Park", store.setting("bot1", "card.012-34567.user"));
		assertEquals("Visitor", store.setting("bot1", "card.555-00001.user"));
		assertEquals("3000", store.setting("bot1", "card.034-56789.access"));
		assertEquals(ALL_DAYS, store.setting("bot1", "cardmap.777-12345.RAE1DOOR64"));
		assertEquals(ERASModel.DEFAULT_NONE_SCHEDULE, store.setting("bot1", "cardmap.777-12345.RAE1DOOR63"));
		assertEquals("copied to the other card", ALL_DAYS, store.setting("bot1", "cardmap.034-56789.RAE1DOOR64"));
		assertEquals(ERASModel.DEFAULT_NONE_SCHEDULE, store.setting("bot2", "cardmap.034-56789.RAE2DOOR64"));
		assertEquals(Collections.emptySet(), store.settingRecords("bot1", "unreg").keySet());
		// bot1's unregistered records are all gone, while bot2 keeps one under the key u22.
		assertEquals(Collections.singleton("u22"), store.settingRecords("bot2", "unreg").keySet());

		// Reopening reads the settings back, which shows the four cards were written, not only
		// listed.
		Shell again = open(device("bot1"), device("bot2"));
		assertEquals(Arrays.asList("012-34567", "034-56789", "555-00001", "777-12345"), Ui.firstCells(Ui.table(again, 0)));
		Ui.press(again, CANCEL);
	}

	@Test
	public void userNameIsRequiredAndBotsTheHandlerCannotConfigureOpenNoDialog() {
		Shell dialog = open(device("bot1"));
		Ui.click(dialog, Messages.RackAccessConfigAdd);
		Shell add = Ui.shell(Messages.RackAccessConfigAddTitle);
		Ui.type(Ui.textAfter(add, Messages.RackAccessConfigCardId), "888-00001");
		Ui.click(add, OK);
		// The user name was left empty, so a required-name message must be dismissed first.
		Ui.press(Ui.shell(Messages.RackAccessConfigUserNameReqTitle), OK);
		assertTrue("the card dialog stays open", Ui.isOpen(Messages.RackAccessConfigAddTitle));
		Ui.press(add, CANCEL);
		Ui.press(dialog, CANCEL);
		// Cancelling discarded the card: nothing was written for 888-00001.
		assertFalse(store.settings("bot1").containsKey("card.888-00001.user"));

		// bot3 cannot be configured, so only the message appears.
		refused(Messages.RackAccessConfigNoERASSelectedTitle, device("bot3"));
		// bot4's card format is made to differ from bot1's; the finally block restores 1 so later
		// tests see the Store as before.
		store.setSetting("bot4", "ra.cardFormat", "2");
		try {
			refused(Messages.RackAccessConfigDifferentCardTypesTitle, device("bot1"), device("bot4"));
		} finally {
			store.setSetting("bot4", "ra.cardFormat", "1");
		}
		// An offline status makes bot2 refuse with the communication failure title; it is reset to
		// empty in finally for the other tests.
		device("bot2").setAttribute("status", "offline");
		try {
			refused(Messages.RackAccessConfigCommFailureTitle, device("bot2"));
		} finally {
			device("bot2").setAttribute("status", "");
		}
		// from the Settings menu, with no selection: the whole device tree
		Ui.execute(COMMAND);
		Shell all = Ui.shell(Messages.RackAccessConfigTitle);
		// Widgets are read on the display thread through Ui.sync; treeTexts flattens the whole
		// tree.
		List<String> rows = Ui.sync(() -> treeTexts(Ui.all(all, Tree.class).get(0).getItems()));
		assertEquals("the bots with rack access", Arrays.asList("rack-east-01 - rack-east-01", "rack-east-02 - rack-east-02",
				"rack-west-02 - rack-west-02"), rows.stream().filter(row -> row.startsWith("rack-")).collect(Collectors.toList()));
		Ui.press(all, CANCEL);
	}

	@Test
	public void pushThatFailsIsReportedAndKeepsTheDialogOpen() {
		Shell dialog = open(device("bot1"));
		Ui.whileUnreachable(Messages.settingsWriteFailed, () -> Ui.click(dialog, OK));
		// The failed write did not close the dialog, so its edits can still be sent or cancelled.
		assertTrue("the dialog stays open", Ui.isOpen(Messages.RackAccessConfigTitle));
		Ui.press(dialog, CANCEL);
	}

	@Test
	public void refusedBlockTimesKeepTheBlockAndABottomEdgeDraggedPastTheTopFlips() {
		Shell dialog = open(device("bot2"));
		Ui.select(Ui.table(dialog, 0), "034-56789");
		Ui.selectTreeItem(dialog, "Rack E2 rear door");
		Ui.click(dialog, Messages.RackAccessConfigEditAccess);
		Shell schedule = Ui.shell(Messages.RackAccessConfigDoorSchedTitle);
		// The schedule canvas is the one carrying SCHEDULE_BLOCK data, whose first element is the
		// block used below.
		Canvas canvas = Ui.sync(() -> Ui.all(schedule, Canvas.class).stream().filter(c -> c.getData("SCHEDULE_BLOCK") != null).findFirst().get());
		// Sunday 06:00-18:00, rows 24 to 71 of a quarter hour each
		Rectangle sunday = Ui.sync(() -> ((AdvSchedulingComposite.SchedulingRect) ((List<?>) canvas.getData("SCHEDULE_BLOCK")).get(0)).getBounds());
		// Pixel height of one row, used to aim the drag at whole rows.
		int row = Ui.sync(() -> (Integer) canvas.getData("ROWHEIGT"));
		// Snapshot of the schedule string that each step is compared with.
		String before = schedule(schedule);

		// an end before the start is refused; cancelling then leaves the block as it was
		mouse(canvas, SWT.MouseDown, sunday.x + 5, sunday.y + sunday.height / 2);
		mouse(canvas, SWT.MouseUp, sunday.x + 5, sunday.y + sunday.height / 2);
		mouse(canvas, SWT.MouseDoubleClick, sunday.x + 5, sunday.y + sunday.height / 2);
		Shell edit = Ui.shell(Messages.AdvSchedulingComposite_EditSchedTitle);
		// The second text field gets an end of 05:00, earlier than the block's start.
		Ui.type(Ui.sync(() -> Ui.all(edit, Text.class).get(1)), "05:00");
		Ui.click(edit, OK);
		Ui.press(Ui.shell(Messages.AdvSchedulingComposite_EditSchedErrorTitle), OK);
		Ui.press(edit, CANCEL);
		assertEquals(before, schedule(schedule));

		// the bottom edge dragged above the top and back down past the old bottom: 06:00-19:15
		mouse(canvas, SWT.MouseDown, sunday.x + 5, sunday.y + sunday.height - 3);
		// Four and a half rows above the top: the bottom edge is dragged past the start, where the
		// block flips.
		mouse(canvas, SWT.MouseMove, sunday.x + 5, sunday.y - 5 * row + row / 2);
		// sunday.y + sunday.height is the end of row 71, 18:00; four and a half rows further lands
		// in row 76, which ends at 19:15, as 77 quarter hours.
		mouse(canvas, SWT.MouseMove, sunday.x + 5, sunday.y + sunday.height + 4 * row + row / 2);
		mouse(canvas, SWT.MouseUp, sunday.x + 5, sunday.y + sunday.height + 4 * row + row / 2);
		mouse(canvas, SWT.MouseMove, sunday.x + 6 * sunday.width + 5, sunday.y);
		Ui.waitUntil("the drag done", () -> !schedule(schedule).equals(before));
		// Only the first 24 characters may change; everything after them must equal the string
		// from before.
		assertEquals("FFFFFF0000000000000EFFFF" + before.substring(24), schedule(schedule));
		Ui.press(schedule, CANCEL);
		Ui.press(dialog, CANCEL);
	}

	private static String schedule(Shell schedule) {
		// The schedule shell's data is its DoorScheduleDialog, whose getSchedule gives the string
		// compared.
		return Ui.sync(() -> ((DoorScheduleDialog) schedule.getData()).getSchedule());
	}

	/** A mouse event on the canvas, as a press of the first button, a move or a release, queued without waiting (a drag runs a loop of its own). */
	private static void mouse(Canvas canvas, int type, int x, int y) {
		Ui.display().asyncExec(() -> {
			Event event = new Event();
			event.button = 1;
			event.count = 1;
			event.x = x;
			event.y = y;
			// notifyListeners hands the event to the canvas's listeners directly, without moving
			// the real pointer.
			canvas.notifyListeners(type, event);
		});
	}

	/**
	 * Depth first: each item's text is followed by the texts of all its descendants, so a parent
	 * always comes before its children; call it on the display thread.
	 */
	private static List<String> treeTexts(TreeItem[] items) {
		List<String> texts = new ArrayList<String>();
		for (TreeItem item : items) {
			texts.add(item.getText());
			texts.addAll(treeTexts(item.getItems()));
		}
		return texts;
	}

	/**
	 * Expects the command to show only a message box with this title; after OK, no rack access
	 * dialog may be open.
	 */
	private static void refused(String title, Device... selection) {
		Ui.selectInDeviceView((Object[]) selection);
		Ui.executeFromContextMenu(COMMAND);
		Ui.press(Ui.shell(title), OK);
		Ui.waitUntil("the message closed", () -> !Ui.isOpen(title));
		assertFalse("no rack access dialog", Ui.isOpen(Messages.RackAccessConfigTitle));
	}
}
