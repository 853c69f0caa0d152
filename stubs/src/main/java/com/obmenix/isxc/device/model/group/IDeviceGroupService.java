/* Stand-in for the host client's device group service (a workbench service over the group tree). */
package com.obmenix.isxc.device.model.group;

import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;

import java.util.List;

public interface IDeviceGroupService {
	DeviceGroup getRoot();

	boolean isRoot(DeviceGroup group);

	String getRootLabel();

	List<DeviceGroup> getChildGroups(DeviceGroup group);

	/** The groups holding the device, or else its parent bot, each once. */
	List<DeviceGroup> getAllUniqueGroupsContainingDevice(Device device, Device parentBot);
}
