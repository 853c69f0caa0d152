/* Stand-in for the device model's surveillance settings of a REST camera: current mode and frame rate. */
package com.obmenix.varlib.model.camera;

import com.netbotz.camera.CameraMode;

public class RestCameraSurveillanceSettings {
	private final CameraMode mode;
	private final Nb750FrameRateSettings frameRate;

	public RestCameraSurveillanceSettings(CameraMode mode, Nb750FrameRateSettings frameRate) {
		this.mode = mode;
		this.frameRate = frameRate;
	}

	public CameraMode getMode() {
		return mode;
	}

	public Nb750FrameRateSettings getNb750FrameRateSettings() {
		return frameRate;
	}
}
