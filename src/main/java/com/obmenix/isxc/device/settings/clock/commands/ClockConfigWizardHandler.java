/*
 * Opens the clock configuration wizard with no preset devices, outside context mode. The wizard is
 * registered for page changing and page changed events so it can copy the selected bots into its
 * model and write the settings when the result page is entered.
 */
package com.obmenix.isxc.device.settings.clock.commands;

import com.obmenix.isxc.device.settings.clock.wizards.ClockConfigWizard;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.handlers.HandlerUtil;

public class ClockConfigWizardHandler extends AbstractHandler {

	public ClockConfigWizardHandler() {
		
	}

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		ClockConfigWizard massConfigWizard = new ClockConfigWizard();
		WizardDialog dialog = new WizardDialog(HandlerUtil.getActiveShell(event), massConfigWizard);
		dialog.create();		
		dialog.addPageChangingListener(massConfigWizard);
		dialog.addPageChangedListener(massConfigWizard);
		dialog.open();
		return null;
	}
}
