/* Stand-in for the client's HTTP request hints: the (repeatable) parameters of a request to the server. */
package com.netbotz.net.url;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HttpHints {
	private final Map<String, List<String>> parameters = new LinkedHashMap<String, List<String>>();

	public void addParameter(String name, String value) {
		parameters.computeIfAbsent(name, n -> new ArrayList<String>()).add(value);
	}

	public Map<String, List<String>> getParameters() {
		return parameters;
	}
}
