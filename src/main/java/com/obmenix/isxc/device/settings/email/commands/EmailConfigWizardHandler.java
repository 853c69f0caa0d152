/*
 * Opens the email settings wizard from a plain command, with no device selection. Context mode is
 * never set here, so the wizard keeps contextMode false and its selected context devices null.
 */
package com.obmenix.isxc.device.settings.email.commands;

import com.obmenix.isxc.device.settings.email.wizards.EmailConfigWizard;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.handlers.HandlerUtil;

public class EmailConfigWizardHandler extends AbstractHandler
{
  /**
   * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
   */
  public Object execute( final ExecutionEvent event ) throws ExecutionException
  {
    final EmailConfigWizard massConfigWizard = new EmailConfigWizard();
    WizardDialog dialog = new WizardDialog( HandlerUtil.getActiveShell( event ), massConfigWizard );
    dialog.create();
    // These listeners are required: the wizard writes the settings while the page changes to the
    // result page, and it updates help and focus once the page has changed.
    dialog.addPageChangingListener( massConfigWizard );
    dialog.addPageChangedListener( massConfigWizard );
    dialog.open();
    return null;
  }
}
