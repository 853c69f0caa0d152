/*
 * Opens the web server configuration wizard for the devices selected in the workbench. The wizard
 * runs in context mode, so the bot selection page lists only the Bot devices among them and checks
 * them all. If the selection yields no devices, nothing opens.
 */
package com.obmenix.isxc.device.settings.webserver.commands;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.settings.webserver.wizards.WebServerConfigWizard;
import com.obmenix.varlib.model.devices.Device;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class WebServerConfigContextMenuHandler extends AbstractHandler
{

    /**
     * Replaced by a new wizard on each execution, so only the most recent one is held.
     */
    private WebServerConfigWizard massConfigWizard;

    public Object execute(final ExecutionEvent event) throws ExecutionException 
    {
     // Grab a handle to the device service
        final IDeviceService deviceService =  PlatformUI.getWorkbench().getService(IDeviceService.class);

        List<Device> devices = deviceService.getDeviceListFromCurrentSelection( HandlerUtil.getCurrentSelection(event), true );

        // A null or empty device list skips the dialog, and the method still returns null.
        if ( devices != null && !devices.isEmpty() )
        {
            // Wizard setup
            massConfigWizard = new WebServerConfigWizard();
            // Both setters must run before dialog.create(). Creating the dialog builds the bot
            // selection page, which reads the context mode and these devices while it initializes.
            massConfigWizard.setContextMode( true );
            massConfigWizard.setSelectedContextDevices( devices );

            // Dialog setup
            final WizardDialog dialog = new WizardDialog(HandlerUtil.getActiveShell(event), massConfigWizard);
            dialog.create();
            dialog.addPageChangingListener( massConfigWizard );
            dialog.addPageChangedListener( massConfigWizard );

            dialog.open();
        }
        return null;
    }
}
