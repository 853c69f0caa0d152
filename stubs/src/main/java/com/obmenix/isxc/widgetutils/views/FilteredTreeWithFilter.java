/* Stand-in for the client's filtered tree (a filter text over a tree) using the given pattern filter. */
package com.obmenix.isxc.widgetutils.views;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;

public class FilteredTreeWithFilter extends FilteredTree {
	public FilteredTreeWithFilter(Composite parent, int treeStyle, PatternFilter filter) {
		super(parent, treeStyle, filter, true, true);
	}
}
