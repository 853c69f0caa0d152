/*
 * Provides static helpers for camera settings. One part is a fixed ladder of six camera
 * resolutions, ordered smallest to largest, with stepping up and down through it. The other part
 * is a set of wrappers that run surveillance requesters against the host of the shared server
 * connection and return an empty list when a request fails.
 */
package com.obmenix.isxc.device.settings.camera;

import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.Pod;
import com.netbotz.camera.CameraMode;
import com.netbotz.surveillance.model.SurveillanceCamera;
import com.netbotz.surveillance.model.SurveillanceDevice;

import java.util.Collection;
import java.util.Collections;

public final class CameraUtils {

    public static final CameraMode MODE_XVGA = new CameraMode("XVGA", "1280x1024", 1280, 1024);
    public static final CameraMode MODE_EVGA = new CameraMode("EVGA", "1024x768", 1024, 768);
    public static final CameraMode MODE_SVGA = new CameraMode("SVGA", "800x600", 800, 600);
    public static final CameraMode MODE_VGA = new CameraMode("VGA", "640x480", 640, 480);
    public static final CameraMode MODE_QVGA = new CameraMode("QVGA", "320x240", 320, 240);
    public static final CameraMode MODE_QQVGA = new CameraMode("QQVGA", "160x120", 160, 120);

    /**
     * getNext and getPrevious step through this array, so its smallest-to-largest order defines
     * what "next" and "previous" mean.
     */
    public static final CameraMode[] CAMERA_MODES = new CameraMode[] {
            MODE_QQVGA,
            MODE_QVGA,
            MODE_VGA,
            MODE_SVGA,
            MODE_EVGA,
            MODE_XVGA };

    private CameraUtils() {
    }

    public static Collection<SurveillanceDevice> getSurveillanceDevicesFrom(Collection<Device> devices) {
        GetSurveillanceDevicesRequester req = new GetSurveillanceDevicesRequester(ServerConnectionData
            .getInstance()
            .getHost());

        // Only Pod devices are sent and any other device type is skipped. An empty input still
        // runs the request with no pod IDs.
        for (Device device : devices) {
            if (device instanceof Pod) {
                req.add((Pod) device);
            }
        }

        req.run();

        if (req.isSuccess()) {
            return req.getSurveillanceDevices();
        }

        // Failure yields an empty, immutable list rather than null, so callers can iterate without
        // a null check.
        return Collections.emptyList();
    }

    public static Collection<SurveillanceCamera> getSurveillanceCameras() {
        // No device filter is given, so the request covers every camera.
        GetCameraSettingsRequester gcsr = new GetCameraSettingsRequester(ServerConnectionData.getInstance().getHost());
        gcsr.run();

        if (gcsr.isSuccess()) {
            return gcsr.getCameras();
        } else {
            return Collections.emptyList();
        }
    }

    public static Collection<SurveillanceCamera>
        getSurveillanceCameras(Collection<SurveillanceDevice> survDevices) {
        GetCameraSettingsRequester gcsr =
            new GetCameraSettingsRequester(survDevices, ServerConnectionData.getInstance().getHost());
        gcsr.run();

        if (gcsr.isSuccess()) {
            return gcsr.getCameras();
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Returns the mode after the given one, for example VGA gives SVGA. The largest mode, XVGA, or
     * a mode that is not in the array comes back unchanged.
     */
    public static CameraMode
        getNext(CameraMode currentCameraMode) {

        boolean found = false;
        for (CameraMode mode : CAMERA_MODES) {
            if (found) {
                return mode;
            }

            if (mode.equals(currentCameraMode)) {
                found = true;
            }
        }

        return currentCameraMode;
    }

    /**
     * Mirrors getNext: VGA gives QVGA, while QQVGA or an unknown mode is returned as is.
     */
    public static CameraMode
        getPrevious(CameraMode currentCameraMode) {

        // walk the modes backwards so the constant array stays untouched
        boolean found = false;
        for (int i = (CAMERA_MODES.length - 1); i > -1; i--) {
            CameraMode cameraMode = CAMERA_MODES[i];
            if (found) {
                return cameraMode;
            }

            if (cameraMode.equals(currentCameraMode)) {
                found = true;
            }
        }

        return currentCameraMode;
    }
}
