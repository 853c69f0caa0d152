/*
 * Opens a new DNS configuration wizard with no preselected devices and no context mode, wiring it
 * as its own page listener the same way the context-menu handler does.
 */
package com.obmenix.isxc.device.settings.dns.commands;

import com.obmenix.isxc.device.settings.dns.wizards.DNSConfigWizard;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.handlers.HandlerUtil;

public class DNSConfigWizardHandler extends AbstractHandler
{  
    public Object execute( ExecutionEvent event ) throws ExecutionException
    {
        DNSConfigWizard massConfigWizard = new DNSConfigWizard();
        WizardDialog dialog = new WizardDialog( HandlerUtil.getActiveShell( event), massConfigWizard);
        dialog.create();
        // Without these listeners the wizard's page-change handling would never run.
        dialog.addPageChangingListener( massConfigWizard );
        dialog.addPageChangedListener( massConfigWizard );
        dialog.open();
        
        return null;
    }

}
