/* Stand-in for the bot protocol's capture rates: the intervals a camera offers at a mode and quality. */
package com.netbotz.camera;

import com.netbotz.parser.variable.NbCamera;

import java.util.ArrayList;
import java.util.List;

public class CameraRate {
	private static final int[] INTERVALS = { 100, 200, 250, 500, 1000, 2000, 5000, 10000, 30000, 60000 };

	private final int interval;

	public CameraRate(int interval) {
		this.interval = interval;
	}

	/** Bigger modes and better qualities take longer per picture: the fastest interval is 100 ms per mode step and quality step. */
	public static CameraRate[] getCameraRates(NbCamera camera, int mode, int quality) {
		int fastest = 100 * (Math.max(mode, 0) + Math.max(quality, 0) + 1);
		List<CameraRate> rates = new ArrayList<CameraRate>();
		for (int interval : INTERVALS) {
			if (interval >= fastest) {
				rates.add(new CameraRate(interval));
			}
		}
		return rates.toArray(new CameraRate[0]);
	}

	public int getInterval() {
		return interval;
	}
}
