/*
 * Stand-in for the host client's camera picture fetcher. There is no real camera: every two seconds,
 * on the UI thread, it makes a plain picture of the requested mode's size (QVGA unless set, a REST
 * camera's current mode) with the camera's name on it and hands it to the registered displays.
 */
package com.obmenix.isxc.device.model.device.camera;

import com.netbotz.camera.CameraMode;
import com.netbotz.surveillance.model.SurveillanceRestCamera;
import com.obmenix.varlib.model.devices.Pod;

import host.stub.CameraService;

import java.awt.Dimension;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

public class FullSizePictureGetter {
	private static final int PERIOD_MS = 2000;

	private final List<IDisplayPictures> displays = new CopyOnWriteArrayList<IDisplayPictures>();
	private final String cameraId;
	private final String cameraLabel;
	private CameraMode mode = CameraMode.named("QVGA");
	private volatile boolean running;

	public FullSizePictureGetter(Pod pod) {
		cameraId = pod.getId();
		cameraLabel = pod.getLabel();
	}

	public FullSizePictureGetter(Pod pod, SurveillanceRestCamera camera) {
		cameraId = camera.getUid();
		cameraLabel = camera.getLabel();
		mode = new CameraService().getRestCamera(camera.getUid()).getSurveillanceSettings().getMode();
	}

	public void registerDisplay(IDisplayPictures display) {
		displays.add(display);
	}

	/** Fetching for a device starts at once. */
	public void registerDevices(Pod pod) {
		start();
	}

	public void setCameraMode(CameraMode mode) {
		this.mode = mode;
	}

	public void start() {
		if (!running) {
			running = true;
			Display.getDefault().asyncExec(this::deliver);
		}
	}

	public void stop() {
		running = false;
	}

	public boolean isRunning() {
		return running;
	}

	private void deliver() {
		if (!running) {
			return;
		}
		ImageData picture = draw(Display.getCurrent());
		for (IDisplayPictures display : displays) {
			try {
				display.updateImageData(cameraId, null, picture);
			} catch (SWTException e) {
				running = false;
			}
		}
		if (running) {
			Display.getCurrent().timerExec(PERIOD_MS, this::deliver);
		}
	}

	/** A plain picture of the mode's size with the camera's name on it. */
	private ImageData draw(Display display) {
		Dimension size = mode.getSize();
		Image image = new Image(display, size.width, size.height);
		GC gc = new GC(image);
		gc.setBackground(display.getSystemColor(SWT.COLOR_DARK_GRAY));
		gc.fillRectangle(0, 0, size.width, size.height);
		gc.setForeground(display.getSystemColor(SWT.COLOR_WHITE));
		gc.drawText(cameraLabel, 4, 4, true);
		gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();
		return data;
	}
}
