/* Stand-in for the host client's camera service, answered from the in-memory server (Store). */
package host.stub;

import com.obmenix.isxc.device.model.device.camera.ICameraService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CameraService implements ICameraService {
	@Override
	public Collection<?> getRestCamerasCached() {
		List<String> uids = new ArrayList<String>();
		for (String key : Store.get().global().keySet()) {
			if (key.startsWith("restcamera.") && key.endsWith(".pod")) {
				uids.add(key.substring(11, key.length() - 4));
			}
		}
		return uids;
	}
}
