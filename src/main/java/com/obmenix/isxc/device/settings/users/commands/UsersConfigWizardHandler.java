/*
 * Opens the users configuration wizard in its default, non-context mode, so the bot selection page
 * offers every bot the device service reports with bot-configuration permission. The wizard is
 * registered as the dialog's page-changing and page-changed listener before the dialog opens.
 */
package com.obmenix.isxc.device.settings.users.commands;

import com.obmenix.isxc.device.settings.users.wizards.UsersConfigWizard;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.handlers.HandlerUtil;

public class UsersConfigWizardHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		final UsersConfigWizard massConfigWizard = new UsersConfigWizard();
		final WizardDialog dialog = new WizardDialog(HandlerUtil.getActiveShell(event), massConfigWizard);
		dialog.create();
		// Without these listeners the configuration page never receives the chosen bots, nothing
		// is written, and canFinish stays false.
		dialog.addPageChangingListener(massConfigWizard);
		dialog.addPageChangedListener(massConfigWizard);
		dialog.open();
		return null;
	}

}
