/* Stand-in for the client's tree filter matching an element by any of its column texts. */
package com.obmenix.isxc.widgetutils.filters;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.dialogs.PatternFilter;

public class TreeViewerPatternFilter extends PatternFilter {
	@Override
	protected boolean isLeafMatch(Viewer viewer, Object element) {
		ColumnViewer columns = (ColumnViewer) viewer;
		for (int i = 0; columns.getLabelProvider(i) != null; i++) {
			if (columns.getLabelProvider(i) instanceof ILabelProvider
					&& wordMatches(((ILabelProvider) columns.getLabelProvider(i)).getText(element))) {
				return true;
			}
		}
		return false;
	}
}
