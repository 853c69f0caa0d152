/* Stand-in for the host client's sensor value calculator (units conversion); values here need none. */
package com.obmenix.varlib.model.sensors;

public interface SensorValueCalculator {
}
