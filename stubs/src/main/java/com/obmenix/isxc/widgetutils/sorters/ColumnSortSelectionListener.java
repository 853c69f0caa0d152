/* Stand-in for the client's column-header sorting, shared by its table and tree sort listeners. */
package com.obmenix.isxc.widgetutils.sorters;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Item;

abstract class ColumnSortSelectionListener extends SelectionAdapter {
	private final ColumnViewer viewer;
	protected final Item column;
	private final AbstractInvertableViewerSorter sorter;
	private final int initialDirection;

	ColumnSortSelectionListener(ColumnViewer viewer, Item column, AbstractInvertableViewerSorter sorter, int initialDirection) {
		this.viewer = viewer;
		this.column = column;
		this.sorter = sorter;
		this.initialDirection = initialDirection;
	}

	/** The widget's current sort column. */
	protected abstract Item sortColumn();

	protected abstract int sortDirection();

	/** Shows this column as the widget's sort column, in the direction. */
	protected abstract void showSort(int direction);

	/** Sorts by this column in its initial direction. */
	public void chooseColumnForSorting() {
		sort(initialDirection);
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		boolean current = sortColumn() == column;
		int direction = current && sortDirection() == SWT.DOWN ? SWT.UP : SWT.DOWN;
		sort(current ? direction : initialDirection);
	}

	private void sort(int direction) {
		showSort(direction);
		sorter.setInverted(direction == SWT.UP);
		viewer.setComparator(sorter);
		viewer.refresh();
	}
}
