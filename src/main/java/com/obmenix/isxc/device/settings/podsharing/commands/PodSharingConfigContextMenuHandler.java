/*
 * Opens the pod sharing wizard for the devices in the current workbench selection. It first puts
 * the wizard in context mode with that device list, so its bot page offers only those devices.
 * Nothing opens when the selection yields no devices.
 */
package com.obmenix.isxc.device.settings.podsharing.commands;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.settings.podsharing.wizards.PodSharingConfigWizard;
import com.obmenix.varlib.model.devices.Device;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handles the context menu selection
 *
 */
public class PodSharingConfigContextMenuHandler extends AbstractHandler {

    /**
     * Holds the wizard from the most recent run; each execution replaces it with a new instance.
     */
    private PodSharingConfigWizard massConfigWizard;

    /** {@inheritDoc} */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
        IDeviceService deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
        // Devices in the current selection
        List<Device> devices = deviceService.getDeviceListFromCurrentSelection(HandlerUtil.getCurrentSelection(event), true);

        // A null or empty device list skips the dialog entirely, so the bot page never iterates a
        // missing list in context mode.
        if((devices != null) && (!devices.isEmpty())) {
            massConfigWizard = new PodSharingConfigWizard();
            massConfigWizard.setContextMode(true);
            massConfigWizard.setSelectedContextDevices(devices);
            
            WizardDialog dialog = new WizardDialog(HandlerUtil.getActiveShell(event), massConfigWizard);

            // The wizard is attached as page listener after create() and before the blocking
            // open(), so it hears every page change.
            dialog.create();
            dialog.addPageChangingListener(massConfigWizard);
            dialog.addPageChangedListener(massConfigWizard);
            dialog.open();
        }
		return null;
	}

}
