/* Stand-in for the bot protocol's capture settings of a camera (times in seconds, delay and interval in ms). */
package com.netbotz.parser.variable;

public class CameraCaptureSettings {
	private int mode;
	private int interval;
	private int preDuration;
	private int totalDuration;
	private int numPrePictures;
	private int totalNumPictures;
	private int delay;

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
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

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}
}
