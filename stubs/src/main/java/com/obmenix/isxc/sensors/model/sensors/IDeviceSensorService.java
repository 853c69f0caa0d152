/* Stand-in for the host client's device sensor service (a workbench service). */
package com.obmenix.isxc.sensors.model.sensors;

import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.sensors.Sensor;

import java.util.Collection;
import java.util.List;

public interface IDeviceSensorService {
	/** The sensors directly attached to the devices. */
	Collection<Sensor> getSensorsDirect(List<Device> devices);
}
