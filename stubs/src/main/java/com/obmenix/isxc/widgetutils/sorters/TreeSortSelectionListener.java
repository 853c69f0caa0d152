/* Stand-in for the client's column-header listener that sorts a tree by that column. */
package com.obmenix.isxc.widgetutils.sorters;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public class TreeSortSelectionListener extends ColumnSortSelectionListener {
	private final Tree tree;

	public TreeSortSelectionListener(TreeViewer viewer, TreeColumn column, AbstractInvertableViewerSorter sorter,
			int initialDirection, boolean keepDirection) {
		super(viewer, column, sorter, initialDirection);
		this.tree = viewer.getTree();
		column.addSelectionListener(this);
	}

	@Override
	protected Item sortColumn() {
		return tree.getSortColumn();
	}

	@Override
	protected int sortDirection() {
		return tree.getSortDirection();
	}

	@Override
	protected void showSort(int direction) {
		tree.setSortColumn((TreeColumn) column);
		tree.setSortDirection(direction);
	}
}
