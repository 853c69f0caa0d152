/* Stand-in for the host client's camera service (a workbench service). */
package com.obmenix.isxc.device.model.device.camera;

import com.netbotz.surveillance.model.SurveillanceRestCamera;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Pod;
import com.obmenix.varlib.model.devices.RestCamera;

import java.util.Collection;
import java.util.Map;

@SuppressWarnings("rawtypes")
public interface ICameraService {
	/** Which part of a camera's settings saveCameraSettings writes. */
	enum CameraSettingsType {
		CAPTURE, IMAGE_SETTINGS, MASKING
	}

	/** The REST cameras the server has discovered; empty when there are none. */
	Collection<?> getRestCamerasCached();

	/** Capture and image settings of camera encId on the bot, keyed by variable class (NbCamera, NbAudioIn, NbCaptureLimit). */
	Map<Class, Object> getCameraSettings(Bot bot, String encId);

	/** Motion and block-out settings (NbCamera) of camera encId on the bot. */
	Map<Class, Object> getCameraMotionSettings(Bot bot, String encId);

	void saveCameraSettings(Bot bot, String encId, Map<Class, Object> settings, CameraSettingsType type);

	Collection<SurveillanceRestCamera> getRestCamerasForPod(Pod pod);

	RestCamera getRestCamera(String uid);

	void setRestCamera(RestCamera camera);
}
