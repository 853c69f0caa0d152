/*
 * Opens the region configuration wizard for the devices in the current selection. Before the
 * dialog is built, it marks the wizard as launched from a context menu and hands it those devices.
 * When the service returns null or an empty list, no wizard opens.
 */
package com.obmenix.isxc.device.settings.region.commands;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.settings.region.wizards.RegionConfigWizard;
import com.obmenix.varlib.model.devices.Device;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * The Class RegionConfigContextMenuHandler.
 * This is the handler for the Region Configuration Context Menu.
 */
public class RegionConfigContextMenuHandler extends AbstractHandler {

    /** Reference to Region Configuration Wizard. */
    private RegionConfigWizard massConfigWizard;
    
    /* (non-Javadoc)
     * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IDeviceService deviceService =
                PlatformUI.getWorkbench().getService(IDeviceService.class);
        
        List<Device> devices = deviceService.getDeviceListFromCurrentSelection(HandlerUtil.getCurrentSelection(event), true);
        
        if(devices != null && !devices.isEmpty()) {
            // A new wizard is built on each execution and stored in the field, replacing any
            // earlier one.
            massConfigWizard = new RegionConfigWizard();
            
            massConfigWizard.setContextMode(true);
            massConfigWizard.setSelectedContextDevices(devices);
            WizardDialog dialog = new WizardDialog(HandlerUtil.getActiveShell(event), massConfigWizard);
            // create builds the pages first; the wizard is then registered for page changing and
            // changed events so it can pass data between pages and write settings.
            dialog.create();
            dialog.addPageChangingListener(massConfigWizard);
            dialog.addPageChangedListener(massConfigWizard);
            dialog.open();
        }
        
        return null;
    }
}
