/*
 * Edits a camera pod's picture capture settings on a property page: resolution mode, picture rate,
 * image quality, post-alert and pre-alert capture seconds, a delay before capture, and optional
 * audio with its volume. init loads the pod's settings map from the camera service, and
 * createCaptureSettingsGroup builds the controls from that map. createCaptureSummaryGroup shows
 * picture counts and sizes in KB, and recalculateSummaryData refreshes them when a control that
 * affects them changes. Changing the mode or quality rebuilds the rate list, and the post-alert,
 * pre-alert and delay spinners enable one another. On OK or Apply the estimated sizes are checked
 * against the device limits first, then the controls are written back into the map and saved.
 */
package com.obmenix.isxc.device.settings.camera.propertypages;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.device.camera.ICameraService;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.varlib.model.devices.Pod;
import com.ibm.icu.text.MessageFormat;
import com.netbotz.camera.CameraMode;
import com.netbotz.camera.CameraRate;
import com.netbotz.parser.variable.CameraCaptureSettings;
import com.netbotz.parser.variable.CameraQualityModeInfo;
import com.netbotz.parser.variable.NbAudioIn;
import com.netbotz.parser.variable.NbCamera;
import com.netbotz.parser.variable.NbCaptureLimit;

import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Property page for setting data/picture capture parameters for camera pod.
 */
public class CameraCaptureDataPropertyPage extends PropertyPage implements IWorkbenchPropertyPage
{

	/**
	 * Divisor that turns byte counts from the limits and the typical picture sizes into the KB
	 * that are shown and compared. Integer division drops the remainder, so 1535 bytes count as 1
	 * KB.
	 */
	private static final int BYTES_PER_KB = 1024;

	/**
	 * Pod being edited. It is null until the pod constructor or applyData sets it, and
	 * createContents shows an empty page while it is null.
	 */
	private Pod cameraPod;

	private IDeviceService deviceService;

	private NbCamera camera;

	/**
	 * Audio input settings from the map. When the map holds none this is null, and the audio check
	 * box and volume spinner are never created.
	 */
	private NbAudioIn audio;

	/**
	 * Settings loaded by init, keyed by class. camera, audio and limits are read from it, and
	 * applyData() hands the whole map back to the service for saving.
	 */
	private Map<Class, Object> cameraSettingsMap;

	private Combo modeCombo;

	private Combo rateCombo;

	private Combo imageQuality;

	private Spinner postAlertSpinner;

	private Spinner preAlertSpinner;

	private Spinner timeDelaySpinner;

	private Button includeAudioButton;

	private Spinner volumeSpinner;

	/**
	 * Byte limits for the total capture and for the pre-alert pictures. The summary headings show
	 * them and checkLimits enforces them.
	 */
	private NbCaptureLimit limits;

	private CameraCaptureSettings captureSettings;

	/**
	 * Rates for the current mode and quality. Entry i belongs to item i of rateCombo, so each
	 * rates[rateCombo.getSelectionIndex()] lookup relies on the two being rebuilt together.
	 */
	private CameraRate[] rates;

	/*
	  Labels used in summary measurement recalculation event handler 
	 */
	private Label totalCaptureSizeLabel;

	private Label totalPicsLabel;

	private Label preAlertCaptureSizeLabel;

	private Label preAlertPicCountLabel;

	private Label captureSizePerPicture;

	/**
	 * Set once createContents has built the controls. While it is false, performOk and
	 * performApply skip validating and saving, because the controls they read do not exist.
	 */
	private boolean pageLoaded;

	/*
	  Camera service for settings management.
	 */
	private ICameraService cameraService;

	/**
	 * Constructor.
	 */
	public CameraCaptureDataPropertyPage()
	{

	}

	/**
	 * Acts only on a Pod and ignores other data. init reloads the settings map, camera, limits and
	 * rates for the new pod, replacing anything loaded earlier.
	 */
	public void applyData(Object data) {
		if (data instanceof Pod) {
			cameraPod = (Pod) data;
			init();
			// A property dialog builds its first page before it hands the page its pod: rebuild it.
			if (getControl() != null) {
				Composite container = getControl().getParent();
				getControl().dispose();
				createControl(container);
				container.getShell().pack();
			}
		}
	}

	/**
	 * Constructor.
	 *
	 * @param cameraPod camera pod whose capture settings are edited
	 */
	public CameraCaptureDataPropertyPage(Pod cameraPod)
	{
		// Loads the settings at once, before any control is built. The no-argument constructor
		// leaves this step to applyData.
		this.cameraPod = cameraPod;
		init();
	}

	/**
	 * Initialise the property page.
	 */
	private void init()
	{
		/*
		  Set the page's title.
		 */
		setTitle(Messages.cameraCaptureTitle);

		// The settings lookup needs the pod's parent bot and its enclosure id, so cameraPod must
		// be set before init runs.
		deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
		cameraService = PlatformUI.getWorkbench().getService(ICameraService.class);

		cameraSettingsMap =
				cameraService.getCameraSettings(deviceService.getParentBot(cameraPod), getEnclosureId());
		// The map must hold an NbCamera, because its capture settings are read straight away. The
		// audio and limit entries are read the same way.
		camera = (NbCamera) cameraSettingsMap.get(NbCamera.class);
		audio = (NbAudioIn) cameraSettingsMap.get(NbAudioIn.class);
		limits = (NbCaptureLimit) cameraSettingsMap.get(NbCaptureLimit.class);
		captureSettings = camera.getCaptureSettings();

		// The first rate list is built from the stored mode and quality index, which are also the
		// first selections of the mode and quality combos.
		rates = CameraRate.getCameraRates(camera, captureSettings.getMode(), camera.getQualityIndex());
	}

	@Override
	protected Control createContents(Composite parent)
	{
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,
				"com.obmenix.isxc.device.settings.CameraCaptureDataPropertyPageContextId");
		// With no pod there is nothing to edit. An empty composite is returned and pageLoaded
		// stays false.
		if (cameraPod == null) {
			return new Composite(parent, SWT.NONE);
		}

		final Composite dialogArea;

		dialogArea = new Composite(parent, SWT.FILL);

		/*
		  Demand for as much space as available since the composite is occupying 
		  the entire dialog area.
		 */
		GridData data = new GridData(SWT.CENTER, SWT.FILL, true, true);
		dialogArea.setLayoutData(data);

		GridLayout gridDialogAreaLayout = new GridLayout(1, false);
		dialogArea.setLayout(gridDialogAreaLayout);

		createCaptureSettingsGroup(dialogArea);

		createCaptureSummaryGroup(dialogArea);

		// Tells performOk and performApply that the controls they read now exist.
		pageLoaded = true;

		return dialogArea;
	}

	@Override
	public void createControl(Composite parent)
	{
		super.createControl(parent);

		// The base page creates its Restore Defaults button inside super.createControl, so the
		// button can only be disabled after that call.
		getDefaultsButton().setEnabled(false);
	}

	/**
	 * Create the camera capture settings page sub-group.
	 *
	 * @param dialogArea Parent composite
	 */
	private void createCaptureSettingsGroup(Composite dialogArea)
	{
		final Composite captureSettingsArea;

		final Group cameraCaptureSettingsGroup;
		GridLayout gridCameraCaptureSettingsGroupLayout;
		GridData gridCameraCaptureSettingsGroupData;

		GridLayout gridCaptureSettingsAreaLayout;
		GridData gridCaptureSettingsAreaData;

		Label modeLabel;
		GridData modeLabelGridData;

		Label maxRateLabel;
		GridData maxRateLabelGridData;

		Label imageQualityLabel;
		GridData imageQualityLabelGridData;

		Label postCaptureLabel;
		GridData postCaptureLabelGridData;

		Label preCaptureLabel;
		GridData preCaptureLabelGridData;

		Label timeDelayLabel;
		GridData timeDelayLabelGridData;

		Label volumeLabel;
		GridData volumeLabelGridData;

		String[] qualityLabels;

		int postPictures;

		cameraCaptureSettingsGroup = new Group(dialogArea, SWT.NONE);

		gridCameraCaptureSettingsGroupLayout = new GridLayout(1, false);
		cameraCaptureSettingsGroup.setLayout(gridCameraCaptureSettingsGroupLayout);

		gridCameraCaptureSettingsGroupData =
				new GridData(SWT.FILL, SWT.FILL, true, true);

		cameraCaptureSettingsGroup.setLayoutData(gridCameraCaptureSettingsGroupData);
		cameraCaptureSettingsGroup.setText(Messages.cameraCaptureDataGroup);

		captureSettingsArea = new Composite(cameraCaptureSettingsGroup, SWT.FILL);

		/*
		  Demand for as much space as available since the composite is occupying 
		  the entire dialog area.
		 */
		gridCaptureSettingsAreaData = new GridData(SWT.CENTER, SWT.FILL, true, true);
		captureSettingsArea.setLayoutData(gridCaptureSettingsAreaData);

		gridCaptureSettingsAreaLayout = new GridLayout(2, false);
		captureSettingsArea.setLayout(gridCaptureSettingsAreaLayout);

		modeLabel = new Label(captureSettingsArea, SWT.READ_ONLY);

		modeLabelGridData = new GridData(SWT.END, SWT.CENTER, false, false);
		modeLabel.setLayoutData(modeLabelGridData);
		modeLabel.setText(Messages.cameraResolution);

		modeCombo = new Combo(captureSettingsArea, SWT.DROP_DOWN | SWT.READ_ONLY);

		modeCombo.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		// Adds one item per mode index, so the combo's selection index is the mode number stored
		// in captureSettings.
		for (int i = 0; i < camera.getModeCount(); i++)
		{
			modeCombo.add(new CameraMode(camera, i).getLabel());
		}

		modeCombo.select(captureSettings.getMode());

		addRecalculateListener(modeCombo);

		// The recalculate listener was registered earlier, so it fires first with the old rate
		// list. This handler rebuilds the rates for the selected mode and quality and then
		// recalculates again, so the summary always ends on the new list. The image quality
		// combo uses it too.
		final SelectionAdapter rebuildRates = new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				int newRateSelectionIndex;
				int previousRateIndex;
				CameraRate[] previousRates;

				// keep the old rates so the previously chosen interval can be kept
				previousRates = rates;
				// rates is replaced before recalculateSummaryData reads it below, so the index
				// lookup matches the items added in this loop.
				rates = CameraRate.getCameraRates(camera, modeCombo.getSelectionIndex(),
						imageQuality.getSelectionIndex());

				previousRateIndex = rateCombo.getSelectionIndex();
				newRateSelectionIndex = -1;
				rateCombo.removeAll();

				for (int i = 0; i < rates.length; i++)
				{
					rateCombo.add(formatCameraRate(rates[i]));

					// The old selection is kept by interval, not by index. For example, if old
					// item 2 was 1000 ms and the new list has 1000 ms at index 1, index 1 is
					// selected. previousRateIndex is checked against the old length before it is
					// used.
					if (previousRateIndex >= 0 && previousRateIndex < previousRates.length
							&& previousRates[previousRateIndex].getInterval() == rates[i].getInterval())
					{
						rateCombo.select(i);
						newRateSelectionIndex = i;
					}
				}

				// If the old interval is not in the new list, the last rate is selected.
				if (newRateSelectionIndex == -1)
				{
					rateCombo.select(rates.length - 1);
				}

				recalculateSummaryData();

				// Resizes the combo to fit items whose text width may have changed.
				rateCombo.pack();
			}
		};
		modeCombo.addSelectionListener(rebuildRates);

		maxRateLabel = new Label(captureSettingsArea, SWT.READ_ONLY);

		maxRateLabelGridData = new GridData(SWT.END, SWT.CENTER, false, false);
		maxRateLabel.setLayoutData(maxRateLabelGridData);
		maxRateLabel.setText(Messages.maximumPictureRate);

		rateCombo = new Combo(captureSettingsArea, SWT.DROP_DOWN | SWT.READ_ONLY);

		rateCombo.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		for (int i = 0; i < rates.length; i++)
		{
			rateCombo.add(formatCameraRate(rates[i]));
			// For the first selection, an exact match of the stored interval is preferred.
			if (captureSettings.getInterval() == rates[i].getInterval())
			{
				rateCombo.select(i);
			}
		}
		// With no exact match, the nearest interval is selected, and if that fails too, the first
		// rate. getItemCount equals rates.length because one item was added for each rate.
		if (rateCombo.getSelectionIndex() == -1)
		{
			int rate;
			rate = getClosestCaptureRate(captureSettings.getInterval(), rates);

			for (int i = 0; i < rateCombo.getItemCount(); i++)
			{
				if (rates[i].getInterval() == rate)
				{
					rateCombo.select(i);
					break;
				}
			}

			if (rateCombo.getSelectionIndex() == -1)
			{
				rateCombo.select(0);
			}
		}

		// select calls in SWT send no Selection event, so building the list above never reaches
		// this listener. That matters because the summary labels do not exist yet.
		addRecalculateListener(rateCombo);

		imageQualityLabel = new Label(captureSettingsArea, SWT.READ_ONLY);

		imageQualityLabelGridData = new GridData(SWT.END, SWT.CENTER, false, false);
		imageQualityLabel.setLayoutData(imageQualityLabelGridData);
		imageQualityLabel.setText(Messages.imageQuality);

		imageQuality = new Combo(captureSettingsArea, SWT.DROP_DOWN | SWT.READ_ONLY);

		imageQuality.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		qualityLabels = camera.getQualityLabels();
		for (int i = 0; i < qualityLabels.length; i++)
		{
			imageQuality.add(qualityLabels[i]);
		}

		// The combo index is the quality index, which is passed to getTypicalSize and
		// getCameraRates together with the mode index.
		imageQuality.select(camera.getQualityIndex());

		addRecalculateListener(imageQuality);
		imageQuality.addSelectionListener(rebuildRates);

		postCaptureLabel = new Label(captureSettingsArea, SWT.READ_ONLY);

		postCaptureLabelGridData = new GridData(SWT.END, SWT.CENTER, false, false);
		postCaptureLabel.setLayoutData(postCaptureLabelGridData);
		postCaptureLabel.setText(Messages.postAlertCaptureTime);
		/*
		  Compute the pre-alert duration from the picture count and interval
		  when it is zero.
		 */
		if (captureSettings.getPreDuration() == 0)
		{
			// Example: 10 pre-alert pictures at 500 ms give (10 * 500) / 1000 = 5 seconds. The
			// cast drops any fraction.
			int prePix = captureSettings.getNumPrePictures();
			double interval = captureSettings.getInterval();
			//interval is in milliseconds
			int captureTime = (int) ((prePix * interval) / 1000);
			captureSettings.setPreDuration(captureTime);
		}
		/*
		  Compute the total duration when it is equal to zero; the total picture
		  count includes the pre-alert pictures.
		 */
		if (captureSettings.getTotalDuration() == 0)
		{
			// Example: 20 pictures at 500 ms give 10 s, and a 3000 ms delay adds 3 s, for a total
			// of 13 s.
			int totalPix = captureSettings.getTotalNumPictures();
			double interval = captureSettings.getInterval();
			//interval is in milliseconds
			int captureTime = (int) ((totalPix * interval) / 1000);
			int delay = captureSettings.getDelay() / 1000;
			captureSettings.setTotalDuration(captureTime + delay);
		}

		// This holds post-alert seconds, the total minus the pre-alert time. With the numbers
		// above it is 13 - 5 = 8.
		postPictures = captureSettings.getTotalDuration() - captureSettings.getPreDuration();
		postAlertSpinner = new Spinner(captureSettingsArea, SWT.BORDER);

		postAlertSpinner.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		// The arguments are selection, minimum, maximum, digits, increment and page increment: 0
		// to 1800 whole seconds, step 1, page step 10.
		postAlertSpinner.setValues(postPictures, 0, 1800, 0, 1, 10);

		addRecalculateListener(postAlertSpinner);

		postAlertSpinner.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The delay is editable only when there is no pre-alert time and some post-alert
				// time, for example pre 0 and post 30. Pre-alert stays editable unless an enabled
				// delay is non-zero.
				timeDelaySpinner.setEnabled(preAlertSpinner.getSelection() == 0 &&
						postAlertSpinner.getSelection() > 0);
				preAlertSpinner.setEnabled(!timeDelaySpinner.getEnabled()
						|| timeDelaySpinner.getSelection() == 0);
				validatePictureCount();
			}
		});

		preCaptureLabel = new Label(captureSettingsArea, SWT.READ_ONLY);

		preCaptureLabelGridData = new GridData(SWT.END, SWT.CENTER, false, false);
		preCaptureLabel.setLayoutData(preCaptureLabelGridData);
		preCaptureLabel.setText(Messages.preAlertCaptureTime);

		preAlertSpinner = new Spinner(captureSettingsArea, SWT.BORDER);

		preAlertSpinner.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		preAlertSpinner.setValues(captureSettings.getPreDuration(), 0, 1800, 0, 1, 10);

		addRecalculateListener(preAlertSpinner);

		preAlertSpinner.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) {
				// This listener updates only the delay spinner's state, then checks that some
				// capture time remains.
				timeDelaySpinner.setEnabled(preAlertSpinner.getSelection() == 0 &&
						postAlertSpinner.getSelection() > 0);
				validatePictureCount();
			}
		});

		timeDelayLabel = new Label(captureSettingsArea, SWT.READ_ONLY);

		timeDelayLabelGridData = new GridData(SWT.END, SWT.CENTER, false, false);
		timeDelayLabel.setLayoutData(timeDelayLabelGridData);
		timeDelayLabel.setText(Messages.timeDelayBeforeCapturing);

		timeDelaySpinner = new Spinner(captureSettingsArea, SWT.BORDER);

		timeDelaySpinner.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		// The delay is stored in milliseconds but edited in whole seconds, up to 86400. applyData
		// multiplies it back by 1000.
		timeDelaySpinner.setValues(captureSettings.getDelay() / 1000, 0, 86400, 0, 1, 10);

		timeDelaySpinner.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) {
				timeDelaySpinner.setEnabled(preAlertSpinner.getSelection() == 0 &&
						postAlertSpinner.getSelection() > 0);
				preAlertSpinner.setEnabled(!timeDelaySpinner.getEnabled()
						|| timeDelaySpinner.getSelection() == 0);
			}
		});

		// Applies the same enabling rule once to the loaded values, so the starting state matches
		// what the listeners would produce.
		timeDelaySpinner.setEnabled(preAlertSpinner.getSelection() == 0 &&
				postAlertSpinner.getSelection() > 0);
		preAlertSpinner.setEnabled(!timeDelaySpinner.getEnabled()
				|| timeDelaySpinner.getSelection() == 0);

		addRecalculateListener(timeDelaySpinner);

		// The audio controls exist only when audio settings were loaded. Later code checks audio
		// or includeAudioButton for null before using them.
		if (audio != null)
		{
			includeAudioButton = new Button(captureSettingsArea, SWT.CHECK);

			gridCaptureSettingsAreaData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
			// Spans both grid columns, so the check box sits on a row of its own.
			gridCaptureSettingsAreaData.horizontalSpan = 2;

			includeAudioButton.setLayoutData(gridCaptureSettingsAreaData);
			includeAudioButton.setText(Messages.cameraIncludeAudio);

			includeAudioButton.setSelection(audio.getCaptureSettings().isEnabled());

			addRecalculateListener(includeAudioButton);

			volumeLabel = new Label(captureSettingsArea, SWT.READ_ONLY);

			volumeLabelGridData = new GridData(SWT.END, SWT.CENTER, false, false);
			volumeLabel.setLayoutData(volumeLabelGridData);
			volumeLabel.setText(Messages.audioVolume);

			volumeSpinner = new Spinner(captureSettingsArea, SWT.BORDER);

			volumeSpinner.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			// Volume runs from 0 to 100. The spinner has no recalculate listener because volume
			// does not enter the size estimate.
			volumeSpinner.setValues(audio.getCaptureSettings().getVolume(), 0,
					100, 0, 1, 10);

		}

	}

	/**
	 * Needs at least one rate, since rates[0] seeds the result. Each adjacent pair is compared and
	 * the closer one replaces closest only if it is strictly nearer. Example: with 250, 500, 1000
	 * and 2000 and interval 900, the pair 1000/2000 gives 1000, which later pairs cannot beat.
	 */
	private int getClosestCaptureRate(int interval, CameraRate[] rates)
	{
		int closest;

		closest = rates[0].getInterval();

		for (int i = rates.length - 1; i > 0; i--)
		{
			// On a tie between neighbours the lower-indexed one is taken, and a tie with closest
			// keeps the earlier value.
			if (Math.abs(interval - rates[i].getInterval()) < Math.abs(interval - rates[i - 1].getInterval()))
			{
				if (Math.abs(interval - rates[i].getInterval()) < Math.abs(interval - closest))
				{
					closest = rates[i].getInterval();
				}
			}
			else
			{
				if (Math.abs(interval - rates[i - 1].getInterval()) < Math.abs(interval - closest))
				{
					closest = rates[i - 1].getInterval();
				}
			}
		}

		return closest;
	}

	/**
	 * Create the camera capture summary page sub-group.
	 *
	 * @param dialogArea Parent composite
	 */
	private void createCaptureSummaryGroup(Composite dialogArea)
	{
		final Composite captureSummaryArea;

		final Group cameraCaptureSummaryGroup;

		final Composite pictureDataComp;

		long sizePerPic;

		CameraQualityModeInfo qualityInfo;

		int audioSize;
		int prePics;
		int postPics;

		GridLayout gl;

		Group pictureDataGroup;

		Label totalCaptureSize;
		Label preAlertCaptureSize;

		GridLayout gridCameraCaptureSummaryGroupLayout;
		GridData gridCameraCaptureSummaryGroupData;

		GridLayout gridCaptureSummaryAreaLayout;
		GridData gridCaptureSummaryAreaData;

		GridData gridData;

		cameraCaptureSummaryGroup = new Group(dialogArea, SWT.NONE);

		gridCameraCaptureSummaryGroupLayout = new GridLayout(1, false);
		cameraCaptureSummaryGroup.setLayout(gridCameraCaptureSummaryGroupLayout);

		gridCameraCaptureSummaryGroupData =
				new GridData(SWT.FILL, SWT.DEFAULT, true, true);

		cameraCaptureSummaryGroup.setLayoutData(gridCameraCaptureSummaryGroupData);
		cameraCaptureSummaryGroup.setText(Messages.captureDataSummaryGroup);

		captureSummaryArea = new Composite(cameraCaptureSummaryGroup, SWT.FILL);

		//Demand for as much space as available since the composite is occupying the entire dialog area
		gridCaptureSummaryAreaData = new GridData(SWT.CENTER, SWT.FILL, true, true);
		captureSummaryArea.setLayoutData(gridCaptureSummaryAreaData);

		gridCaptureSummaryAreaLayout = new GridLayout(2, false);
		captureSummaryArea.setLayout(gridCaptureSummaryAreaLayout);

		totalCaptureSize = new Label(captureSummaryArea, SWT.READ_ONLY);

		gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gridData.horizontalSpan = 2;
		totalCaptureSize.setLayoutData(gridData);

		// The headings show the device limits converted to KB.
		totalCaptureSize.setText(NLS.bind(Messages.totalCaptureSizeHeading,
				(limits.getTotalSizeLimit() / BYTES_PER_KB)));

		preAlertCaptureSize = new Label(captureSummaryArea, SWT.READ_ONLY);

		gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gridData.horizontalSpan = 2;
		preAlertCaptureSize.setLayoutData(gridData);

		preAlertCaptureSize.setText(NLS.bind(Messages.preAlertCaptureSizeHeading,
				(limits.getPreEventPixSizeLimit() / BYTES_PER_KB),
				(limits.getTotalSizeLimit() / BYTES_PER_KB)));

		pictureDataGroup = new Group(captureSummaryArea, SWT.NONE);

		pictureDataGroup.setLayout(new GridLayout(1, false));

		gridData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
		gridData.horizontalSpan = 2;
		pictureDataGroup.setLayoutData(gridData);

		pictureDataComp = new Composite(pictureDataGroup, SWT.NONE);

		gl = new GridLayout(2, false);
		gl.horizontalSpacing = 35;
		pictureDataComp.setLayout(gl);

		pictureDataComp.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));

		qualityInfo = camera.getQualityModeInfo();
		// Typical bytes per picture for the selected quality and mode index.
		sizePerPic = qualityInfo.getTypicalSize(imageQuality.getSelectionIndex(),
				modeCombo.getSelectionIndex());

		audioSize = 0;
		// Audio counts only over the post-alert seconds. For example, a data rate of 2000 bytes
		// per second over 30 s adds 60000 bytes.
		if (includeAudioButton != null && includeAudioButton.getSelection())
		{
			// getDataRate() is in bytes/sec
			audioSize = audio.getCaptureCapabilities().getDataRate() * postAlertSpinner.getSelection();
		}

		// Picture counts come from the capture seconds and the selected interval. For example, 5 s
		// at 500 ms gives 10 pictures.
		postPics = getNumPics(postAlertSpinner.getSelection(),
				rates[rateCombo.getSelectionIndex()].getInterval());
		prePics = getNumPics(preAlertSpinner.getSelection(),
				rates[rateCombo.getSelectionIndex()].getInterval());

		totalCaptureSizeLabel = new Label(pictureDataComp, SWT.READ_ONLY);
		totalCaptureSizeLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		// Example: 20480 bytes per picture times 15 pictures, with no audio, is 307200 bytes, or
		// 300 KB.
		totalCaptureSizeLabel.setText(NLS.bind(Messages.totalCaptureSize,
				(((sizePerPic * (postPics + prePics)) + audioSize) / BYTES_PER_KB)));

		totalPicsLabel = new Label(pictureDataComp, SWT.READ_ONLY);
		totalPicsLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		totalPicsLabel.setText(NLS.bind(Messages.totalPicturecount,
				(postPics + prePics)));

		preAlertCaptureSizeLabel = new Label(pictureDataComp, SWT.READ_ONLY);
		preAlertCaptureSizeLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		preAlertCaptureSizeLabel.setText(NLS.bind(Messages.preAlertCaptureSize,
				((sizePerPic * prePics) / BYTES_PER_KB)));

		preAlertPicCountLabel = new Label(pictureDataComp, SWT.READ_ONLY);
		preAlertPicCountLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		preAlertPicCountLabel.setText(NLS.bind(Messages.preAlertPictureCount,
				prePics));

		captureSizePerPicture = new Label(pictureDataComp, SWT.READ_ONLY);

		gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gridData.horizontalSpan = 2;
		captureSizePerPicture.setLayoutData(gridData);

		captureSizePerPicture.setText(NLS.bind(Messages.captureSizePerPicture,
				(sizePerPic / BYTES_PER_KB)));
		// A note that spans both columns below the picture data group.
		Label preAlertPicNoteLabel = new Label(captureSummaryArea, SWT.READ_ONLY);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData.horizontalSpan = 2;
		preAlertPicNoteLabel.setLayoutData(gridData);
		preAlertPicNoteLabel.setText(Messages.preAlertPictureNote);

	}

	/**
	 * Repeats the estimate from createCaptureSummaryGroup and checkLimits, so the three must stay
	 * in step. The selection listeners and rebuildRates call it.
	 */
	private void recalculateSummaryData()
	{
		CameraQualityModeInfo qualityInfo;
		long sizePerPic;

		int audioSize;
		int prePics;
		int postPics;

		qualityInfo = camera.getQualityModeInfo();

		sizePerPic = qualityInfo.getTypicalSize(imageQuality.getSelectionIndex(),
				modeCombo.getSelectionIndex());

		audioSize = 0;
		if (includeAudioButton != null && includeAudioButton.getSelection())
		{
			// getDataRate() is in bytes/sec
			audioSize = audio.getCaptureCapabilities().getDataRate() * postAlertSpinner.getSelection();
		}
		postPics = getNumPics(postAlertSpinner.getSelection(),
				rates[rateCombo.getSelectionIndex()].getInterval());
		prePics = getNumPics(preAlertSpinner.getSelection(),
				rates[rateCombo.getSelectionIndex()].getInterval());

		totalCaptureSizeLabel.setText(NLS.bind(Messages.totalCaptureSize,
				(((sizePerPic * (postPics + prePics)) + audioSize) / BYTES_PER_KB)));
		totalPicsLabel.setText(NLS.bind(Messages.totalPicturecount,
				(postPics + prePics)));
		preAlertCaptureSizeLabel.setText(NLS.bind(Messages.preAlertCaptureSize,
				((sizePerPic * prePics) / BYTES_PER_KB)));
		preAlertPicCountLabel.setText(NLS.bind(Messages.preAlertPictureCount,
				prePics));
		captureSizePerPicture.setText(NLS.bind(Messages.captureSizePerPicture,
				(sizePerPic / BYTES_PER_KB)));

		// The label texts change width, so the picture data composite and its group are packed and
		// laid out again.
		totalCaptureSizeLabel.getParent().pack();
		totalCaptureSizeLabel.getParent().layout();
		totalCaptureSizeLabel.getParent().getParent().pack();

	}

	@Override
	public boolean performOk()
	{
		// If the page was never built there is nothing to check or save, so the base handling
		// decides.
		if (!pageLoaded)
		{
			return super.performOk();
		}

		// Returning false keeps the dialog open after checkLimits has shown its error.
		if (checkLimits())
		{
			applyData();
			return super.performOk();
		}
		return false;
	}

	/**
	 * Uses the same guard as performOk. When a limit is exceeded, the error has been shown and
	 * nothing is saved.
	 */
	protected void performApply() {
		if (pageLoaded && checkLimits()) {
			applyData();
		}
	}

	private boolean checkLimits()
	{
		long totalLimit;
		long preLimit;

		CameraQualityModeInfo qualityInfo;

		long sizePerPic;

		int audioSize;
		int prePics;
		int postPics;
		long calculatedTotalSize;
		long preCaptureSize;

		// The limits are truncated to KB like the estimates, so both sides of each comparison are
		// whole KB.
		totalLimit = limits.getTotalSizeLimit() / BYTES_PER_KB;
		preLimit = limits.getPreEventPixSizeLimit() / BYTES_PER_KB;

		qualityInfo = camera.getQualityModeInfo();

		sizePerPic = qualityInfo.getTypicalSize(imageQuality.getSelectionIndex(),
				modeCombo.getSelectionIndex());

		audioSize = 0;
		if (includeAudioButton != null && includeAudioButton.getSelection())
		{
			// getDataRate() is in bytes/sec
			audioSize = audio.getCaptureCapabilities().getDataRate() * postAlertSpinner.getSelection();
		}
		postPics = getNumPics(postAlertSpinner.getSelection(),
				rates[rateCombo.getSelectionIndex()].getInterval());
		prePics = getNumPics(preAlertSpinner.getSelection(),
				rates[rateCombo.getSelectionIndex()].getInterval());

		calculatedTotalSize = (((sizePerPic * (postPics + prePics)) + audioSize) / BYTES_PER_KB);

		preCaptureSize = ((sizePerPic * prePics) / BYTES_PER_KB);

		// The combined case is tested first so that its message wins. For example, a total of 300
		// KB against 256 and a pre-alert size of 120 KB against 100 take this branch.
		if (calculatedTotalSize > totalLimit && preCaptureSize > preLimit)
		{
			MessageDialog.openError(Display.getDefault().getActiveShell(),
					Messages.cameraCaptureSizeErrorTitle, Messages.cameraCaptureSizeErrorMessage);

			return false;
		}
		else if (calculatedTotalSize > totalLimit)
		{
			MessageDialog.openError(Display.getDefault().getActiveShell(),
					Messages.cameraCaptureSizeErrorTitle, Messages.cameraTotalCaptureSizeErrorMessage);

			return false;
		}
		else if (preCaptureSize > preLimit)
		{
			MessageDialog.openError(Display.getDefault().getActiveShell(),
					Messages.cameraCaptureSizeErrorTitle, Messages.cameraPreCaptureSizeErrorMessage);

			return false;
		}
		return true;

	}

	/**
	 * Picture counts are recomputed from the spinner seconds and the selected interval, written
	 * into the settings with the other control values, and then the whole map is saved as capture
	 * settings.
	 */
	private void applyData()
	{
		int postPics;
		int prePics;

		postPics = getNumPics(postAlertSpinner.getSelection(),
				rates[rateCombo.getSelectionIndex()].getInterval());
		prePics = getNumPics(preAlertSpinner.getSelection(),
				rates[rateCombo.getSelectionIndex()].getInterval());

		captureSettings.setMode(modeCombo.getSelectionIndex());
		captureSettings.setInterval(rates[rateCombo.getSelectionIndex()].getInterval());
		camera.setQualityIndex(imageQuality.getSelectionIndex());
		// The total duration in seconds is post-alert plus pre-alert.
		captureSettings.setTotalDuration(postAlertSpinner.getSelection()
				+ preAlertSpinner.getSelection());
		captureSettings.setTotalNumPictures(prePics + postPics);

		/*
		  Set the delay value to the time delay spinner value.  Only set this if the
		  control is enabled; otherwise the delay is zero.
		 */
		captureSettings.setDelay((timeDelaySpinner.isEnabled()
				? timeDelaySpinner.getSelection() * 1000 : 0));

		// A disabled delay spinner stores a zero delay. The pre-alert count and duration are both
		// stored, so a later load does not have to derive them.
		captureSettings.setNumPrePictures(prePics);
		captureSettings.setPreDuration(preAlertSpinner.getSelection());

		if (audio != null)
		{
			audio.getCaptureSettings().setEnabled(includeAudioButton.getSelection());
			// When audio is non-null, the check box and spinner exist, because both were built
			// under the same condition and this runs only after the page is loaded.
			audio.getCaptureSettings().setVolume(volumeSpinner.getSelection());
		}
		cameraService.saveCameraSettings(deviceService.getParentBot(cameraPod),
				getEnclosureId(), cameraSettingsMap, ICameraService.CameraSettingsType.CAPTURE);
	}

	/**
	 * Intervals of 1000 ms or more pass whole seconds to the first message, so 2000 ms passes 2.
	 * Shorter intervals pass 1000 / interval to the second message, so 250 ms passes 4.
	 */
	private String formatCameraRate(CameraRate rate)
	{
		String cameraRateString = "";

		if (rate.getInterval() >= 1000)
		{
			cameraRateString = MessageFormat.format(Messages.cameraFramePerSec,
					new Object[]{rate.getInterval() / 1000});
		}
		else
		{
			cameraRateString = MessageFormat.format(Messages.cameraSecPerFrame,
					new Object[]{1000 / rate.getInterval()});
		}

		return cameraRateString;
	}

	/**
	 * Returns the number of pictures that can be taken, given the specified
	 * time period (in seconds) and the interval between the pictures (in milliseconds)
	 * This method takes into account the milliseconds.
	 *
	 * @param time time period in seconds
	 * @param interval interval between the pictures in milliseconds
	 * @return number of pictures
	 */
	private int getNumPics(int time, int interval)
	{
		// interval must be above zero. Example: 10 s at 3000 ms gives 3 with remainder 1000, so
		// the result is 4. At 1000 ms or less the count is truncated, so 3 s at 700 ms gives 4.
		int num = ((time * 1000) / interval);
		int remainder = ((time * 1000) % interval);

		// count a partial interval as an extra picture for intervals longer than a second
		if (interval > 1000 && time > 0 && remainder > 0)
		{
			num++;
		}
		return num;
	}

	/**
	 * Retrieve the enclosure ID
	 *
	 * @return enclosure ID
	 */
	private String getEnclosureId()
	{
		// If the id begins with the bot id, that prefix and the one character after it are
		// removed, so an id of the form botId plus a separator plus x becomes x.
		String encId = cameraPod.getId();
		if (encId.startsWith(cameraPod.getBotId()))
		{
			encId = encId.substring(cameraPod.getBotId().length() + 1);
		}
		return encId;
	}

	private void addRecalculateListener(Control control)
	{
		// Every Selection event on the control refreshes the summary labels.
		control.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				recalculateSummaryData();
			}
		});
	}

	/**
	 * Adds the post-alert and pre-alert seconds, not picture counts. When both are 0 the page
	 * shows an error and is invalid, and Apply is disabled until either becomes positive.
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
}
