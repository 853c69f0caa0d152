/*
 * Opens the region configuration wizard with no preset devices, so its context mode stays false.
 * The dialog is created before the wizard is registered as its page-changing and page-changed
 * listener, and the handler always returns null.
 */
package com.obmenix.isxc.device.settings.region.commands;

import com.obmenix.isxc.device.settings.region.wizards.RegionConfigWizard;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * This is the handler for launching the Region Configuration Wizard.
 */
public class RegionConfigWizardHandler extends AbstractHandler {

    /* (non-Javadoc)
     * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
                
        RegionConfigWizard massConfigWizard = new RegionConfigWizard();
        WizardDialog dialog = new WizardDialog(HandlerUtil.getActiveShell(event), massConfigWizard);
        dialog.create();
        dialog.addPageChangingListener(massConfigWizard);
        dialog.addPageChangedListener(massConfigWizard);
        // open blocks until the wizard closes.
        dialog.open();
        
        return null;
    }
}
