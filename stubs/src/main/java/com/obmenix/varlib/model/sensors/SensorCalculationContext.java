/* Stand-in for the host client's context of a sensor value calculation. */
package com.obmenix.varlib.model.sensors;

public class SensorCalculationContext {
}
