/*
 * Handles a command by opening the picture limit dialog on the active workbench window's shell;
 * the dialog does its own server read and write, and the handler returns null.
 */
package com.obmenix.isxc.device.settings.cameracapture.commands;

import com.obmenix.isxc.device.settings.cameracapture.dialogs.CameraCaptureSettingsDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;

public class OpenCameraCaptureSettingDialogHandler extends AbstractHandler {

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		final CameraCaptureSettingsDialog dialog = new CameraCaptureSettingsDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		dialog.open();
		return null;
	}
}
