/* Stand-in for the host client's camera service (a workbench service). */
package com.obmenix.isxc.device.model.device.camera;

import java.util.Collection;

public interface ICameraService {
	/** The REST cameras the server has discovered; empty when there are none. */
	Collection<?> getRestCamerasCached();
}
