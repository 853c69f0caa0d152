/*
 * Opens the pod sharing wizard from the menu bar in its default, non-context mode, so the bot page
 * offers every permitted bot rather than a selection.
 */
package com.obmenix.isxc.device.settings.podsharing.commands;

import com.obmenix.isxc.device.settings.podsharing.wizards.PodSharingConfigWizard;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handles the menubar selection
 *
 */
public class PodSharingConfigWizardHandler extends AbstractHandler {

    /** {@inheritDoc} */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
        PodSharingConfigWizard massConfigWizard = new PodSharingConfigWizard();
        WizardDialog dialog = new WizardDialog(HandlerUtil.getActiveShell(event), massConfigWizard);

        // Registering the wizard as page listener before open(), which blocks until the dialog
        // closes, lets it react to every page change the user makes.
        dialog.create();
        dialog.addPageChangingListener(massConfigWizard);
        dialog.addPageChangedListener(massConfigWizard);
        dialog.open();
       
        return null;
	}

}
