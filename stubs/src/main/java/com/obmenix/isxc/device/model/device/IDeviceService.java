/* Stand-in for the host client's device service (a workbench service over the device model). */
package com.obmenix.isxc.device.model.device;

import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.devices.Pod;
import com.obmenix.varlib.model.security.Permission;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public interface IDeviceService {
	/** The devices of the selection; a group gives its bots, and their pods too when includeChildren is set. */
	List<Device> getDeviceListFromCurrentSelection(ISelection selection, boolean includeChildren);

	Collection<Device> getAllBotzWithPerm(Permission... permissions);

	Collection<Device> getAllDevicesWithPerm(Permission... permissions);

	List<Bot> getAllBotz(boolean includeOffline);

	Collection<Bot> getBotzFromSelection(IStructuredSelection selection);

	Map<String, Device> getDeviceMap();

	Device getDevice(String id);

	Device getServer();

	Bot getParentBot(Device device);

	List<Device> getChildren(Bot bot);

	boolean isRestCameraPod(Pod pod);

	Collection<Device> getDeviceListFromGroup(List<DeviceGroup> groups);

	Collection<Device> getBotzAndChildren(DeviceGroup group);
}
