/* Stand-in for the bot protocol's location fields of an enclosure or sensor. */
package com.netbotz.parser.variable;

import java.util.LinkedHashMap;
import java.util.Map;

public class LocationData {
	/** The field ids, in display order; the plug-in's resource bundle names them "location.<id>". */
	private static final Field[] FIELDS = { new Field("COMPANY"), new Field("DEPARTMENT"), new Field("ADDRESS"),
			new Field("CITY"), new Field("STATE"), new Field("POSTALCODE"), new Field("COUNTRY"), new Field("BUILDING"),
			new Field("FLOOR"), new Field("ROOM"), new Field("ROW"), new Field("RACK"), new Field("CONTACT"),
			new Field("ENCLOSURERELLOC") };

	/** The selectable enclosure positions, as resource keys. */
	private static final String[] ENCLOSURE_POSITIONS = { "enclosure.position.TOP_FRONT",
			"enclosure.position.MIDDLE_FRONT", "enclosure.position.BOTTOM_FRONT", "enclosure.position.TOP_REAR",
			"enclosure.position.MIDDLE_REAR", "enclosure.position.BOTTOM_REAR" };

	private final Map<String, String> values = new LinkedHashMap<String, String>();

	public static class Field {
		private final String id;

		public Field(String id) {
			this.id = id;
		}

		public Object getId() {
			return id;
		}
	}

	public static Field[] getFields() {
		return FIELDS.clone();
	}

	public static String[] getEnclosurePositions() {
		return ENCLOSURE_POSITIONS.clone();
	}

	/** The value of a field, null when it has none. */
	public String getValue(Object fieldId) {
		return values.get(String.valueOf(fieldId));
	}

	public void setValue(String fieldId, String value) {
		values.put(fieldId, value);
	}

	public void removeValue(String fieldId) {
		values.remove(fieldId);
	}

	/** Every field that has a value. */
	public Map<String, String> getValues() {
		return values;
	}
}
