/*
 * Opens the DNS configuration wizard in context mode for the devices picked in the current
 * workbench selection, which the workbench device service turns into a device list.
 */
package com.obmenix.isxc.device.settings.dns.commands;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.settings.dns.wizards.DNSConfigWizard;
import com.obmenix.varlib.model.devices.Device;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class DNSConfigContextMenuHandler extends AbstractHandler
{ 
    /**
     * Holds the wizard from the most recent run of this handler; each execution replaces it with a
     * new wizard.
     */
    private DNSConfigWizard massConfigWizard;
    
    public Object execute( ExecutionEvent event ) throws ExecutionException
    {
        IDeviceService deviceService = PlatformUI.getWorkbench().getService( IDeviceService.class );
        List<Device> devices = deviceService.getDeviceListFromCurrentSelection( 
                HandlerUtil.getCurrentSelection( event ), true );
        
        // A null or empty device list returns without opening any dialog.
        if ( devices != null && !devices.isEmpty() )
        {
            massConfigWizard = new DNSConfigWizard();
            // Context mode and the device list are set before the dialog is built, so the wizard
            // has them when its pages are created.
            massConfigWizard.setContextMode( true );
            massConfigWizard.setSelectedContextDevices( devices );
            WizardDialog dialog = new WizardDialog( HandlerUtil.getActiveShell(event), massConfigWizard);
            dialog.create();
            // The wizard is its own page-changing and page-changed listener, added after create()
            // and before open() so they are in place before the user can move between pages.
            dialog.addPageChangingListener( massConfigWizard );
            dialog.addPageChangedListener( massConfigWizard );
            dialog.open();
        }
        
        return null;
    }
}
