/*
 * Drives a three-page backup-or-restore wizard for bots, doing its real work in page-change
 * callbacks, while performFinish only returns true. Moving to the selection page loads the bots
 * (the devices passed in context mode, or every bot with the config permission otherwise) and
 * reads each one's last backup time in a forked progress run, building id/date pairs for that
 * page. Moving to the result page asks for a password through the nested PasswordDialog, then runs
 * the model backup or restore and sets canFinish from the outcome. pageChanged only swaps the help
 * context and focus. The opening dialog must register the wizard as both page listeners for any of
 * this to happen.
 */
package com.obmenix.isxc.device.settings.backup_restore.wizards;

import com.obmenix.isxc.device.model.config.backup_restore.BackupRestoreModel;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.device.settings.backup_restore.wizards.pages.BackupOrRestorePage;
import com.obmenix.isxc.device.settings.backup_restore.wizards.pages.BotResultPage;
import com.obmenix.isxc.device.settings.backup_restore.wizards.pages.BotSelectionPage;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.security.Permission;
import com.ibm.icu.text.DateFormat;
import com.netbotz.util.Pair;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class BackupRestoreWizard extends Wizard implements IPageChangingListener, IPageChangedListener
{
	/**
	 * Serves as the no-error message: setErrorMessage hides the error line for it and enables OK.
	 */
	private static final String EMPTY_STRING = "";
	/**
	 * True only after a backup or restore has run, without failing, with a non-empty password.
	 */
	private boolean canFinish;
	/**
	 * Rebuilt by LoadBotList each time the selection page is entered, then walked by the progress
	 * runnable on a worker thread.
	 */
	private List<Bot> botz;
	/**
	 * One model instance serves the last-backup reads, the backups and the restores for the life
	 * of the wizard.
	 */
	private final BackupRestoreModel backupRestoreModel = new BackupRestoreModel();
	/**
	 * Kept from createPageControls so pageChanged can attach a different help context for each
	 * page.
	 */
	private Composite pageContainer;
	/**
	 * When true, bots come from selectedContextDevices instead of the permission query, and every
	 * listed bot starts selected.
	 */
	private boolean contextMode = false;
	private List<Device> selectedContextDevices;
	
	/**
	 * Replaces botz with a fresh list. In context mode only devices that are Bot instances are
	 * kept, so a selection of three devices of which one is a bot gives one entry. Otherwise every
	 * device the service returns for the bot config permission is cast to Bot.
	 */
	public void LoadBotList()
	{
		List<Device> devices = new ArrayList<Device>();
		botz = new ArrayList<Bot>();
		if( contextMode ) {
			devices = getSelectedContextDevices();
		    for( Device device: devices ) {
		        if( device instanceof Bot ) {
		            botz.add( (Bot)device );
		        }
		    }
		} 
		else 
		{
			//Get all bot devices with bot configuration permission
			IDeviceService deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
		    Collection<Device> botdevices = deviceService.getAllBotzWithPerm(new Permission[] {Permission.PERM_BOT_CONFIG});
		    for( Device device: botdevices )
		    {
		        botz.add( (Bot)device );
		    }	    
		    if (botz == null )
		    {
		    	botz = new ArrayList<Bot>();
		    }
		}
	}

	@Override
	  public void createPageControls(Composite pageContainer) {
	    this.pageContainer = pageContainer;
		// Sets the first page's help context on the container before the page controls are built;
		// pageChanged later switches it per page.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.obmenix.isxc.device.settings.BackupRestoreWizard_BackupOrRestorePage_ContextId");
		setHelpAvailable(true);
	    super.createPageControls(pageContainer);
	  }
	
	@Override
	public void addPages()
	{
		// Adding order is the Next order. The wizard looks pages up as backupOrRestorePage,
		// botSelectionPage and botResultPage, so each page must be registered under that name.
		addPage(new BackupOrRestorePage());
		addPage(new BotSelectionPage());
		addPage(new BotResultPage());
		super.addPages();
		setWindowTitle( Messages.backupRestoreWizardText );
	}

	@Override
	public boolean canFinish()
	{
		return canFinish;
	}

	/**
	 * Lets callers set the Finish state; handlePageChanging overwrites canFinish again on each
	 * entry to either later page.
	 */
	public void setDoneConfiging(boolean canFinish)
	{
		this.canFinish = canFinish;
	}

	@Override
	public IWizardPage getStartingPage()
	{
		return getPage("backupOrRestorePage");
	}

	@Override
	public boolean performFinish()
	{
		// Nothing is left to do here: the backup or restore already ran when the result page was
		// entered.
		return true;
	}

	@Override
	  public void handlePageChanging(PageChangingEvent event) {

		if (event.getTargetPage() instanceof BotSelectionPage) {
			// About to go to BotSelectionPage
			LoadBotList();
			
			// Coming back to the selection page, for instance with Back from the results, disables
			// Finish until a new operation runs.
			canFinish = false;

			// Filled on the worker thread and read only after progress.run has returned.
			final List<Pair<String, String>> botTimePairList = new ArrayList<Pair<String, String>>();
			final boolean isBackup = ((BackupOrRestorePage) getPage("backupOrRestorePage")).isBackup();

			IProgressService progress = PlatformUI.getWorkbench().getProgressService();

			try
			{
				// Forked and non-cancelable; the call blocks until the last backup time of every
				// bot has been read.
				progress.run(true, false, new IRunnableWithProgress()
				{
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
					{
						// One unit of work per bot, so the bar is full after the last bot's read.
						monitor.beginTask(Messages.loadingBackupData, botz.size());
						for (Bot bot : botz)
						{
							long lastBackup = backupRestoreModel.getLastBackup(bot);
							String lastBackupDate = Messages.unknownBackupDate;
							// 0 shows the no-backup text, -1 keeps the unknown text, and any other
							// value is formatted as a long date and time in the default time zone.
							if (lastBackup == 0)
							{
								lastBackupDate = Messages.noBackupDate;
							}
							else if (lastBackup != -1)
							{	
								final Calendar then = Calendar.getInstance();
								then.setTimeInMillis(lastBackup);
								DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
								lastBackupDate = formatter.format( then.getTime() );
							}

							// when backing up, show every bot
							if (isBackup)
							{
							  botTimePairList.add( new Pair<String, String>( bot.getId(), lastBackupDate) );
							}
							// otherwise, only show bots that have a backup
							else
							{
								// So in restore mode bots with 0 or -1 are left out, and the
								// selection page may show no bots at all.
								if ( lastBackup > 0)
								{
								  botTimePairList.add( new Pair<String, String>( bot.getId(), lastBackupDate) );
								}
							}
							monitor.worked(1);
						}

						monitor.done();
					}
				});
			}
			catch (Exception e)
			{
				// The bots' backup dates could not be read: the wizard stays on the first page.
				MessageDialog.openError(getShell(), Messages.infrastruxureCentral, Messages.settingsReadFailed);
				event.doit = false;
				// Cancelling the move leaves the selection page's earlier data untouched.
				return;
			}

			((BotSelectionPage) getPage("botSelectionPage")).setIsBackup(((BackupOrRestorePage) getPage("backupOrRestorePage")).isBackup());
			((BotSelectionPage) getPage("botSelectionPage")).setBotTimePairList(botTimePairList);

			// In context mode all listed bots start selected.
			if (contextMode) {
				((BotSelectionPage) getPage("botSelectionPage")).selectAllItems(true);
			}
		}
		else if (event.getTargetPage() instanceof BotResultPage)
		{
			// About to go to BotResultPage
			Set<Bot> selectedBots = ((BotSelectionPage) getPage("botSelectionPage")).getSelectedBotz();

			// The backup dialog adds a confirm field (last argument true); restore asks for the
			// password once.
			InputDialog getPasswordDialog = null;
            if (((BackupOrRestorePage) getPage("backupOrRestorePage")).isBackup())
           	{
				getPasswordDialog = new PasswordDialog(Display.getDefault().getActiveShell(),
				                                       Messages.backupPasswordTitle,
				                                       Messages.backupPasswordMessage,
				                                       null,
				                                       true);
			}
            else
            {
				getPasswordDialog = new PasswordDialog(Display.getDefault().getActiveShell(),
				                                       Messages.restorePasswordTitle,
				                                       Messages.restorePasswordMessage,
				                                       null,
				                                       false);
            }

            // Blocks until OK or Cancel; getValue stays null after Cancel, since the value is only
            // stored when OK is pressed.
            getPasswordDialog.open();

            // a non-empty password is required to continue
            if (getPasswordDialog.getValue() != null && !getPasswordDialog.getValue().isEmpty())
            {
				((BotResultPage) getPage("botResultPage")).setIsBackup(((BackupOrRestorePage) getPage("backupOrRestorePage")).isBackup());
				((BotResultPage) getPage("botResultPage")).setBotList(selectedBots);

				if (((BackupOrRestorePage) getPage("backupOrRestorePage")).isBackup())
				{
					// Both calls block until the operation ends and return false after showing an
					// error dialog.
					canFinish = backupBots(selectedBots, getPasswordDialog.getValue());
				}
				else
				{
					canFinish = restoreBots(selectedBots, getPasswordDialog.getValue());
				}

				// Finish is enabled only once an operation has been run; one that failed keeps the
				// wizard on the selection page.
				event.doit = canFinish;
            }
            else
            {
            	// On cancel or an empty password, no operation runs, Finish stays disabled and the
            	// wizard stays on the selection page.
            	canFinish = false;
            	event.doit = false;
            	MessageDialog.openWarning(Display.getDefault().getActiveShell(),
            	                         Messages.passwordRequiredTitle,
            	                         Messages.passwordRequiredMessage);
            }
        }
	}

	/**
	 * Runs the model backup forked and non-cancelable, with unknown length. This call does not
	 * return until the backup finishes. Returns false, after telling the user, when it failed.
	 */
	private boolean backupBots(final Collection<Bot> bots, final String password)
	{
		IProgressService progress = PlatformUI.getWorkbench().getProgressService();

		try
		{
			progress.run(true, false, new IRunnableWithProgress()
			{
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
				{
					monitor.beginTask(Messages.backingUpBots, IProgressMonitor.UNKNOWN);
					backupRestoreModel.backupBots(bots, password);
					monitor.done();
				}
			});
		}
		catch (Exception e)
		{
			MessageDialog.openError(getShell(), Messages.infrastruxureCentral, Messages.settingsWriteFailed);
			return false;
		}
		return true;
	}
 
	/**
	 * Same flow as backupBots, but with the restoring label and the model's restore call; it also
	 * blocks and returns false after an error dialog.
	 */
	private boolean restoreBots(final Collection<Bot> bots, final String password)
	{
		IProgressService progress = PlatformUI.getWorkbench().getProgressService();

		try
		{
			progress.run(true, false, new IRunnableWithProgress()
			{
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
				{
					monitor.beginTask(Messages.restoringBots, IProgressMonitor.UNKNOWN);
					backupRestoreModel.restoreBots(bots, password);
					monitor.done();
				}
			});
		}
		catch (Exception e)
		{
			MessageDialog.openError(getShell(), Messages.infrastruxureCentral, Messages.settingsWriteFailed);
			return false;
		}
		return true;
	}
	
	/**
	 * Builds its own contents in place of InputDialog's dialog area: a message, a masked password
	 * field, a masked confirm field in backup mode only, and an error line beside the buttons. The
	 * result lives in its own value field.
	 */
	protected static class PasswordDialog extends InputDialog
	{
		private Text passwordText;
		private String dialogMessage;
		private boolean verifyPassword;
		private Text verifyText;
		private String value;
		private Text errorMessageText;

		public PasswordDialog( final Shell parentShell, final String dialogTitle, final String dialogMessage, final String initialValue, boolean verifyPassword ) {
			// A new Validator for each dialog; it is linked to the password field only in verify
			// mode, so in restore mode it accepts any input.
			super( parentShell, dialogTitle, dialogMessage, initialValue, new Validator() );
			this.dialogMessage = dialogMessage;
			this.verifyPassword = verifyPassword;
		}

		@Override
		protected Control createContents( final Composite parent ) {
			
			Composite comp = new Composite(parent, SWT.NONE);
		    comp.setLayout(new GridLayout(1, true));
		    comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			Label message = new Label(comp, SWT.READ_ONLY);
			GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
			gd.horizontalSpan = 2;
			message.setLayoutData(gd);
			message.setText( dialogMessage);
			
			Composite centerComp = new Composite(comp, SWT.NONE);
			centerComp.setLayout(new GridLayout(2, true));
			centerComp.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
			
			Label passwordLabel = new Label(centerComp, SWT.READ_ONLY);
			passwordLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
			passwordLabel.setText(Messages.passwordLabel);
			
			passwordText = new Text(centerComp, SWT.BORDER);
			passwordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			passwordText.setEchoChar('*');
			
			if (verifyPassword)
			{
				Label verifyLabel = new Label(centerComp, SWT.READ_ONLY);
				verifyLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
				verifyLabel.setText(Messages.verifyPasswordLabel);
				verifyText = new Text(centerComp, SWT.BORDER);
				verifyText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				verifyText.setEchoChar('*');
				
				// Validation runs on edits to either field, checking the confirm field against the
				// password field.
				final ModifyListener validateListener = new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent e) {
						validateInput();
					}
				};
				verifyText.addModifyListener(validateListener);
				passwordText.addModifyListener(validateListener);
				
				// getValidator returns the Validator handed to the super constructor, so the cast
				// holds.
				Validator validator = (Validator) getValidator();
				validator.setTextFields(passwordText);
			}

			////////////////////////////////
			// Button Bar and Error Message
			////////////////////////////////
			
			// Compose The Error and Buttons Composite
			final Composite errorAndButtonsComp = new Composite( comp, SWT.NONE );
			errorAndButtonsComp.setLayout( new GridLayout( 2, false ) );
			errorAndButtonsComp.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, false, false ) );

			// Add the Error Message Text
			errorMessageText = new Text( errorAndButtonsComp, SWT.WRAP | SWT.READ_ONLY );
			errorMessageText.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
			errorMessageText.setBackground( errorMessageText.getDisplay().getSystemColor( SWT.COLOR_WIDGET_BACKGROUND ) );
			// Runs before createButtonBar, so getButton still returns null and only the error line
			// is reset.
			setErrorMessage( EMPTY_STRING );

			// Use the Super Class to Create the Button Bar Composite
			createButtonBar( errorAndButtonsComp );

			WidgetUtils.addTabHighlighting( parent );

			return comp;
		}

		@Override
		protected void createButtonsForButtonBar( final Composite parent ) {
			createButton( parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true );
			createButton( parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false );
		}

		@Override
		protected Text getText() {
			// Points InputDialog's text accessor at the password field.
			return passwordText;
		}

		@Override
		protected void buttonPressed( final int buttonId ) {
			
			if( IDialogConstants.OK_ID == buttonId )
			{
				// Read before okPressed closes the dialog and disposes the text widget.
				value = passwordText.getText();
				okPressed();
			}
			else if( IDialogConstants.CANCEL_ID == buttonId )
			{
				cancelPressed();
			}
		}

		@Override
		public String getValue() {
			return value;
		}
		
		@Override
		protected void validateInput() {
			// Only the verify-mode listeners call this, so verifyText is set; the validator gives
			// null when both fields match.
			String errorMessage = EMPTY_STRING;
			if( getValidator() != null ) {
				errorMessage = getValidator().isValid( verifyText.getText() );
			}
			setErrorMessage( errorMessage );
		}
		
		@Override
		public void setErrorMessage( String errorMessage )
		{
			if( errorMessageText != null && !errorMessageText.isDisposed() )
			{
				// A null message shows a blank two-line text. The line is shown only for
				// non-whitespace text, yet OK is enabled only for null or empty, so a
				// whitespace-only message hides the line and still disables OK.
				errorMessageText.setText( errorMessage == null ? " \n " : errorMessage );
				boolean hasError = errorMessage != null && StringConverter.removeWhiteSpaces( errorMessage ).length() > 0;
				errorMessageText.setEnabled( hasError );
				errorMessageText.setVisible( hasError );
				errorMessageText.getParent().update();

				Control button = getButton( IDialogConstants.OK_ID );
				if( button != null )
				{
					button.setEnabled( errorMessage == null || errorMessage.isEmpty() );
				}
			}
		}
	}
	
	// Custom validator for this dialog
	public static class Validator implements IInputValidator {

		/**
		 * Null until setTextFields; while null, isValid accepts every input.
		 */
		private Text passwordText;

		public void setTextFields( Text passwordText )
		{
			this.passwordText = passwordText;
		}

		@Override
		public String isValid( final String newText )
		{
			// Example: password "abc" with confirm "ab" returns the must-match message and OK is
			// disabled; confirm "abc" returns null and OK is enabled again. Two empty fields
			// match, and the wizard then rejects the empty password.
			if( passwordText != null && newText != null && !passwordText.getText().equals( newText ) )
			{
				return Messages.backupPasswordsMustMatch;
			}

			return null;
		}
	}

	/**
	 * Only sets help context and focus for each page; all data work happens earlier in
	 * handlePageChanging.
	 */
	public void pageChanged(PageChangedEvent event ) {
		if( event.getSelectedPage() instanceof BackupOrRestorePage ) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.obmenix.isxc.device.settings.BackupRestoreWizard_BackupOrRestorePage_ContextId");
			setHelpAvailable(true);
			((BackupOrRestorePage) event.getSelectedPage()).setInitialFocus();
		} else if (event.getSelectedPage() instanceof BotSelectionPage) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.obmenix.isxc.device.settings.BotSelectionPageContextId");
			setHelpAvailable(true);
			((BotSelectionPage) event.getSelectedPage()).setInitialFocus();
		} else if (event.getSelectedPage() instanceof BotResultPage) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.obmenix.isxc.device.settings.BotResultPageContextId");
			setHelpAvailable(true);
			((BotResultPage) event.getSelectedPage()).setInitialFocus();
		}
		
	}
	
	/**
	 * Must be set, together with setSelectedContextDevices, before the move to the selection page,
	 * because LoadBotList reads both then.
	 */
	public void setContextMode( boolean pVal ) {
		contextMode = pVal;
	}
	
	public boolean isContextMode() {
		return contextMode;
	}
	
	public void setSelectedContextDevices( List<Device> pSelDevices ) {
		selectedContextDevices = pSelDevices;
	}
	
	public List<Device> getSelectedContextDevices() {
		return selectedContextDevices;
	}
	
}
