/*
 * Opens the users configuration wizard for the devices in the current selection, but only when
 * that selection yields at least one device. The wizard is put into context mode and given those
 * devices, so its bot selection page lists them instead of querying all bots. It is also
 * registered as the dialog's page-changing and page-changed listener, and those callbacks move
 * data between its pages.
 */
package com.obmenix.isxc.device.settings.users.commands;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.settings.users.wizards.UsersConfigWizard;
import com.obmenix.varlib.model.devices.Device;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class UsersConfigContextMenuHandler extends AbstractHandler {
	private UsersConfigWizard massConfigWizard;

	public Object execute(ExecutionEvent event) throws ExecutionException {
		IDeviceService deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
		List<Device> devices = deviceService.getDeviceListFromCurrentSelection(HandlerUtil.getCurrentSelection(event),true);
		// A null or empty device list opens no dialog, and the handler simply returns null.
		if (devices != null && !devices.isEmpty()) {
			massConfigWizard = new UsersConfigWizard();
			massConfigWizard.setContextMode(true);
			massConfigWizard.setSelectedContextDevices(devices);
			final WizardDialog dialog = new WizardDialog(HandlerUtil.getActiveShell(event), massConfigWizard);
			dialog.create();
			// The wizard fills its pages and writes the settings from these callbacks, so they
			// must be registered before open() shows the first page.
			dialog.addPageChangingListener(massConfigWizard);
			dialog.addPageChangedListener(massConfigWizard);
			dialog.open();
		}
		return null;
	}
}
