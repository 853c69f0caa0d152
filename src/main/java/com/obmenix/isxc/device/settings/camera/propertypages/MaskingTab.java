package com.obmenix.isxc.device.settings.camera.propertypages;

import com.obmenix.isxc.device.model.device.camera.FullSizePictureGetter;
import com.obmenix.isxc.device.model.device.camera.IDisplayPictures;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.varlib.model.devices.Pod;
import com.netbotz.parser.variable.NbCamera;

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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * This is the abstract base class for any of the Hardware Masking classes.
 * It is the class that deals with the displaying of the mask image and moving
 * of the rectangles shapes to create the masked area
 * 
 */
public abstract class MaskingTab extends Composite implements
		IDisplayPictures {

	static final int MASK = 1;
	static final int UNMASK = 2;

	protected Pod cameraPod;

	protected NbCamera camera;

	protected FullSizePictureGetter pictureGetter;

	private Canvas imageCanvas;

	protected Image image;

	protected ImageData imageData;

	protected Image bufferedMaskImage;

	protected Mask mask;

	private boolean firstRun = true;

	protected Point patchSize;

	protected Point imageSize;

	protected int numberOfCols;

	protected int numberOfRows;

	protected int maskingMode;

	protected TabFolder tabFolder;

	protected TabItem maskItem;

	protected boolean showGrid;

	private final CameraMaskingPropertyPage propertyPage;

	/**
	 * creates the tab for the camera of the given property page
	 * 
	 * @parm TabFolder parent
	 * @parm NBcamera camera
	 */
	public MaskingTab(Composite parent, NbCamera camera,
			CameraMaskingPropertyPage cameraMaskingPropertyPage) {
		super(parent, SWT.NONE);

		this.propertyPage = cameraMaskingPropertyPage;
		// The parent must be a TabFolder, or this cast throws.
		this.tabFolder = (TabFolder) parent;
		this.camera = camera;
		this.cameraPod = cameraMaskingPropertyPage.getCameraPod();

	}

	/**
	 * takes the raw mask data from the camera settings and sets up the
	 * boolean array for displaying the mask
	 * 
	 */
	abstract protected void setMaskBytes();

	/**
	 * calculates the number of columns and rows of the grid for the mask for
	 * blockout and motion masks / proportions to draw them
	 */
	abstract protected void calculateProportions();

	/**
	 * sets up the tab item with the mask controls and the image canvas
	 * 
	 * @parm Composite parent
	 * 
	 */
	protected void createContents(Composite parent) {
		// Order matters here. Mask sizes its array from numberOfCols and numberOfRows, and
		// setMaskBytes needs the Mask, so calculateProportions must run first.
		calculateProportions();
		maskingMode = MASK;
		mask = new Mask();
		setMaskBytes();

		// only a tab folder parent gets a tab item
		if (parent instanceof TabFolder) {
			maskItem = new TabItem((TabFolder) parent, SWT.NULL);
			maskItem.setText(Messages.blockoutMaskTab);
			Composite dialogArea = new Composite(parent, SWT.NONE);
			GridData data = new GridData(SWT.CENTER, SWT.FILL, true, true);
			dialogArea.setLayoutData(data);
			dialogArea.setLayout(new GridLayout(1, false));
			setupPage(dialogArea);
			maskItem.setControl(dialogArea);
			setupPictureGetter();
		}

	}

	/**
	 * Sets up the picture getter with the modes and devices for retrieving the
	 * image from the device
	 * 
	 */
	protected void setupPictureGetter() {
		pictureGetter = new FullSizePictureGetter(cameraPod);
		pictureGetter.registerDisplay(this);
		pictureGetter.registerDevices(cameraPod);
		// Both tabs take the camera mode from the blockout capabilities.
		pictureGetter.setCameraMode(camera.getBlockOutCapabilities().getMode());
	}

	/**
	 * this is the method that calls the two methods that create the mask
	 * controls and the image canvas
	 * 
	 * @parm Composite parent
	 */
	protected void setupPage(Composite parent) {
		setupMaskControls(parent);
		setupImage(parent);
	}

	/** stops the image getter when the page is disposed */
	@Override
	public void dispose() {

		if (this.pictureGetter != null) {
			// Stopping the getter ends image callbacks into this disposed widget.
			pictureGetter.stop();
		}

		if (this.mask != null) {
			this.mask.dispose();
		}

		super.dispose();
	}

	/** creates the buttons for mask and unmask */
	protected void setupMaskControls(Composite parent) {
		Group controlGroup = new Group(parent, SWT.NONE);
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
			public void widgetSelected(SelectionEvent e) {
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
			public void widgetSelected(SelectionEvent e) {
				if (removeMaskButton.getSelection()) {
					maskingMode = UNMASK;
				}
			}

		});
	}

	/**
	 * Sets up the image canvas. Also creates the listeners for the mouse and
	 * mouse movements so that it can keep track of the where the user
	 * masks/unmasks
	 * 
	 * @parm Composite content
	 */
	protected Composite setupImage(Composite content) {
		imageCanvas = new Canvas(content, SWT.NO_TRIM | SWT.DOUBLE_BUFFERED);

		// The canvas is fixed at imageSize, so calculateProportions must already have set it.
		GridData gd = new GridData(imageSize.x, imageSize.y);
		gd.horizontalSpan = 2;

		imageCanvas.setLayoutData(gd);

		imageCanvas.addPaintListener(new PaintListener() {
			private boolean firsttimethrough = true;

			public void paintControl(PaintEvent event) {

				if (image == null) {

					// if there is no image to grid on draw a box so that the
					// window relatively fits to the mask
					Rectangle bounds = imageCanvas.getBounds();

					event.gc.fillRectangle(0, 0, bounds.width, bounds.height);

					event.gc.setBackground(Display.getDefault()
							.getSystemColor(SWT.COLOR_RED));

					event.gc.drawRectangle(0, 0, bounds.width, bounds.height);

				} else {
					paintImage(event); // draws the image
					// The first paint that has an image builds the buffered overlay. Later
					// repaints reuse it until drawMask runs again.
					if (firsttimethrough) {
						drawMask(); // adds the mask to the image
						firsttimethrough = false;
					}
				}
			}
		});

		// listeners basically take the cursor and translate it on the grid

		imageCanvas.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				mask.setStartPoint(new Point(snapToGridX(e.x), snapToGridY(e.y)));

				mask.setDrawing(true);
			}

			@Override
			public void mouseUp(MouseEvent e) {

				mask.setDrawing(false);
			}

		});

		imageCanvas.addMouseMoveListener(new MouseMoveListener() {

			public void mouseMove(MouseEvent e) {
				if (mask.isDrawing()) {

					mask.setEndPoint(new Point(snapToGridX(e.x), snapToGridY(e.y)));
					// Any drag that moves marks the page modified, which enables the defaults
					// button.
					propertyPage.setMaskModified();
					drawMask();
				}
			}

		});

		return content;
	}

	/**
	 * Draws the mask onto a buffered copy of the image
	 * 
	 */
	protected void drawMask() {
		if (image != null) {
			if (bufferedMaskImage != null) {
				bufferedMaskImage.dispose();
				bufferedMaskImage = null;
			}

			// The overlay is drawn on a fresh copy each time, so the camera image is never
			// altered. The previous copy is disposed to release its OS resources.
			bufferedMaskImage = new Image(imageCanvas.getDisplay(), image,
					SWT.IMAGE_COPY);

			GC gc = new GC(bufferedMaskImage);
			gc.setBackground(imageCanvas.getDisplay().getSystemColor(
					SWT.COLOR_CYAN));

			Region r = mask.getMaskedArea();
			gc.setClipping(r);
			// An alpha of 100 keeps the image visible under the cyan committed mask and the green
			// or magenta live rectangle. The outline is then drawn fully opaque.
			gc.setAlpha(100);
			gc.fillRectangle(image.getBounds());

			if ((mask.currentRectangle != null) && mask.isDrawing()) {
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
				// Subtracting 1 keeps the outline inside the rectangle's own pixels.
				gc.drawRectangle(mask.currentRectangle.x,
						mask.currentRectangle.y,
						mask.currentRectangle.width - 1,
						mask.currentRectangle.height - 1);
			}

			gc.dispose();
			imageCanvas.redraw();
		}
	}

	/**
	 * draws the image back on this is different from the buffered image that is
	 * used for creating the mask
	 * 
	 * @parm PaintEvent event
	 */
	void paintImage(PaintEvent event) {

		GC gc = event.gc;
		if (bufferedMaskImage == null) {
			gc.drawImage(image, 0, 0);
		} else {

			gc.drawImage(bufferedMaskImage, 0, 0);
		}
		if (showGrid) {
			drawGrid(gc);
		}
		gc.drawRectangle(0, 0, imageSize.x - 1, imageSize.y - 1);
	}

	/**
	 * translates the x position of the cursor to a coordinate for the grid (aka
	 * moves a fraction of a cursor movement into a whole square on the grid
	 * 
	 * @parm int x
	 */
	private int snapToGridX(int x) {
		if (x < 0)
			return 0;
		int anotherX = x;
		if (anotherX >= imageSize.x) {
			anotherX = imageSize.x - 1;
		}
		// This rounds to the nearest grid line, e.g. with patch width 16, x=23 gives 16 and x=24
		// gives 32. Clamping to imageSize.x-1 lets the far edge still snap to imageSize.x when the
		// width is a multiple of the patch width, e.g. 319 gives 320.
		anotherX = (anotherX + patchSize.x / 2) / patchSize.x;
		return anotherX * patchSize.x;
	}

	/**
	 * same as above but for the y orientation
	 * 
	 * @parm int y
	 */
	private int snapToGridY(int y) {
		if (y < 0)
			return 0;
		int anotherY = y;
		if (anotherY >= imageSize.y) {
			anotherY = imageSize.y - 1;
		}
		anotherY = (anotherY + patchSize.y / 2) / patchSize.y;
		return anotherY * patchSize.y;
	}

	/**
	 * draws the grid on the canvas
	 * 
	 * @parm gc
	 */
	protected void drawGrid(GC gc) {
		gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
		gc.setAdvanced(true);
		gc.setAlpha(100);
		// draws the vertical lines then the horizontal ones
		for (int i = 0; i <= numberOfCols; i++) {
			gc.drawLine(i * patchSize.x, 0, i * patchSize.x, imageSize.y);
		}
		// The top line is skipped here because paintImage draws a border around the image.
		for (int i = 1; i <= numberOfRows; i++) {
			gc.drawLine(0, i * patchSize.y, imageSize.x, i * patchSize.y);
		}
	}

	/**
	 * hook for resetting the mask to the original value
	 * 
	 */
	protected void resetMask() {
		setMaskBytes();
		drawMask();
	}

	/**
	 * When the image data is gotten from the camera the image is scaled
	 * (change) to fit the size of the canvas
	 */
	public void updateImageData(String cameraId, NbCamera camera,
			final ImageData incomingImageData) {
		if (pictureGetter.isRunning()) {
			// Laying out, disposing and creating images and redrawing go through syncExec on the
			// display thread.
			Display.getDefault().syncExec(new Runnable() {

				public void run() {
					GridData gd = new GridData(imageSize.x, imageSize.y);
					gd.horizontalSpan = 2;
					imageCanvas.setLayoutData(gd);
					imageCanvas.getParent().pack();
					if (firstRun) {
						// on the first image also size the enclosing containers
						imageCanvas.getParent().getParent().pack();
						imageCanvas.getParent().getParent().getParent().pack();
						firstRun = false;
					}

					if (image != null) {
						image.dispose();
					}

					try {
						imageData = incomingImageData;
						// Scaling to imageSize keeps the picture aligned with the patch grid.
						image = new Image(Display.getCurrent(), imageData
								.scaledTo(imageSize.x, imageSize.y));

						// While a drag is in progress, the overlay is left to the mouse-move
						// handler.
						if (!mask.isDrawing()) {
							drawMask();
						}
					} catch (SWTException e) {
						// With image null, the paint listener falls back to the placeholder box.
						image = null;
					}

				}
			});

		}

	}

	/**
	 * gets the mask bytes and returns them as a byte array
	 * 
	 * @return raw Mask data
	 */
	public byte[] getMaskBytes() {
		return mask.getMaskBytes();
	}

	/**
	 * This is responsible for the graphical representation of the mask. it also
	 * can convert the boolean array used to display the mask to take the byte
	 * array used by the camera
	 * 
	 */
	protected class Mask {
		Point startPoint;
		Point endPoint;
		Region maskedArea;
		boolean isDrawing;
		Rectangle currentRectangle;
		private boolean[] lowlevelMask;

		/** creates an empty mask sized to the grid */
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
		 * reset the region
		 * 
		 */
		public void clearMask() {
			// The old region is disposed before it is replaced.
			this.dispose();
			maskedArea = new Region();
		}

		/**
		 * sets the first point of the rectangle
		 * 
		 */
		public void setStartPoint(Point point) {
			startPoint = point;
		}

		public boolean isDrawing() {
			return isDrawing;
		}

		/**
		 * sets the isDrawing boolean to true it is being moved and false when
		 * placed
		 * 
		 */
		public void setDrawing(boolean incomingIsDrawing) {
			isDrawing = incomingIsDrawing;
			// once drawing has finished apply the rectangle to the mask and forget
			// it, so a click without a drag applies nothing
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
		 * sets the end point of the rectangle for the current rectangle
		 * 
		 */
		public void setEndPoint(Point endPoint) {
			this.endPoint = endPoint;
			// The rectangle is normalised so that dragging in any direction gives a non-negative
			// width and height. If both points snap to the same grid line, the width or height is
			// zero.
			currentRectangle = new Rectangle(
					(startPoint.x > endPoint.x ? endPoint.x : startPoint.x),
					(startPoint.y > endPoint.y ? endPoint.y : startPoint.y),
					(startPoint.x > endPoint.x ? startPoint.x - endPoint.x
							: endPoint.x - startPoint.x),
					(startPoint.y > endPoint.y ? startPoint.y - endPoint.y
							: endPoint.y - startPoint.y));

		}

		/** gets the full region (current rectangle and region) */
		public Region getDrawingMaskedArea() {
			// This returns a new Region, which the caller must dispose.
			Region r = new Region();
			r.add(maskedArea);
			if (currentRectangle != null) {
				r.add(currentRectangle);
			}
			return r;
		}

		/** gets the current Mask Area that has been set */
		public Region getMaskedArea() {
			return maskedArea;
		}

		/**
		 * creates the boolean array used for the graphical display based on the
		 * current maskField region sets the lowlevel mask to this array then
		 * returns the bytes in a byte array
		 */
		public byte[] getMaskBytes() {

			// patches are numbered column by column
			for (int row = 0; row < numberOfRows; row++) {
				for (int col = 0; col < numberOfCols; col++) {

					// Patches are numbered column by column, e.g. with 4 rows, col 2, row 1 is
					// patch 9. setMaskBytes uses the same numbering.
					int patchNumber = col * numberOfRows + row;

					lowlevelMask[patchNumber] = isSelected(row, col);

				}

			}

			// Each group of 8 patches becomes one byte, with the lowest-numbered patch in bit 0.
			// For example, patch 10 is bit 2 of byte 1. The patch count is taken to be a multiple
			// of 8, so 80 patches give 10 bytes.
			byte[] bits = new byte[lowlevelMask.length / 8];

			for (int i = 0; i < lowlevelMask.length; i += 8) {
				int b = i / 8;
				bits[b] = (byte) ((lowlevelMask[i] ? 1 : 0)
						| ((lowlevelMask[i + 1] ? 1 : 0) << 1)
						| ((lowlevelMask[i + 2] ? 1 : 0) << 2)
						| ((lowlevelMask[i + 3] ? 1 : 0) << 3)
						| ((lowlevelMask[i + 4] ? 1 : 0) << 4)
						| ((lowlevelMask[i + 5] ? 1 : 0) << 5)
						| ((lowlevelMask[i + 6] ? 1 : 0) << 6) | ((lowlevelMask[i + 7] ? 1
						: 0) << 7));
			}

			return bits;

		}

		/**
		 * gets whether or not it is within the current Region
		 * 
		 * @parm int lookoingForRow
		 * @parm int lookingForCol
		 * @return boolean
		 */
		private boolean isSelected(int lookoingForRow, int lookingForCol) {
			// Only the top-left pixel of a patch is tested. Because drawn rectangles snap to grid
			// lines, a patch is either wholly inside the region or wholly outside it.
			int colPos = lookingForCol * patchSize.x;
			int rowPos = lookoingForRow * patchSize.y;

			return maskedArea.contains(colPos, rowPos);
		}

		/**
		 * takes the byte[] retrieved from the camera and inverts the process
		 * of getMaskBytes: goes from byte[] to boolean[] and then assigns each
		 * true value in the boolean[] to a proportional rectangle and adds it
		 * into the Region maskedArea
		 * 
		 * @parm byte[] bits
		 */
		public void setMaskBytes(byte[] bits) {
			int i = 0, m = 0;
			// Bits are unpacked in the same order getMaskBytes packs them. Unpacking stops once
			// every patch has a value, so surplus bytes are ignored. If bits is short, the
			// remaining patches keep their previous values.
			while (i < bits.length) {
				lowlevelMask[m++] = (bits[i] & 1) == 1;
				if (m >= lowlevelMask.length)
					break;

				lowlevelMask[m++] = (bits[i] & 2) == 2;
				if (m >= lowlevelMask.length)
					break;

				lowlevelMask[m++] = (bits[i] & 4) == 4;
				if (m >= lowlevelMask.length)
					break;

				lowlevelMask[m++] = (bits[i] & 8) == 8;
				if (m >= lowlevelMask.length)
					break;

				lowlevelMask[m++] = (bits[i] & 16) == 16;
				if (m >= lowlevelMask.length)
					break;

				lowlevelMask[m++] = (bits[i] & 32) == 32;
				if (m >= lowlevelMask.length)
					break;

				lowlevelMask[m++] = (bits[i] & 64) == 64;
				if (m < lowlevelMask.length) {
					lowlevelMask[m++] = (bits[i] & 128) == 128;
					if (m < lowlevelMask.length) {
						i++;
					} else {
						break;
					}
				} else {
					break;
				}
			}

			// Masked patches are only added to maskedArea here. Patches that were already in the
			// region stay in it.
			for (int row = 0; row < numberOfRows; row++) {
				for (int col = 0; col < numberOfCols; col++) {
					int patchNumber = col * numberOfRows + row;
					if (lowlevelMask[patchNumber]) {
						int colPos = col * patchSize.x;
						int rowPos = row * patchSize.y;

						maskedArea
								.add(colPos, rowPos, patchSize.x, patchSize.y);
					}
				}
			}

		}
	}

}
