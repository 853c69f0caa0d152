/* Stand-in for the host client's device view column: the device type's icon (the workbench's element icon). */
package com.obmenix.isxc.device.ui.views.labelproviders;

import com.obmenix.varlib.model.devices.Device;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class TypeLabelProvider extends ColumnLabelProvider {
	/** The shared icon has no decorations to turn on or off. */
	public void setUseImageDecoration(boolean useImageDecoration) {
	}

	@Override
	public Image getImage(Object element) {
		return element instanceof Device ? PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT) : null;
	}

	@Override
	public String getText(Object element) {
		return element instanceof Device ? ((Device) element).getModel() : "";
	}
}
