/*
 * Lets the user edit a camera's motion mask and motion sensitivity on a property page.
 * createContents sizes a patch grid from the camera's surveillance mode and patch size, then
 * builds the inner Mask from the stored mask bytes. It sets up the widgets and starts a
 * FullSizePictureGetter, which delivers frames through updateImageData. Mouse drags on the canvas,
 * snapped to patch corners, add rectangles to or subtract them from the Mask's Region, and
 * drawMask paints that Region over a copy of the current frame. applyData packs the Region back
 * into one bit per patch and saves it, with the sensitivity, through ICameraService.
 * calculateProportions must run before the Mask is created, because Mask sizes its patch array
 * from numberOfCols and numberOfRows.
 */
package com.obmenix.isxc.device.settings.camera.propertypages;

import com.obmenix.isxc.device.model.device.camera.FullSizePictureGetter;
import com.obmenix.isxc.device.model.device.camera.ICameraService;
import com.obmenix.isxc.device.model.device.camera.IDisplayPictures;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.varlib.model.devices.Pod;
import com.obmenix.varlib.model.devices.RestCamera;
import com.netbotz.parser.variable.NbCamera;
import com.netbotz.surveillance.model.SurveillanceRestCamera;

import java.awt.Dimension;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.progress.IProgressService;

public class RestCameraMaskingPropertyPage  extends PropertyPage implements
		IWorkbenchPropertyPage, IDisplayPictures {

	/**
	 * Values of maskingMode. MASK adds a dragged rectangle to the masked Region and UNMASK
	 * subtracts it.
	 */
	static final int MASK = 1;
	static final int UNMASK = 2;

	private final Pod cameraPod;
	private RestCamera restCamera;
	private final SurveillanceRestCamera survCamera;
	private FullSizePictureGetter pictureGetter;

	private final ICameraService cameraService;

	private Canvas imageCanvas;
	private Image image;
	private ImageData imageData;
	private Image bufferedMaskImage;
	private Mask mask;
	/**
	 * Lets updateImageData pack the outer composites to the canvas size only when the first frame
	 * arrives.
	 */
	private boolean firstRun = true;

	/**
	 * Size of one patch and of the whole drawing area in canvas pixels, both set by
	 * calculateProportions from the camera's native sizes.
	 */
	private Point patchSize;
	private Point imageSize;
	private static final double IMAGE_SCALE_WIDTH = 800;
	private int numberOfCols;
	private int numberOfRows;
	private int maskingMode;
	private boolean showGrid;

	private static final int SCALE_MAX = 100;
	private static final int SCALE_MIN = 0;
	private static final int SCALE_INCREMENT = 1;

	private Scale sensitivityScale;
	/**
	 * Set only at the end of createContents, so performOk and performApply skip applyData while
	 * mask and sensitivityScale do not exist yet.
	 */
	private boolean pageLoaded;

	public RestCameraMaskingPropertyPage(final Pod cameraPod,
			final SurveillanceRestCamera camera) {
		this.cameraPod = cameraPod;
		survCamera = camera;

		cameraService = PlatformUI.getWorkbench()
				.getService(ICameraService.class);
		restCamera = cameraService.getRestCamera(survCamera
				.getUid());

		init();
	}

	private void init() {
		setTitle(Messages.motionMaskTab);
	}

	@Override
	protected Control createContents(final Composite parent) {
		PlatformUI
				.getWorkbench()
				.getHelpSystem()
				.setHelp(parent,
						"com.obmenix.isxc.device.settings.CameraMaskingPropertyPageContextId");

		// Must come before new Mask(), which reads numberOfCols and numberOfRows. The mode set
		// next matches the radio button that setupMaskControls preselects.
		calculateProportions();

		maskingMode = MASK;
		mask = new Mask();

		setMaskBytes();

		final Composite dialogArea = new Composite(parent, SWT.NONE);

		final GridData data = new GridData(SWT.CENTER, SWT.FILL, true, true);
		dialogArea.setLayoutData(data);
		dialogArea.setLayout(new GridLayout(1, false));

		setupPage(dialogArea);

		setupPictureGetter();
		pageLoaded = true;

		return parent;
	}

	protected void setupPage(final Composite parent) {
		setupMaskControls(parent);
		setupImage(parent);
		setupMotionControls(parent);
	}

	@Override
	public void dispose() {
		if (pictureGetter != null) {
			pictureGetter.stop();
		}
		if (mask != null) {
			mask.dispose();
		}

		super.dispose();
	}

	protected void setupMaskControls(final Composite parent) {
		final Group controlGroup = new Group(parent, SWT.NONE);
		controlGroup.setText(Messages.drawModeLabel);
		controlGroup.setLayoutData(new GridData());
		GridLayout gl = new GridLayout();
		gl.numColumns = 2;
		controlGroup.setLayout(gl);

		final Button addMaskButton = new Button(controlGroup, SWT.RADIO);
		addMaskButton.setSelection(true);
		addMaskButton.setText(Messages.maskLabel);
		GridData gd = new GridData();
		gd.horizontalAlignment = SWT.RIGHT;
		addMaskButton.setLayoutData(gd);
		addMaskButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				if (addMaskButton.getSelection()) {
					maskingMode = MASK;
				}
			}
		});

		final Button removeMaskButton = new Button(controlGroup, SWT.RADIO);
		removeMaskButton.setText(Messages.unmaskLabel);
		GridData gd1 = new GridData();
		gd1.horizontalAlignment = SWT.RIGHT;
		removeMaskButton.setLayoutData(gd1);
		removeMaskButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				if (removeMaskButton.getSelection()) {
					maskingMode = UNMASK;
				}
			}
		});
	}

	private void setupMotionControls(final Composite parent) {
		final Group controlComposite = new Group(parent, SWT.NONE);
		controlComposite.setText(Messages.motionSettingsLabel);
		// The group is given the canvas width so the sensitivity row lines up with the image above
		// it.
		controlComposite.setLayoutData(new GridData(imageSize.x, SWT.DEFAULT));

		GridLayout cl = new GridLayout();
		cl.numColumns = 2;
		controlComposite.setLayout(cl);

		final Composite sensitivityComposite = new Composite(controlComposite,
				SWT.NONE);
		GridLayout slm = new GridLayout();
		slm.numColumns = 3;
		sensitivityComposite.setLayout(slm);
		sensitivityComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, true));

		final Composite sLabelComp = new Composite(sensitivityComposite,
				SWT.NONE);
		slm = new GridLayout();
		slm.numColumns = 2;
		sLabelComp.setLayout(slm);
		sLabelComp.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true,
				false, 3, 1));
		final Label sensitivityLabel = new Label(sLabelComp, SWT.NONE);
		sensitivityLabel.setText(Messages.sensitivityLabel + ':');

		sensitivityLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.DEFAULT,
				true, false));

		final Label sensetivityValue = new Label(sLabelComp, SWT.NONE);
		// The value label starts at the stored sensitivity and then follows the scale as it moves,
		// as a percentage in the 0..100 range.
		sensetivityValue.setText(Integer.toString(restCamera
				.getMotionSettings().getSensitivity()) + '%');
		sensetivityValue.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT,
				true, false));

		final Label sensitivityLeastLabel = new Label(sensitivityComposite,
				SWT.NONE);
		sensitivityLeastLabel.setText(Messages.sensitivityZero);
		sensitivityLeastLabel.setLayoutData(new GridData());

		sensitivityScale = new Scale(sensitivityComposite, SWT.HORIZONTAL);
		sensitivityScale.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
 	    sensitivityScale.setPageIncrement(SCALE_INCREMENT);
 	    sensitivityScale.setMaximum(SCALE_MAX);
 	    sensitivityScale.setMinimum(SCALE_MIN);
 	    sensitivityScale.addSelectionListener(new SelectionAdapter(){
 	        @Override
			public void widgetSelected(final SelectionEvent e) {
 	        		sensetivityValue.setText(Integer.toString(sensitivityScale.getSelection()) + '%');
 	        }
		});
 	    sensitivityScale.setSelection(restCamera
				.getMotionSettings().getSensitivity());

 	   final Label sensitivityMostLabel = new Label(sensitivityComposite, SWT.NONE);
	   sensitivityMostLabel.setText(Messages.sensitivityHundred);
	   sensitivityMostLabel.setLayoutData(new GridData());
	}

	protected Composite setupImage(final Composite content) {
		imageCanvas = new Canvas(content, SWT.DOUBLE_BUFFERED | SWT.NO_TRIM);
		final GridData gd = new GridData(imageSize.x, imageSize.y);
		gd.horizontalSpan = 2;
		imageCanvas.setLayoutData(gd);

		imageCanvas.addPaintListener(new PaintListener() {
			private boolean firsttimethrough = true;

			@Override
			public void paintControl(final PaintEvent event) {
				// No frame has arrived yet, or the last one failed to scale, so only the bare
				// canvas area is filled and outlined.
				if (image == null) {
					final Rectangle bounds = imageCanvas.getBounds();
					event.gc.fillRectangle(0, 0, bounds.width, bounds.height);
					event.gc.setBackground(Display.getDefault()
							.getSystemColor(SWT.COLOR_RED));
					event.gc.drawRectangle(0, 0, bounds.width, bounds.height);
				} else {
					paintImage(event);

					// On the first painted frame the mask overlay is built once. drawMask calls
					// redraw, and the flag keeps that repaint from building the overlay again.
					if (firsttimethrough) {
						drawMask();
						firsttimethrough = false;
					}
				}
			}
		});

		imageCanvas.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(final MouseEvent e) {
				// The drag starts on the nearest patch corner, so committed rectangles always
				// cover whole patches.
				mask.setStartPoint(new Point(snapToGridX(e.x), snapToGridY(e.y)));
				mask.setDrawing(true);
			}

			@Override
			public void mouseUp(final MouseEvent e) {
				mask.setDrawing(false);
			}
		});

		imageCanvas.addMouseMoveListener(new MouseMoveListener() {
			@Override
			public void mouseMove(final MouseEvent e) {
				// Each move while drawing rebuilds the rubber-band rectangle and repaints the
				// overlay. mouseUp then commits it through Mask.setDrawing(false).
				if (mask.isDrawing()) {
					mask.setEndPoint(new Point(snapToGridX(e.x),
							snapToGridY(e.y)));
					drawMask();
				}
			}
		});

		return content;
	}

	/**
	 * Maps the camera's native resolution onto a display width near 800 pixels. For example, a
	 * 640x480 mode with 16x16 patches gives a chosen width of 800 and a scale of 0.8. That yields
	 * an 800x600 image, 20x20 patches, 40 columns and 30 rows.
	 */
	protected void calculateProportions() {
		/*
		 * We need the proportions of the drawing grid. Find a width that
		 * divides the patches evenly into the image.
		 */
		final double scale = restCamera.getSurveillanceSettings().getMode()
				.getSize().width
				/ findClosestWitdh(restCamera.getSurveillanceSettings()
						.getMode().getSize(), restCamera.getCapabilities()
						.getMotionCapabilities().getPatchSize());

		final int width = (int) Math.round(restCamera.getSurveillanceSettings()
				.getMode().getSize().width / scale);
		final int height = (int) Math.round(restCamera
				.getSurveillanceSettings().getMode().getSize().height / scale);

		final Dimension size = new Dimension(width, height);
		final Dimension patch = restCamera.getCapabilities()
				.getMotionCapabilities().getPatchSize();
		imageSize = new Point(size.width, size.height);
		patchSize = new Point((int) Math.round(patch.width / scale),
				(int) Math.round(patch.height / scale));
		numberOfCols = size.width / patchSize.x;
		numberOfRows = size.height / patchSize.y;
	}

	/**
	 * Looks for a display width whose scaled image size and scaled patch size differ by at most
	 * one pixel of remainder. It first counts down from 800 to 601, then counts up from 800 to
	 * 999. If no width fits, it returns 800.
	 */
	private double findClosestWitdh(final Dimension image, final Dimension patch) {
		// 800 matches are preferred, but any will suffice
		// some images are small and dividing them gives a
		// rounding error
		double width = IMAGE_SCALE_WIDTH;
		final double minWidth = 600;
		final double maxWidth = 1000;
		boolean dividesEvenly = false;
		final int remainder = 1;
		// First prefer something less than 800
		while (!dividesEvenly && width > minWidth) {
			final double scale = image.width / width;
			final double imageWidth = Math.round(image.width / scale);
			final double imageHeight = Math.round(image.height / scale);
			final double patchWidth = Math.round(patch.width / scale);
			final double patchHeight = Math.round(patch.height / scale);
			// accept a remainder of 1
			if ((imageWidth % patchWidth <= remainder)
					&& (imageHeight % patchHeight <= remainder)) {
				dividesEvenly = true;
			} else {
				--width;
			}
		}

		// Now if that didn't work try something
		// greater than 800
		if (width == minWidth) {
			width = IMAGE_SCALE_WIDTH;

			while (!dividesEvenly && width < maxWidth) {
				final double scale = image.width / width;
				final double imageWidth = Math.round(image.width / scale);
				final double imageHeight = Math.round(image.height / scale);
				final double patchWidth = Math.round(patch.width / scale);
				final double patchHeight = Math.round(patch.height / scale);
				// accept a remainder of 1
				if ((imageWidth % patchWidth <= remainder)
						&& (imageHeight % patchHeight <= remainder)) {
					dividesEvenly = true;
				} else {
					++width;
				}
			}

		}

		// Reaching 1000 means the upward search also failed.
		width = (width == maxWidth ? IMAGE_SCALE_WIDTH : width);

		return width;
	}

	/**
	 * Rebuilds the Region from the camera's stored mask, so any unsaved drawing is discarded.
	 */
	protected void setMaskBytes() {
		mask.clearMask();
		mask.setMaskBytes(restCamera.getMotionSettings().getMaskAsByteArray());
	}

	protected void setupPictureGetter() {
		pictureGetter = new FullSizePictureGetter(cameraPod,
				survCamera);
		pictureGetter.registerDisplay(this);
		pictureGetter.start();
	}

	@Override
	public void updateImageData(final String cameraId,
			final NbCamera camera, final ImageData incomingImageData) {
		// Frames are ignored unless the getter reports it is running.
		if (pictureGetter.isRunning()) {
			// syncExec runs the block on the UI thread and waits for it to finish, so the canvas
			// is laid out and image and imageData are only replaced there.
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					final GridData gd = new GridData(imageSize.x, imageSize.y);
					gd.horizontalSpan = 2;
					imageCanvas.setLayoutData(gd);
					imageCanvas.getParent().pack();
					if (firstRun) {
						imageCanvas.getParent().getParent().pack();
						imageCanvas.getParent().getParent().getParent().pack();
						firstRun = false;

					}

					// Each frame replaces the previous Image, so the old one is disposed here to
					// free its native resources.
					if (image != null) {
						image.dispose();
					}
					try {
						imageData = incomingImageData;
						image = new Image(Display.getCurrent(), imageData
								.scaledTo(imageSize.x, imageSize.y));
						// During a drag the mouse-move handler already redraws the overlay, so a
						// new frame only rebuilds the overlay when the user is not drawing.
						if (!mask.isDrawing()) {
							drawMask();
						}
					} catch (final SWTException e) {
						image = null;
					}
				}
			});
		}
	}

	/**
	 * Builds the overlay on a fresh copy of the current frame each time, so earlier overlays never
	 * pile up. The committed masked Region is filled in translucent cyan. During a drag the
	 * pending rectangle is filled in green for MASK or magenta for UNMASK, with a solid red
	 * outline. This does nothing until a frame exists.
	 */
	protected void drawMask() {
		if (image != null) {
			if (bufferedMaskImage != null) {
				bufferedMaskImage.dispose();
				bufferedMaskImage = null;
			}

			bufferedMaskImage = new Image(imageCanvas.getDisplay(), image,
					SWT.NONE);

			final GC gc = new GC(bufferedMaskImage);

			gc.setBackground(imageCanvas.getDisplay().getSystemColor(
					SWT.COLOR_CYAN));
			Region r = mask.getMaskedArea();

			// fill the masked areas in transparent cyan
			gc.setClipping(r);
			// Alpha 100 of 255 keeps the camera picture visible under the mask.
			gc.setAlpha(100);
			gc.fillRectangle(image.getBounds());

			if ((mask.currentRectangle != null) && (mask.isDrawing())) {
				r = new Region();
				r.add(mask.currentRectangle);
				gc.setClipping(r);
				r.dispose();

				if (maskingMode == MASK) {
					gc.setBackground(imageCanvas.getDisplay().getSystemColor(
							SWT.COLOR_GREEN));
				} else {
					gc.setBackground(imageCanvas.getDisplay().getSystemColor(
							SWT.COLOR_MAGENTA));
				}
				gc.setAlpha(100);
				gc.fillRectangle(image.getBounds());

				gc.setForeground(imageCanvas.getDisplay().getSystemColor(
						SWT.COLOR_RED));
				gc.setAlpha(255);
				// The width and height are reduced by one so the outline stays inside the
				// rectangle's own pixels.
				gc.drawRectangle(mask.currentRectangle.x,
						mask.currentRectangle.y,
						mask.currentRectangle.width - 1,
						mask.currentRectangle.height - 1);
			}

			gc.dispose();
			imageCanvas.redraw();
		}
	}

	void paintImage(final PaintEvent event) {
		final GC gc = event.gc;

		if (bufferedMaskImage == null) {
			gc.drawImage(image, 0, 0);
		} else {
			gc.drawImage(bufferedMaskImage, 0, 0);
		}

		// showGrid is never set in the code shown, so it keeps its default of false and the grid
		// is not drawn.
		if (showGrid) {
			drawGrid(gc);
		}

		gc.drawRectangle(0, 0, imageSize.x - 1, imageSize.y - 1);
	}

	/**
	 * Clamps x into the image, then rounds it to the nearest multiple of the patch width. With
	 * 20-pixel patches, 29 becomes 20 and 30 becomes 40. An x of 805 on an 800-wide image is
	 * clamped to 799 and becomes 800, the right edge. snapToGridY does the same on the vertical
	 * axis.
	 */
	private int snapToGridX(final int x) {
		if (x < 0) {
			return 0;
		}

		int anotherX = x;
		if (anotherX >= imageSize.x) {
			anotherX = imageSize.x - 1;
		}
		anotherX = (anotherX + (patchSize.x / 2)) / patchSize.x;
		return anotherX * patchSize.x;
	}

	private int snapToGridY(final int y) {
		if (y < 0) {
			return 0;
		}

		int anotherY = y;
		if (anotherY >= imageSize.y) {
			anotherY = imageSize.y - 1;
		}

		anotherY = (anotherY + (patchSize.y / 2)) / patchSize.y;
		return anotherY * patchSize.y;
	}

	protected void drawGrid(final GC gc) {
		gc.setForeground(Display.getDefault()
				.getSystemColor(SWT.COLOR_RED));
		gc.setAdvanced(true);
		gc.setAlpha(100); // translucent line

		// Vertical lines run from column 0 up to and including numberOfCols. Horizontal lines
		// start at row 1.
		for (int i = 0; i <= numberOfCols; ++i) {
			gc.drawLine(i * patchSize.x, 0, i * patchSize.x, imageSize.y);
		}

		for (int i = 1; i <= numberOfRows; ++i) {
			gc.drawLine(0, i * patchSize.y, imageSize.x, i * patchSize.y);
		}
	}

	/**
	 * Reloads the saved mask and repaints it. The sensitivity scale is left unchanged.
	 */
	protected void resetMask() {
		setMaskBytes();
		drawMask();
	}

	/*
	 * The Mask is really an algorithm. The low level mask is a boolean per
	 * patch that is set to True in areas that must be analyzed for
	 * significant changes between two subsequent pictures. The algorithm
	 * manipulates areas rather than storing the mask directly. The end user
	 * doesn't see the algorithm, she just draws to the screen and the
	 * algorithm deals.
	 */
	protected class Mask {
		/**
		 * startPoint is set on mouse-down. currentRectangle is the pending drag rectangle, and it
		 * is null when no drag is in progress or its rectangle has just been committed.
		 */
		Point startPoint;
		Point endPoint;
		Region maskedArea;
		boolean isDrawing;
		Rectangle currentRectangle;
		/**
		 * One entry per patch in row-major order (row * numberOfCols + col). An entry is true when
		 * the patch lies outside the masked Region.
		 */
		private boolean[] lowlevelMask;

		Mask() {
			lowlevelMask = new boolean[numberOfCols * numberOfRows];
			maskedArea = new Region();
		}

		void dispose() {
			if (maskedArea != null) {
				maskedArea.dispose();
			}
		}

		/**
		 * Frees the old Region and starts a new, empty one.
		 */
		public void clearMask() {
			dispose();
			maskedArea = new Region();
		}

		public void setStartPoint(final Point point) {
			startPoint = point;
		}

		public boolean isDrawing() {
			return isDrawing;
		}

		public void setDrawing(final boolean incomingIsDrawing) {
			isDrawing = incomingIsDrawing;

			// Ending a drag commits the last rectangle. It is added to the region in MASK mode and
			// subtracted in UNMASK mode. currentRectangle is cleared after the commit, so a click
			// without a drag commits nothing.
			if (!isDrawing) {
				if (currentRectangle != null) {
					if (maskingMode == MASK) {
						maskedArea.add(currentRectangle);
					} else if (maskingMode == UNMASK) {
						maskedArea.subtract(currentRectangle);
					}
					currentRectangle = null;
				}

				drawMask();
			}
		}

		/**
		 * Normalises the rectangle so its width and height are never negative, whatever direction
		 * the drag goes. For example, start (40,60) and end (20,100) give x=20, y=60, width=20 and
		 * height=40.
		 */
		public void setEndPoint(final Point endPoint) {
			this.endPoint = endPoint;

			// Assume that the end point might be up/left, down/left,
			// up/right, or down/right
			currentRectangle = new Rectangle(
					(startPoint.x > endPoint.x ? endPoint.x : startPoint.x),
					(startPoint.y > endPoint.y ? endPoint.y : startPoint.y),
					(startPoint.x > endPoint.x ? startPoint.x - endPoint.x
							: endPoint.x - startPoint.x),
					(startPoint.y > endPoint.y ? startPoint.y - endPoint.y
							: endPoint.y - startPoint.y));
		}

		/**
		 * Returns a new Region that combines the committed area with the pending rectangle. The
		 * caller owns it and has to dispose it.
		 */
		public Region getDrawingMaskedArea() {
			final Region r = new Region();
			r.add(maskedArea);

			if (currentRectangle != null) {
				r.add(currentRectangle);
			}

			return r;
		}

		/**
		 * Returns the live Region rather than a copy, so callers must not dispose it.
		 */
		public Region getMaskedArea() {
			return maskedArea;
		}

		/*
		 * Convert the in memory masking algorithm to an array of bytes ready to
		 * send to the camera.
		 */
		public byte[] getMaskBytes() {
			// A patch counts as masked when its top-left pixel lies inside the Region. Because
			// drawn rectangles always sit on patch corners, that pixel decides for the whole
			// patch.
			for (int col = 0; col < numberOfCols; ++col) {
				for (int row = 0; row < numberOfRows; ++row) {
					final int patchNumber = row * numberOfCols + col;
					// true if the patch is not masked
					lowlevelMask[patchNumber] = !isSelected(row, col);
				}
			}

			// Eight patches are packed per byte, with the lowest patch index in the most
			// significant bit. For example, 40x30 patches give 1200 entries and 150 bytes, and
			// patches 0..7 end up in bits 7..0 of byte 0.
			final byte[] bits = new byte[lowlevelMask.length / 8];

			for (int i = 0; i < lowlevelMask.length; i += 8) {
				final int b = i / 8;
				bits[b] = (byte) (((lowlevelMask[i + 7]) ? 1 : 0)
						| ((lowlevelMask[i + 6] ? 1 : 0) << 1)
						| ((lowlevelMask[i + 5] ? 1 : 0) << 2)
						| ((lowlevelMask[i + 4] ? 1 : 0) << 3)
						| ((lowlevelMask[i + 3] ? 1 : 0) << 4)
						| ((lowlevelMask[i + 2] ? 1 : 0) << 5)
						| ((lowlevelMask[i + 1] ? 1 : 0) << 6)
						| ((lowlevelMask[i + 0] ? 1 : 0) << 7));
			}

			return bits;
		}

		/**
		 * Tests the patch's top-left pixel against the masked Region.
		 */
		private boolean isSelected(final int lookoingForRow,
				final int lookingForCol) {
			final int colPos = lookingForCol * patchSize.x;
			final int rowPos = lookoingForRow * patchSize.y;

			return maskedArea.contains(colPos, rowPos);
		}

		/**
		 * Reverses getMaskBytes. A clear bit marks the patch as masked, and each such patch is
		 * added to the Region as a patch-sized rectangle. For example, byte 0x0F masks patches 0
		 * to 3 and leaves 4 to 7 unmasked. An empty array leaves the Region unchanged.
		 */
		public void setMaskBytes(final byte[] bits) {
			if (bits.length != 0) {
				lowlevelMask = new boolean[bits.length * 8];

				for (int i = 0; i < (bits.length * 8); ++i) {
					// The bit is tested with a mask of 128 or less, and the result is never
					// negative, so "> 0" means the bit is set.
					if ((bits[i / 8] & (1 << (7 - (i % 8)))) > 0) {
						lowlevelMask[i] = false;
					} else {
						lowlevelMask[i] = true;
					}
				}

				for (int col = 0; col < numberOfCols; ++col) {
					for (int row = 0; row < numberOfRows; ++row) {
						final int patchNumber = row * numberOfCols + col;
						if (lowlevelMask[patchNumber]) {
							final int colPos = col * patchSize.x;
							final int rowPos = row * patchSize.y;
							maskedArea.add(colPos, rowPos, patchSize.x,
									patchSize.y);
						}
					}
				}
			}
		}
	}

	private boolean applyData() {
		// Fetches the latest camera state from the service, so the comparison and the save start
		// from the stored settings.
		restCamera = cameraService.getRestCamera(survCamera.getUid());
		
		boolean hasChanged = false;

		final byte[] maskBytes = mask.getMaskBytes();

		final short[] maskShorts = new short[maskBytes.length];

		// Widening each byte to a short keeps its sign, so a byte of 0x80 becomes -128.
		for (int x = 0; x < maskBytes.length; ++x) {
			maskShorts[x] = maskBytes[x];
		}

		// The write only happens when the mask or the sensitivity differs from the stored
		// settings.
		hasChanged = !Arrays.equals(restCamera.getMotionSettings().getMask(),
				maskShorts)
				|| (restCamera.getMotionSettings().getSensitivity() != sensitivityScale
						.getSelection());

		if (hasChanged) {
			restCamera.getMotionSettings().setMask(maskShorts);
			restCamera.getMotionSettings().setSensitivity(
					sensitivityScale.getSelection());
			final IProgressService progress = PlatformUI.getWorkbench()
					.getProgressService();

			try {
				// The save runs in a forked thread under a progress dialog that cannot be
				// cancelled.
				progress.run(true, false,
						new IRunnableWithProgress() {
							@Override
							public void run(final IProgressMonitor monitor)
									throws InvocationTargetException,
									InterruptedException {
								monitor.beginTask(Messages.savingSettings,
										IProgressMonitor.UNKNOWN);
								cameraService.setRestCamera(restCamera);
								monitor.done();
							}
						});
			} catch (final Exception e1) {
				MessageDialog.openError(getShell(), Messages.infrastruxureCentral, Messages.settingsWriteFailed);
				return false;
			}
			
			// After a successful save, the scale and the mask Region are reloaded from the camera
			// object that was just saved.
			sensitivityScale.setSelection(restCamera.getMotionSettings().getSensitivity());
			setMaskBytes();
		}
		return true;
	}

	@Override
	public boolean performOk() {
		if (pageLoaded && !applyData()) {
			return false;
		}

		return super.performOk();
	}

	@Override
	protected void performApply() {
		getDefaultsButton().setEnabled(false);

		// The return value is ignored, so a failed Apply leaves the page open and shows only the
		// error dialog.
		if (pageLoaded) {
			applyData();
		}
	}

	@Override
	protected void performDefaults() {
		// Restore Defaults reloads the last saved mask and does not change the sensitivity scale.
		resetMask();
		getDefaultsButton().setEnabled(false);
		super.performDefaults();
	}
}
