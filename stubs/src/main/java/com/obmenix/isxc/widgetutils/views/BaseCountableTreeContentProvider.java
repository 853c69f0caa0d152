/*
 * Stand-in for the host client's tree content provider base with filters: a subclass sets input
 * (the children of the element expanded), calls dataChanged() and returns filteredInput.
 */
package com.obmenix.isxc.widgetutils.views;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.ITreeContentProvider;

public abstract class BaseCountableTreeContentProvider implements ITreeContentProvider {
	protected List<Object> input;
	protected Collection<Object> filteredInput = new ArrayList<Object>();
	protected Map<Object, IFilter> filters = new LinkedHashMap<Object, IFilter>();

	/** Runs input through filter(Object) into filteredInput. */
	protected void dataChanged() {
		filteredInput = new ArrayList<Object>();
		if (input != null) {
			for (Object element : input) {
				if (filter(element)) {
					filteredInput.add(element);
				}
			}
		}
	}

	/** Whether the element passes every filter. */
	protected boolean filter(Object element) {
		for (IFilter filter : filters.values()) {
			if (!filter.select(element)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public abstract Object[] getChildren(Object parent);

	@Override
	public Object[] getElements(Object input) {
		return getChildren(input);
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		Object[] children = getChildren(element);
		return children != null && children.length > 0;
	}
}
