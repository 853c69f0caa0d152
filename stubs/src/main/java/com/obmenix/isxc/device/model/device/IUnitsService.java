/* Stand-in for the host client's units service (a workbench service formatting sensor values). */
package com.obmenix.isxc.device.model.device;

import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.sensors.SensorCalculationContext;
import com.obmenix.varlib.model.sensors.SensorValueCalculator;
import com.obmenix.varlib.model.sensors.UserSensorFormatRequest;

public interface IUnitsService {
	UserSensorFormatRequest getUserSensorFormatRequest(Sensor sensor);

	SensorCalculationContext getSensorCalculationContext(Sensor sensor);

	SensorValueCalculator getSensorValueCalculator();
}
