package com.obmenix.isxc.device.settings.rackaccess.commands;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.device.settings.rackaccess.configuration.ERASModel;
import com.obmenix.isxc.device.settings.rackaccess.configuration.RackAccessConfigurationDialog;
import com.obmenix.isxc.logging.Logger;
import com.obmenix.varlib.model.devices.Bot;
import com.ibm.icu.text.MessageFormat;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler that opens Rack Access Card Settings Dialog for selected
 * devices.
 */
public class RackAccessSettingsDialogHandler extends AbstractHandler {

	/**
	 * Reset at the start of each execute and set inside the progress runnable after loading; it
	 * records whether the user cancelled the load.
	 */
	boolean canceled=false;

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {

		// check current selection
		StructuredSelection sel =
			(StructuredSelection) HandlerUtil.getActiveMenuSelection(event);

		// if new display has no focus, sel will be null
		// use root group instead
		if (sel == null) {
			// When there is no menu selection, the root group stands in, so the whole device tree
			// is treated as selected.
			IDeviceGroupService dgs =
				PlatformUI.getWorkbench().getService(IDeviceGroupService.class);
			sel = new StructuredSelection(dgs.getRoot());
		}

		// get current shell and show rack configuration dialog
		Shell shell = HandlerUtil.getActiveShell(event);
		// The dialog is built before it is shown because its query methods decide whether it opens
		// at all.
		final RackAccessConfigurationDialog rackDialog =
			new RackAccessConfigurationDialog(shell, sel);

		// determine if all selected devices have communication capability
		canceled = false;
		// Unless every selected device can communicate, nothing else is checked and only the comm
		// error is shown.
		boolean comm = rackDialog.hasComm();

		if (comm) {

			// determine if any of selected devices has Rack Access
			boolean found = rackDialog.anyRackBotsFound();

			// if response is true, runs a progress monitor, otherwise goes to
			// else statement
			if (found) {
				// show dialog
				ProgressMonitorDialog pd = new ProgressMonitorDialog(shell);
				try {
					// fork=true runs loadData off the UI thread and cancelable=true lets the
					// monitor report a cancel. run blocks until loading ends, so the checks below
					// see the loaded data.
					pd.run(true, true,
						new IRunnableWithProgress() {
							@Override
							public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
								// load data
								rackDialog.loadData(monitor);
								canceled = monitor.isCanceled();
							}
						});
				}
				catch(InvocationTargetException e) {
					// Load failures are only logged. The flow goes on, and getCommProblemBots
					// decides what is shown.
					Logger.getInstance().logError(null, e);
				} catch (InterruptedException e) {
					Logger.getInstance().logError(null, e);
					canceled = true;
				}

				// a cancelled load opens nothing, as its data is only partly loaded
				if (canceled) {
					return null;
				}

				// if any devices are impossible to communicate error dialog will be thrown and
				// no data loaded		
				Collection<String> problemBots = rackDialog.getCommProblemBots();
				// A single device that failed to communicate blocks the settings dialog; it only
				// proceeds with an empty problem list.
				if (problemBots.isEmpty()) {

					// if response is false throw dialog error, else will open dialog
					boolean same = rackDialog.areAllSameCardType();
					// Mixed card types are handled first, so the card-count limit is only checked
					// when all types match.
					if (!same) {
						boolean sameornone = rackDialog.areAllSameCardTypeOrNone();
						// The devices either share one card type or have none set. After
						// confirmation the None ones take that type before the dialog opens.
						if (sameornone) {
							String cardType = rackDialog.getCardType();
							boolean confirm =
								MessageDialog.openConfirm(shell,
										Messages.RackAccessConfigNoCardTypesTitle,
										NLS.bind(Messages.RackAccessConfigNoCardTypesMessage, cardType));
							if (confirm) {
								// change None card types to the card type in use
								rackDialog.changeNoneCardTypeToOther();

								// open the dialog
								rackDialog.open();
							}
						}
						else {
							// throw error dialog if different card types			
							MessageDialog.openWarning(shell,
								Messages.RackAccessConfigDifferentCardTypesTitle,
								Messages.RackAccessConfigDifferentCardTypesMessage);
						}
					}
					else if (rackDialog.tooManyCards()) {
						// show warning message if number of cards is more than the limit
						int maxCards = ERASModel.MAX_CARDS;
						// maxCards is only the number shown in the message; whether the limit is
						// exceeded is decided by tooManyCards.
						MessageDialog.openWarning(shell,
								Messages.RackAccessConfigTooManyCardsTitle,
								NLS.bind(Messages.RackAccessConfigTooManyCardsMessage, maxCards));
					}
					else {
						// open the dialog
						rackDialog.open();
					}

				} else {
					// show comm error message
					MessageDialog.openError(shell,
						Messages.RackAccessConfigCommFailureTitle,
						Messages.RackAccessConfigCommFailureMessage);
				}

			} else {

				// get the device service
				IDeviceService deviceService =
					PlatformUI.getWorkbench().getService(IDeviceService.class);

				// get list of devices from selection
				Collection<Bot> botz = deviceService.getBotzFromSelection(sel);

				// throw information dialog if none of selected devices has Rack Access
				MessageDialog.openInformation(shell, Messages.RackAccessConfigNoERASSelectedTitle,
					MessageFormat.format(Messages.RackAccessConfigNoERASSelectedMessage,
						new Object[]{botz.size()}));

			}
		}
		else {
			// show comm error message
			MessageDialog.openError(shell, Messages.RackAccessConfigCommFailureTitle,
				Messages.RackAccessConfigCommFailureMessage);
		}
		// Must return null. All results are reserved for future use.
		return null;
	}
}
