/*
 * Fetches camera settings from the server's camera get endpoint, optionally limited to a given set
 * of surveillance devices. It keeps the maximum and current camera counts, the camera list and a
 * server ID read from the reply. The getters return zero or null until a run has delivered a
 * result.
 */
package com.obmenix.isxc.device.settings.camera;

import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;
import com.netbotz.surveillance.model.SurveillanceCamera;
import com.netbotz.surveillance.model.SurveillanceDevice;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.List;

/**
 * Requests the camera settings from the server.
 * 
 */
public class GetCameraSettingsRequester extends AbstractXmlServerRequester {

    private final Collection<SurveillanceDevice> _devices;

    private int _maximumCameraCount;
    private int _currentCameraCount;
    private List<SurveillanceCamera> _cameras;
    private String _nbcServerId;

    public GetCameraSettingsRequester(Host host) {
        this(null, host);
    }

    /**
     * @param devices
     *            An optional list of devices to limit the return value. If null, no limits.
     * @param host
     *            the connection configuration host
     */
    public GetCameraSettingsRequester(Collection<SurveillanceDevice> devices, Host host) {
        super(host, "/nbc/compress/surveillance/camera/get");

        // May be null, which leaves out the devices parameter entirely and so requests every
        // camera.
        _devices = devices;
    }

    public int getMaximumCameraCount() {
        return _maximumCameraCount;
    }

    public int getCurrentCameraCount() {
        return _currentCameraCount;
    }

    public String getNbcServerId() {
        return _nbcServerId;
    }

    public List<SurveillanceCamera> getCameras() {
        return _cameras;
    }

    @Override
    protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
        HttpHints httpHints = super.decorateHttpHints(hints);

        if (_devices != null) {
            // The devices are converted to XML and sent in a single "devices" parameter.
            httpHints.addParameter("devices", objectToXml(_devices));
        }

        return httpHints;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
        // The reply is read in a fixed order: two ints, the camera list, then a UTF string. This
        // must match the order in which the server writes them, or the stream would be misread.
        _maximumCameraCount = input.readInt();
        _currentCameraCount = input.readInt();
        _cameras = (List<SurveillanceCamera>) input.readObject();
        _nbcServerId = input.readUTF();
    }
}
