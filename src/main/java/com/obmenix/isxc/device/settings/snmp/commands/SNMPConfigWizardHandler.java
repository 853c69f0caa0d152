/*
 * Opens the SNMP wizard with no preset devices, so it works without any selection. The wizard
 * stays in its default, non-context mode and is registered as its own page-changing and
 * page-changed listener before the dialog opens.
 */
package com.obmenix.isxc.device.settings.snmp.commands;

import com.obmenix.isxc.device.settings.snmp.wizards.SNMPConfigWizard;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.handlers.HandlerUtil;

public class SNMPConfigWizardHandler extends AbstractHandler
{
	public SNMPConfigWizardHandler()
	{
	}

    @Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
    	SNMPConfigWizard massConfigWizard = new SNMPConfigWizard();
    	WizardDialog dialog = new WizardDialog(HandlerUtil.getActiveShell(event), massConfigWizard);
    	dialog.create();
    	dialog.addPageChangingListener(massConfigWizard);
    	dialog.addPageChangedListener(massConfigWizard);
    	dialog.open();

        // Returns null whether the wizard was finished or cancelled.
        return null;
	}

}
