/* Stand-in for the host client's keyed list of validation errors that tells its observers of each change. */
package com.obmenix.isxc.widgetutils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;

@SuppressWarnings("deprecation")
public class ObservableErrorList extends Observable {
	private final Map<String, String> errors = new LinkedHashMap<String, String>();

	/** Adds the error under the key, or replaces the one there. */
	public void addError(String key, String message) {
		String old = errors.remove(key);
		errors.put(key, message);
		if (!Objects.equals(old, message)) {
			changed();
		}
	}

	public void removeError(String key) {
		if (errors.remove(key) != null) {
			changed();
		}
	}

	public Collection<String> getErrors() {
		return new ArrayList<String>(errors.values());
	}

	/** The latest error's message, null when there is none. */
	public String getErrorMessage() {
		String latest = null;
		for (String message : errors.values()) {
			latest = message;
		}
		return latest;
	}

	private void changed() {
		setChanged();
		notifyObservers();
	}
}
