/*
 * Answers an Eclipse expression property test with true only when a workbench page is open, the
 * active window's selection is structured, and the device service maps that selection to at least
 * one Pod that reports a camera. The receiver, property, args and expected value are not read;
 * each call looks up the selection fresh from the active window.
 */
package com.obmenix.isxc.device.settings.camera.propertytesters;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.Pod;

import java.util.List;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class HasCameraPropertyTester extends PropertyTester {

	@Override
	public boolean test(
			Object receiver, 
			String property, 
			Object[] args, 
			Object expectedValue) {
		
		boolean enabled = false;
		
		if (isPageAvailable()) {
			IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			ISelection selection = activeWorkbenchWindow.getSelectionService().getSelection();
			// Non-structured selections leave the result false without asking the device service.
			if (selection instanceof StructuredSelection) {
				enabled = hasCamera(selection);
			}
		}
		
		return enabled;
	}
	
	private boolean hasCamera(ISelection selection) {
		boolean result = false;
		
		IDeviceService deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
		List<Device> devices = deviceService.getDeviceListFromCurrentSelection(selection, false);
		if (devices != null && !devices.isEmpty()) {
			for (Device device : devices) {
				// Only Pods can report a camera; other devices are skipped, and the loop stops at
				// the first match.
				if (device instanceof Pod && ((Pod)device).hasCamera()) {
					result = true;
					break;
				}
			}
		}
		
		return result;
	}
	
	private boolean isPageAvailable() {
		boolean result = false;
		// Each link is checked for null in order, so the test returns false when no workbench,
		// window or page exists yet.
		if (PlatformUI.getWorkbench() != null && PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null && 
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage() != null) {
			result = true;
		}
		return result;
	}

}
