/*
 * Stand-in for the bot protocol's camera variable of a camera pod. It holds the camera's record from
 * the in-memory server (host.stub.CameraService reads and writes it); a feature is supported when
 * the record has its key.
 */
package com.netbotz.parser.variable;

import com.netbotz.camera.CameraBlockOutSettings;
import com.netbotz.camera.CameraMaskCapabilities;
import com.netbotz.camera.CameraMode;
import com.netbotz.camera.CameraMotionSettings;

import host.stub.Store;

import java.util.LinkedHashMap;
import java.util.Map;

public class NbCamera extends Variable {
	private static final String[] QUALITIES = { "Low", "Medium", "High" };
	private static final String[] TV_FORMATS = { "NTSC", "PAL" };
	private static final String[] TV_SOURCES = { "Composite", "S-Video" };
	private static final String[] ZONES = { "None", "Top left", "Top right", "Bottom left", "Bottom right" };

	private final Map<String, String> values;
	private final CameraCaptureSettings captureSettings;
	private CameraMotionSettings motionSettings;
	private CameraBlockOutSettings blockOutSettings;

	public NbCamera(String encId, Map<String, String> record, CameraCaptureSettings capture, CameraMotionSettings motion,
			CameraBlockOutSettings blockOut) {
		setId(encId);
		this.values = new LinkedHashMap<String, String>(record);
		this.captureSettings = capture;
		this.motionSettings = motion;
		this.blockOutSettings = blockOut;
	}

	/** The record as edited: the values to write back. */
	public Map<String, String> values() {
		return values;
	}

	private int number(String key) {
		return Store.number(values.get(key), 0);
	}

	private void set(String key, Object value) {
		values.put(key, String.valueOf(value));
	}

	private boolean has(String key) {
		return values.containsKey(key);
	}

	public String getLabel() {
		return values.getOrDefault("label", getId());
	}

	public CameraCaptureSettings getCaptureSettings() {
		return captureSettings;
	}

	public int getModeCount() {
		return has("modes") ? number("modes") : 3;
	}

	public int getQualityIndex() {
		return number("quality");
	}

	public void setQualityIndex(int index) {
		set("quality", index);
	}

	public String[] getQualityLabels() {
		return QUALITIES.clone();
	}

	public CameraQualityModeInfo getQualityModeInfo() {
		return new CameraQualityModeInfo(this);
	}

	/** Motion masks refer to the QVGA picture in 8x8 patches. */
	public CameraMaskCapabilities getMotionCapabilities() {
		return new CameraMaskCapabilities(!"false".equals(values.get("motion")), CameraMode.named("QVGA"), 8, 8);
	}

	/** Block-out masks refer to the VGA picture in 16x16 patches. */
	public CameraMaskCapabilities getBlockOutCapabilities() {
		return new CameraMaskCapabilities(isBlockoutEnabled(), CameraMode.named("VGA"), 16, 16);
	}

	public CameraMotionSettings getMotionSettings() {
		return motionSettings;
	}

	public void setMotionSettings(CameraMotionSettings settings) {
		motionSettings = settings;
	}

	public CameraBlockOutSettings getBlockOutSettings() {
		return blockOutSettings;
	}

	public void setBlockOutSettings(CameraBlockOutSettings settings) {
		blockOutSettings = settings;
	}

	public boolean isBlockoutEnabled() {
		return Boolean.parseBoolean(values.get("blockout"));
	}

	public boolean isBrightnessSupported() {
		return has("brightness");
	}

	public int getBrightness() {
		return number("brightness");
	}

	public void setBrightness(int value) {
		set("brightness", value);
	}

	public boolean isGammaSupported() {
		return has("gamma");
	}

	public int getGammaCorrection() {
		return number("gamma");
	}

	public void setGammaCorrection(int value) {
		set("gamma", value);
	}

	public boolean isContrastSupported() {
		return has("contrast");
	}

	public int getContrast() {
		return number("contrast");
	}

	public void setContrast(int value) {
		set("contrast", value);
	}

	public boolean isFlipSupported() {
		return has("flip");
	}

	public boolean isFlip() {
		return Boolean.parseBoolean(values.get("flip"));
	}

	public void setFlip(boolean flip) {
		set("flip", flip);
	}

	public boolean isFlickerFilterSupported() {
		return has("flicker");
	}

	public boolean isFlickerFilterEnabled() {
		return Boolean.parseBoolean(values.get("flicker"));
	}

	public void setFlickerFilter(boolean on) {
		set("flicker", on);
	}

	public boolean isColorBalanceSupported() {
		return has("red");
	}

	public CameraBalancePresets getBalancePresets() {
		return new CameraBalancePresets();
	}

	public boolean isColorBalancePresetIndexSupported() {
		return has("preset");
	}

	public int getColorBalancePresetIndex() {
		return number("preset");
	}

	public void setColorBalancePresetIndex(int index) {
		set("preset", index);
	}

	public int getRedBalance() {
		return number("red");
	}

	public void setRedBalance(int value) {
		set("red", value);
	}

	public int getBlueBalance() {
		return number("blue");
	}

	public void setBlueBalance(int value) {
		set("blue", value);
	}

	public boolean isTVInputSupported() {
		return has("tvFormat");
	}

	public int getTVFormatsCount() {
		return TV_FORMATS.length;
	}

	public String getTVFormatLabel(int index) {
		return TV_FORMATS[index];
	}

	public int getTVFormatModeIndex() {
		return number("tvFormat");
	}

	public void setTVFormatIndex(int index) {
		set("tvFormat", index);
	}

	public int getTVSourcesCount() {
		return TV_SOURCES.length;
	}

	public String getTVSourceLabel(int index) {
		return TV_SOURCES[index];
	}

	public int getTVSourceModeIndex() {
		return number("tvSource");
	}

	public void setTVSourceIndex(int index) {
		set("tvSource", index);
	}

	public boolean isTimestampPlacementSupported() {
		return has("timestamp");
	}

	public int getOverlayZonesCount() {
		return ZONES.length;
	}

	public String getOverlayZoneLabel(int index) {
		return ZONES[index];
	}

	public int getTimestampPlacementIndex() {
		return number("timestamp");
	}

	public void setTimestampPlacementIndex(int index) {
		set("timestamp", index);
	}

	public boolean isCameraLabelPlacementSupported() {
		return has("labelPlacement");
	}

	public int getCameraLabelPlacementIndex() {
		return number("labelPlacement");
	}

	public void setCameraLabelPlacementIndex(int index) {
		set("labelPlacement", index);
	}
}
