/*
 * Handles the context-menu command by turning the current workbench selection into devices through
 * IDeviceService and, when there are any, opening SerialConfigWizard in context mode so its bot
 * page offers only those devices. The wizard is configured before the dialog is created and
 * registered as the dialog's page listener afterwards.
 */
package com.obmenix.isxc.device.settings.serial.commands;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.settings.serial.wizards.SerialConfigWizard;
import com.obmenix.varlib.model.devices.Device;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class SerialConfigContextMenuHandler extends AbstractHandler {
    private SerialConfigWizard massConfigWizard;

    /**
     * the command has been executed, so extract the needed information from the application context.
     */
    @SuppressWarnings("unchecked")
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IDeviceService deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
        List<Device> devices = deviceService.getDeviceListFromCurrentSelection(HandlerUtil.getCurrentSelection(event), true);
        // A null or empty device list opens nothing, and the handler returns null either way.
        if (devices != null && !devices.isEmpty()) {
            massConfigWizard = new SerialConfigWizard();
            // Context mode and devices must be set before dialog.create(), which builds the pages;
            // BotSelectionPage reads both then to fill its list.
            massConfigWizard.setContextMode(true);
            massConfigWizard.setSelectedContextDevices(devices);
            WizardDialog dialog = new WizardDialog(HandlerUtil.getActiveShell(event), massConfigWizard);
            dialog.create();
            dialog.addPageChangingListener(massConfigWizard);
            dialog.addPageChangedListener(massConfigWizard);
            dialog.open();
        }
        return null;
    }

}
