/*
 * Workbench property tester that returns true only when an active workbench window exists, its
 * current selection is a StructuredSelection, and every Pod among the devices resolved from that
 * selection has a parent bot. test checks isWindowAvailable first, then areParentBotsAvailable
 * asks the IDeviceService for the selected devices and checks each Pod's parent. The receiver,
 * property, args and expectedValue arguments are not consulted.
 */
package com.obmenix.isxc.device.settings.propertytesters;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.Pod;

import java.util.List;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class IsParentBotAvailablePropertyTester extends PropertyTester {

  public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
    boolean enabled = false;
    if (isWindowAvailable()) {
      final IWorkbenchWindow activeWorkbenchWindow =
          PlatformUI.getWorkbench().getActiveWorkbenchWindow();
      ISelection selection = activeWorkbenchWindow.getSelectionService().getSelection();
      if (selection instanceof StructuredSelection) {
        enabled = areParentBotsAvailable(selection);
      }
    }
    return enabled;
  }

  private boolean areParentBotsAvailable(ISelection selection) {
    // Starts as true, so a null or empty device list, or one with no Pod, passes. The first Pod
    // without a parent bot sets false and ends the loop.
    boolean result = true;
    final IDeviceService deviceService =
        PlatformUI.getWorkbench().getService(IDeviceService.class);
    final List<Device> devices = deviceService.getDeviceListFromCurrentSelection(selection, false);
    if (devices != null && !devices.isEmpty()) {
      for (final Device device : devices) {
        if (device instanceof Pod) {
          if (deviceService.getParentBot(device) == null) {
            result = false;
            break;
          }
        }
      }
    }
    return result;
  }

  /**
   * Checks for existence of a workbench window.
   * 
   * @return true if the current workbench window is not null.
   */
  private boolean isWindowAvailable() {
    boolean result = false;
    if (PlatformUI.getWorkbench() != null
        && PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null) {
      result = true;
    }
    return result;
  }

}
