/*
 * Opens the backup/restore wizard without context mode, so the wizard lists every bot the user
 * holds bot configuration permission for. The wizard is registered as both page-changing and
 * page-changed listener, because its loading, backup and restore steps run in those callbacks.
 */
package com.obmenix.isxc.device.settings.backup_restore.commands;

import com.obmenix.isxc.device.settings.backup_restore.wizards.BackupRestoreWizard;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.handlers.HandlerUtil;

public class BackupRestoreWizardHandler extends AbstractHandler
{
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        BackupRestoreWizard massConfigWizard = new BackupRestoreWizard();
        WizardDialog dialog = new WizardDialog(HandlerUtil.getActiveShell(event),
                massConfigWizard);
        dialog.create();
        dialog.addPageChangingListener(massConfigWizard);
        dialog.addPageChangedListener(massConfigWizard);
        dialog.open();

        return null;
    }

}
