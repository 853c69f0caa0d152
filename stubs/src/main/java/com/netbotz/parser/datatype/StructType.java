/* Stand-in for the bot protocol's structured value: named fields. */
package com.netbotz.parser.datatype;

import java.util.LinkedHashMap;
import java.util.Map;

public class StructType {
	private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

	public Object get(String name) {
		return fields.get(name);
	}

	public void put(String name, Object value) {
		fields.put(name, value);
	}

	public String getString(String name) {
		Object value = fields.get(name);
		return value == null ? null : value.toString();
	}

	/** The field as text (a varid gives its value). */
	public Object getStringValue(String name) {
		return getString(name);
	}

	public long getUInt32(String name) {
		Object value = fields.get(name);
		return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value));
	}

	public void putString(String name, String value) {
		fields.put(name, value);
	}

	public void putUInt32(String name, long value) {
		fields.put(name, Long.valueOf(value));
	}
}
