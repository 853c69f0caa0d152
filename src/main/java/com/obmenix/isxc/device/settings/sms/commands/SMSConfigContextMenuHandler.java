/*
 * Context-menu command that opens the SMS configuration wizard for the devices in the current
 * selection, switching the wizard into context mode and handing it those devices. Nothing opens
 * when the selection yields a null or empty device list.
 */
package com.obmenix.isxc.device.settings.sms.commands;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.settings.sms.wizards.SMSConfigWizard;
import com.obmenix.varlib.model.devices.Device;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class SMSConfigContextMenuHandler extends AbstractHandler {

    /**
     * Replaced by a fresh wizard on every execute that finds devices.
     */
    private SMSConfigWizard massConfigWizard;

    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException {

        final IDeviceService deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
        List<Device> devices = deviceService.getDeviceListFromCurrentSelection(HandlerUtil.getCurrentSelection(event), true);

        if (devices != null && !devices.isEmpty()) {
            
            massConfigWizard = new SMSConfigWizard();
            
            massConfigWizard.setContextMode(true);
            
            massConfigWizard.setSelectedContextDevices(devices);
        
            // Now we have to open wizard
            final WizardDialog dialog = new WizardDialog(HandlerUtil.getActiveShell(event), massConfigWizard);
            dialog.create();
            // The wizard loads and writes settings in its page-change callbacks, so without these
            // registrations no settings would be saved.
            dialog.addPageChangingListener(massConfigWizard);
            dialog.addPageChangedListener(massConfigWizard);
            dialog.open();
         
        }
        
        return null;
    }
}
