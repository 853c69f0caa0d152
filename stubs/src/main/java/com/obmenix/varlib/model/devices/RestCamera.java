/* Stand-in for the device model's REST (IP) camera behind a REST camera pod. */
package com.obmenix.varlib.model.devices;

import com.obmenix.botzware.interfaces.nbVarString;
import com.obmenix.botzware.interfaces.nbVarStringList;
import com.obmenix.varlib.model.camera.CameraCaptureSettings;
import com.obmenix.varlib.model.camera.RestCameraCapabilities;
import com.obmenix.varlib.model.camera.RestCameraMotionSettings;
import com.obmenix.varlib.model.camera.RestCameraSurveillanceSettings;

import java.util.Map;

public class RestCamera extends Device {
	private final CameraCaptureSettings capture;
	private final RestCameraSurveillanceSettings surveillance;
	private final RestCameraCapabilities capabilities;
	private final RestCameraMotionSettings motion;
	private final Map<String, String[]> lists;

	public RestCamera(String uid, Pod pod, CameraCaptureSettings capture, RestCameraSurveillanceSettings surveillance,
			RestCameraCapabilities capabilities, RestCameraMotionSettings motion, Map<String, String[]> lists) {
		super(uid, pod.getBotId(), pod.getId());
		this.capture = capture;
		this.surveillance = surveillance;
		this.capabilities = capabilities;
		this.motion = motion;
		this.lists = lists;
	}

	public CameraCaptureSettings getCaptureSettings() {
		return capture;
	}

	public RestCameraSurveillanceSettings getSurveillanceSettings() {
		return surveillance;
	}

	public RestCameraCapabilities getCapabilities() {
		return capabilities;
	}

	public RestCameraMotionSettings getMotionSettings() {
		return motion;
	}

	/** A raw camera variable by name: a string list variable, or null. */
	public Object get(String name) {
		final String[] values = lists.get(name);
		if (values == null) {
			return null;
		}
		return (nbVarStringList) index -> new nbVarString() {
			@Override
			public String toString() {
				return values[index];
			}
		};
	}
}
