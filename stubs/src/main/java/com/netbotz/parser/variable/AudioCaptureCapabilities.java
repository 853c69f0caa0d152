/* Stand-in for the bot protocol's audio capture capabilities of a camera pod. */
package com.netbotz.parser.variable;

public class AudioCaptureCapabilities {
	private final int dataRate;

	public AudioCaptureCapabilities(int dataRate) {
		this.dataRate = dataRate;
	}

	/** Bytes per second. */
	public int getDataRate() {
		return dataRate;
	}
}
