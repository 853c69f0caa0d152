/*
 * Opens the SNMP configuration wizard for the devices in the current selection. execute asks the
 * workbench's IDeviceService to turn the selection into a device list. Only when that list is
 * non-null and non-empty does it build a wizard in context mode that carries those devices, place
 * it in a WizardDialog on the active shell and open it.
 */
package com.obmenix.isxc.device.settings.snmp.commands;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.settings.snmp.wizards.SNMPConfigWizard;
import com.obmenix.varlib.model.devices.Device;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class SNMPConfigContextMenuHandler extends AbstractHandler
{
	/**
	 * Replaced with a new wizard on each execution that finds devices.
	 */
	private SNMPConfigWizard massConfigWizard;

	public SNMPConfigContextMenuHandler()
	{
	}

    @Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
    	IDeviceService deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
    	List<Device> devices = deviceService.getDeviceListFromCurrentSelection(HandlerUtil.getCurrentSelection(event), true);

    	// A null or empty device list opens no dialog; the handler returns null in either case.
    	if(devices != null && !devices.isEmpty())
    	{
    		this.massConfigWizard = new SNMPConfigWizard();
    		massConfigWizard.setContextMode(true);
    		massConfigWizard.setSelectedContextDevices(devices);
    		WizardDialog dialog = new WizardDialog(HandlerUtil.getActiveShell(event), massConfigWizard);
	    	dialog.create();
	    	// The wizard loads and writes settings on page-changing events and sets help and focus
	    	// on page-changed events, so both listeners are added before open(), which blocks
	    	// until the dialog closes.
	    	dialog.addPageChangingListener(massConfigWizard);
	    	dialog.addPageChangedListener(massConfigWizard);
	    	dialog.open();
    	}

        return null;
	}

}
