package com.obmenix.isxc.device.settings.camera.commands;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.device.camera.ICameraService;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.device.settings.camera.dialogs.SelectCamerasForConfig;
import com.obmenix.isxc.device.settings.camera.propertypages.CameraCaptureDataPropertyPage;
import com.obmenix.isxc.device.settings.camera.propertypages.CameraImageSettingsPropertyPage;
import com.obmenix.isxc.device.settings.camera.propertypages.CameraMaskingPropertyPage;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.devices.Pod;
import com.netbotz.parser.variable.NbCamera;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler for Display Camera Settings in the properties context menu
 */
public class CameraSettingsContextHandler extends AbstractHandler {


	/**
	 * Executes the context menu command to display the camera settings.
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Every lookup below goes through the active window and page, so nothing runs unless both
		// exist.
		if (isPageAvailable()) {
			String id = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getPartService().getActivePart().getSite().getId();
			// get the current selection, which should include some kind of device.
			ISelection selection = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getSelectionService().getSelection(id);
			// Exactly one selected element. Two or more go to the branch further down, and an
			// empty selection opens nothing.
			if (selection instanceof StructuredSelection && ((StructuredSelection) selection).size() == 1) {
				// First, check if the selection is a device group.  If so process.
				if (((StructuredSelection) selection).getFirstElement() instanceof DeviceGroup) {
					// A group opens the picker with the camera pods in the current selection. If
					// there are none, the picker falls back to all permitted cameras.
					SelectCamerasForConfig configDialog = new SelectCamerasForConfig(Display
							.getDefault().getActiveShell(), getCameras(event));
					configDialog.open();
				} // continue processing if we have a device.
				else {
					// If the element does not adapt to a Pod or Bot, neither branch below matches
					// and no dialog opens.
					Device device = Platform.getAdapterManager().getAdapter(
							((StructuredSelection) selection).getFirstElement(), Device.class);
					IDeviceService deviceService = PlatformUI
							.getWorkbench().getService(IDeviceService.class);
					Pod pod = null;
					// did we get a device
					if (device instanceof Pod && !deviceService.isRestCameraPod((Pod)device)) {
						// Only non-REST pods go straight to the preference dialog. REST camera
						// pods go through the picker, which swaps them for their REST cameras.
						pod = (Pod) device;
						Pod cameraPod = null;
						// if we have a camera pod, we are good.
						if (pod.hasCamera()) {
							cameraPod = pod;
						} else {
							// A pod without a camera gets an error box and no settings dialog.
							MessageBox messageBox = new MessageBox(HandlerUtil
									.getActiveShell(event), SWT.ICON_ERROR | SWT.OK);
							messageBox.setText(Messages.infrastruxureCentral);
							messageBox.setMessage(Messages.noCameraSelected);
							messageBox.open();
						}
						if (cameraPod != null) {
							configCamera(cameraPod);
						}
					} else if (device instanceof Bot || device instanceof Pod && deviceService.isRestCameraPod((Pod)device) ) {
						// Bots and REST camera pods open the picker, filled with the camera pods
						// from the selection.
						SelectCamerasForConfig configDialog = new SelectCamerasForConfig(HandlerUtil
								.getActiveShell(event), getCameras(event));
						configDialog.open();
					}
				}
			} // at this point, we have more than one piece or selected device.  Display the dialog for more
			// than one.
			else if (selection instanceof StructuredSelection && ((StructuredSelection) selection).size() > 0) {
				// Several elements: the picker lists only the camera pods among them.
				SelectCamerasForConfig configDialog = new SelectCamerasForConfig(HandlerUtil
						.getActiveShell(event), getCameras(event));
				configDialog.open();
			}
		}
		
		return null;
	}
	
	/**
	 * True only when the workbench, its active window and that window's active page are all
	 * present.
	 */
	private boolean isPageAvailable() {
		boolean result = false;
		if (PlatformUI.getWorkbench() != null && 
				PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null &&
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage() != null) {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Gets devices that are cameras
	 * @return list of cameras
	 */
	private List<Device> getCameras(ExecutionEvent event) {
		// Keeps only pods that have a camera, in the order the service returns them.
		IDeviceService deviceMap = PlatformUI.getWorkbench().getService(IDeviceService.class);
		List<Device> devices = deviceMap.getDeviceListFromCurrentSelection(HandlerUtil.getCurrentSelection(event), false);
		List<Device> cameraDevices = new ArrayList<Device>();
		// add the pods (cameras) to the list.
		for (Device device : devices) {
			if (device instanceof Pod && ((Pod) device).hasCamera()) {
				cameraDevices.add(device);
			}
		}
		return cameraDevices;
	}
	
	/**
	 * Pages appear as capture data, then image settings, then motion masking. Masking is added
	 * only when the camera reports motion support.
	 */
	private void configCamera(Pod cameraPod) {
		// The Preference Pages
		CameraImageSettingsPropertyPage cispp = new CameraImageSettingsPropertyPage(cameraPod);
		CameraCaptureDataPropertyPage ccdp = new CameraCaptureDataPropertyPage(cameraPod);
		
		// The Preference Nodes
		PreferenceNode captureDataSettings = new PreferenceNode(Messages.cameraCaptureDataGroup, ccdp);
		PreferenceNode imageSettings = new PreferenceNode(Messages.cameraImageSettingsGroup, cispp);	
		
		// Preference Manager Workbench
		PreferenceManager pm = new PreferenceManager();
		pm.addToRoot(captureDataSettings);
		pm.addToRoot(imageSettings);
		// Checking to make sure camera has the ability to make a motion mask.
		IDeviceService deviceModel = PlatformUI.getWorkbench().getService(IDeviceService.class);
		ICameraService cameraService = PlatformUI.getWorkbench().getService(ICameraService.class);
		// Motion settings are looked up by parent bot plus enclosure id, and the NbCamera entry is
		// read from the returned map.
		Map<Class, Object> cameraSettingsMap = cameraService.getCameraMotionSettings(deviceModel.getParentBot(cameraPod), getEnclosureId(cameraPod));
		NbCamera camera = (NbCamera) cameraSettingsMap.get(NbCamera.class);
		if (camera.getMotionCapabilities().isSupported()) {
			CameraMaskingPropertyPage cmpp = new CameraMaskingPropertyPage(cameraPod);
			PreferenceNode maskSettings = new PreferenceNode(Messages.motionSettingsLabel, cmpp);
			pm.addToRoot(maskSettings);
		}

		// construct new dialog object
		PreferenceDialog pd = new PreferenceDialog(PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell(), pm) {

			@Override
			// Set the new title bar
			protected void configureShell(Shell newShell) {
				super.configureShell(newShell);
				newShell.setText(Messages.cameraSettingsText);
			}

			@Override
			protected void createButtonsForButtonBar(Composite parent) {
				// Only an OK button is created; there is no Cancel.
				createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
						true);
			}

			// Left empty so the button states are never refreshed as pages change.
			@Override
			public void updateButtons() {
				// Button states are not updated.
			}
		};
		pd.open();
	}
	/**
	 * gets the enclosure ID using the camera Pod ID
	 * @param cameraPod the camera pod
	 * @return the enclosure ID
	 */
	private String getEnclosureId(Pod cameraPod) {
		String encId = ""; //$NON-NLS-1$
		// Drops the bot id prefix and the one separator after it. For example, id "B7:2" with bot
		// id "B7" gives "2". An id without that prefix is returned unchanged.
		encId = cameraPod.getId();
		if (encId.startsWith(cameraPod.getBotId())) {
			encId = encId.substring(cameraPod.getBotId().length() + 1);
		}
		return encId;
	}
}
