package com.obmenix.isxc.device.settings.camera.adaptable;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Adaptable class for camera settings. Adapts to nothing.
 */
@SuppressWarnings("rawtypes")

public class CameraSettingsPropertyPageAdapatable implements IAdaptable {

	@Override
	public Object getAdapter(Class adapter) {
		// Always returns null, so no adapter type is ever provided.
		return null;
	}

}
