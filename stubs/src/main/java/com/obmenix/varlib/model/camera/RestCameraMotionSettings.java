/* Stand-in for the device model's motion settings of a REST camera (mask as shorts, one per byte). */
package com.obmenix.varlib.model.camera;

public class RestCameraMotionSettings {
	private int sensitivity;
	private short[] mask = new short[0];

	public int getSensitivity() {
		return sensitivity;
	}

	public void setSensitivity(int sensitivity) {
		this.sensitivity = sensitivity;
	}

	public short[] getMask() {
		return mask;
	}

	public void setMask(short[] mask) {
		this.mask = mask == null ? new short[0] : mask;
	}

	public byte[] getMaskAsByteArray() {
		byte[] bytes = new byte[mask.length];
		for (int i = 0; i < mask.length; i++) {
			bytes[i] = (byte) mask[i];
		}
		return bytes;
	}
}
