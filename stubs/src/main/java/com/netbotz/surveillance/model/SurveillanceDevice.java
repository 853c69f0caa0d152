/* Stand-in for the server's surveillance model: a device (pod) with cameras, sent by its pod id. */
package com.netbotz.surveillance.model;

import com.obmenix.varlib.model.devices.Pod;

import host.stub.Store;

import java.io.Serializable;

public class SurveillanceDevice implements Serializable {
	private static final long serialVersionUID = 1L;

	private String podId;

	public SurveillanceDevice() {
	}

	public SurveillanceDevice(String podId) {
		this.podId = podId;
	}

	public String getPodId() {
		return podId;
	}

	public void setPodId(String podId) {
		this.podId = podId;
	}

	/** The pod in the client's device model. */
	public Pod getPod() {
		return (Pod) Store.get().devices().get(podId);
	}
}
