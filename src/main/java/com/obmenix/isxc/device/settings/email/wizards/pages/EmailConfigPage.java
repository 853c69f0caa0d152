/*
 * Collects outgoing e-mail settings for a primary and a backup SMTP server in one wizard page, and
 * loads them from and saves them to an NbSMTPSettings object. createControl builds every widget,
 * wires the login checkboxes and the test button, and takes the model from the wizard, so it must
 * run before any setter, getter or setInitialSettings call. setInitialSettings fills the widgets
 * from stored settings, getCurrentSettings packs the widgets back into a new settings object, and
 * isPageValid gates getNextPage. The test button validates a few fields, asks for confirmation and
 * a recipient, then runEmailTest writes the settings and runs the test on a worker thread, passing
 * the result back to the UI thread for display.
 */
package com.obmenix.isxc.device.settings.email.wizards.pages;

import com.obmenix.isxc.device.model.config.email.EmailConfigModel;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.device.settings.email.wizards.EmailConfigWizard;
import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.netbotz.parser.variable.NbSMTPSettings;
import com.netbotz.util.NBValidate;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * Widgets for both servers are kept as fields so the listeners, accessors and validation can reach
 * them after createControl returns; until that call they are all null.
 */
public class EmailConfigPage extends ErrorMessagingWizardPage
{
	//The page's name
	public static final String NAME = "emailConfigWizardPage";

	//Just an empty string
	private static final String EMPTY_STRING = "";

	// Class variables
	private Text fromAddressTB;

	/**
	 * Primary server widgets; the labels are fields only so the login checkbox listener and
	 * setInitialSettings can enable or disable each label together with its text box.
	 */
	private Text smtpTB;
	private Text smtpPortTB;
	private Combo sslOptionsCombo;
	private Text usernameTB;
	private Text passwordTB;
	private Text verifyPasswordTB;
	private Label usernameLabel;
	private Label passwordLabel;
	private Label verifyPasswordLabel;
	private Button requiresLoginCB;

	/**
	 * Backup server widgets, one for one with the primary set and handled by parallel code
	 * everywhere below.
	 */
	private Text smtpBackupTB;
	private Text smtpPortBackupTB;
	private Combo sslOptionsBackupCombo;
	private Text usernameBackupTB;
	private Text passwordBackupTB;
	private Text verifyPasswordBackupTB;
	private Label usernameBackupLabel;
	private Label passwordBackupLabel;
	private Label verifyPasswordBackupLabel;
	private Button requiresLoginBackupCB;

	/**
	 * Slot indexes passed to every per-server getter and setter of NbSMTPSettings: slot 0 holds
	 * the primary server and slot 1 the backup.
	 */
	private static final int PRIMARY_SERVER_NUM = 0;
	private static final int BACKUP_SERVER_NUM = 1;

	//Let's keep the model locally so we don't have to keep gathering it
	private EmailConfigModel emailConfigModel;

	/**
	 * Create a new instance of EmailConfigPage
	 */
	public EmailConfigPage ()
	{
		// The page registers under NAME, which getNextPage looks up to keep the wizard on this
		// page when validation fails.
		super(NAME);
	}

	@Override
	public void createControl(Composite parent)
	{
		setMessage(Messages.emailDialogMessage);
		setTitle(Messages.emailDialogTitle);

		//Create the overall page area composite
		Composite pageArea = new Composite(parent, SWT.NONE);
		pageArea.setLayout(new GridLayout(1, false));
		pageArea.setLayoutData(new GridData(SWT.CENTER, SWT.DEFAULT, false, false));

		//Create the Email composite
		Composite emailComp = new Composite(pageArea, SWT.NONE);
		emailComp.setLayout(new GridLayout(1,false));
		GridData groupData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
		emailComp.setLayoutData(groupData);

		//Create the Email address portion of the UI
		Label fromAddressLabel = new Label(emailComp,SWT.SHADOW_OUT);
		fromAddressLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		fromAddressLabel.setText(Messages.emailFromAddressLabel);

		fromAddressTB = new Text(emailComp, SWT.BORDER);
		fromAddressTB.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false));

		Composite tabComp = new Composite(emailComp, SWT.NONE);
		tabComp.setLayout(new GridLayout(1,false));
		tabComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		// Both server composites are created with the folder as parent because SWT requires a
		// TabItem's control to be a child of its TabFolder; tabComp only places the folder in the
		// grid.
		final TabFolder smtpTabFolder = new TabFolder (tabComp, SWT.NONE);

		Composite primaryComp = new Composite(smtpTabFolder, SWT.NONE);
		primaryComp.setLayout(new GridLayout(2,false));
		primaryComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		//Create the SMTP Server field
		Label smtpServerLabel = new Label(primaryComp, SWT.RIGHT);
		smtpServerLabel.setText(Messages.smtpServerLabel);
		smtpServerLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		smtpTB = new Text(primaryComp, SWT.BORDER);
		smtpTB.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false));

		//Create the SMTP Port field
		Label smtpPortLabel = new Label(primaryComp, SWT.RIGHT);
		smtpPortLabel.setText(Messages.smtpPortLabel);
		smtpPortLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		GridData portLayoutData = new GridData(SWT.NONE, SWT.CENTER, false, false);
		WidgetUtils.setGridDataBoundsForNumbers(portLayoutData, 7 );
		smtpPortTB = new Text(primaryComp, SWT.BORDER);
		smtpPortTB.setLayoutData(portLayoutData);

		//Create the SSL Options field
		Label sslOptionsLabel = new Label(primaryComp, SWT.RIGHT);
		sslOptionsLabel.setText(Messages.sslOptionsLabel);
		sslOptionsLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		// Read-only, so only one of the five items can be chosen; getCurrentSettings stores the
		// selected index itself as the SSL setting and setInitialSettings selects by that stored
		// value, so the item order must match the values the settings use.
		sslOptionsCombo = new Combo(primaryComp, SWT.DROP_DOWN | SWT.READ_ONLY);
		sslOptionsCombo.setItems(new String[] {Messages.sslOptions0, Messages.sslOptions1,
				Messages.sslOptions2, Messages.sslOptions3, Messages.sslOptions4});
		// Index 0 is the default until setInitialSettings selects a stored value.
		sslOptionsCombo.select(0);
		sslOptionsCombo.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false));

		// Create the Requires E-mail Login field
		Label requiresLogonLabel = new Label(primaryComp, SWT.NONE);
		requiresLogonLabel.setText(Messages.requiresLoginLabel);
		requiresLogonLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		requiresLoginCB = new Button(primaryComp, SWT.CHECK);
		requiresLoginCB.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
				//No Default Action
			}

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				//Checks the requires logon check box and decides if the user name/password boxes to be enabled
				if (requiresLoginCB.getSelection())
				{
					usernameTB.setEnabled(true);
					usernameLabel.setEnabled(true);

					passwordTB.setEnabled(true);
					passwordLabel.setEnabled(true);

					verifyPasswordTB.setEnabled(true);
					verifyPasswordLabel.setEnabled(true);
				}
				else
				{
					usernameTB.setEnabled(false);
					usernameTB.setText(EMPTY_STRING);
					usernameLabel.setEnabled(false);

					passwordTB.setEnabled(false);
					passwordTB.setText(EMPTY_STRING);
					passwordLabel.setEnabled(false);

					verifyPasswordTB.setEnabled(false);
					verifyPasswordTB.setText(EMPTY_STRING);
					verifyPasswordLabel.setEnabled(false);
				}
			}

		});

		requiresLoginCB.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false));

		// Create the Username field
		usernameLabel = new Label(primaryComp, SWT.RIGHT);
		usernameLabel.setText(Messages.usernameLabel);
		// The credential rows start disabled to match the unchecked box; setInitialSettings
		// enables them when the stored settings carry a user name.
		usernameLabel.setEnabled(false);
		usernameLabel.setLayoutData(new GridData(SWT.NONE, SWT.CENTER, false, false));

		usernameTB = new Text(primaryComp, SWT.BORDER);
		usernameTB.setEnabled(false);
		usernameTB.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false));

		// Create the Password field
		passwordLabel = new Label(primaryComp, SWT.RIGHT);
		passwordLabel.setText(Messages.passwordLabel);
		passwordLabel.setEnabled(false);
		passwordLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		// SWT.PASSWORD masks the typed characters; getText still returns the plain text.
		passwordTB = new Text(primaryComp, SWT.BORDER | SWT.PASSWORD);
		passwordTB.setEnabled(false);
		passwordTB.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false));

		// Create the Verify Password field
		verifyPasswordLabel = new Label(primaryComp, SWT.RIGHT);
		verifyPasswordLabel.setText(Messages.verifyPasswordLabel);
		verifyPasswordLabel.setEnabled(false);
		verifyPasswordLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		verifyPasswordTB = new Text(primaryComp, SWT.BORDER | SWT.PASSWORD);
		verifyPasswordTB.setEnabled(false);
		verifyPasswordTB.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false));

		// Attaching the composite to the tab item is what shows it when this tab is selected.
		TabItem primaryItem = new TabItem(smtpTabFolder, SWT.NONE);
		primaryItem.setText(Messages.primaryTabLabel);
		primaryItem.setControl(primaryComp);

		Composite backupComp = new Composite(smtpTabFolder, SWT.NONE);
		backupComp.setLayout(new GridLayout(2,false));
		backupComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		//Backup Server Fields
		Label smtpServerBackupLabel = new Label(backupComp, SWT.RIGHT);
		smtpServerBackupLabel.setText(Messages.smtpServerLabel);
		smtpServerBackupLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		smtpBackupTB = new Text(backupComp, SWT.BORDER);
		smtpBackupTB.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false));

		Label smtpPortBackupLabel = new Label(backupComp, SWT.RIGHT);
		smtpPortBackupLabel.setText(Messages.smtpPortLabel);
		smtpPortBackupLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		smtpPortBackupTB = new Text(backupComp, SWT.BORDER);
		smtpPortBackupTB.setLayoutData(portLayoutData);

		Label sslOptionsBackupLabel = new Label(backupComp, SWT.RIGHT);
		sslOptionsBackupLabel.setText(Messages.sslOptionsLabel);
		sslOptionsBackupLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		sslOptionsBackupCombo = new Combo(backupComp, SWT.DROP_DOWN | SWT.READ_ONLY);
		sslOptionsBackupCombo.setItems(new String[] {Messages.sslOptions0, Messages.sslOptions1,
				Messages.sslOptions2, Messages.sslOptions3, Messages.sslOptions4});
		sslOptionsBackupCombo.select(0);
		sslOptionsBackupCombo.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false));

		// Requires Login
		Label requiresLogonBackupLabel = new Label(backupComp, SWT.NONE);
		requiresLogonBackupLabel.setText(Messages.requiresLoginLabel);
		requiresLogonBackupLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		// The same enable-and-clear rule as the primary checkbox, applied to the backup rows.
		requiresLoginBackupCB = new Button(backupComp, SWT.CHECK);
		requiresLoginBackupCB.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				//This is essentially the primary copy pasted for the backup section..
				if (requiresLoginBackupCB.getSelection())
				{
					usernameBackupTB.setEnabled(true);
					usernameBackupLabel.setEnabled(true);

					passwordBackupTB.setEnabled(true);
					passwordBackupLabel.setEnabled(true);

					verifyPasswordBackupTB.setEnabled(true);
					verifyPasswordBackupLabel.setEnabled(true);
				}
				else
				{
					usernameBackupTB.setEnabled(false);
					usernameBackupTB.setText(EMPTY_STRING);
					usernameBackupLabel.setEnabled(false);

					passwordBackupTB.setEnabled(false);
					passwordBackupTB.setText(EMPTY_STRING);
					passwordBackupLabel.setEnabled(false);

					verifyPasswordBackupTB.setEnabled(false);
					verifyPasswordBackupTB.setText(EMPTY_STRING);
					verifyPasswordBackupLabel.setEnabled(false);
				}
			}

		});

		requiresLoginBackupCB.setLayoutData(new GridData(SWT.NONE, SWT.LEFT, true, false));

		// Username
		usernameBackupLabel = new Label(backupComp, SWT.RIGHT);
		usernameBackupLabel.setText(Messages.usernameLabel);
		usernameBackupLabel.setEnabled(false);
		usernameBackupLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		usernameBackupTB = new Text(backupComp, SWT.BORDER);
		usernameBackupTB.setEnabled(false);
		usernameBackupTB.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false));

		// Password
		passwordBackupLabel = new Label(backupComp, SWT.RIGHT);
		passwordBackupLabel.setText(Messages.passwordLabel);
		passwordBackupLabel.setEnabled(false);
		passwordBackupLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		passwordBackupTB = new Text(backupComp, SWT.BORDER | SWT.PASSWORD);
		passwordBackupTB.setEnabled(false);
		passwordBackupTB.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false));

		// Verify Password
		verifyPasswordBackupLabel = new Label(backupComp, SWT.RIGHT);
		verifyPasswordBackupLabel.setText(Messages.verifyPasswordLabel);
		verifyPasswordBackupLabel.setEnabled(false);
		verifyPasswordBackupLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		verifyPasswordBackupTB = new Text(backupComp, SWT.BORDER | SWT.PASSWORD);
		verifyPasswordBackupTB.setEnabled(false);
		verifyPasswordBackupTB.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false));

		// The backup composite becomes the second tab, so the primary tab is the one shown first.
		TabItem backupItem = new TabItem(smtpTabFolder, SWT.NONE);
		backupItem.setText(Messages.backupTabLabel);
		backupItem.setControl(backupComp);

		// This is the bottom button "Test E-mail Server"
		Button testEmailServerBtn = new Button(emailComp, SWT.PUSH);
		testEmailServerBtn.setText(Messages.testEmailServerBtnLabel);
		// Checks only what the test needs from the primary server: host, from address and port;
		// the backup and login fields are not checked here but are written with the rest of the
		// settings when the test runs.
		testEmailServerBtn.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				//Validate the fields before running the test

				//First and foremost, the simplest, we need a primary SMTP server, or we can't do this...
				if (smtpTB.getText().equals(""))
				{
					//Popup a little dialog, scold the user!
					MessageBox messageBox = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
					messageBox.setText(Messages.infrastruxureCentral);
					messageBox.setMessage(Messages.noPrimaryServerMessage);
					messageBox.open();

					return;
				}

				//Primary has a server, so make sure we have a from address
				if (fromAddressTB.getText().equals(EMPTY_STRING) || !(NBValidate.isValidEmail(fromAddressTB.getText().trim())))
				{
					//Popup a little dialog, scold the user!
					MessageBox messageBox = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
					messageBox.setText(Messages.infrastruxureCentral);
					messageBox.setMessage(Messages.fromAddressInvalid);
					messageBox.open();

					return;
				}


				//Now make sure our port settings are good
				if (smtpPortTB.getText().equals(""))
				{
					//Popup a little dialog, scold the user!
					MessageBox messageBox = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
					messageBox.setText(Messages.infrastruxureCentral);
					messageBox.setMessage(Messages.invalidSMTPPort);
					messageBox.open();

					return;
				}

				// getSmtpServerPort turns non-numeric text into 0, so the lower bound also rejects
				// text such as "25a"; for example "443" fails on the conflict list and "70000" on
				// the upper bound.
				if (hasPortConflict(getSmtpServerPort()) || getSmtpServerPort() < 1 || getSmtpServerPort() > 65535)
				{
					//Popup a little dialog, scold the user!
					MessageBox messageBox = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
					messageBox.setText(Messages.infrastruxureCentral);
					messageBox.setMessage(Messages.invalidSMTPPort);
					messageBox.open();

					return;
				}

				//OK, now ask if we're sure they want to save these settings on the device
				MessageBox confirmMsgBox = new MessageBox(getShell(), SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL);
				confirmMsgBox.setText(Messages.infrastruxureCentral);
				confirmMsgBox.setMessage(Messages.testEmailConfirmMessage);

				int retVal = confirmMsgBox.open();

				if (retVal == SWT.OK)
				{
					// InputDialog returns null from getValue after Cancel, which is how the loop
					// below tells a cancel from an entry.
					InputDialog getEmailDialog = new InputDialog(Display.getDefault().getActiveShell(), Messages.emailAddressTestTitle, Messages.emailAddressTestMessage, null, null);
					getEmailDialog.open();

					// Reopens the dialog until the user cancels or enters an address checkEmail
					// accepts; the warning is shown only for an invalid entry made inside the
					// loop, so the first invalid entry just reopens the dialog.
					while (getEmailDialog.getValue() != null && WidgetUtils.checkEmail(getEmailDialog.getValue()) == false)
					{
						getEmailDialog.open();

						if (getEmailDialog.getValue() != null && WidgetUtils.checkEmail(getEmailDialog.getValue()) == false)
						{
							MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.invalidEmailDialogTitle, Messages.invalidEmailDialogMessage);
						}
					}

					//Ok.. they didn't hit cancel and it was a real e-mail... Run the test and display results.
					if (getEmailDialog.getValue() != null && !"".equals(getEmailDialog.getValue()))
						runEmailTest(getEmailDialog.getValue());
				}
			}
		});

		//Set the wizard's control
		setControl(pageArea);

		//Add the tab highlighting
		WidgetUtils.addTabHighlighting(parent);

		//Grab a local reference to the model
		emailConfigModel = ((EmailConfigWizard)getWizard()).getModel();
	}

	@Override
	public IWizardPage getPreviousPage()
	{
		// Always goes back to the page with this fixed name, however this page was reached.
		return getWizard().getPage("botSelectionPage");
	}

	@Override
	public IWizardPage getNextPage()
	{
		//If the page is not valid, stay on this page
		if ( !isPageValid() )
			return getWizard().getPage(EmailConfigPage.NAME);

		return getWizard().getPage("botResultPage");
	}

	// Setters/Getters
	public void setFromAddress(String pAddress)
	{
		fromAddressTB.setText(pAddress);
	}

	public String getFromAddress()
	{
		return fromAddressTB.getText();
	}

	public void setSmtpServer(String pServer)
	{
		smtpTB.setText(pServer);
	}

	public String getSmtpServer()
	{
		return smtpTB.getText();
	}

	public void setSmtpServerPort(int pPort)
	{
		smtpPortTB.setText(Integer.toString(pPort));
	}

	/**
	 * Returns 0 for empty text and for anything Integer.parseInt rejects, such as "25a", " 25" or
	 * a number beyond int range; callers then reject 0 with their lower bound of 1. A value such
	 * as "99999" parses and is left for the range checks to refuse.
	 */
	public int getSmtpServerPort()
	{
		try
		{
			if (smtpPortTB.getText().isEmpty())
				return 0;

			return Integer.parseInt(smtpPortTB.getText());
		}
		catch(Exception e)
		{
			return 0;
		}
	}

	public void setUsername(String pUsername)
	{
		usernameTB.setText(pUsername);
	}

	public String getUsername()
	{
		return usernameTB.getText();
	}

	public void setPassword(String pPassword)
	{
		passwordTB.setText(pPassword);
	}

	public String getPassword()
	{
		return passwordTB.getText();
	}

	public void setVerifyPassword(String pVerifyPassword)
	{
		verifyPasswordTB.setText(pVerifyPassword);
	}

	public String getVerifyPassword()
	{
		return verifyPasswordTB.getText();
	}

	public void setSmtpBackupServer(String pServer)
	{
		smtpBackupTB.setText(pServer);
	}

	public String getSmtpBackupServer()
	{
		return smtpBackupTB.getText();
	}

	public void setSmtpServerBackupPort(int pPort)
	{
		smtpPortBackupTB.setText(Integer.toString(pPort));
	}

	/**
	 * Same parsing rule as getSmtpServerPort, applied to the backup port box.
	 */
	public int getSmtpServerBackupPort()
	{
		try
		{
			if (smtpPortBackupTB.getText().isEmpty())
				return 0;

			return Integer.parseInt(smtpPortBackupTB.getText());
		}
		catch(Exception e)
		{
			return 0;
		}
	}

	public void setUsernameBackup(String pUsername)
	{
		usernameBackupTB.setText(pUsername);
	}

	public String getUsernameBackup()
	{
		return usernameBackupTB.getText();
	}

	public void setPasswordBackup(String pPassword)
	{
		passwordBackupTB.setText(pPassword);
	}

	public String getPasswordBackup()
	{
		return passwordBackupTB.getText();
	}

	public void setVerifyPasswordBackup(String pVerifyPassword)
	{
		verifyPasswordBackupTB.setText(pVerifyPassword);
	}

	public String getVerifyPasswordBackup()
	{
		return verifyPasswordBackupTB.getText();
	}

	/**
	 * Must be called after createControl. A field is overwritten only when the stored value is
	 * present: null or empty strings and ports of 0 or less leave what the widget already holds,
	 * and an SSL value outside 0 to 4 keeps the current selection, so a stored 7 leaves index 0.
	 */
	public void setInitialSettings(NbSMTPSettings pSettings)
	{

		if (pSettings.getFromAddress() != null && ! pSettings.getFromAddress().isEmpty())
			setFromAddress(pSettings.getFromAddress());

		//Primary
		if (pSettings.getHostName(PRIMARY_SERVER_NUM) != null && ! pSettings.getHostName(PRIMARY_SERVER_NUM).isEmpty())
			setSmtpServer(pSettings.getHostName(PRIMARY_SERVER_NUM));

		if (pSettings.getPort(PRIMARY_SERVER_NUM) > 0)
			setSmtpServerPort(pSettings.getPort(PRIMARY_SERVER_NUM));

		// The bounds match the five combo items, since select takes the stored value as an index.
		if (pSettings.getUseSSL(PRIMARY_SERVER_NUM) >= 0 && pSettings.getUseSSL(PRIMARY_SERVER_NUM) < 5)
			sslOptionsCombo.select(pSettings.getUseSSL(PRIMARY_SERVER_NUM));

		// setSelection on a checkbox does not fire its selection listener in SWT, so the
		// credential rows are enabled by hand here instead of through the listener.
		if (pSettings.getUser(PRIMARY_SERVER_NUM) != null && ! pSettings.getUser(PRIMARY_SERVER_NUM).isEmpty())
		{
			//Requires Login is checked when there is a user name
			requiresLoginCB.setSelection(true);

			usernameTB.setEnabled(true);
			usernameLabel.setEnabled(true);

			passwordTB.setEnabled(true);
			passwordLabel.setEnabled(true);

			verifyPasswordTB.setEnabled(true);
			verifyPasswordLabel.setEnabled(true);

			setUsername(pSettings.getUser(PRIMARY_SERVER_NUM));
		}

		// The stored password fills both the password and the verify box, so the match check in
		// isPageValid passes without retyping.
		if (pSettings.getPassword(PRIMARY_SERVER_NUM) != null && ! new String(pSettings.getPassword(PRIMARY_SERVER_NUM)).isEmpty())
		{
			setPassword(new String(pSettings.getPassword(PRIMARY_SERVER_NUM)));
			setVerifyPassword(new String(pSettings.getPassword(PRIMARY_SERVER_NUM)));
		}

		//Backup
		if (pSettings.getHostName(BACKUP_SERVER_NUM) != null && ! pSettings.getHostName(BACKUP_SERVER_NUM).isEmpty())
			setSmtpBackupServer(pSettings.getHostName(BACKUP_SERVER_NUM));

		if (pSettings.getPort(BACKUP_SERVER_NUM) > 0)
			setSmtpServerBackupPort(pSettings.getPort(BACKUP_SERVER_NUM));

		if (pSettings.getUseSSL(BACKUP_SERVER_NUM) >= 0 && pSettings.getUseSSL(BACKUP_SERVER_NUM) < 5)
			sslOptionsBackupCombo.select(pSettings.getUseSSL(BACKUP_SERVER_NUM));

		if (pSettings.getUser(BACKUP_SERVER_NUM) != null && ! pSettings.getUser(BACKUP_SERVER_NUM).isEmpty())
		{
			//Requires Login is checked when there is a user name
			requiresLoginBackupCB.setSelection(true);

			usernameBackupTB.setEnabled(true);
			usernameBackupLabel.setEnabled(true);

			passwordBackupTB.setEnabled(true);
			passwordBackupLabel.setEnabled(true);

			verifyPasswordBackupTB.setEnabled(true);
			verifyPasswordBackupLabel.setEnabled(true);

			setUsernameBackup(pSettings.getUser(BACKUP_SERVER_NUM));
		}

		if (pSettings.getPassword(BACKUP_SERVER_NUM) != null && ! new String(pSettings.getPassword(BACKUP_SERVER_NUM)).isEmpty())
		{
			setPasswordBackup(new String(pSettings.getPassword(BACKUP_SERVER_NUM)));
			setVerifyPasswordBackup(new String(pSettings.getPassword(BACKUP_SERVER_NUM)));
		}
	}

	/**
	 * Builds a fresh settings object from the widgets; ports come through the getters that yield 0
	 * on bad text, and the SSL value is the combo selection index. When a login box is unchecked
	 * its user name and password boxes are emptied first, so that server is saved with empty
	 * credentials; the verify boxes are left as they are.
	 */
	public NbSMTPSettings getCurrentSettings()
	{
		NbSMTPSettings currentSettings = new NbSMTPSettings();

		currentSettings.setFromAddress(getFromAddress());

		//Primary
		currentSettings.setHostName(PRIMARY_SERVER_NUM, (getSmtpServer()));

		currentSettings.setPort(PRIMARY_SERVER_NUM, getSmtpServerPort());
		currentSettings.setUseSSL(PRIMARY_SERVER_NUM, sslOptionsCombo.getSelectionIndex());

		//Reset name/password if requires login is not set
		if (! requiresLoginCB.getSelection())
		{
			setUsername(EMPTY_STRING);
			setPassword(EMPTY_STRING);
		}

		currentSettings.setUser(PRIMARY_SERVER_NUM, getUsername());
		// The password is handed over as a char array built from the box text.
		currentSettings.setPassword(PRIMARY_SERVER_NUM, getPassword().toCharArray());

		//Back up
		currentSettings.setHostName(BACKUP_SERVER_NUM, (getSmtpBackupServer()));

		currentSettings.setPort(BACKUP_SERVER_NUM, getSmtpServerBackupPort());
		currentSettings.setUseSSL(BACKUP_SERVER_NUM, sslOptionsBackupCombo.getSelectionIndex());

		//Reset name/password if requires login is not set
		if (! requiresLoginBackupCB.getSelection())
		{
			setUsernameBackup(EMPTY_STRING);
			setPasswordBackup(EMPTY_STRING);
		}

		currentSettings.setUser(BACKUP_SERVER_NUM, getUsernameBackup());
		currentSettings.setPassword(BACKUP_SERVER_NUM, getPasswordBackup().toCharArray());

		return currentSettings;
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, which shows its own error box and
	 * returns false; true means every check passed.
	 */
	public boolean isPageValid()
	{
		//Do some validation to ensure our field data is good

		if (! NBValidate.isValidEmail(getFromAddress().trim()) )
		{
			MessageBox messageBox = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			messageBox.setText(Messages.infrastruxureCentral);
			messageBox.setMessage(Messages.fromAddressInvalid);
			messageBox.open();
			return false;
		}

		//Port must be good
		if (smtpPortTB.getText().equals("") || hasPortConflict(getSmtpServerPort()) || getSmtpServerPort() < 1 || getSmtpServerPort() > 65535)
		{
			MessageBox messageBox = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			messageBox.setText(Messages.infrastruxureCentral);
			messageBox.setMessage(Messages.invalidSMTPPort);
			messageBox.open();
			return false;
		}

		//A backup server needs a port, and a given backup port must be good
		if ( (! smtpBackupTB.getText().trim().equals("") && smtpPortBackupTB.getText().trim().equals("")) ||
				(! smtpPortBackupTB.getText().trim().equals("") && ( hasPortConflict(getSmtpServerBackupPort()) || getSmtpServerBackupPort() < 1 || getSmtpServerBackupPort() > 65535)))
		{
			MessageBox messageBox = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			messageBox.setText(Messages.infrastruxureCentral);
			messageBox.setMessage(Messages.invalidSMTPPort);
			messageBox.open();
			return false;
		}

		//Login checked.... We must pass some validation
		if (requiresLoginCB.getSelection())
		{
			//User Name must not be empty
			if (usernameTB.getText().equals(""))
			{
				MessageBox messageBox = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
				messageBox.setText(Messages.infrastruxureCentral);
				messageBox.setMessage(Messages.primaryUsernameEmpty);
				messageBox.open();
				return false;
			}

			//Passwords must match
			if (! (passwordTB.getText().equals(verifyPasswordTB.getText())))
			{
				MessageBox messageBox = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
				messageBox.setText(Messages.infrastruxureCentral);
				messageBox.setMessage(Messages.primaryPasswordsDoNotMatch);
				messageBox.open();
				return false;
			}
		}

		//Backup.... Login is checked, make sure we pass the same validation
		if (requiresLoginBackupCB.getSelection())
		{
			//User Name must not be empty
			if (usernameBackupTB.getText().equals(""))
			{
				MessageBox messageBox = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
				messageBox.setText(Messages.infrastruxureCentral);
				messageBox.setMessage(Messages.backupUsernameEmpty);
				messageBox.open();
				return false;
			}

			//Passwords must match
			if (! (passwordBackupTB.getText().equals(verifyPasswordBackupTB.getText())))
			{
				MessageBox messageBox = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
				messageBox.setText(Messages.infrastruxureCentral);
				messageBox.setMessage("Backup e-mail server password fields do not match.");
				messageBox.open();
				return false;
			}
		}

		return true;
	}

	/*
	 * Ports used by other device services, which the SMTP ports must not overlap
	 */
	public boolean hasPortConflict(int port)
	{
		switch (port)
		{
			case 22:
				return true;

			case 23:
				return true;

			case 20:
				return true;

			case 21:
				return true;

			case 161:
				return true;

			case 162:
				return true;

			case 123:
				return true;

			case 389:
				return true;

			case 80:
				return true;

			case 443:
				return true;
		}

		return false;
	}

	public void setInitialFocus()
	{
		// The widget must exist, so this is only usable after createControl.
		fromAddressTB.setFocus();
	}

	private void runEmailTest(final String testEmail)
	{
		// Settings are read here on the UI thread, before the work is handed off, because SWT
		// widgets may only be accessed on their display thread.
		final NbSMTPSettings settings = getCurrentSettings();
		IProgressService progress = PlatformUI.getWorkbench().getProgressService();
		try
		{
			// fork true runs the body on a worker thread and cancelable false gives the user no
			// way to stop it; the call returns once the body finishes.
			progress.run(true, false, new IRunnableWithProgress()
			{
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
				{
					// Steps run in order: store the new settings in the model, write them, then
					// send the test to the given address, so the test runs against what was just
					// written.
					monitor.beginTask(Messages.savingEmailSettings, IProgressMonitor.UNKNOWN);

					//Change the email settings first
					emailConfigModel.setWriteSettings(settings);

					//Write the settings
					emailConfigModel.writeSettings();

					monitor.setTaskName(Messages.testingEmailSettings);

					//Now run the test
					final boolean passed = emailConfigModel.runTestRequester(testEmail);

					monitor.done();

					// The result goes through displayAsyncEmailResult because this body runs on
					// the worker thread, where no dialog may be opened.
					displayAsyncEmailResult(passed);
				}
			});
		}
		catch(Exception e)
		{
			// Any exception from the run, including a write or test failure wrapped in
			// InvocationTargetException, ends here with one generic error, and no result popup is
			// shown.
			MessageDialog.openError(getShell(), Messages.infrastruxureCentral, Messages.settingsWriteFailed);
		}
	}

	private void displayAsyncEmailResult(final boolean passed)
	{
		// asyncExec queues the popup on the display thread and returns at once, so the worker
		// thread does not wait for the user to close it.
		Display.getDefault().asyncExec(new Runnable(){
			@Override
			public void run()
			{
				//Display a popup for the results
				if (passed)
				{
					MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages.emailResultsTitle, Messages.emailTestSuccess);
				}
				else
				{
					MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.emailResultsTitle, Messages.emailTestFailed);
				}
			}
		});
	}
}
