/* Stand-in for the host client's viewer sorter whose direction the column sort listeners invert. */
package com.obmenix.isxc.widgetutils.sorters;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

public abstract class AbstractInvertableViewerSorter extends ViewerComparator {
	private boolean inverted;

	public void setInverted(boolean inverted) {
		this.inverted = inverted;
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		int order = compareAscending(viewer, e1, e2);
		return inverted ? -order : order;
	}

	protected abstract int compareAscending(Viewer viewer, Object e1, Object e2);
}
