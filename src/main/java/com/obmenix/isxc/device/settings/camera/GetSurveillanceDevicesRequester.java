/*
 * Asks the server for the surveillance devices that belong to a set of pods and keeps the returned
 * collection. The pods are collected by ID through add, which must happen before run.
 */
package com.obmenix.isxc.device.settings.camera;

import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.devices.Pod;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;
import com.netbotz.surveillance.model.SurveillanceDevice;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;

public class GetSurveillanceDevicesRequester extends AbstractXmlServerRequester {
    /**
     * Holds pod IDs in the order they were added. Duplicates are kept, and each one becomes its
     * own parameter.
     */
    private final Collection<String> pods = new ArrayList<String>();
    private Collection<SurveillanceDevice> surveillanceDevices;

    public GetSurveillanceDevicesRequester(Host host) {
        super(host, "/nbc/compress/surveillance/getSurveillanceDevices");
    }

    public Collection<SurveillanceDevice> getSurveillanceDevices() {
        return this.surveillanceDevices;
    }

    public void add(Pod pod) {
        this.pods.add(pod.getId());
    }

    @Override
    protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
        HttpHints httpHints = super.decorateHttpHints(hints);

        for (String podId : this.pods) {
            // Repeats the nbDeviceID parameter once per pod, so with no pods the request is sent
            // without it.
            httpHints.addParameter("nbDeviceID", podId);
        }

        return httpHints;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
        // Stays null until a successful run reads the reply.
        this.surveillanceDevices = (Collection<SurveillanceDevice>) input.readObject();

    }
}
