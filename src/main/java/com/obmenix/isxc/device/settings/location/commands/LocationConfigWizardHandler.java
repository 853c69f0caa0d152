/*
 * Command handler that opens the location configuration wizard without context mode or preset
 * devices, on the active shell of the triggering event. The wizard is attached as page-changing
 * and page-changed listener between create() and open(), and execute always returns null.
 */
package com.obmenix.isxc.device.settings.location.commands;

import com.obmenix.isxc.device.settings.location.wizards.LocationConfigWizard;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * This class is responsible for invoking the {@link LocationConfigWizard}
 */
public class LocationConfigWizardHandler extends AbstractHandler {

    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException {
        WizardDialog dialog;

        LocationConfigWizard massConfigWizard;

        massConfigWizard = new LocationConfigWizard();

        dialog = new WizardDialog(HandlerUtil.getActiveShell(event), massConfigWizard);

        dialog.create();
        dialog.addPageChangingListener(massConfigWizard);
        dialog.addPageChangedListener(massConfigWizard);
        // With the dialog's default blocking behaviour, open() returns only once the wizard is
        // closed.
        dialog.open();

        return null;
    }

}
