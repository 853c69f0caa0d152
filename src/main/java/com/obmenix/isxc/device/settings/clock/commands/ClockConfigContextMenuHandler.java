/*
 * Opens the clock configuration wizard in context mode for the devices in the command's current
 * selection, and does nothing when the device service returns null or an empty list. The device
 * list is handed to the wizard before the dialog is created. The wizard is then registered for
 * page changing and page changed events so it can sync pages and help contexts.
 */
package com.obmenix.isxc.device.settings.clock.commands;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.settings.clock.wizards.ClockConfigWizard;
import com.obmenix.varlib.model.devices.Device;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class ClockConfigContextMenuHandler extends AbstractHandler {
	
	/**
	 * Holds the wizard from the latest run; each execution replaces it.
	 */
	private ClockConfigWizard massConfigWizard;
	
	public ClockConfigContextMenuHandler() {

	}

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		
		IDeviceService deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
		List<Device> devices = deviceService.getDeviceListFromCurrentSelection(
				HandlerUtil.getCurrentSelection(event), true);
		
		if (devices != null && !devices.isEmpty()) {
			massConfigWizard = new ClockConfigWizard();
			massConfigWizard.setContextMode(true);
			massConfigWizard.setSelectedContextDevices(devices);
			WizardDialog dialog = new WizardDialog(HandlerUtil.getActiveShell(event), massConfigWizard);
			dialog.create();		
			// Listeners are added after create() but before open(), so the wizard sees every page
			// switch the user makes.
			dialog.addPageChangingListener(massConfigWizard);
			dialog.addPageChangedListener(massConfigWizard);
			dialog.open();
		}
		
		return null;
	}
}
