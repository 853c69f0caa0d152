/* Stand-in for the host client's user preferences for formatting a sensor value. */
package com.obmenix.varlib.model.sensors;

public class UserSensorFormatRequest {
}
