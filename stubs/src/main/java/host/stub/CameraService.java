/*
 * Stand-in for the host client's camera service, answered from the in-memory server (Store): a camera
 * pod's settings are the bot's setting records "camera.<encId>.<attr>"; the REST cameras are the
 * server's records "restcamera.<uid>.<attr>" (global settings).
 */
package host.stub;

import com.netbotz.camera.CameraBlockOutSettings;
import com.netbotz.camera.CameraMaskCapabilities;
import com.netbotz.camera.CameraMode;
import com.netbotz.camera.CameraMotionSettings;
import com.netbotz.parser.variable.CameraCaptureSettings;
import com.netbotz.parser.variable.NbAudioIn;
import com.netbotz.parser.variable.NbCamera;
import com.netbotz.parser.variable.NbCaptureLimit;
import com.netbotz.surveillance.model.SurveillanceDevice;
import com.netbotz.surveillance.model.SurveillanceRestCamera;
import com.obmenix.isxc.device.model.device.camera.ICameraService;
import com.obmenix.varlib.model.camera.Nb750FrameRateSettings;
import com.obmenix.varlib.model.camera.RestCameraCapabilities;
import com.obmenix.varlib.model.camera.RestCameraMotionSettings;
import com.obmenix.varlib.model.camera.RestCameraSurveillanceSettings;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Pod;
import com.obmenix.varlib.model.devices.RestCamera;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class CameraService implements ICameraService {
	public static final String GROUP = "nbc.config.camera";
	private static final String[] IMAGE_KEYS = { "brightness", "contrast", "gamma", "flip", "flicker", "red", "blue",
			"preset", "tvFormat", "tvSource", "timestamp", "labelPlacement" };

	private final Store store = Store.get();

	@Override
	public Collection<?> getRestCamerasCached() {
		return restRecords().keySet();
	}

	private Map<String, String> record(Bot bot, String encId) {
		Map<String, String> record = store.settingRecords(bot.getId(), "camera").get(encId);
		return record == null ? new HashMap<String, String>() : record;
	}

	private static int number(Map<String, String> record, String key, int otherwise) {
		return Store.number(record.get(key), otherwise);
	}

	private static byte[] bytes(String hex) {
		return hex == null ? new byte[0] : HexFormat.of().parseHex(hex);
	}

	private NbCamera camera(Bot bot, String encId) {
		Map<String, String> record = record(bot, encId);
		CameraCaptureSettings capture = new CameraCaptureSettings();
		capture.setMode(number(record, "mode", 0));
		capture.setInterval(number(record, "interval", 1000));
		capture.setPreDuration(number(record, "preDuration", 0));
		capture.setTotalDuration(number(record, "totalDuration", 0));
		capture.setNumPrePictures(number(record, "prePictures", 0));
		capture.setTotalNumPictures(number(record, "totalPictures", 10));
		capture.setDelay(number(record, "delay", 0));
		CameraMotionSettings motion = new CameraMotionSettings();
		motion.setMask(bytes(record.get("motionMask")));
		motion.setEnabled(Boolean.parseBoolean(record.get("motionEnabled")));
		motion.setShowOutline(Boolean.parseBoolean(record.get("showOutline")));
		motion.setMotionSize(number(record, "motionSize", 0));
		motion.setSensitivity(number(record, "sensitivity", 0));
		CameraBlockOutSettings blockOut = new CameraBlockOutSettings();
		blockOut.setMask(bytes(record.get("blockoutMask")));
		return new NbCamera(encId, record, capture, motion, blockOut);
	}

	@Override
	public Map<Class, Object> getCameraSettings(Bot bot, String encId) {
		Map<String, String> record = record(bot, encId);
		Map<Class, Object> settings = new HashMap<Class, Object>();
		settings.put(NbCamera.class, camera(bot, encId));
		settings.put(NbCaptureLimit.class,
				new NbCaptureLimit(number(record, "totalLimit", 1 << 20), number(record, "preLimit", 1 << 18)));
		if (record.containsKey("audio")) {
			settings.put(NbAudioIn.class, new NbAudioIn(number(record, "audio", 0),
					Boolean.parseBoolean(record.get("audioEnabled")), number(record, "volume", 0)));
		}
		return settings;
	}

	@Override
	public Map<Class, Object> getCameraMotionSettings(Bot bot, String encId) {
		Map<Class, Object> settings = new HashMap<Class, Object>();
		settings.put(NbCamera.class, camera(bot, encId));
		return settings;
	}

	/** Writes the named part of the settings to the camera, as a server job on its bot. */
	@Override
	public void saveCameraSettings(Bot bot, String encId, Map<Class, Object> settings, CameraSettingsType type) {
		NbCamera camera = (NbCamera) settings.get(NbCamera.class);
		Map<String, String> values = new LinkedHashMap<String, String>();
		if (type == CameraSettingsType.CAPTURE) {
			CameraCaptureSettings capture = camera.getCaptureSettings();
			values.put("mode", String.valueOf(capture.getMode()));
			values.put("interval", String.valueOf(capture.getInterval()));
			values.put("quality", String.valueOf(camera.getQualityIndex()));
			values.put("preDuration", String.valueOf(capture.getPreDuration()));
			values.put("totalDuration", String.valueOf(capture.getTotalDuration()));
			values.put("prePictures", String.valueOf(capture.getNumPrePictures()));
			values.put("totalPictures", String.valueOf(capture.getTotalNumPictures()));
			values.put("delay", String.valueOf(capture.getDelay()));
			NbAudioIn audio = (NbAudioIn) settings.get(NbAudioIn.class);
			if (audio != null) {
				values.put("audioEnabled", String.valueOf(audio.getCaptureSettings().isEnabled()));
				values.put("volume", String.valueOf(audio.getCaptureSettings().getVolume()));
			}
		} else if (type == CameraSettingsType.IMAGE_SETTINGS) {
			for (String key : IMAGE_KEYS) {
				if (camera.values().containsKey(key)) {
					values.put(key, camera.values().get(key));
				}
			}
		} else {
			CameraMotionSettings motion = camera.getMotionSettings();
			values.put("motionMask", HexFormat.of().formatHex(motion.getMask()));
			values.put("motionEnabled", String.valueOf(motion.isEnabled()));
			values.put("showOutline", String.valueOf(motion.isShowOutline()));
			values.put("motionSize", String.valueOf(motion.getMotionSize()));
			values.put("sensitivity", String.valueOf(motion.getSensitivity()));
			if (camera.isBlockoutEnabled()) {
				values.put("blockoutMask", HexFormat.of().formatHex(camera.getBlockOutSettings().getMask()));
			}
		}
		store.runJobs(GROUP, Collections.singletonList(bot), target -> {
			values.forEach((key, value) -> store.setSetting(target.getId(), "camera." + encId + "." + key, value));
			return 200;
		});
	}

	/** The server's REST camera records: uid to attribute to value. */
	private Map<String, Map<String, String>> restRecords() {
		return store.globalRecords("restcamera");
	}

	@Override
	public Collection<SurveillanceRestCamera> getRestCamerasForPod(Pod pod) {
		List<SurveillanceRestCamera> cameras = new ArrayList<SurveillanceRestCamera>();
		for (Map.Entry<String, Map<String, String>> entry : restRecords().entrySet()) {
			Map<String, String> record = entry.getValue();
			if (pod.getId().equals(record.get("pod"))) {
				HashMap<String, String> settings = record.containsKey("mode") ? new HashMap<String, String>(record) : null;
				cameras.add(new SurveillanceRestCamera(new SurveillanceDevice(pod.getId()), record.get("label"),
						entry.getKey(), settings));
			}
		}
		return cameras;
	}

	private static CameraMode[] modes(Map<String, String> record) {
		List<CameraMode> modes = new ArrayList<CameraMode>();
		for (String name : Store.list(record.getOrDefault("modes", "VGA"))) {
			modes.add(CameraMode.named(name));
		}
		return modes.toArray(new CameraMode[0]);
	}

	@Override
	public RestCamera getRestCamera(String uid) {
		Map<String, String> record = restRecords().get(uid);
		if (record == null) {
			return null;
		}
		CameraMode[] modes = modes(record);
		com.obmenix.varlib.model.camera.CameraCaptureSettings capture = new com.obmenix.varlib.model.camera.CameraCaptureSettings(
				number(record, "interval", 1000), number(record, "delay", 0));
		capture.setMode(number(record, "mode", 0));
		capture.setPreDuration(number(record, "preDuration", 0));
		capture.setTotalDuration(number(record, "totalDuration", 0));
		capture.setNumPrePictures(number(record, "prePictures", 0));
		capture.setTotalNumPictures(number(record, "totalPictures", 10));
		Nb750FrameRateSettings rate = new Nb750FrameRateSettings(number(record, "rate", 1), number(record, "minRate", 1),
				number(record, "maxRate", 30));
		CameraMode current = modes[Math.min(capture.getMode(), modes.length - 1)];
		// The motion grid is 40 x 30 patches of the current picture, 1200 patches the page packs into 150 bytes.
		Dimension size = current.getSize();
		CameraMaskCapabilities motionCaps = new CameraMaskCapabilities(true, current, size.width / 40, size.height / 30);
		RestCameraMotionSettings motion = new RestCameraMotionSettings();
		motion.setSensitivity(number(record, "sensitivity", 50));
		byte[] mask = bytes(record.get("mask"));
		short[] shorts = new short[mask.length];
		for (int i = 0; i < mask.length; i++) {
			shorts[i] = mask[i];
		}
		motion.setMask(shorts);
		String[] typicalSizes = new String[modes.length];
		for (int i = 0; i < modes.length; i++) {
			typicalSizes[i] = String.valueOf(modes[i].getSize().width * modes[i].getSize().height / 5);
		}
		Map<String, String[]> lists = new HashMap<String, String[]>();
		lists.put("nbCamerModeTypicalPicSize", typicalSizes);
		return new RestCamera(uid, (Pod) store.devices().get(record.get("pod")), capture,
				new RestCameraSurveillanceSettings(current, rate), new RestCameraCapabilities(modes, motionCaps), motion, lists);
	}

	/** Writes the REST camera's settings to the server. */
	@Override
	public void setRestCamera(RestCamera camera) {
		String prefix = "restcamera." + camera.getId() + ".";
		com.obmenix.varlib.model.camera.CameraCaptureSettings capture = camera.getCaptureSettings();
		store.global().put(prefix + "mode", String.valueOf(capture.getMode()));
		store.global().put(prefix + "preDuration", String.valueOf(capture.getPreDuration()));
		store.global().put(prefix + "totalDuration", String.valueOf(capture.getTotalDuration()));
		store.global().put(prefix + "prePictures", String.valueOf(capture.getNumPrePictures()));
		store.global().put(prefix + "totalPictures", String.valueOf(capture.getTotalNumPictures()));
		store.global().put(prefix + "rate", String.valueOf(camera.getSurveillanceSettings().getNb750FrameRateSettings().getRate()));
		store.global().put(prefix + "sensitivity", String.valueOf(camera.getMotionSettings().getSensitivity()));
		store.global().put(prefix + "mask", HexFormat.of().formatHex(camera.getMotionSettings().getMaskAsByteArray()));
	}
}
