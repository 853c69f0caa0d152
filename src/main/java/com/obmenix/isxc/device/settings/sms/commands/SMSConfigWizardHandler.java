/*
 * Command that opens the SMS configuration wizard with no preselected devices, leaving the wizard
 * in its default non-context mode.
 */
package com.obmenix.isxc.device.settings.sms.commands;

import com.obmenix.isxc.device.settings.sms.wizards.SMSConfigWizard;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.handlers.HandlerUtil;

public class SMSConfigWizardHandler extends AbstractHandler
{

    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException
    {

        SMSConfigWizard massConfigWizard = new SMSConfigWizard();
        final WizardDialog dialog =
            new WizardDialog(HandlerUtil.getActiveShell(event), massConfigWizard);

        dialog.create();
        // Registering the wizard as page listeners is what lets it load settings and write them
        // while pages change.
        dialog.addPageChangingListener(massConfigWizard);
        dialog.addPageChangedListener(massConfigWizard);
        dialog.open();
        
        return null;
    }

}
