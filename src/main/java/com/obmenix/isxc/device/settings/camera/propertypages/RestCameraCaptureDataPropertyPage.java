/*
 * Shows and edits a REST camera's capture settings on a workbench property page: resolution mode,
 * picture rate, and post- and pre-alert capture times in seconds, along with a live summary of
 * picture counts and estimated storage. The camera is fetched from the camera service using the
 * UID of the surveillance camera passed to the constructor. createContents builds the settings
 * group and then the summary group, and only after that do performOk and performApply touch the
 * widgets. Each input control calls recalculateSummaryData when selected, and the two time
 * spinners also run validatePictureCount. On OK or Apply, applyData re-fetches the camera, turns
 * seconds into picture counts and writes the settings back under a progress dialog, but only when
 * some value differs.
 */
package com.obmenix.isxc.device.settings.camera.propertypages;

import com.obmenix.botzware.interfaces.nbVarString;
import com.obmenix.botzware.interfaces.nbVarStringList;
import com.obmenix.isxc.device.model.device.camera.ICameraService;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.varlib.model.camera.CameraCaptureSettings;
import com.obmenix.varlib.model.camera.Nb750FrameRateSettings;
import com.obmenix.varlib.model.devices.RestCamera;
import com.netbotz.surveillance.model.SurveillanceRestCamera;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.progress.IProgressService;

public class RestCameraCaptureDataPropertyPage extends PropertyPage implements
		IWorkbenchPropertyPage {
	/**
	 * Divisor for each unit step in getSizeInGoodUnits, taking bytes to KB, KB to MB and MB to GB.
	 */
	private static final int BYTES_PER_XB = 1024;
	/**
	 * Unit suffixes appended to the number, each with a leading space.
	 */
	private static final String B = " B";
	private static final String KB = " KB";
	private static final String MB = " MB";
	private static final String GB = " GB";

	/**
	 * The Camera device for which we're editing the settings. Retrieved from
	 * the camera service.
	 */
	private RestCamera restCamera;

	/**
	 * The Camera device for which we're editing the settings, as passed to
	 * the constructor.
	 */
	private final SurveillanceRestCamera survCamera;

	/**
	 * Camera service.
	 */
	private final ICameraService cameraService;

	/**
	 * Widget used to enter the resolution mode.
	 */
	private Combo modeCombo;

	/**
	 * Widget used to enter capture rate.
	 */
	private Spinner rateSpinner;

	/**
	 * Widget used to enter post Alert capture time.
	 */
	private Spinner postAlertSpinner;

	/**
	 * Widget used to enter pre Alert capture time.
	 */
	private Spinner preAlertSpinner;

	/**
	 * Capture settings of the camera fetched in the constructor; createCaptureSettingsGroup fills
	 * in zero durations on this object before it seeds the time spinners.
	 */
	private final CameraCaptureSettings captureSettings;

	private Label totalCaptureSizeLabel;
	private Label totalPicsLabel;
	private Label preAlertCaptureSizeLabel;
	private Label preAlertPicCountLabel;
	private Label captureSizePerPicture;

	/**
	 * Set only after createContents has built every widget; the perform methods check it because
	 * the widget fields are null until then.
	 */
	private boolean pageLoaded;

	/**
	 * Resolves the camera service from the workbench and fetches the REST camera by the
	 * surveillance camera's UID, so the service must be registered before the page is constructed.
	 */
	public RestCameraCaptureDataPropertyPage(SurveillanceRestCamera camera) {
		survCamera = camera;
		cameraService = PlatformUI.getWorkbench().getService(
				ICameraService.class);
		restCamera = cameraService.getRestCamera(survCamera.getUid());
		setTitle(Messages.cameraCaptureTitle);
		captureSettings = restCamera.getCaptureSettings();

	}

	@Override
	protected Control createContents(Composite parent) {
		PlatformUI
				.getWorkbench()
				.getHelpSystem()
				.setHelp(parent,
						"com.obmenix.isxc.device.settings.CameraCaptureDataPropertyPageContextId");

		Composite dialogArea = new Composite(parent, SWT.FILL);
		GridData data = new GridData(SWT.CENTER, SWT.FILL, true, true);
		dialogArea.setLayoutData(data);
		dialogArea.setLayout(new GridLayout(1, false));

		// The settings group must come first: the summary group ends with recalculateSummaryData,
		// which reads the combo and spinners created here.
		createCaptureSettingsGroup(dialogArea);
		createCaptureSummaryGroup(dialogArea);
		pageLoaded = true;
		return dialogArea;

	}

	/**
	 * @wbp.parser.createPage title="Camera Capture Data" image=""
	 * @param dialogArea
	 */
	private void createCaptureSettingsGroup(Composite dialogArea) {
		Group cameraCaptureSettingsGroup = new Group(dialogArea, SWT.NONE);
		cameraCaptureSettingsGroup.setLayout(new GridLayout(1, false));
		cameraCaptureSettingsGroup.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, true));
		cameraCaptureSettingsGroup.setText(Messages.cameraCaptureDataGroup);

		Composite captureSettingsArea = new Composite(
				cameraCaptureSettingsGroup, SWT.FILL);
		captureSettingsArea.setLayoutData(new GridData(SWT.CENTER, SWT.FILL,
				true, true));
		captureSettingsArea.setLayout(new GridLayout(2, false));

		Label modeLabel = new Label(captureSettingsArea, SWT.READ_ONLY);
		modeLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false,
				false));
		modeLabel.setText(Messages.cameraResolution);
		modeCombo = new Combo(captureSettingsArea, SWT.DROP_DOWN | SWT.READ_ONLY);
		modeCombo.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		// Combo items are added in capability order, so an item's index equals the mode index
		// stored in the capture settings; select uses that index and applyData writes
		// getSelectionIndex back.
		for (int i = 0; i < restCamera.getCapabilities().getModes().length; i++) {
			modeCombo.add(restCamera.getCapabilities().getModes()[i].getLabel());
		}
		modeCombo.select(restCamera.getCaptureSettings().getMode());
		addRecalculateListener(modeCombo);

		Label maxRateLabel = new Label(captureSettingsArea, SWT.READ_ONLY);
		maxRateLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false,
				false));
		maxRateLabel.setText(Messages.maximumPictureRate);

		Composite rateSpinnerComposite = new Composite(captureSettingsArea,
				SWT.NONE);
		rateSpinnerComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
				false, false));
		GridLayout rslayout = new GridLayout(2, false);
		rslayout.marginWidth = 0;
		rslayout.marginHeight = 0;
		rateSpinnerComposite.setLayout(rslayout);

		Nb750FrameRateSettings frSettings = restCamera
				.getSurveillanceSettings().getNb750FrameRateSettings();
		rateSpinner = new Spinner(rateSpinnerComposite, SWT.BORDER);
		rateSpinner.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
				false));
		// Arguments are selection, minimum, maximum, zero decimal digits, step 1 and page step 10,
		// with the bounds taken from the camera's frame-rate settings.
		rateSpinner.setValues(frSettings.getRate(), frSettings.getMin(),
				frSettings.getMax(), 0, 1, 10);
		addRecalculateListener(rateSpinner);
		Label fpsLabel = new Label(rateSpinnerComposite, SWT.READ_ONLY);
		fpsLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		fpsLabel.setText(Messages.framesPerSecond);

		Label postCaptureLabel = new Label(captureSettingsArea, SWT.READ_ONLY);
		postCaptureLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER,
				false, false));
		postCaptureLabel.setText(Messages.postAlertCaptureTime);

		//Calculate pre and post capture durations
		int captureTime;
		int delay;
		int totalPix;
		int prePix;
		int postPictures = 0;
		double interval;
		// A zero pre-alert duration is derived from the pre-alert picture count times the interval
		// in ms, truncated to whole seconds; for example 10 pictures at 300 ms give 3.
		if (captureSettings.getPreDuration() == 0) {
			prePix = captureSettings.getNumPrePictures();
			interval = captureSettings.getInterval();
			captureTime = (int) ((prePix * interval) / 1000d);
			captureSettings.setPreDuration(captureTime);
		}

		// A zero total is pictures times interval, plus the delay, all in whole seconds; the
		// pictures include the pre-alert ones. Example: 60 at 500 ms is 30, and a delay of 2000 ms
		// makes 32.
		if (captureSettings.getTotalDuration() == 0) {
			totalPix = captureSettings.getTotalNumPictures();
			interval = captureSettings.getInterval();
			captureTime = (int) (totalPix * interval / 1000d);
			delay = captureSettings.getDelay() / 1000;
			captureSettings.setTotalDuration(captureTime + delay);
		}
		// Post-alert seconds are the total minus the pre-alert seconds; with the 32 and 3 from the
		// examples above this gives 29.
		postPictures = captureSettings.getTotalDuration()
				- captureSettings.getPreDuration();

		postAlertSpinner = new Spinner(captureSettingsArea, SWT.BORDER);
		postAlertSpinner.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
				false, false));
		// The 0 to 30 range clamps the derived post-alert seconds when the spinner is seeded.
		postAlertSpinner.setValues(postPictures, 0, 30, 0, 1, 10);
		addRecalculateListener(postAlertSpinner);
		// Runs alongside the recalculate listener so that a zero total blocks the page as soon as
		// it is selected.
		postAlertSpinner.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				validatePictureCount();
			}
		});

		Label preCaptureLabel = new Label(captureSettingsArea, SWT.READ_ONLY);
		preCaptureLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER,
				false, false));
		preCaptureLabel.setText(Messages.preAlertCaptureTime);

		preAlertSpinner = new Spinner(captureSettingsArea, SWT.BORDER);
		preAlertSpinner.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
				false));
		preAlertSpinner.setValues(captureSettings.getPreDuration(), 0, 30, 0, 1,
				10);
		addRecalculateListener(preAlertSpinner);
		preAlertSpinner.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				validatePictureCount();
			}
		});
	}

	/**
	 * @wbp.parser.createPage title="Camera Capture Data Summary"
	 * @param dialogArea
	 */
	private void createCaptureSummaryGroup(Composite dialogArea) {
		Group cameraCaptureSummaryGroup = new Group(dialogArea, SWT.NONE);
		cameraCaptureSummaryGroup.setLayout(new GridLayout(1, false));
		cameraCaptureSummaryGroup.setLayoutData(new GridData(SWT.FILL,
				SWT.DEFAULT, true, true));
		cameraCaptureSummaryGroup.setText(Messages.captureDataSummaryGroup);

		Composite captureSummaryArea = new Composite(
				cameraCaptureSummaryGroup, SWT.FILL);
		captureSummaryArea.setLayoutData(new GridData(SWT.CENTER, SWT.FILL,
				true, true));
		captureSummaryArea.setLayout(new GridLayout(2, false));

		Group pictureDataGroup = new Group(captureSummaryArea, SWT.NONE);
		pictureDataGroup.setLayout(new GridLayout(1, false));
		GridData gd = new GridData(SWT.CENTER, SWT.CENTER, true, false);
		gd.horizontalSpan = 2;
		pictureDataGroup.setLayoutData(gd);
		Composite pictureDataComp = new Composite(pictureDataGroup, SWT.NONE);
		GridLayout gl = new GridLayout(2, false);
		gl.horizontalSpacing = 35;
		pictureDataComp.setLayout(gl);
		pictureDataComp.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER,
				true, false));
		totalCaptureSizeLabel = new Label(pictureDataComp, SWT.READ_ONLY);
		totalCaptureSizeLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
				false, false));

		totalPicsLabel = new Label(pictureDataComp, SWT.READ_ONLY);
		totalPicsLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
				false));

		preAlertCaptureSizeLabel = new Label(pictureDataComp, SWT.READ_ONLY);
		preAlertCaptureSizeLabel.setLayoutData(new GridData(SWT.BEGINNING,
				SWT.CENTER, false, false));

		preAlertPicCountLabel = new Label(pictureDataComp, SWT.READ_ONLY);
		preAlertPicCountLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
				false, false));

		captureSizePerPicture = new Label(pictureDataComp, SWT.READ_ONLY);
		gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gd.horizontalSpan = 2;
		captureSizePerPicture.setLayoutData(gd);

		Label preAlertPicNoteLabel = new Label(captureSummaryArea, SWT.READ_ONLY);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.horizontalSpan = 2;
		preAlertPicNoteLabel.setLayoutData(gd);
		preAlertPicNoteLabel.setText(Messages.preAlertPictureNote);

		// Fills the summary labels once at creation; after that the control listeners keep them
		// current.
		recalculateSummaryData();
	}

	/**
	 * Save the resolution, rate and time information to the camera
	 * @return false when the save failed; the user has been told
	 */
	private boolean applyData() {
		// Re-fetches the camera so that changes are compared against, and written onto, the
		// service's current copy instead of the one fetched in the constructor.
		restCamera = cameraService.getRestCamera(survCamera.getUid());

		boolean hasChanged = false;
		// Picture counts are seconds times the full spinner rate; for example 10 s post and 5 s
		// pre at 2 per second give 20 and 10, stored as a total of 30 and 10 pre-alert.
		int postPics = postAlertSpinner.getSelection()
				* rateSpinner.getSelection();
		int prePics = preAlertSpinner.getSelection() * rateSpinner.getSelection();

		// Each of the six stored values is compared with what the widgets would write, and a
		// single difference triggers the write of all of them.
		hasChanged |= restCamera.getCaptureSettings().getMode() != modeCombo
				.getSelectionIndex();
		hasChanged |= restCamera.getSurveillanceSettings()
				.getNb750FrameRateSettings().getRate() != rateSpinner
				.getSelection();
		hasChanged |= (restCamera.getCaptureSettings().getTotalDuration() != postAlertSpinner
				.getSelection() + preAlertSpinner.getSelection());
		hasChanged |= restCamera.getCaptureSettings().getTotalNumPictures() != prePics
				+ postPics;
		hasChanged |= restCamera.getCaptureSettings().getNumPrePictures() != prePics;
		hasChanged |= restCamera.getCaptureSettings().getPreDuration() != preAlertSpinner
				.getSelection();

		if (hasChanged) {
			restCamera.getCaptureSettings().setMode(modeCombo.getSelectionIndex());
			restCamera.getSurveillanceSettings().getNb750FrameRateSettings()
					.setRate(rateSpinner.getSelection());

			restCamera.getCaptureSettings().setTotalDuration(
					postAlertSpinner.getSelection()
							+ preAlertSpinner.getSelection());
			restCamera.getCaptureSettings().setTotalNumPictures(prePics + postPics);
			restCamera.getCaptureSettings().setNumPrePictures(prePics);
			restCamera.getCaptureSettings().setPreDuration(
					preAlertSpinner.getSelection());

			// Put up a progress meter...
			IProgressService progress = PlatformUI.getWorkbench()
					.getProgressService();
			try {
				// Runs in a separate thread and cannot be cancelled. A failed save is reported.
				progress.run(true, false, new IRunnableWithProgress() {
					@Override
					public void run(final IProgressMonitor monitor)
							throws InvocationTargetException, InterruptedException {
						monitor.beginTask(Messages.savingSettings, IProgressMonitor.UNKNOWN);
						// The service call is the only work inside the runnable; the settings were
						// changed on the fetched camera before it starts.
						cameraService.setRestCamera(restCamera);
						monitor.done();
					}
				});
			} catch (Exception e) {
				// Any exception from the progress run, including a wrapped save failure or an
				// interruption, ends here; the false result makes performOk keep the page open.
				MessageDialog.openError(getShell(), Messages.infrastruxureCentral, Messages.settingsWriteFailed);
				return false;
			}
		}
		// Also returned when nothing changed, in which case the service is not called.
		return true;
	}

	/**
	 * Rebuilds every summary label from the current widget values: storage per picture, pre-alert
	 * and total picture counts, and the matching sizes.
	 */
	private void recalculateSummaryData() {
		long sizePerPic = 0;
		// Typical picture size is read from a string list indexed by mode and parsed as a number;
		// it stays 0 when the camera value is not such a list or no mode is selected.
		if (restCamera.get("nbCamerModeTypicalPicSize") instanceof nbVarStringList  //$NON-NLS-1$
				&& modeCombo.getSelectionIndex() != -1) {
			sizePerPic = Integer.parseInt(((nbVarString) ((nbVarStringList) restCamera
					.get("nbCamerModeTypicalPicSize")).get(modeCombo //$NON-NLS-1$
					.getSelectionIndex())).toString());
		}
		int audioSize = 0;
		// The summary caps the rate at 10 per second, so 5 s pre and 10 s post at 15 per second
		// show 50 pre-alert and 150 total pictures.
		int postPics = postAlertSpinner.getSelection()
				* (rateSpinner.getSelection() > 10 ? 10 : rateSpinner
						.getSelection());
		int prePics = preAlertSpinner.getSelection()
				* (rateSpinner.getSelection() > 10 ? 10 : rateSpinner
						.getSelection());

		// "KB" is stripped from the message text because getSizeInGoodUnits appends its own unit
		// to the number.
		totalCaptureSizeLabel.setText(NLS.bind(
				Messages.totalCaptureSize.replace("KB", ""),//$NON-NLS-1$ //$NON-NLS-2$
				new String[] { getSizeInGoodUnits(sizePerPic
						* (postPics + prePics) + audioSize) }));
		totalPicsLabel.setText(NLS.bind(Messages.totalPicturecount,
				new Integer[] { Integer.valueOf(postPics + prePics) }));
		preAlertCaptureSizeLabel.setText(NLS.bind(
				Messages.preAlertCaptureSize.replace("KB", ""),//$NON-NLS-1$ //$NON-NLS-2$
				new String[] { getSizeInGoodUnits(sizePerPic * prePics) }));
		preAlertPicCountLabel.setText(NLS.bind(Messages.preAlertPictureCount,
				new Integer[] { Integer.valueOf(prePics) }));
		captureSizePerPicture.setText(NLS.bind(
				Messages.captureSizePerPicture.replace("KB", ""),//$NON-NLS-1$ //$NON-NLS-2$
				new String[] { getSizeInGoodUnits(sizePerPic) }));
		// The label texts change length, so the picture data composite and its group are packed
		// and laid out again to fit them.
		totalCaptureSizeLabel.getParent().pack();
		totalCaptureSizeLabel.getParent().layout();
		totalCaptureSizeLabel.getParent().getParent().pack();
	}

	/**
	 * Moves up a unit only when the quotient exceeds 1, so 2047 bytes stays "2047 B" while 3000
	 * bytes becomes "2 KB"; the integer division truncates at each step.
	 */
	private String getSizeInGoodUnits(long bytes) {
		long result = bytes;
		String size = result + B;
		if (result / BYTES_PER_XB > 1) {

			result /= BYTES_PER_XB;
			size = result + KB;
			if (result / BYTES_PER_XB > 1) {
				result /= BYTES_PER_XB;
				size = result + MB;
				if (result / BYTES_PER_XB > 1) {
					result /= BYTES_PER_XB;
					size = result + GB;
				}
			}
		}
		return size;
	}

	/**
	 * Uses an untyped SWT.Selection listener so that the combo and spinners can share one helper.
	 */
	private void addRecalculateListener(Control control) {
		control.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				recalculateSummaryData();
			}
		});
	}

	/**
	 * A total capture time of zero seconds, from both spinners at 0, marks the page invalid and
	 * disables Apply; any other total clears the error and enables them again.
	 */
	private void validatePictureCount() {
		if (postAlertSpinner.getSelection() + preAlertSpinner.getSelection() == 0) {
			setErrorMessage(Messages.totalPictureCountZeroError);
			getApplyButton().setEnabled(false);
			setValid(false);
		} else {
			setErrorMessage(null);
			getApplyButton().setEnabled(true);
			setValid(true);
		}
	}

	@Override
	public boolean performOk() {
		// If the page was never shown, its widgets do not exist, so there is nothing to save.
		if (!pageLoaded) {
			return super.performOk();
		}

		// The dialog closes only when the save succeeded or nothing needed saving.
		return applyData() && super.performOk();
	}

	@Override
	protected void performApply() {
		// The result of applyData is not used here; a failed save has already shown its error
		// dialog.
		if (pageLoaded) {
			applyData();
		}
	}

}
