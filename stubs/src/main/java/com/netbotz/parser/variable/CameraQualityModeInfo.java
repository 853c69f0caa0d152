/* Stand-in for the bot protocol's typical picture sizes of a camera per quality and mode. */
package com.netbotz.parser.variable;

import com.netbotz.camera.CameraMode;

import java.awt.Dimension;

public class CameraQualityModeInfo {
	private final NbCamera camera;

	public CameraQualityModeInfo(NbCamera camera) {
		this.camera = camera;
	}

	/** A compressed picture takes about (quality + 1) bytes per 10 pixels. */
	public int getTypicalSize(int qualityIndex, int modeIndex) {
		if (modeIndex < 0) {
			return 0;
		}
		Dimension size = new CameraMode(camera, modeIndex).getSize();
		return size.width * size.height * (Math.max(qualityIndex, 0) + 1) / 10;
	}
}
