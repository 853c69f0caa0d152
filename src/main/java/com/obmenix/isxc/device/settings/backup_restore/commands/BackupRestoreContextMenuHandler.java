/*
 * Opens the backup/restore wizard for the devices selected when the command runs. The device
 * service turns the current selection into a device list, and nothing opens when that list is null
 * or empty. Otherwise the wizard gets context mode and that list, so its bot list comes from this
 * selection and not from a permission query.
 */
package com.obmenix.isxc.device.settings.backup_restore.commands;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.settings.backup_restore.wizards.BackupRestoreWizard;
import com.obmenix.varlib.model.devices.Device;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class BackupRestoreContextMenuHandler extends AbstractHandler {
	
	/**
	 * Replaced by a new wizard on every execution that finds a selection.
	 */
	private BackupRestoreWizard massConfigWizard;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IDeviceService deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
		List<Device> devices = deviceService.getDeviceListFromCurrentSelection(HandlerUtil.getCurrentSelection(event), true);
		if (devices != null && !devices.isEmpty()) {
			massConfigWizard = new BackupRestoreWizard();
			massConfigWizard.setContextMode(true);
			massConfigWizard.setSelectedContextDevices(devices);
			WizardDialog dialog = new WizardDialog(HandlerUtil.getActiveShell(event), massConfigWizard);
			dialog.create();
			// Listeners are added after create(); the wizard does its loading, backup and restore
			// inside these page callbacks, so without them it would do nothing.
			dialog.addPageChangingListener(massConfigWizard);
			dialog.addPageChangedListener(massConfigWizard);
			dialog.open();
		}
		return null;
	}


}
