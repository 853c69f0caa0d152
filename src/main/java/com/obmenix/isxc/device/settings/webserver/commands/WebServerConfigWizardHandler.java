/*
 * Opens the web server configuration wizard in its default mode, where the bot selection page
 * lists every bot with config permission. The wizard is registered for page-change events.
 */
package com.obmenix.isxc.device.settings.webserver.commands;

import com.obmenix.isxc.device.settings.webserver.wizards.WebServerConfigWizard;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.handlers.HandlerUtil;

public class WebServerConfigWizardHandler extends AbstractHandler
{

    public Object execute(final ExecutionEvent event) throws ExecutionException 
    {
        final WebServerConfigWizard massConfigWizard = new WebServerConfigWizard();

        final WizardDialog dialog = new WizardDialog(HandlerUtil.getActiveShell(event), massConfigWizard);
        dialog.create();
        dialog.addPageChangingListener( massConfigWizard );
        dialog.addPageChangedListener( massConfigWizard );

        // Blocks until the dialog closes. The command framework expects null as the handler
        // result.
        dialog.open();

        return null;
    }
}
