/* Stand-in for the bot protocol's audio input variable of a camera pod. */
package com.netbotz.parser.variable;

public class NbAudioIn extends Variable {
	private final AudioCaptureCapabilities capabilities;
	private final AudioCaptureSettings settings = new AudioCaptureSettings();

	public NbAudioIn(int dataRate, boolean enabled, int volume) {
		capabilities = new AudioCaptureCapabilities(dataRate);
		settings.setEnabled(enabled);
		settings.setVolume(volume);
	}

	public AudioCaptureCapabilities getCaptureCapabilities() {
		return capabilities;
	}

	public AudioCaptureSettings getCaptureSettings() {
		return settings;
	}
}
