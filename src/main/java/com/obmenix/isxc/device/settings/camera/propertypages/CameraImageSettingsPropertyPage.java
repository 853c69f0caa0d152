/*
 * Property page for editing a camera pod's image settings: brightness, gamma, contrast, flip,
 * flicker filter, color balance, TV input and overlay placement. The constructor and
 * applyData(Object) look up workbench services, fetch the settings map for the pod's parent bot
 * and enclosure id, and take the NbCamera entry from it. createContents adds controls only for the
 * settings the camera reports as supported, adds a preview canvas and starts a
 * FullSizePictureGetter, whose pictures arrive through updateImageData. performOk and performApply
 * copy the controls back into the camera object and save the whole map, but only after the page
 * has been built. applyData uses the same supported checks as the builder, so each control it
 * reads has been created.
 */
package com.obmenix.isxc.device.settings.camera.propertypages;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.device.camera.FullSizePictureGetter;
import com.obmenix.isxc.device.model.device.camera.ICameraService;
import com.obmenix.isxc.device.model.device.camera.IDisplayPictures;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.varlib.model.devices.Pod;
import com.netbotz.parser.variable.CameraBalancePresets;
import com.netbotz.parser.variable.NbCamera;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

public class CameraImageSettingsPropertyPage extends PropertyPage implements IWorkbenchPropertyPage,
        IDisplayPictures {

    private Combo timestampCombo;
    private Spinner blueBalanceSpinner;
    private Spinner redBalanceSpinner;
    private Combo lightingTypeCombo;
    private Button flickerFilterButton;
    private Button rotateButton;
    private Spinner gammaSpinner;
    private Spinner brightnessSpinner;
    private IDeviceService deviceService;
    private Pod cameraPod;
    /**
     * Settings objects keyed by class. camera is this map's NbCamera entry, so edits to camera are
     * saved when the map is passed back to the camera service.
     */
    private Map<Class, Object> cameraSettingsMap;
    private NbCamera camera;
    private Spinner contrastSpinner;
    private Combo labelPlacementCombo;
    private Combo tvFormatCombo;
    private Combo tvSourcesCombo;
    private FullSizePictureGetter pictureGetter;
    private Canvas imageCanvas;
    protected Image image;
    protected ImageData imageData;
    /**
     * Initial canvas size before any picture arrives; updateImageData resizes the canvas to each
     * picture.
     */
    private static final int IMAGE_WIDTH = 320;
    private static final int IMAGE_HEIGHT = 240;
    /**
     * Outer parents are packed only for the first picture.
     */
    private boolean firstRun = true;
    /**
     * Set at the end of createContents. It guards applyData, which reads controls that exist only
     * after the page is built.
     */
    private boolean pageLoaded;
    private ICameraService cameraService;

    /**
     * Construct me with property data to show.
     */
    public CameraImageSettingsPropertyPage(Pod cameraPod) {
        this.cameraPod = cameraPod;
        // init reads cameraPod, so it must be assigned first.
        init();
    }

    /**
     * Objects that are not a Pod are ignored. A Pod rebinds the page and reloads settings through
     * init, but controls that were already built are not rebuilt.
     */
    public void applyData(Object data) {
        if (data instanceof Pod) {
            cameraPod = (Pod) data;
            init();
        }
    }

    /**
     * @wbp.parser.entryPoint
     */
    private void init() {
        deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
        cameraService = PlatformUI.getWorkbench().getService(ICameraService.class);
        // Settings are fetched for the pod's parent bot and for the pod id with the bot prefix
        // removed.
        cameraSettingsMap = cameraService.getCameraSettings(deviceService.getParentBot(cameraPod),
                getEnclosureId());
        camera = (NbCamera) cameraSettingsMap.get(NbCamera.class);
        // A new getter for this pod. It starts only when the settings group is built.
        pictureGetter = new FullSizePictureGetter(cameraPod);
        setTitle(Messages.cameraImageSettingsGroup);
    }

    /**
     * @param parent
     * @wbp.parser.entryPoint
     */
    protected Control createContents(Composite parent) {
        PlatformUI
                .getWorkbench()
                .getHelpSystem()
                .setHelp(parent, "com.obmenix.isxc.device.settings.CameraImageSettingsPropertyPageContextId");//$NON-NLS-1$
        Composite dialogArea = new Composite(parent, SWT.FILL);
        GridData data = new GridData(SWT.CENTER, SWT.FILL, true, true);
        dialogArea.setLayoutData(data);
        dialogArea.setLayout(new GridLayout(1, false));

        createStandardCameraSettingsGroup(dialogArea);

        pageLoaded = true;
        return dialogArea;
    }

    @Override
    public void createControl(Composite parent) {
        super.createControl(parent);
        // getDefaultsButton returns the button created by super.createControl, so this call must
        // come after it.
        getDefaultsButton().setEnabled(false);
    }

    private void createStandardCameraSettingsGroup(Composite dialogArea) {
        Group cameraImageSettingsGroup = new Group(dialogArea, SWT.NONE);
        cameraImageSettingsGroup.setLayout(new GridLayout(1, false));
        cameraImageSettingsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        cameraImageSettingsGroup.setText(Messages.cameraImageSettingsGroup);

        // Stays false when the camera supports none of the settings below, and then a message
        // label is shown instead.
        boolean foundConfigurableSetting = false;

        Composite imageSettingsArea = new Composite(cameraImageSettingsGroup, SWT.FILL);
        imageSettingsArea.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, true));
        // Two columns: labels on the left, controls on the right. Checkboxes and the preview
        // canvas span both columns.
        imageSettingsArea.setLayout(new GridLayout(2, false));

        if (camera.isBrightnessSupported()) {
            foundConfigurableSetting = true;
            Label brightnessLabel = new Label(imageSettingsArea, SWT.NO_TRIM);
            brightnessLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
            brightnessLabel.setText(Messages.cameraImageBrightness);
            brightnessSpinner = new Spinner(imageSettingsArea, SWT.BORDER);
            brightnessSpinner.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
            // setValues takes selection, min, max, digits, increment and page increment: here 0 to
            // 255 with no decimals.
            brightnessSpinner.setValues(camera.getBrightness(), 0, 255, 0, 1, 10);
        }

        if (camera.isGammaSupported()) {
            foundConfigurableSetting = true;
            // Shown with an offset of 100 and capped at 355. With two decimal digits, device 0
            // displays as 1.00 and device 300 displays as 3.55 after the cap. applyData subtracts
            // the 100 again.
            int gamma = camera.getGammaCorrection() + 100;
            if (gamma > 355) {
                gamma = 355;
            }
            Label gammaLabel = new Label(imageSettingsArea, SWT.NO_TRIM);
            gammaLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
            gammaLabel.setText(Messages.cameraImageGammaCorrection);
            gammaSpinner = new Spinner(imageSettingsArea, SWT.BORDER);
            gammaSpinner.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
            gammaSpinner.setValues(gamma, 100, 355, 2, 1, 10);
        }

        if (camera.isContrastSupported()) {
            foundConfigurableSetting = true;
            Label contrastLabel = new Label(imageSettingsArea, SWT.NO_TRIM);
            contrastLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
            contrastLabel.setText(Messages.cameraImageContrast);
            contrastSpinner = new Spinner(imageSettingsArea, SWT.BORDER);
            contrastSpinner.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
            contrastSpinner.setValues(camera.getContrast(), 0, 255, 0, 1, 10);
        }

        if (camera.isFlipSupported()) {
            foundConfigurableSetting = true;
            rotateButton = new Button(imageSettingsArea, SWT.CHECK);
            GridData gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
            gd.horizontalSpan = 2;
            rotateButton.setLayoutData(gd);
            rotateButton.setText(Messages.cameraRotateImage180);
            rotateButton.setSelection(camera.isFlip());
        }

        if (camera.isFlickerFilterSupported()) {
            foundConfigurableSetting = true;
            flickerFilterButton = new Button(imageSettingsArea, SWT.CHECK);
            GridData gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
            gd.horizontalSpan = 2;
            flickerFilterButton.setLayoutData(gd);
            flickerFilterButton.setText(Messages.cameraFlickerFilter);
            flickerFilterButton.setSelection(camera.isFlickerFilterEnabled());
        }

        if (camera.isColorBalanceSupported()) {
            foundConfigurableSetting = true;

            Label lightingTypeLabel = new Label(imageSettingsArea, SWT.NO_TRIM);
            lightingTypeLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
            lightingTypeLabel.setText(Messages.cameraLightingType);
            lightingTypeCombo = new Combo(imageSettingsArea, SWT.DROP_DOWN | SWT.READ_ONLY);
            lightingTypeCombo.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
            final CameraBalancePresets presets = camera.getBalancePresets();
            // Item order is auto detect at index 0, custom at index 1 when preset indexes are
            // supported, then the presets in device order. Preset i therefore sits at itemCount -
            // presetLabels.length + i.
            lightingTypeCombo.add(Messages.autoDetect);

            if (camera.isColorBalancePresetIndexSupported()) {
                lightingTypeCombo.add(Messages.custom);
            }
            final String[] presetLabels = presets.getLabels();
            for (int i = 0; i < presetLabels.length; i++) {
                // Known device labels are replaced with translated text and others are shown as
                // they are. That is why later lookups map back to presetLabels by position.
                if (presetLabels[i].equals("Fluorescent")) { //$NON-NLS-1$
                    lightingTypeCombo.add(Messages.lightingFlourescent);
                }
                else if (presetLabels[i].equals("Incandescent")) { //$NON-NLS-1$
                    lightingTypeCombo.add(Messages.lightingIncandescent);
                }
                else if (presetLabels[i].equals("Daylight")) { //$NON-NLS-1$
                    lightingTypeCombo.add(Messages.lightingDaylight);
                }
                else {
                    lightingTypeCombo.add(presetLabels[i]);
                }
            }

            // The stored preset index is selected first. It is then overridden by index 0 when the
            // balances count as auto detected, or by the matching preset's position when one is
            // found.
            if (camera.isColorBalancePresetIndexSupported())
                lightingTypeCombo.select(camera.getColorBalancePresetIndex());
            if (presets.isAutoDetected(camera.getRedBalance(), camera.getBlueBalance())) {
                lightingTypeCombo.select(0);
            }
            else {
                String label = presets.getPresetLabel(camera.getRedBalance(), camera.getBlueBalance());
                if (label != null) {
                    for (int i = 0; i < presetLabels.length; i++) {
                        // Matched against the device labels, not the combo's translated text; the
                        // presets are the combo's last items.
                        if (label.equals(presetLabels[i])) {
                            // With auto, custom and three presets the combo has 5 items, so a
                            // match at i = 2 selects 5 - 3 + 2 = 4.
                            lightingTypeCombo.select(lightingTypeCombo.getItemCount() - presetLabels.length + i);
                            break;
                        }
                    }
                }
            }

            Label redBalanceLabel = new Label(imageSettingsArea, SWT.NO_TRIM);
            redBalanceLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
            redBalanceLabel.setText(Messages.cameraRedBalance);
            redBalanceSpinner = new Spinner(imageSettingsArea, SWT.BORDER);
            redBalanceSpinner.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
            // The balance spinners range from 1 to 254 and are editable only when the combo shows
            // the custom text.
            redBalanceSpinner.setValues(camera.getRedBalance(), 1, 254, 0, 1, 10);
            redBalanceSpinner.setEnabled(lightingTypeCombo.getText().equals(Messages.custom));

            Label blueBalanceLabel = new Label(imageSettingsArea, SWT.NO_TRIM);
            blueBalanceLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
            blueBalanceLabel.setText(Messages.cameraBlueBalance);
            blueBalanceSpinner = new Spinner(imageSettingsArea, SWT.BORDER);
            blueBalanceSpinner.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
            blueBalanceSpinner.setValues(camera.getBlueBalance(), 1, 254, 0, 1, 10);
            blueBalanceSpinner.setEnabled(lightingTypeCombo.getText().equals(Messages.custom));

            lightingTypeCombo.addSelectionListener(new SelectionListener() {

                @Override
                public void widgetDefaultSelected(SelectionEvent e) {
                }

                @Override
                public void widgetSelected(SelectionEvent e) {
                    // A preset's balances are looked up by its device label, not the combo's
                    // translated text; the presets are the combo's last items. The spinners are
                    // editable only at index 1.
                    int preset = lightingTypeCombo.getSelectionIndex()
                            - (lightingTypeCombo.getItemCount() - presetLabels.length);
                    String label = preset >= 0 ? presetLabels[preset] : lightingTypeCombo.getText();
                    redBalanceSpinner.setSelection(presets.getRed(label));
                    blueBalanceSpinner.setSelection(presets.getBlue(label));
                    redBalanceSpinner.setEnabled(lightingTypeCombo.getSelectionIndex() == 1);
                    blueBalanceSpinner.setEnabled(lightingTypeCombo.getSelectionIndex() == 1);
                }
            });
        }

        if (camera.isTVInputSupported()) {
            foundConfigurableSetting = true;
            Label formatLabel = new Label(imageSettingsArea, SWT.NO_TRIM);
            formatLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
            formatLabel.setText(Messages.tvFormatLabel);
            tvFormatCombo = new Combo(imageSettingsArea, SWT.DROP_DOWN | SWT.READ_ONLY);
            tvFormatCombo.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

            for (int i = 0; i < camera.getTVFormatsCount(); i++) {
                tvFormatCombo.add(camera.getTVFormatLabel(i));
            }
            // Combos are filled in device order, so a selection index equals the device index that
            // applyData writes back.
            tvFormatCombo.select(camera.getTVFormatModeIndex());

            // The source combo exists only when sources exist; applyData tests the same count
            // before reading it.
            if (camera.getTVSourcesCount() > 0) {
                Label sourcesLabel = new Label(imageSettingsArea, SWT.NO_TRIM);
                sourcesLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
                sourcesLabel.setText(Messages.tvSourceLabel);
                tvSourcesCombo = new Combo(imageSettingsArea, SWT.DROP_DOWN | SWT.READ_ONLY);
                tvSourcesCombo.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
                for (int i = 0; i < camera.getTVSourcesCount(); i++) {
                    tvSourcesCombo.add(camera.getTVSourceLabel(i));
                }
                if (camera.getTVSourcesCount() > 0)
                    tvSourcesCombo.select(camera.getTVSourceModeIndex());
                else
                    tvSourcesCombo.select(0);
            }
        }
        if (camera.isTimestampPlacementSupported()) {
            foundConfigurableSetting = true;
            Label timestampLabel = new Label(imageSettingsArea, SWT.NO_TRIM);
            timestampLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
            timestampLabel.setText(Messages.cameraTimestampLocation);
            timestampCombo = new Combo(imageSettingsArea, SWT.DROP_DOWN | SWT.READ_ONLY);
            timestampCombo.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
            // The timestamp and camera label combos list the same overlay zones, so their indexes
            // share one numbering.
            for (int i = 0; i < camera.getOverlayZonesCount(); i++) {
                timestampCombo.add((camera.getOverlayZoneLabel(i)));
            }

            timestampCombo.select(camera.getTimestampPlacementIndex());
        }

        if (camera.isCameraLabelPlacementSupported()) {
            foundConfigurableSetting = true;
            Label labelPlacementLabel = new Label(imageSettingsArea, SWT.NO_TRIM);
            labelPlacementLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
            labelPlacementLabel.setText(Messages.cameraLabelLocation);
            labelPlacementCombo = new Combo(imageSettingsArea, SWT.DROP_DOWN | SWT.READ_ONLY);
            labelPlacementCombo.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
            for (int i = 0; i < camera.getOverlayZonesCount(); i++) {
                labelPlacementCombo.add((camera.getOverlayZoneLabel(i)));
            }
            labelPlacementCombo.select(camera.getCameraLabelPlacementIndex());
        }

        // Lets the user see that the camera has nothing to configure rather than an empty group.
        if (!foundConfigurableSetting) {
            Label noConfigurableSettingsLabel = new Label(imageSettingsArea, SWT.NO_TRIM);
            noConfigurableSettingsLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
            noConfigurableSettingsLabel.setText(Messages.cameraNoConfigurableSettings);
        }

        // The canvas is added after the settings, so it sits below them across both columns.
        setupImage(imageSettingsArea);

        // Registers this page as the display for pictures, and registers the pod to fetch, before
        // the getter starts.
        pictureGetter.registerDisplay(this);
        pictureGetter.registerDevices(cameraPod);
        pictureGetter.start();

    }

    private Composite setupImage(Composite content) {
        // Double buffering paints off-screen first, so the redraw for each new picture does not
        // flicker.
        imageCanvas = new Canvas(content, SWT.DOUBLE_BUFFERED | SWT.NO_TRIM);
        GridData gd = new GridData(IMAGE_WIDTH, IMAGE_HEIGHT);
        gd.horizontalSpan = 2;
        imageCanvas.setLayoutData(gd);

        imageCanvas.addPaintListener(new PaintListener() {

            public void paintControl(PaintEvent event) {
                // Until a picture has been decoded, or after decoding fails, a placeholder box is
                // painted instead.
                if (image == null) {
                    Rectangle bounds = imageCanvas.getBounds();
                    event.gc.fillRectangle(0, 0, bounds.width, bounds.height);
                    event.gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
                    event.gc.drawRectangle(0, 0, bounds.width, bounds.height);
                }
                else {
                    paintImage(event);
                }
            }

        });

        return content;
    }

    @Override
    public void dispose() {
        // The image holds an OS resource. The getter is stopped before super.dispose disposes the
        // controls.
        if (image != null) {
            image.dispose();
        }
        pictureGetter.stop();
        super.dispose();
    }

    /**
     * Paint the image.
     */
    void paintImage(PaintEvent event) {
        event.gc.drawImage(image, 0, 0);
        event.gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        // width - 1 and height - 1 keep the outline on the last pixel, e.g. a 320x240 picture gets
        // a border spanning 0 to 319 and 0 to 239.
        event.gc.drawRectangle(0, 0, imageData.width - 1, imageData.height - 1);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#performOk()
     */
    @Override
    public boolean performOk() {
        // On a page that was never built the controls are null, so nothing is applied.
        if (pageLoaded)
            applyData();
        return super.performOk();
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#performApply()
     */
    protected void performApply() {
        if (pageLoaded)
            applyData();
    }

    /**
     * Each block mirrors a check in createStandardCameraSettingsGroup. All values go into camera,
     * and the whole map is then saved once.
     */
    private void applyData() {

        if (camera.isBrightnessSupported()) {
            camera.setBrightness(brightnessSpinner.getSelection());
        }

        if (camera.isGammaSupported()) {
            int gamma = camera.getGammaCorrection() + 100;
            if (gamma > 355) {
                gamma = 355;
            }
            // Reverses the display offset, e.g. a spinner value of 150 stores gamma 50.
            camera.setGammaCorrection(gammaSpinner.getSelection() - 100);
        }

        if (camera.isContrastSupported()) {
            camera.setContrast(contrastSpinner.getSelection());
        }

        if (camera.isFlipSupported()) {
            camera.setFlip(rotateButton.getSelection());
        }

        if (camera.isFlickerFilterSupported()) {
            camera.setFlickerFilter(flickerFilterButton.getSelection());
        }

        if (camera.isColorBalanceSupported()) {
            // Index 0 is auto detect, which stores 0 for both balances. Any other entry stores the
            // spinner values.
            if (lightingTypeCombo.getSelectionIndex() == 0) {
                camera.setBlueBalance(0);
                camera.setRedBalance(0);
            }
            else {
                camera.setBlueBalance(blueBalanceSpinner.getSelection());
                camera.setRedBalance(redBalanceSpinner.getSelection());

            }
            if (camera.isColorBalancePresetIndexSupported())
                camera.setColorBalancePresetIndex(lightingTypeCombo.getSelectionIndex());
        }

        if (camera.isTVInputSupported()) {
            camera.setTVFormatIndex(tvFormatCombo.getSelectionIndex());
            if (camera.getTVSourcesCount() > 0) {
                camera.setTVSourceIndex(tvSourcesCombo.getSelectionIndex());
            }
        }

        if (camera.isTimestampPlacementSupported()) {
            camera.setTimestampPlacementIndex(timestampCombo.getSelectionIndex());
        }

        if (camera.isCameraLabelPlacementSupported()) {
            camera.setCameraLabelPlacementIndex(labelPlacementCombo.getSelectionIndex());
        }

        // Saves the whole settings map for the parent bot and enclosure as image settings.
        cameraService.saveCameraSettings(deviceService.getParentBot(cameraPod), getEnclosureId(),
                cameraSettingsMap, ICameraService.CameraSettingsType.IMAGE_SETTINGS);
    }

    private String getEnclosureId() {
        String encId = ""; //$NON-NLS-1$
        encId = cameraPod.getId();
        // Drops the bot id and one following character, e.g. pod id "b1_e2" with bot id "b1" gives
        // "e2". Ids without that prefix are returned unchanged.
        if (encId.startsWith(cameraPod.getBotId())) {
            encId = encId.substring(cameraPod.getBotId().length() + 1);
        }
        return encId;
    }

    @Override
    public void updateImageData(String cameraId, NbCamera camera, final ImageData pictureData) {
        // Pictures delivered while the getter is not running are ignored.
        if (pictureGetter.isRunning()) {
            // Layout, image creation and redraw run on the UI thread. syncExec blocks the caller
            // until they finish.
            Display.getDefault().syncExec(new Runnable() {
                @Override
                public void run() {
                    // The canvas takes the picture's size, and its parent is repacked for every
                    // picture.
                    GridData gd = new GridData(pictureData.width, pictureData.height);
                    gd.horizontalSpan = 2;
                    imageCanvas.setLayoutData(gd);
                    imageCanvas.getParent().pack();

                    // first run, need to pack some parents
                    if (firstRun) {
                        imageCanvas.getParent().getParent().pack();
                        imageCanvas.getParent().getParent().getParent().pack();
                        firstRun = false;
                    }
                    // The previous image is freed before it is replaced. If the new Image throws
                    // SWTException, image stays null and the placeholder is painted.
                    if (image != null) {
                        image.dispose();
                    }
                    try {
                        ImageData newImageData = pictureData;
                        image = new Image(Display.getCurrent(), newImageData);
                        imageData = newImageData;
                        imageCanvas.redraw();
                        // update paints the pending redraw immediately, before syncExec returns to
                        // the caller.
                        imageCanvas.update();
                    } catch (SWTException e) {
                        image = null;
                    }
                }
            });
        }
    }
}
