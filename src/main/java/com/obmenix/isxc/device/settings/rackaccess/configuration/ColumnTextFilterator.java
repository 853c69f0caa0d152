package com.obmenix.isxc.device.settings.rackaccess.configuration;

import ca.odell.glazedlists.TextFilterator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * This class extracts String text from input data and exposes it for Filtering.
 * For this implementation, each element will correspond to a column/field of
 * raw/input data. It provides a List of One or More Strings for an element.
 * In such a case, each column of ELEMENT will correspond to a String.
 */
public class ColumnTextFilterator<E> implements TextFilterator<E> {

	/**
	 * Copy-on-write, so getFilterStrings can iterate while setLabelProviders adds.
	 */
	private final List<ColumnLabelProvider> providers =
		new CopyOnWriteArrayList<>();

	@Override
	public void getFilterStrings(List<String> baseList, E element) {
		// one filter string per column label provider
		for (ColumnLabelProvider provider : providers) {
			final String text = provider.getText(element);
			// The text may be null and is added as it is.
			baseList.add(text);
		}
	}

	/**
	 * Appends rather than replaces, so a second call adds each provider again and duplicates the
	 * filter strings.
	 */
	public void setLabelProviders(List<ColumnLabelProvider> providers) {
		this.providers.addAll(providers);
	}
}
