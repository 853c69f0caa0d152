/* Stand-in for the host client's sorter by the text a column label provider gives. */
package com.obmenix.isxc.widgetutils.sorters;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.Viewer;

public class GenericTextSorter extends AbstractInvertableViewerSorter {
	private final ColumnLabelProvider labels;

	public GenericTextSorter(ColumnLabelProvider labels) {
		this.labels = labels;
	}

	@Override
	protected int compareAscending(Viewer viewer, Object e1, Object e2) {
		return getComparator().compare(String.valueOf(labels.getText(e1)), String.valueOf(labels.getText(e2)));
	}
}
