/*
 * Modal dialog that collects a remote link's host, port, SSL choice, user name, password and
 * timeout, and turns them into a RemoteLinkEntry. createDialogArea builds a two-column form and,
 * when an entry was passed in, fills it from that entry, putting a placeholder in both password
 * fields instead of the real password. On OK, pageIsValid checks the fields in order. Only if they
 * pass does okPressed either build a new NbRmtLinkCfg and entry or update the existing entry's
 * config in place, and then close. Callers read the result with getRemoteLinkInfo once the dialog
 * has closed.
 */
package com.obmenix.isxc.device.settings.podsharing.wizards.pages;

import com.obmenix.isxc.device.model.config.podsharing.RemoteLinkEntry;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.netbotz.parser.variable.NbRmtLinkCfg;
import com.netbotz.parser.variable.NbRmtLinkStatus;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class RemoteDeviceInfoDialog extends TrayDialog {
	/**
	 * Placeholder for an unseen stored password; passwordChanged compares against it so an
	 * unedited password is not written back.
	 */
	private static final String PASSWORD_SEED = "~$ALTY_FI$KE_RULE$~";
	private static final String EMPTY_STRING = "";
	
	private static final int DEFAULT_PORT = 80;
	private static final int DEFAULT_TIMEOUT = 60;

	private Text hostnameTB;
	private Text portTB;
	private Combo sslOptionsCombo;
	private Text usernameTB;
	private Text passwordTB;
	private Text verifyPasswordTB;
	private Spinner timeoutTB;

	private String dialogTitle;
	private Composite remoteDataArea;
	private Composite dialogArea;

	/**
	 * Entry being edited, or null when creating a new link; okPressed replaces null with a newly
	 * built entry.
	 */
	private RemoteLinkEntry remoteLinkEntryData;

	public RemoteDeviceInfoDialog(Shell parentShell, RemoteLinkEntry remoteInfo, String title) {
		super(parentShell);

		// Adds resize and application modality to the parent shell's style bits.
		setShellStyle(parentShell.getStyle() | SWT.RESIZE | SWT.APPLICATION_MODAL);

		// A null title falls back to the default dialog name message.
		if (title == null) {
			dialogTitle = Messages.remoteDlgNameLabel;
		} else {
			dialogTitle = title;
		}

		remoteLinkEntryData = remoteInfo;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		if (dialogTitle != null) newShell.setText(dialogTitle);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,
				"com.obmenix.isxc.device.settings.RemoteDeviceInfoDialogContextId");

		// Two-column grid: each row is a label in the first column and its input in the second.
		remoteDataArea = new Composite(parent, SWT.NONE);
		remoteDataArea.setLayout(new GridLayout(2, false));
		remoteDataArea.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		// dialogArea spans both columns and sits above the field rows; it is created empty here.
		GridData dialogAreaData = new GridData(SWT.FILL, SWT.TOP, true, true);
		dialogAreaData.horizontalSpan = 2;
		dialogArea = new Composite(remoteDataArea, SWT.NONE);
		dialogArea.setLayout(new GridLayout(1, false));
		dialogArea.setLayoutData(dialogAreaData);

		//Hostname
		Label userDialogNameLabel = new Label(remoteDataArea, SWT.RIGHT | SWT.READ_ONLY);
		userDialogNameLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		userDialogNameLabel.setText(Messages.podsharingHostnameLabel);


		hostnameTB = new Text(remoteDataArea, SWT.BORDER);
		hostnameTB.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false));

		//Port
		Label portLabel = new Label(remoteDataArea, SWT.RIGHT | SWT.READ_ONLY);
		portLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		portLabel.setText(Messages.podsharingPortLabel);

		portTB = new Text(remoteDataArea, SWT.BORDER);
		portTB.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false));
		// New links start at port 80; the prepopulate step below overwrites this for an existing
		// entry.
		portTB.setText(String.valueOf(DEFAULT_PORT));

		//SSL Optons
		Label sslOptionsLabel = new Label(remoteDataArea, SWT.RIGHT | SWT.READ_ONLY);
		sslOptionsLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		sslOptionsLabel.setText(Messages.sslOptionsLabel);

		sslOptionsCombo = new Combo(remoteDataArea, SWT.DROP_DOWN | SWT.READ_ONLY);
		// The selected index drives both the URL scheme in okPressed (0 means http, any other
		// index https) and the value from getSSLOption.
		sslOptionsCombo.setItems(new String[]{	Messages.sslOptions0,
												Messages.sslOptions2,
												Messages.sslOptions3,
												Messages.sslOptions4
											});
		sslOptionsCombo.select(0);
		sslOptionsCombo.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false));

		//Username
		Label userNameLabel = new Label(remoteDataArea, SWT.RIGHT | SWT.READ_ONLY);
		userNameLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		userNameLabel.setText(Messages.podsharingUsernameLabel);

		usernameTB = new Text(remoteDataArea, SWT.BORDER);
		usernameTB.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false));

		//Password
		Label userPasswordLabel = new Label(remoteDataArea, SWT.RIGHT | SWT.READ_ONLY);
		userPasswordLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		userPasswordLabel.setText(Messages.userPasswordLabel);

		passwordTB = new Text(remoteDataArea, SWT.PASSWORD | SWT.BORDER);
		passwordTB.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false));

		//Verify Password
		Label userVerifyPasswordLabel = new Label(remoteDataArea, SWT.RIGHT | SWT.READ_ONLY);
		userVerifyPasswordLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		userVerifyPasswordLabel.setText(Messages.userVerifyPasswordLabel);

		verifyPasswordTB = new Text(remoteDataArea, SWT.PASSWORD | SWT.BORDER);
		verifyPasswordTB.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false));

		//Timeout
		Label timeoutLabel = new Label(remoteDataArea, SWT.RIGHT | SWT.READ_ONLY);
		timeoutLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		timeoutLabel.setText(Messages.remoteDlgTimeoutLabel);

		timeoutTB = new Spinner(remoteDataArea, SWT.BORDER | SWT.WRAP);
		timeoutTB.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false));
		// Range 10 to 6000 with step 1 and default 60; SWT.WRAP makes stepping past either end
		// wrap to the other.
		timeoutTB.setMinimum(10);
		timeoutTB.setMaximum(6000);
		timeoutTB.setIncrement(1);
		timeoutTB.setSelection(DEFAULT_TIMEOUT);

		// Prepopulate the values if there is a remoteLinkEntryData
		if (remoteLinkEntryData != null) {
			hostnameTB.setText(remoteLinkEntryData.getRemoteDevice());
			portTB.setText(remoteLinkEntryData.getPort());
			usernameTB.setText(remoteLinkEntryData.getUser());
			// Both fields get the same placeholder, so the match check passes and passwordChanged
			// reports false unless the user types a new password.
			passwordTB.setText(PASSWORD_SEED);
			verifyPasswordTB.setText(PASSWORD_SEED);
			timeoutTB.setSelection(remoteLinkEntryData.getRmtLinkCfg().getLinkTimeout());
			// Selects the combo item whose text equals the string from usesSSL; on a read-only
			// combo, text matching no item leaves index 0 selected.
			sslOptionsCombo.setText(remoteLinkEntryData.usesSSL());
		}
		
		WidgetUtils.addTabHighlighting(parent);

		return remoteDataArea;
	}

	@Override
	protected void okPressed() {
		// On failure pageIsValid has already shown an error box; super.okPressed is skipped, so
		// the dialog stays open.
		if (pageIsValid()) {
			if (remoteLinkEntryData == null) {
				// Create a new RemoteLinkEntry object to return
				NbRmtLinkCfg rCfg = new NbRmtLinkCfg();
				NbRmtLinkStatus rStat = new NbRmtLinkStatus();
				String urlStr = EMPTY_STRING;

				// Create the URL
				try {
					boolean useSSL = sslOptionsCombo.getSelectionIndex() != 0;
					URL url = new URL(useSSL ? "https" : "http", hostnameTB.getText(), Integer.parseInt(portTB.getText()), EMPTY_STRING);
					urlStr = url.toString();
				} catch (MalformedURLException e) {
				}

				rCfg.setURL(urlStr);
				rCfg.setSSLOption(getSSLOption());
				rCfg.setUserId(usernameTB.getText());
				// The password is set only when the field differs from the placeholder.
				if (passwordChanged())
					rCfg.setPassword(passwordTB.getText().toCharArray());
				rCfg.setLinkTimeout(timeoutTB.getSelection());

				// The new entry gets a fresh status object and null as its third argument.
				remoteLinkEntryData = new RemoteLinkEntry(rCfg, rStat, null);

			} else { 
				
				// The existing entry's config object is changed in place, not replaced, so any
				// holder of this entry sees the new values.
				NbRmtLinkCfg rCfg = remoteLinkEntryData.getRmtLinkCfg();
				String urlStr = EMPTY_STRING;

				// Create the URL
				try {
					boolean useSSL = sslOptionsCombo.getSelectionIndex() != 0;
					URL url = new URL(useSSL ? "https" : "http", hostnameTB.getText(), Integer.parseInt(portTB.getText()), EMPTY_STRING);
					urlStr = url.toString();
				} catch (MalformedURLException e) {
				}

				rCfg.setURL(urlStr);
				rCfg.setSSLOption(getSSLOption());
				rCfg.setUserId(usernameTB.getText());
				if (passwordChanged())
					rCfg.setPassword(passwordTB.getText().toCharArray());
				rCfg.setLinkTimeout(timeoutTB.getSelection());
			}

			super.okPressed();
		}
	}

	public int getSSLOption() {
		// Subtracts one and clamps at zero: indexes 0 and 1 both give 0, index 2 gives 1 and index
		// 3 gives 2. No selection (-1) also gives 0.
		int sslOption = sslOptionsCombo.getSelectionIndex() - 1;
		if (sslOption < 0) {
			sslOption = 0;
		}

		return sslOption;
	}

	public boolean passwordChanged() {
		// True whenever the field text differs from the placeholder, including when the field is
		// empty.
		if (passwordTB.getText().equals(PASSWORD_SEED) == false)
			return true;
		else
			return false;
	}

	/**
	 * Returns the edited or newly created entry after OK. After cancel it is the entry passed in,
	 * or null for a new link.
	 */
	public RemoteLinkEntry getRemoteLinkInfo() {
		return remoteLinkEntryData;
	}

	/**
	 * Checks fields in order and shows an error box for the first failure only. Empty or
	 * non-numeric port text makes parseInt throw, which is reported as an invalid
	 * port, the same message a port conflict gets.
	 */
	public boolean pageIsValid() {
		try {
			int portInt = Integer.parseInt(portTB.getText());
			if (hasPortConflict(portInt)) {
				throw new Exception();
			}
		} catch (Exception e) {
			MessageBox messageBox =
					new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			messageBox.setText(Messages.infrastruxureCentral);
			messageBox.setMessage(Messages.remoteDlgInvalidPort);
			messageBox.open();
			return false;
		}

		// The null checks cover widgets that exist only after createDialogArea has run; an empty
		// hostname blocks OK.
		if ((hostnameTB != null) && (hostnameTB.getText().equals(EMPTY_STRING))) {
			MessageBox messageBox =
					new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			messageBox.setText(Messages.infrastruxureCentral);
			messageBox.setMessage(Messages.remoteDlgHostnameRequired);
			messageBox.open();
			return false;
		}

		if ((usernameTB != null) && (usernameTB.getText().equals(EMPTY_STRING))) {
			MessageBox messageBox =
					new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			messageBox.setText(Messages.infrastruxureCentral);
			messageBox.setMessage(Messages.userUserNameRequired);
			messageBox.open();
			return false;
		} else if ((passwordTB != null) && (passwordTB.getText().equals(EMPTY_STRING))) {
			MessageBox messageBox =
					new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			messageBox.setText(Messages.infrastruxureCentral);
			messageBox.setMessage(Messages.userPasswordRequired);
			messageBox.open();
			return false;
		} else if ((passwordTB != null) && (!passwordTB.getText().equals(verifyPasswordTB.getText()))) {
			MessageBox messageBox =
					new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			messageBox.setText(Messages.infrastruxureCentral);
			messageBox.setMessage(Messages.userPasswordsDoNotMatch);
			messageBox.open();
			return false;
		}
		
		try {
			// The value comes from the spinner, so it is already an integer within the spinner's
			// range.
			int timeOut = timeoutTB.getSelection();
			if (timeOut < 1) {
				throw new Exception();
			}
		} catch (Exception e) {
			MessageBox messageBox =
					new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			messageBox.setText(Messages.infrastruxureCentral);
			messageBox.setMessage(Messages.invalidTimeout);
			messageBox.open();
			return false;
		}
		
		return true;
	}

	public boolean hasPortConflict(int port) {
		// Accepted ports are 1 to 65535; for example, 0 or 70000 return true and are reported as
		// an invalid port.
		if (port < 1) return true;
		if (port > 65535) return true;

		// Ports reserved for other services on the device
		switch (port) {
		case 20:
		case 21:
		case 22:
		case 23:
		case 25:
		case 123:
		case 161:
		case 162:
		case 389:
			return true;
		}

		return false;
	}
}
