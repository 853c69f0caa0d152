/*
 * Opens the email settings wizard for the devices in the current selection. The wizard runs in
 * context mode with those devices, and it listens to the dialog's page changes. When it is told
 * the result page is coming, it writes the settings. If the selection yields no devices, no dialog
 * opens.
 */
package com.obmenix.isxc.device.settings.email.commands;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.settings.email.wizards.EmailConfigWizard;
import com.obmenix.varlib.model.devices.Device;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class EmailConfigContextMenuHandler extends AbstractHandler
{
  /**
   * Replaced by a new wizard on each run that has devices, so it holds only the most recent
   * wizard.
   */
  private EmailConfigWizard massConfigWizard;


	/**
	 *@see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute( final ExecutionEvent event ) throws ExecutionException
	{
		IDeviceService deviceService = PlatformUI.getWorkbench().getService( IDeviceService.class );
		List<Device> devices = deviceService.getDeviceListFromCurrentSelection( HandlerUtil.getCurrentSelection( event ), true );

		// A null or empty device list opens nothing, and the method returns null either way.
		if ( devices != null && !devices.isEmpty() )
		{
		  massConfigWizard = new EmailConfigWizard();
      massConfigWizard.setContextMode( true );
      massConfigWizard.setSelectedContextDevices( devices );
		  WizardDialog dialog = new WizardDialog( HandlerUtil.getActiveShell( event ), massConfigWizard );
  	  dialog.create();
      // The wizard's handlePageChanging does the settings write when the result page is the
      // target, so without these listeners nothing would be written.
      dialog.addPageChangingListener( massConfigWizard );
      dialog.addPageChangedListener( massConfigWizard );
      dialog.open();
		}

    return null;
	}


}
