package com.obmenix.isxc.device.settings.camera.commands;

import com.obmenix.isxc.device.settings.camera.dialogs.SelectCamerasForConfig;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler for Display Camera Settings in commands menu
 */
public class CameraSettingsDialogHandler extends AbstractHandler {		

	/**
	 * Executes the command to display Camera Configuration.
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {		
		// Set the new dialog box
		SelectCamerasForConfig configDialog = new SelectCamerasForConfig(HandlerUtil.getActiveShell(event));
		// No preset list, so the picker lists every camera the user holds bot-config permission
		// on.
		configDialog.open();
		return null;
	}
	
}
