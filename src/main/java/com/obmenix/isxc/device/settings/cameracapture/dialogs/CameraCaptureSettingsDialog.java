/*
 * Reads the global bot alert action settings from the connected server while the dialog is being
 * built, shows the maximum picture count in a spinner, and sends the same settings object back in
 * global mode when OK is pressed. The fetch must finish before createDialogArea reads the
 * settings.
 */
package com.obmenix.isxc.device.settings.cameracapture.dialogs;

import com.obmenix.isxc.device.model.config.cameracapture.GetBotAlertActionSettingsRequester;
import com.obmenix.isxc.device.model.config.cameracapture.SetBotAlertActionSettingsRequester;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.varlib.model.bwconfig.BotAlertActionSettings;
import com.obmenix.varlib.model.devices.Bot;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

public class CameraCaptureSettingsDialog extends TitleAreaDialog {

	private Spinner limitSpinner;
	private Label limitLabel;
	
	private final BotAlertActionSettings settings;

	public CameraCaptureSettingsDialog(final Shell parentShell) {
		super(parentShell);
		// Keeps the parent's style bits and adds resizing and application modality.
		this.setShellStyle(parentShell.getStyle() | SWT.RESIZE | SWT.APPLICATION_MODAL);
		GetBotAlertActionSettingsRequester gbaasr = new GetBotAlertActionSettingsRequester(ServerConnectionData.getInstance().getHost());
		// run is called directly here, so the server read happens on the calling thread before the
		// dialog is shown.
		gbaasr.run();
		settings = gbaasr.getBotAlertActionSettings();
	}

	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.globalPictureLimitDialogTitle);
	}

	@Override
	public void create() {
		super.create();
		setTitle(Messages.globalPictureLimitDialogTitle);
		setMessage(Messages.globalPictureLimitDialogMessage);
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		final Composite content = new Composite(parent, SWT.NONE);
		content.setLayout(new GridLayout(2, false));
		content.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));

		limitLabel = new Label(content, SWT.READ_ONLY);
		limitLabel.setText(Messages.globalLimitLabel);
		
		limitSpinner = new Spinner(content, SWT.BORDER | SWT.WRAP);
		limitSpinner.setMaximum(100);
		limitSpinner.setMinimum(10);
		// The spinner keeps its value within 10 to 100, so a stored count of 5 shows as 10, and
		// pressing OK then writes 10.
		limitSpinner.setSelection(settings.getMaximumPictureCount());
		
		return content;
	}

	@Override
	protected void okPressed() {
		// The spinner's int is narrowed to short; the range 10 to 100 fits without overflow.
		settings.setMaximumPictureCount(Integer.valueOf(limitSpinner.getSelection()).shortValue());
		SetBotAlertActionSettingsRequester sbaasr = new SetBotAlertActionSettingsRequester(
				ServerConnectionData.getInstance().getHost(), SetBotAlertActionSettingsRequester.Mode.GLOBAL, settings, (Bot[]) null);
		sbaasr.run();
		// The dialog closes only after the write call has returned.
		super.okPressed();
	}
}
