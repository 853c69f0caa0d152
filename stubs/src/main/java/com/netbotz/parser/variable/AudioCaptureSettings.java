/* Stand-in for the bot protocol's audio capture settings of a camera pod. */
package com.netbotz.parser.variable;

public class AudioCaptureSettings {
	private boolean enabled;
	private int volume;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}
}
