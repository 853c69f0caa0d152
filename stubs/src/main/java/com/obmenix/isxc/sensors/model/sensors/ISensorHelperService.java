/* Stand-in for the host client's sensor display service (a workbench service). */
package com.obmenix.isxc.sensors.model.sensors;

import com.obmenix.varlib.model.sensors.Sensor;

import org.eclipse.swt.graphics.Image;

public interface ISensorHelperService {
	Image getImage(Sensor sensor, Object state, boolean decorated);

	String getSensorName(Object sensor);
}
