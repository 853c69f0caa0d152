/*
 * Command handler that opens the location configuration wizard for the devices in the current
 * selection. execute asks the device service to turn the selection into a device list, and when
 * that list is non-empty it creates a wizard in context mode holding those devices. The wizard is
 * attached as page-changing and page-changed listener after the dialog is created and before it
 * opens.
 */
package com.obmenix.isxc.device.settings.location.commands;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.settings.location.wizards.LocationConfigWizard;
import com.obmenix.varlib.model.devices.Device;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * This class is responsible for handling the context menu selection for the {@link LocationConfigWizard}.
 */
public class LocationConfigContextMenuHandler extends AbstractHandler {

    /**
     * Holds the wizard from the most recent execution; each call that finds devices replaces it.
     */
    private LocationConfigWizard massConfigWizard;

    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException {
        WizardDialog dialog;

        final IDeviceService deviceService = PlatformUI.getWorkbench().getService(
                IDeviceService.class);
        final List<Device> devices = deviceService.getDeviceListFromCurrentSelection(
                HandlerUtil.getCurrentSelection(event), true);
        // A null or empty list ends the command without showing any dialog.
        if (devices != null && !devices.isEmpty()) {
            massConfigWizard = new LocationConfigWizard();
            massConfigWizard.setContextMode(true);
            massConfigWizard.setSelectedContextDevices(devices);
        } else {
            return null;
        }

        dialog = new WizardDialog(HandlerUtil.getActiveShell(event), massConfigWizard);

        dialog.create();
        dialog.addPageChangingListener(massConfigWizard);
        dialog.addPageChangedListener(massConfigWizard);
        dialog.open();

        return null;
    }

}
