/* Stand-in for the bot protocol's camera resolution mode (name, label, size in pixels). */
package com.netbotz.camera;

import com.netbotz.parser.variable.NbCamera;

import java.awt.Dimension;
import java.io.Serializable;

public class CameraMode implements Serializable {
	private static final long serialVersionUID = 1L;
	/** The modes a camera offers, smallest first: a camera with n modes offers the first n. */
	static final CameraMode[] MODES = { new CameraMode("QQVGA", "160x120", 160, 120),
			new CameraMode("QVGA", "320x240", 320, 240), new CameraMode("VGA", "640x480", 640, 480),
			new CameraMode("SVGA", "800x600", 800, 600), new CameraMode("EVGA", "1024x768", 1024, 768),
			new CameraMode("XVGA", "1280x1024", 1280, 1024) };

	private final String name;
	private final String label;
	private final Dimension size;

	public CameraMode(String name, String label, int width, int height) {
		this.name = name;
		this.label = label;
		this.size = new Dimension(width, height);
	}

	/** Mode number index of the camera. */
	public CameraMode(NbCamera camera, int index) {
		this(MODES[index].name, MODES[index].label, MODES[index].size.width, MODES[index].size.height);
	}

	/** The mode of that name, or null. */
	public static CameraMode named(String name) {
		for (CameraMode mode : MODES) {
			if (mode.name.equals(name)) {
				return mode;
			}
		}
		return null;
	}

	public String getLabel() {
		return label;
	}

	public Dimension getSize() {
		return new Dimension(size);
	}
}
