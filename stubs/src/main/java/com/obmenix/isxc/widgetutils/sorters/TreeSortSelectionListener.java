/* Stand-in for the client's column-header listener that sorts a tree by that column. */
package com.obmenix.isxc.widgetutils.sorters;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeColumn;

public class TreeSortSelectionListener extends SelectionAdapter {
	private final TreeViewer viewer;
	private final TreeColumn column;
	private final AbstractInvertableViewerSorter sorter;
	private final int initialDirection;

	public TreeSortSelectionListener(TreeViewer viewer, TreeColumn column, AbstractInvertableViewerSorter sorter,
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
		boolean current = viewer.getTree().getSortColumn() == column;
		int direction = current && viewer.getTree().getSortDirection() == SWT.DOWN ? SWT.UP : SWT.DOWN;
		sort(current ? direction : initialDirection);
	}

	private void sort(int direction) {
		viewer.getTree().setSortColumn(column);
		viewer.getTree().setSortDirection(direction);
		sorter.setInverted(direction == SWT.UP);
		viewer.setComparator(sorter);
		viewer.refresh();
	}
}
