/* Stand-in for the device model's capture settings of a REST camera (times in seconds, delay and interval in ms). */
package com.obmenix.varlib.model.camera;

public class CameraCaptureSettings {
	private final int interval;
	private final int delay;
	private int mode;
	private int preDuration;
	private int totalDuration;
	private int numPrePictures;
	private int totalNumPictures;

	public CameraCaptureSettings(int interval, int delay) {
		this.interval = interval;
		this.delay = delay;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getInterval() {
		return interval;
	}

	public int getDelay() {
		return delay;
	}

	public int getPreDuration() {
		return preDuration;
	}

	public void setPreDuration(int preDuration) {
		this.preDuration = preDuration;
	}

	public int getTotalDuration() {
		return totalDuration;
	}

	public void setTotalDuration(int totalDuration) {
		this.totalDuration = totalDuration;
	}

	public int getNumPrePictures() {
		return numPrePictures;
	}

	public void setNumPrePictures(int numPrePictures) {
		this.numPrePictures = numPrePictures;
	}

	public int getTotalNumPictures() {
		return totalNumPictures;
	}

	public void setTotalNumPictures(int totalNumPictures) {
		this.totalNumPictures = totalNumPictures;
	}
}
