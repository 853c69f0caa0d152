/*
 * Tests the camera settings dialogs reached three ways: the CONTEXT command on a selected camera
 * pod, the camera picker opened by DIALOG for REST cameras, and the device view's Properties menu.
 * The settings dialog is found as the visible shell whose data is a PreferenceDialog, because the
 * picker has the same title. Its pages are listed by label and switched by selecting a root node
 * in its tree. Tests set combos, spinners and the masking picture directly and send them SWT
 * events, then press the default button. They check the strings written per bot or in the global
 * store. Motion masks are hex strings with one bit per patch.
 */
package com.obmenix.isxc.device.settings.tests;

import static com.obmenix.isxc.device.settings.tests.Ui.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netbotz.surveillance.model.SurveillanceCamera;
import com.netbotz.surveillance.model.SurveillanceDevice;
import com.obmenix.isxc.device.model.device.camera.IDisplayPictures;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.device.settings.camera.CameraUtils;
import com.obmenix.isxc.device.settings.camera.propertypages.MaskingTab;
import com.obmenix.varlib.model.devices.Device;

import host.stub.Store;

import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HexFormat;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Test;

public class CameraSettingsTest {
	static final String CONTEXT = "com.obmenix.isxc.device.settings.camera.context";
	static final String DIALOG = "com.obmenix.isxc.device.settings.camera.dialog";

	private final Store store = Store.get();

	@After
	public void closeDialogs() {
		Ui.closeDialogs();
	}

	/** The open camera settings dialog (a PreferenceDialog; the camera picker has the same title). */
	private static Shell settingsDialog() {
		Ui.waitUntil("the camera settings dialog", () -> settingsShell() != null);
		return Ui.sync(CameraSettingsTest::settingsShell);
	}

	/**
	 * Returns the first visible PreferenceDialog shell in display order, or null when there is
	 * none; one test uses that null to prove that no dialog opened.
	 */
	private static Shell settingsShell() {
		for (Shell shell : Ui.display().getShells()) {
			if (shell.isVisible() && shell.getData() instanceof PreferenceDialog) {
				return shell;
			}
		}
		return null;
	}

	/**
	 * The labels come in the preference manager's root-node order, which is the same order
	 * showPage indexes.
	 */
	private static List<String> pages(Shell dialog) {
		return Ui.sync(() -> Arrays.stream(((PreferenceDialog) dialog.getData()).getPreferenceManager().getRootSubNodes())
				.map(IPreferenceNode::getLabelText).collect(Collectors.toList()));
	}

	/**
	 * The index counts root nodes as pages() lists them; an index past the end throws
	 * ArrayIndexOutOfBoundsException on the display thread.
	 */
	private static void showPage(Shell dialog, int index) {
		Ui.run(() -> {
			PreferenceDialog preferences = (PreferenceDialog) dialog.getData();
			preferences.getTreeViewer().setSelection(
					new StructuredSelection(preferences.getPreferenceManager().getRootSubNodes()[index]));
		});
	}

	private static void choose(Combo combo, String item) {
		Ui.run(() -> {
			// Programmatic select sends no event, so the Selection event is sent by hand for the
			// page to react. A missing item gives indexOf -1, which SWT's select ignores, but the
			// event is still sent.
			combo.select(Arrays.asList(combo.getItems()).indexOf(item));
			combo.notifyListeners(SWT.Selection, new Event());
		});
	}

	/**
	 * Button 1 makes the event look like a left-button action. It goes straight to the canvas's
	 * listeners, with no real mouse input.
	 */
	private static void mouse(Canvas canvas, int type, int x, int y) {
		Event event = new Event();
		event.x = x;
		event.y = y;
		event.button = 1;
		canvas.notifyListeners(type, event);
	}

	private static void pressDefault(Shell dialog) {
		// The default button's label is read and its mnemonic '&' and surrounding spaces are
		// removed before pressing it by text, so callers need not know which label the dialog
		// uses.
		Ui.press(dialog, Ui.sync(() -> dialog.getDefaultButton().getText()).replace("&", "").trim());
		Ui.waitUntil("the dialog closed", dialog::isDisposed);
	}

	@Test
	public void contextCommandWritesResolutionRateAndMotionMaskOfACamera() {
		Ui.selectInDeviceView(device("bot1_cam1"));
		Ui.execute(CONTEXT);
		Shell dialog = settingsDialog();
		assertEquals(Arrays.asList(Messages.cameraCaptureTitle, Messages.cameraImageSettingsGroup, Messages.cameraMaskingTitle),
				pages(dialog));
		List<Combo> combos = Ui.sync(() -> Ui.all(dialog, Combo.class));
		assertEquals("320x240", Ui.sync(combos.get(0)::getText));
		choose(combos.get(0), "640x480");
		choose(combos.get(1), MessageFormat.format(Messages.cameraFramePerSec, 2));

		showPage(dialog, 2);
		// Matching the exact class Canvas skips Canvas subclasses in the dialog and keeps only the
		// plain picture canvas.
		Canvas picture = Ui.sync(() -> Ui.all(dialog, Canvas.class).stream().filter(c -> c.getClass() == Canvas.class)
				.findFirst().get());
		Ui.run(() -> {
			// A drag from (16,16) to (64,48) marks a rectangle of patches on the masking page,
			// which is index 2 in the page list asserted above.
			mouse(picture, SWT.MouseDown, 16, 16);
			mouse(picture, SWT.MouseMove, 64, 48);
			mouse(picture, SWT.MouseUp, 64, 48);
		});
		clickInUnmaskMode(dialog);
		pressDefault(dialog);

		// The stored values are codes and numbers, not the labels that were chosen.
		assertEquals("2", store.setting("bot1", "camera.cam1.mode"));
		assertEquals("2000", store.setting("bot1", "camera.cam1.interval"));
		String mask = store.setting("bot1", "camera.cam1.motionMask");
		// 300 hex digits are 1200 bits, one per patch of a 40 by 30 grid.
		assertEquals("40 x 30 patches", 300, mask.length());
		// Passes when at least one hex digit is not '0'.
		assertTrue("patches are masked", mask.replace("0", "").length() > 0);

		// CONTEXT runs again without a new selection, so it relies on bot1_cam1 still being
		// selected.
		Ui.execute(CONTEXT);
		Shell again = settingsDialog();
		showPage(again, 0);
		List<Combo> shown = Ui.sync(() -> Ui.all(again, Combo.class));
		assertEquals("640x480", Ui.sync(shown.get(0)::getText));
		assertEquals(MessageFormat.format(Messages.cameraFramePerSec, 2), Ui.sync(shown.get(1)::getText));
		pressDefault(again);
	}

	/** Switches the shown masking page to unmask and clicks its picture without dragging: nothing changes. */
	private static void clickInUnmaskMode(Shell dialog) {
		Ui.press(dialog, Messages.unmaskLabel);
		Canvas picture = Ui.sync(() -> Ui.all(dialog, Canvas.class).stream().filter(c -> c.getClass() == Canvas.class)
				.findFirst().get());
		Ui.run(() -> {
			// A press and release at the same point with no move between them; the REST mask
			// test's exact count of 12 depends on this changing no patch.
			mouse(picture, SWT.MouseDown, 200, 160);
			mouse(picture, SWT.MouseUp, 200, 160);
		});
	}

	@Test
	public void rateListFollowsTheSelectedImageQuality() {
		Ui.selectInDeviceView(device("bot1_cam1"));
		Ui.execute(CONTEXT);
		Shell dialog = settingsDialog();
		List<Combo> combos = Ui.sync(() -> Ui.all(dialog, Combo.class)); // resolution, rate, quality
		// Quality is set before resolution, so the later switch to Low shows that the rate list is
		// rebuilt when quality changes, not only when resolution does. At 160x120 the slowest rate
		// is 2 seconds a frame on High and 10 on Low.
		choose(combos.get(2), "High");
		choose(combos.get(0), "160x120");
		assertEquals(MessageFormat.format(Messages.cameraSecPerFrame, 2), Ui.sync(() -> combos.get(1).getItem(0)));
		choose(combos.get(2), "Low");
		assertEquals(MessageFormat.format(Messages.cameraSecPerFrame, 10), Ui.sync(() -> combos.get(1).getItem(0)));
	}

	@Test
	public void picturesDeliveredOffTheUiThreadAreShown() {
		Ui.selectInDeviceView(device("bot1_cam1"));
		Ui.execute(CONTEXT);
		Shell dialog = settingsDialog();
		// A 160 by 120 true-colour frame whose palette masks give red, green and blue one byte
		// each.
		ImageData frame = new ImageData(160, 120, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		showPage(dialog, 1);
		IDisplayPictures imagePage = Ui.sync(() -> (IDisplayPictures) ((PreferenceDialog) dialog.getData())
				.getPreferenceManager().getRootSubNodes()[1].getPage());
		imagePage.updateImageData("cam1", null, frame); // from this thread, as the picture getter delivers
		// The width hint of 160 on the picture canvas shows that the picture delivered from the
		// test thread was applied to the page's layout.
		assertEquals(160, (int) Ui.sync(() -> Ui.all(dialog, Canvas.class).stream().filter(c -> c.getClass() == Canvas.class)
				.mapToInt(c -> ((GridData) c.getLayoutData()).widthHint).findFirst().getAsInt()));
		showPage(dialog, 2);
		// The masking page keeps its picture on a MaskingTab inside the first TabFolder. This
		// second delivery is only expected to return without throwing.
		IDisplayPictures motionTab = Ui.sync(() -> (IDisplayPictures) Arrays.stream(Ui.all(dialog, TabFolder.class).get(0).getChildren())
				.filter(c -> c instanceof MaskingTab).findFirst().get());
		motionTab.updateImageData("cam1", null, frame);
	}

	@Test
	public void restCameraCaptureSettingsAreWrittenFromThePicker() {
		store.setSetting("bot1", "location.enc.cam1.ROOM", "Hall E, door"); // as the location wizard writes Camera pod E1's
		// no total duration stored: 50 pictures at 5 a second, 2 s of them before the alert
		store.global().put("restcamera.rc1.totalDuration", "0");
		store.global().put("restcamera.rc1.interval", "200");
		store.global().put("restcamera.rc1.totalPictures", "50");
		Tree cameras = openPicker();
		List<String> parents = Ui.sync(() -> Arrays.stream(cameras.getItems()).map(item -> item.getText(0)).collect(Collectors.toList()));
		// Top-level picker rows carry the bot's name in column 0. The pod's row shows the location
		// seeded above in column 4.
		assertTrue("a camera pod's row names its bot: " + parents, parents.containsAll(Arrays.asList("rack-east-01", "rack-west-01")));
		assertTrue("the pod's location", Ui.sync(() -> Arrays.stream(cameras.getItems())
				.anyMatch(item -> item.getText(1).equals("Door camera E1") && item.getText(4).equals("Hall E, door"))));
		Shell dialog = configure(cameras, "Entrance IP camera");
		// A REST camera's dialog has only capture and motion mask pages, with no image settings
		// page.
		assertEquals(Arrays.asList(Messages.cameraCaptureTitle, Messages.motionMaskTab), pages(dialog));
		showPage(dialog, 0);
		Combo mode = Ui.sync(() -> Ui.all(dialog, Combo.class).get(0));
		Spinner rate = Ui.sync(() -> Ui.all(dialog, Spinner.class).get(0));
		assertEquals("640x480", Ui.sync(mode::getText));
		// An interval of 200 ms gives 1000 / 200 = 5 pictures a second, shown as the rate.
		assertEquals(5, (int) Ui.sync(rate::getSelection));
		Spinner postAlert = Ui.sync(() -> Ui.all(dialog, Spinner.class).get(1));
		// 50 pictures at 5 a second last 10 s; less the 2 s before the alert, that leaves 8.
		assertEquals("post-alert seconds", 8, (int) Ui.sync(postAlert::getSelection));
		choose(mode, "800x600");
		Ui.run(() -> {
			// The spinner sends no event when set from code, so the Selection event is sent by
			// hand.
			rate.setSelection(12);
			rate.notifyListeners(SWT.Selection, new Event());
		});
		pressDefault(dialog);

		// Choosing 800x600 is stored as mode "1". The stored total duration of 0 is replaced with
		// 10, which equals 50 pictures at 5 a second from the seeded values.
		assertEquals("1", store.global().get("restcamera.rc1.mode"));
		assertEquals("12", store.global().get("restcamera.rc1.rate"));
		assertEquals("10", store.global().get("restcamera.rc1.totalDuration"));
		// rc2 is not seeded here, so "2" is its value before this test ran.
		assertEquals("the other REST camera is untouched", "2", store.global().get("restcamera.rc2.rate"));
	}

	/** Opens the camera picker from the Settings menu; its camera tree once all four cameras are listed. */
	private static Tree openPicker() {
		Ui.execute(DIALOG);
		Shell picker = Ui.shell(Messages.cameraSettingsText);
		Tree cameras = Ui.sync(() -> Ui.all(picker, Tree.class).get(0));
		// Waiting for exactly four rows matches the four camera labels listed in the last test;
		// with a different number of cameras this wait never ends.
		Ui.waitUntil("four cameras listed", () -> cameras.getItemCount() == 4);
		return cameras;
	}

	private static Shell openRestCameraSettings(String label) {
		return configure(openPicker(), label);
	}

	/** Selects the picker's camera with this label and presses Configure Camera; the settings dialog. */
	private static Shell configure(Tree cameras, String label) {
		Ui.run(() -> {
			// Only top-level rows are searched. setSelection sends no event, so a Selection event
			// carrying the item is sent for each match; with duplicate labels the last match stays
			// selected.
			for (TreeItem item : cameras.getItems()) {
				if (item.getText(1).equals(label)) {
					cameras.setSelection(item);
					Event select = new Event();
					select.item = item;
					cameras.notifyListeners(SWT.Selection, select);
				}
			}
		});
		Ui.click(Ui.sync(cameras::getShell), Messages.configureCamera);
		return settingsDialog();
	}

	/** Draws a masking rectangle on the motion mask page's picture, from one point to another. */
	private static void drawMask(Shell dialog, int x1, int y1, int x2, int y2) {
		// Page index 1 is the motion mask page, since a REST camera's dialog lists capture first
		// and motion mask second.
		showPage(dialog, 1);
		Canvas picture = Ui.sync(() -> Ui.all(dialog, Canvas.class).stream().filter(c -> c.getClass() == Canvas.class)
				.findFirst().get());
		Ui.run(() -> {
			mouse(picture, SWT.MouseDown, x1, y1);
			mouse(picture, SWT.MouseMove, x2, y2);
			mouse(picture, SWT.MouseUp, x2, y2);
		});
	}

	/** The masked patches of a stored mask (a clear bit is a masked patch). */
	private static BigInteger maskedPatches(String hex) {
		// The hex is read as a positive number, inverted, then cut to hex.length()*4 bits, because
		// not() of a positive number is negative with endless one bits. For example "F0" is 240,
		// not() is -241, and after the 0xFF cut 0x0F remains: four masked patches. An odd number
		// of digits makes parseHex throw.
		return new BigInteger(1, HexFormat.of().parseHex(hex)).not()
				.and(BigInteger.ONE.shiftLeft(hex.length() * 4).subtract(BigInteger.ONE));
	}

	@Test
	public void restCameraMotionMaskIsSavedAndReadBackAtAnotherResolution() {
		Shell dialog = openRestCameraSettings("Entrance IP camera");
		drawMask(dialog, 20, 20, 100, 80);
		clickInUnmaskMode(dialog);
		showPage(dialog, 0);
		// The resolution is changed before saving, and the second round saves at 640x480. The
		// first mask must come back as the same patches, so the stored patch grid cannot depend on
		// the chosen resolution.
		choose(Ui.sync(() -> Ui.all(dialog, Combo.class).get(0)), "1280x1024");
		pressDefault(dialog);
		String first = store.global().get("restcamera.rc1.mask");
		assertEquals("40 x 30 patches", 300, first.length());
		// After the drag from (20,20) to (100,80), exactly 12 patches are masked, and the unmask
		// click must not have changed any.
		assertEquals("4 x 3 patches masked", 12, maskedPatches(first).bitCount());

		Shell again = openRestCameraSettings("Entrance IP camera");
		drawMask(again, 400, 300, 480, 360);
		showPage(again, 0);
		choose(Ui.sync(() -> Ui.all(again, Combo.class).get(0)), "640x480");
		pressDefault(again);
		String second = store.global().get("restcamera.rc1.mask");
		assertEquals(300, second.length());
		// ANDing with the first mask gives the first mask back only if every patch masked the
		// first time is still masked.
		assertEquals("the first mask is read back in place", maskedPatches(first),
				maskedPatches(second).and(maskedPatches(first)));
		assertTrue("the second rectangle is added", maskedPatches(second).bitCount() > 12);
	}

	@Test
	public void propertiesOfACameraPodShowItsCaptureSettings() {
		Ui.selectInDeviceView(device("bot3_cam1"));
		Ui.activateWorkbenchWindow();
		Ui.chooseInDeviceViewMenu("Properties...");
		Shell dialog = settingsDialog();
		// A pod opened from Properties shows a single page with this literal label.
		assertEquals(Arrays.asList("Capture Settings"), pages(dialog));
		List<Combo> combos = Ui.sync(() -> Ui.all(dialog, Combo.class));
		assertEquals("640x480", Ui.sync(combos.get(0)::getText));
		assertEquals(MessageFormat.format(Messages.cameraFramePerSec, 5), Ui.sync(combos.get(1)::getText));
	}

	@Test
	public void podWithoutCameraIsRefusedMaskingNeedsMotionAndTheServerListsTheCameras() {
		Ui.selectInDeviceView(device("bot1_enc1"));
		// bot1_enc1 has no camera, so the command shows a message box instead of a settings
		// dialog.
		Ui.executeAndDismissMessageBox(CONTEXT);
		assertFalse("no settings dialog for a pod without a camera", Ui.sync(() -> settingsShell() != null));

		Ui.selectInDeviceView(device("bot3_cam1"));
		Ui.execute(CONTEXT);
		Shell dialog = settingsDialog();
		// bot3_cam1's dialog has no masking page, so its page list stops after image settings.
		assertEquals("no masking page without motion support",
				Arrays.asList(Messages.cameraCaptureTitle, Messages.cameraImageSettingsGroup), pages(dialog));
		pressDefault(dialog);

		Collection<Device> devices = new ArrayList<Device>(store.devices().values());
		Collection<SurveillanceDevice> withCameras = CameraUtils.getSurveillanceDevicesFrom(devices);
		// Only pods with cameras are returned, in this order, and bot1_enc1 is left out.
		assertEquals(Arrays.asList("bot1_cam1", "bot2_nbBaseEnclosure", "bot3_cam1"),
				withCameras.stream().map(SurveillanceDevice::getPodId).collect(Collectors.toList()));
		assertEquals(Arrays.asList("Door camera E1", "Entrance IP camera", "Loading bay IP camera", "Aisle camera W1"),
				CameraUtils.getSurveillanceCameras().stream().map(SurveillanceCamera::getLabel).collect(Collectors.toList()));
		// Filtering by bot3_cam1 gives its one camera. An empty list gives no cameras at all, not
		// every camera.
		List<SurveillanceDevice> west = Arrays.asList(new SurveillanceDevice("bot3_cam1"));
		assertEquals(Arrays.asList("Aisle camera W1"),
				CameraUtils.getSurveillanceCameras(west).stream().map(SurveillanceCamera::getLabel).collect(Collectors.toList()));
		assertTrue(CameraUtils.getSurveillanceCameras(new ArrayList<SurveillanceDevice>()).isEmpty());
	}
}
