/* Stand-in for the host client's receiver of camera pictures from a FullSizePictureGetter. */
package com.obmenix.isxc.device.model.device.camera;

import com.netbotz.parser.variable.NbCamera;

import org.eclipse.swt.graphics.ImageData;

public interface IDisplayPictures {
	void updateImageData(String cameraId, NbCamera camera, ImageData picture);
}
