/*
 * Opens SerialConfigWizard without context mode, so its bot page lists every bot the user may
 * configure. The wizard is registered as page-changing and page-changed listener, which is how it
 * passes data between pages and sets help and focus.
 */
package com.obmenix.isxc.device.settings.serial.commands;

import com.obmenix.isxc.device.settings.serial.wizards.SerialConfigWizard;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.handlers.HandlerUtil;

public class SerialConfigWizardHandler extends AbstractHandler {

    /**
     * the command has been executed, so open the serial configuration wizard.
     */
    public Object execute(ExecutionEvent event) throws ExecutionException {
        SerialConfigWizard massConfigWizard = new SerialConfigWizard();
        WizardDialog dialog = new WizardDialog(HandlerUtil.getActiveShell(event), massConfigWizard);
        dialog.create();
        dialog.addPageChangingListener(massConfigWizard);
        dialog.addPageChangedListener(massConfigWizard);
        dialog.open();
        return null;
    }

}
