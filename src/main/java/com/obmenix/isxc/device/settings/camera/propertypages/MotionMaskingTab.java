package com.obmenix.isxc.device.settings.camera.propertypages;

import com.obmenix.isxc.device.model.device.camera.FullSizePictureGetter;
import com.obmenix.isxc.device.settings.Messages;
import com.netbotz.camera.CameraMotionSettings;
import com.netbotz.parser.variable.NbCamera;

import java.awt.Dimension;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;

/**
 * Implementation of a property page tab for Camera masks for motion based cameras.
 * <br>
 * See {@link MaskingTab} for a description of the common features of camera
 * masking dialogs.
 * 
 */
public class MotionMaskingTab extends MaskingTab {
	/**
	 * Both scales share this 1 to 15 range and a page increment of 1.
	 */
	private final static int SCALE_MAX = 15;
	private final static int SCALE_MIN = 1;
	private final static int SCALE_INCREMENT = 1;
	private Button enableCameraMotionButton;
	private Button showOutlineButton;
	private Scale motionSizeScale;
	private Scale sensitivityScale;

	/**
	 * Creates a new instance of a Motion masking tab for the given camera.
	 * 
	 * @param tabFolder
	 *            the tabFolder to place the masking tab into.
	 * @param camera
	 *            the camera containing the model for the masking dialog.
	 * @param cameraMaskingPropertyPage
	 *            reference to the parent property page.
	 */
	public MotionMaskingTab(Composite tabFolder, NbCamera camera,
			CameraMaskingPropertyPage cameraMaskingPropertyPage) {
		super(tabFolder, camera, cameraMaskingPropertyPage);

		// Set before createContents below, so the page is built with the grid hidden.
		showGrid = false;

		// Contents are built here rather than in the superclass constructor, so they see showGrid
		// as set above.
		createContents(this.tabFolder);
	}

	/**
	 * Returns the state of the enable camera motion check box.
	 * True if motion based alarms are enabled.
	 * 
	 * @return true if motion alarms are enabled.
	 */
	public boolean getEnableCameraMotion() {
		return enableCameraMotionButton.getSelection();
	}

	/**
	 * Returns the state of the 'Show motion outline on image' flag.
	 * 
	 * @return true if showing the motion outline.
	 */
	public boolean getShowOutline() {
		return showOutlineButton.getSelection();
	}

	/**
	 * Returns the current value of the motion setting scale.
	 * 
	 * @return the current motion size from the scale control.
	 */
	public int getMotionSize() {
		return motionSizeScale.getSelection();
	}

	/**
	 * Returns the current value of the sensitivity setting scale.
	 * 
	 * @return the current sensitivity setting from the scale control.
	 */
	public int getSensitivity() {
		return sensitivityScale.getSelection();
	}

	/**
	 * Image and patch sizes both come from the motion mode, the same mode setupPictureGetter asks
	 * for. Integer division drops partial patches: 640x480 with 16x16 patches gives 40 columns and
	 * 30 rows, while a width of 100 gives 6 columns and leaves 4 pixels unused. A patch dimension
	 * of 0 throws ArithmeticException.
	 */
	@Override
    protected void calculateProportions() {
		Dimension size = camera.getMotionCapabilities().getMode().getSize();
		Dimension patch = camera.getMotionCapabilities().getPatchSize();

		imageSize = new Point(size.width, size.height);
		patchSize = new Point(patch.width, patch.height);

		numberOfCols = size.width / patchSize.x;
		numberOfRows = size.height / patchSize.y;
	}

	@Override
    protected void setMaskBytes() {
		// Cleared first, so the mask holds only what the camera's current motion settings supply.
		mask.clearMask();
		mask.setMaskBytes(camera.getMotionSettings().getMask());
	}

	@Override
    protected void setupPictureGetter() {
		// Add a new FullSizePictureGetter
		pictureGetter = new FullSizePictureGetter(cameraPod);
		pictureGetter.registerDisplay(this);
		pictureGetter.registerDevices(cameraPod);
		// Set the mode to be used for motion
		pictureGetter.setCameraMode(camera.getMotionCapabilities().getMode());
	}

	@Override
    protected void setupPage(Composite tabFolder) {
		maskItem.setText(Messages.motionMaskTab);

		// Creation order fixes the order in the parent layout. setupMotionControls reads
		// imageSize, so calculateProportions must already have run.
		setupMaskControls(tabFolder);
		setupImage(tabFolder);
		setupMotionControls(tabFolder);
	}

	private void setupMotionControls(Composite tabFolder) {
		Group controlComposite = new Group(tabFolder, SWT.NONE);
		controlComposite.setText(Messages.motionSettingsLabel);
		// Width hint equals the image width, so the group lines up with the picture above it.
		controlComposite.setLayoutData(new GridData(imageSize.x, SWT.DEFAULT));

		// set layout manager for composite
		GridLayout cl = new GridLayout();
		cl.numColumns = 2;
		controlComposite.setLayout(cl);

		// Cover the 'area of motion' scale in a label and smallest/largest labels

		Composite motionSizeComposite = new Composite(controlComposite, SWT.NONE);
		GridLayout glm = new GridLayout();
		glm.numColumns = 3;
		motionSizeComposite.setLayout(glm);
		motionSizeComposite.setLayoutData(new GridData(SWT.LEFT, SWT.DEFAULT,
				true, false));

		Label motionSizeLabel = new Label(motionSizeComposite, SWT.NONE);
		motionSizeLabel.setText(Messages.areaOfMotionLabel);
		motionSizeLabel.setLayoutData(new GridData(SWT.CENTER,
				SWT.DEFAULT, false, false, 3, 1));

		Label motionSmallLabel = new Label(motionSizeComposite, SWT.NONE);
		motionSmallLabel.setText(Messages.smallestLabel);
		motionSmallLabel.setLayoutData(new GridData());

		motionSizeScale = new Scale(motionSizeComposite, SWT.HORIZONTAL);
		motionSizeScale.setPageIncrement(SCALE_INCREMENT);
		motionSizeScale.setMaximum(SCALE_MAX);
		motionSizeScale.setMinimum(SCALE_MIN);
		// Each move copies the whole motion settings, changes one field and writes them back at
		// once. The listener is added before setSelection; a programmatic setSelection in SWT
		// sends no selection event, so loading the initial value writes nothing.
		motionSizeScale.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				CameraMotionSettings motionsettings = camera.getMotionSettings();
				motionsettings.setMotionSize(motionSizeScale.getSelection());
				camera.setMotionSettings(motionsettings);
			}
		});
		motionSizeScale.setSelection(camera.getMotionSettings().getMotionSize());

		Label motionLargeLabel = new Label(motionSizeComposite, SWT.NONE);
		motionLargeLabel.setText(Messages.largestLabel);
		motionLargeLabel.setLayoutData(new GridData());

		// Cover the 'sensitivity' scale in a label and most/least labels

		Composite sensitivityComposite = new Composite(controlComposite,
				SWT.NONE);
		GridLayout slm = new GridLayout();
		slm.numColumns = 3;
		sensitivityComposite.setLayout(slm);
		sensitivityComposite.setLayoutData(new GridData(SWT.CENTER,
				SWT.DEFAULT, true, false));

		Label sensitivityLabel = new Label(sensitivityComposite, SWT.NONE);
		sensitivityLabel.setText(Messages.sensitivityLabel);
		sensitivityLabel.setLayoutData(new GridData(SWT.CENTER,
				SWT.DEFAULT, false, false, 3, 1));

		Label sensitivityMostLabel = new Label(sensitivityComposite, SWT.NONE);
		sensitivityMostLabel.setText(Messages.mostLabel);
		sensitivityMostLabel.setLayoutData(new GridData());

		sensitivityScale = new Scale(sensitivityComposite, SWT.HORIZONTAL);
		sensitivityScale.setPageIncrement(SCALE_INCREMENT);
		sensitivityScale.setMaximum(SCALE_MAX);
		sensitivityScale.setMinimum(SCALE_MIN);
		// Same write-back as the motion size scale, but for sensitivity.
		sensitivityScale.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				CameraMotionSettings motionsettings = camera.getMotionSettings();
				motionsettings.setSensitivity(sensitivityScale.getSelection());
				camera.setMotionSettings(motionsettings);
			}
		});
		sensitivityScale.setSelection(camera.getMotionSettings().getSensitivity());

		Label sensitivityLeastLabel = new Label(sensitivityComposite, SWT.NONE);
		sensitivityLeastLabel.setText(Messages.leastLabel);
		sensitivityLeastLabel.setLayoutData(new GridData());

		// Nested composite solely to layout the 2 check boxes

		Composite c = new Composite(controlComposite, SWT.NONE);
		// Spans both columns, so the check boxes sit below the two scales.
		c.setLayoutData(new GridData(SWT.LEFT, SWT.DEFAULT, false, false, 2, 1));
		GridLayout checkl = new GridLayout();
		c.setLayout(checkl);

		// The check boxes have no listener. Their state reaches callers only through
		// getEnableCameraMotion and getShowOutline.
		enableCameraMotionButton = new Button(c, SWT.CHECK);
		enableCameraMotionButton.setText(Messages.cameraMotionLabel);
		enableCameraMotionButton.setSelection(camera.getMotionSettings()
				.isEnabled());

		showOutlineButton = new Button(c, SWT.CHECK);
		showOutlineButton.setText(Messages.showMotionOutlineLabel);
		showOutlineButton.setSelection(camera.getMotionSettings()
				.isShowOutline());

	}

}
