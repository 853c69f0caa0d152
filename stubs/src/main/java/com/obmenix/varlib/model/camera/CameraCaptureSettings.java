/* Stand-in for the device model's capture settings of a REST camera: the same fields as a bot camera's. */
package com.obmenix.varlib.model.camera;

public class CameraCaptureSettings extends com.netbotz.parser.variable.CameraCaptureSettings {
	public CameraCaptureSettings(int interval, int delay) {
		setInterval(interval);
		setDelay(delay);
	}
}
