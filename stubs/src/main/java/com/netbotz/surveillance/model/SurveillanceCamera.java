/* Stand-in for the server's surveillance model: a camera of a surveillance device. */
package com.netbotz.surveillance.model;

import java.io.Serializable;

public class SurveillanceCamera implements Serializable {
	private static final long serialVersionUID = 1L;

	private final SurveillanceDevice device;
	private final String label;

	public SurveillanceCamera(SurveillanceDevice device, String label) {
		this.device = device;
		this.label = label;
	}

	public SurveillanceDevice getSurveillanceDevice() {
		return device;
	}

	public String getLabel() {
		return label;
	}
}
