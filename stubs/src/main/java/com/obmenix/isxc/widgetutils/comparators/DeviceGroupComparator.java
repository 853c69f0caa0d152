/* Stand-in for the host client's comparator of device trees: groups first, then by the first column's text. */
package com.obmenix.isxc.widgetutils.comparators;

import com.obmenix.varlib.model.devices.DeviceGroup;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

public class DeviceGroupComparator extends ViewerComparator {
	@Override
	public int category(Object element) {
		return element instanceof DeviceGroup ? 0 : 1;
	}

	@Override
	public int compare(Viewer viewer, Object a, Object b) {
		CellLabelProvider labels = viewer instanceof ColumnViewer ? ((ColumnViewer) viewer).getLabelProvider(0) : null;
		if (!(labels instanceof ColumnLabelProvider) || category(a) != category(b)) {
			return super.compare(viewer, a, b);
		}
		return getComparator().compare(String.valueOf(((ColumnLabelProvider) labels).getText(a)),
				String.valueOf(((ColumnLabelProvider) labels).getText(b)));
	}
}
