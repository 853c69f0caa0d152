/* Stand-in for the device model's capabilities of a REST camera: its modes and its motion mask grid. */
package com.obmenix.varlib.model.camera;

import com.netbotz.camera.CameraMaskCapabilities;
import com.netbotz.camera.CameraMode;

public class RestCameraCapabilities {
	private final CameraMode[] modes;
	private final CameraMaskCapabilities motion;

	public RestCameraCapabilities(CameraMode[] modes, CameraMaskCapabilities motion) {
		this.modes = modes;
		this.motion = motion;
	}

	public CameraMode[] getModes() {
		return modes.clone();
	}

	public CameraMaskCapabilities getMotionCapabilities() {
		return motion;
	}
}
