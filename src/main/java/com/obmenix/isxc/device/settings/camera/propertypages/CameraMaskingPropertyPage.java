/*
 * Loads a camera's settings map through ICameraService when the page contents are built, then
 * places a motion masking tab and a blockout masking tab that both edit the NbCamera object taken
 * from that map. On OK or Apply, applyData copies both tabs' masks and motion options into that
 * camera and saves the map back for the camera's parent bot. createContents must run before the
 * tabs exist, and pageLoaded records that it has run. The tabs call setMaskModified when a mask
 * changes, which enables the relabelled defaults button; Apply and Defaults disable it again.
 */
package com.obmenix.isxc.device.settings.camera.propertypages;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.device.camera.ICameraService;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.varlib.model.devices.Pod;
import com.netbotz.camera.CameraBlockOutSettings;
import com.netbotz.camera.CameraMotionSettings;
import com.netbotz.parser.variable.NbCamera;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

/*
 * This class takes care of the tabs in the hardware masking General Cameras
 */
public class CameraMaskingPropertyPage extends PropertyPage implements
		IWorkbenchPropertyPage {
	private BlockoutMaskingTab blockoutTab;
	private MotionMaskingTab motionMaskingTab;
	private IDeviceService deviceService;
	private Pod cameraPod;
	private Map<Class, Object> cameraSettingsMap;
	private NbCamera camera;
	private boolean pageLoaded;
	private ICameraService cameraService;

	public CameraMaskingPropertyPage(Pod cameraPod) {
		this.cameraPod = cameraPod;
	}

	/**
	 * Replaces the pod only when given a Pod and ignores any other data; it affects the loaded
	 * settings only if it is called before createContents reads cameraPod.
	 */
	public void applyData(Object data) {
		if (data instanceof Pod) {
			cameraPod = (Pod) data;
		}
	}

	@Override
	public String getTitle() {
		return Messages.cameraMaskingTitle;
	}

	@Override
	protected Control createContents(Composite parent) {

		// register the context help for this page
		PlatformUI
				.getWorkbench()
				.getHelpSystem()
				.setHelp(
						parent,
						"com.obmenix.isxc.device.settings.CameraMaskingPropertyPageContextId");

		TabFolder tf = new TabFolder(parent, SWT.NONE);

		deviceService = PlatformUI.getWorkbench().getService(
				IDeviceService.class);

		cameraService = PlatformUI.getWorkbench().getService(
				ICameraService.class);

		// The map is keyed by class, and its NbCamera entry is the single camera object that both
		// tabs edit. The same map is later passed back to saveCameraSettings.
		cameraSettingsMap = cameraService.getCameraMotionSettings(
				deviceService.getParentBot(cameraPod), getEnclosureId());
		camera = (NbCamera) cameraSettingsMap.get(NbCamera.class);

		motionMaskingTab = new MotionMaskingTab(tf, camera, this);
		blockoutTab = new BlockoutMaskingTab(tf, camera, this);
		pageLoaded = true;
		return tf;
	}

	public Pod getCameraPod() {
		return this.cameraPod;
	}

	/** relabels the defaults button and disables it */
	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		Button defaultbutton = getDefaultsButton();
		defaultbutton.setText(Messages.maskingDefaultText);
		defaultbutton.setEnabled(false);
	}

	/**
	 * Strips the bot id and one separator character from the pod id. For example, a pod id
	 * "bot1_cam" with bot id "bot1" gives substring(5), which is "cam"; an id without that prefix
	 * is returned unchanged.
	 */
	private String getEnclosureId() {
		String encId = "";
		encId = cameraPod.getId();
		if (encId.startsWith(cameraPod.getBotId())) {
			encId = encId.substring(cameraPod.getBotId().length() + 1);
		}
		return encId;
	}

	@Override
	public void dispose() {
		super.dispose();
		// The tabs exist only after createContents has run.
		if (pageLoaded) {
			blockoutTab.dispose();
			motionMaskingTab.dispose();
		}
	}

	private void applyData() {
		// The blockout mask is written only when its tab reports it is in use, while the motion
		// settings are always written.
		if (blockoutTab.isInUse()) {
			CameraBlockOutSettings blockoutSettings = camera
					.getBlockOutSettings();
			blockoutSettings.setMask(blockoutTab.getMaskBytes());
			camera.setBlockOutSettings(blockoutSettings);
		}
		CameraMotionSettings cameraMotionSettings = camera.getMotionSettings();
		cameraMotionSettings.setMask(motionMaskingTab.getMaskBytes());
		cameraMotionSettings.setEnabled(motionMaskingTab.getEnableCameraMotion());
		cameraMotionSettings.setShowOutline(motionMaskingTab.getShowOutline());
		cameraMotionSettings.setMotionSize(motionMaskingTab.getMotionSize());
		cameraMotionSettings.setSensitivity(motionMaskingTab.getSensitivity());
		camera.setMotionSettings(cameraMotionSettings);

		// Putting the edited camera back makes sure the saved map carries it under the MASKING
		// settings type.
		cameraSettingsMap.put(NbCamera.class, camera);

		cameraService.saveCameraSettings(
				deviceService.getParentBot(cameraPod), getEnclosureId(),
				cameraSettingsMap, ICameraService.CameraSettingsType.MASKING);

	}

	@Override
	public boolean performOk() {
		if (pageLoaded)
			applyData();
		return super.performOk();
	}

	@Override
	protected void performApply() {
		getDefaultsButton().setEnabled(false);
		if (pageLoaded) {
			applyData();
		}
	}

	@Override
	protected void performDefaults() {
		// Each tab reloads its mask from the camera settings through setMaskBytes and then redraws
		// it.
		blockoutTab.resetMask();
		motionMaskingTab.resetMask();

		getDefaultsButton().setEnabled(false);
		super.performDefaults();
	}

	/** called by the tabs when a mask is changed; enables the defaults button */
	void setMaskModified() {
		getDefaultsButton().setEnabled(true);
	}
}
