/* Stand-in for the host client's device view column: the device's model. */
package com.obmenix.isxc.device.ui.views.labelproviders;

import com.obmenix.varlib.model.devices.Device;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class ModelLabelProvider extends ColumnLabelProvider {
	@Override
	public String getText(Object element) {
		return element instanceof Device ? ((Device) element).getModel() : "";
	}
}
