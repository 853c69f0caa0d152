/* Stand-in for the host client's column-header listener that sorts a table by that column. */
package com.obmenix.isxc.widgetutils.sorters;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class TableSortSelectionListener extends ColumnSortSelectionListener {
	private final Table table;

	public TableSortSelectionListener(TableViewer viewer, TableColumn column, AbstractInvertableViewerSorter sorter,
			int initialDirection, boolean keepDirection) {
		super(viewer, column, sorter, initialDirection);
		this.table = viewer.getTable();
		column.addSelectionListener(this);
	}

	@Override
	protected Item sortColumn() {
		return table.getSortColumn();
	}

	@Override
	protected int sortDirection() {
		return table.getSortDirection();
	}

	@Override
	protected void showSort(int direction) {
		table.setSortColumn((TableColumn) column);
		table.setSortDirection(direction);
	}
}
