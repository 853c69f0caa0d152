/* Stand-in for the host client's observer of device-model changes. */
package com.obmenix.isxc.device.model.modelupdate;

import com.obmenix.varlib.model.devices.Device;

import java.util.Map;
import java.util.Set;

public interface IDeviceModelChangeObserver {
	Set<ModelChangeType> getModelChangeTypes();

	String getId();

	boolean shouldForceEvaluation(Map<String, Device> changedDevices);
}
