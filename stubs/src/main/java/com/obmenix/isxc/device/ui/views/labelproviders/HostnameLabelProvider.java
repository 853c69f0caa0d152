/* Stand-in for the host client's device view column: the device's host name. */
package com.obmenix.isxc.device.ui.views.labelproviders;

import com.obmenix.varlib.model.devices.Device;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class HostnameLabelProvider extends ColumnLabelProvider {
	@Override
	public String getText(Object element) {
		return element instanceof Device ? ((Device) element).getHostName() : "";
	}
}
