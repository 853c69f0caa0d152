/*
 * Stand-in for the management server's surveillance URLs: answers a request path and its parameters
 * from the in-memory server (Store) with a serialized object stream, as the server's reply would be.
 */
package host.stub;

import com.netbotz.surveillance.model.SurveillanceCamera;
import com.netbotz.surveillance.model.SurveillanceDevice;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.Pod;

import java.beans.XMLDecoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SurveillanceServer {
	private SurveillanceServer() {
	}

	/** The reply to a request; null for a path the server does not know. */
	public static byte[] answer(String path, Map<String, List<String>> parameters) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			if (path.equals("/nbc/compress/surveillance/getSurveillanceDevices")) {
				ArrayList<SurveillanceDevice> devices = new ArrayList<SurveillanceDevice>();
				for (String id : parameters.getOrDefault("nbDeviceID", Collections.emptyList())) {
					Device device = Store.get().devices().get(id);
					if (device instanceof Pod && ((Pod) device).hasCamera()) {
						devices.add(new SurveillanceDevice(id));
					}
				}
				out.writeObject(devices);
			} else if (path.equals("/nbc/compress/surveillance/camera/get")) {
				ArrayList<SurveillanceCamera> cameras = cameras(parameters.get("devices"));
				String max = Store.get().global().get("camera.maxCameras");
				out.writeInt(max == null ? cameras.size() : Integer.parseInt(max));
				out.writeInt(cameras.size());
				out.writeObject(cameras);
				out.writeUTF(Store.get().getServer().getId());
			} else {
				return null;
			}
		}
		return bytes.toByteArray();
	}

	/** The cameras of every camera pod, or of the pods listed in the XML parameter. */
	private static ArrayList<SurveillanceCamera> cameras(List<String> devicesXml) {
		Set<String> wanted = null;
		if (devicesXml != null) {
			wanted = new HashSet<String>();
			for (String xml : devicesXml) {
				try (XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), null,
						null, SurveillanceServer.class.getClassLoader())) {
					for (Object device : (Collection<?>) decoder.readObject()) {
						wanted.add(((SurveillanceDevice) device).getPodId());
					}
				}
			}
		}
		CameraService service = new CameraService();
		ArrayList<SurveillanceCamera> cameras = new ArrayList<SurveillanceCamera>();
		for (Bot bot : Store.get().bots()) {
			for (Pod pod : Store.get().pods(bot)) {
				if (!pod.hasCamera() || wanted != null && !wanted.contains(pod.getId())) {
					continue;
				}
				if (pod.supportsRestCameraPolling()) {
					cameras.addAll(service.getRestCamerasForPod(pod));
				} else {
					String label = Store.get().setting(bot.getId(), "camera." + pod.getEncId() + ".label");
					cameras.add(new SurveillanceCamera(new SurveillanceDevice(pod.getId()), label.isEmpty() ? pod.getLabel() : label));
				}
			}
		}
		return cameras;
	}
}
