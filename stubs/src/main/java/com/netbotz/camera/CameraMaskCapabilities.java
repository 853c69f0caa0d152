/* Stand-in for the bot protocol's mask capabilities of a camera: the mode a mask grid refers to and its patch size. */
package com.netbotz.camera;

import java.awt.Dimension;

public class CameraMaskCapabilities {
	private final boolean supported;
	private final CameraMode mode;
	private final Dimension patchSize;

	public CameraMaskCapabilities(boolean supported, CameraMode mode, int patchWidth, int patchHeight) {
		this.supported = supported;
		this.mode = mode;
		this.patchSize = new Dimension(patchWidth, patchHeight);
	}

	public boolean isSupported() {
		return supported;
	}

	public CameraMode getMode() {
		return mode;
	}

	public Dimension getPatchSize() {
		return new Dimension(patchSize);
	}
}
