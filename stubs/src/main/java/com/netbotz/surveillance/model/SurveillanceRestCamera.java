/* Stand-in for the server's surveillance model: a REST (IP) camera polled through a REST camera pod. */
package com.netbotz.surveillance.model;

import java.io.Serializable;

public class SurveillanceRestCamera extends SurveillanceCamera {
	private static final long serialVersionUID = 1L;

	private final String uid;
	private final Serializable settings;

	public SurveillanceRestCamera(SurveillanceDevice device, String label, String uid, Serializable settings) {
		super(device, label);
		this.uid = uid;
		this.settings = settings;
	}

	public String getUid() {
		return uid;
	}

	/** The camera's surveillance settings as the server knows them; null when it has none. */
	public Object getSurveillanceCameraSettings() {
		return settings;
	}
}
