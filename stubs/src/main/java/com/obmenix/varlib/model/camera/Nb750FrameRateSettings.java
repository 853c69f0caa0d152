/* Stand-in for the device model's frame rate (pictures per second) settings of a REST camera. */
package com.obmenix.varlib.model.camera;

public class Nb750FrameRateSettings {
	private final int min;
	private final int max;
	private int rate;

	public Nb750FrameRateSettings(int rate, int min, int max) {
		this.rate = rate;
		this.min = min;
		this.max = max;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}
}
