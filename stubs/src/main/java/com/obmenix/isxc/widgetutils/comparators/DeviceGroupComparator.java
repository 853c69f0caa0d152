/* Stand-in for the host client's comparator of device trees: groups first, then by label text. */
package com.obmenix.isxc.widgetutils.comparators;

import com.obmenix.varlib.model.devices.DeviceGroup;

import org.eclipse.jface.viewers.ViewerComparator;

public class DeviceGroupComparator extends ViewerComparator {
	@Override
	public int category(Object element) {
		return element instanceof DeviceGroup ? 0 : 1;
	}
}
