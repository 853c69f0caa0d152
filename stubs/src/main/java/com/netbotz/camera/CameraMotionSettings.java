/* Stand-in for the bot protocol's motion detection settings of a camera. */
package com.netbotz.camera;

public class CameraMotionSettings {
	private byte[] mask = new byte[0];
	private boolean enabled;
	private boolean showOutline;
	private int motionSize;
	private int sensitivity;

	public byte[] getMask() {
		return mask;
	}

	public void setMask(byte[] mask) {
		this.mask = mask == null ? new byte[0] : mask;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isShowOutline() {
		return showOutline;
	}

	public void setShowOutline(boolean showOutline) {
		this.showOutline = showOutline;
	}

	public int getMotionSize() {
		return motionSize;
	}

	public void setMotionSize(int motionSize) {
		this.motionSize = motionSize;
	}

	public int getSensitivity() {
		return sensitivity;
	}

	public void setSensitivity(int sensitivity) {
		this.sensitivity = sensitivity;
	}
}
