/* Stand-in for the bot protocol's block-out (privacy) mask settings of a camera. */
package com.netbotz.camera;

public class CameraBlockOutSettings {
	private byte[] mask = new byte[0];

	public byte[] getMask() {
		return mask;
	}

	public void setMask(byte[] mask) {
		this.mask = mask == null ? new byte[0] : mask;
	}
}
