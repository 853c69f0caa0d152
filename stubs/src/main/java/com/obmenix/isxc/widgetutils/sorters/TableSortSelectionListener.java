/* Stand-in for the host client's column-header listener that sorts a table by that column. */
package com.obmenix.isxc.widgetutils.sorters;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;

public class TableSortSelectionListener extends SelectionAdapter {
	private final TableViewer viewer;
	private final TableColumn column;
	private final AbstractInvertableViewerSorter sorter;
	private final int initialDirection;

	public TableSortSelectionListener(TableViewer viewer, TableColumn column, AbstractInvertableViewerSorter sorter,
			int initialDirection, boolean keepDirection) {
		this.viewer = viewer;
		this.column = column;
		this.sorter = sorter;
		this.initialDirection = initialDirection;
		column.addSelectionListener(this);
	}

	/** Sorts by this column in its initial direction. */
	public void chooseColumnForSorting() {
		sort(initialDirection);
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		boolean current = viewer.getTable().getSortColumn() == column;
		int direction = current && viewer.getTable().getSortDirection() == SWT.DOWN ? SWT.UP : SWT.DOWN;
		sort(current ? direction : initialDirection);
	}

	private void sort(int direction) {
		viewer.getTable().setSortColumn(column);
		viewer.getTable().setSortDirection(direction);
		sorter.setInverted(direction == SWT.UP);
		viewer.setComparator(sorter);
		viewer.refresh();
	}
}
