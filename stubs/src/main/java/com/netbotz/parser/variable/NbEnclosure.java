/* Stand-in for the bot protocol's enclosure (pod) variable of a bot; its guid is the pod's device id. */
package com.netbotz.parser.variable;

public class NbEnclosure extends Variable implements NbLocatable, Comparable<NbEnclosure> {
	public static final String BASE_ENCLOSURE_ID = "nbBaseEnclosure";

	private String guid = "";
	private String label = "";
	private String classPath = "";
	private final LocationData locationData = new LocationData();

	public NbEnclosure(String id, String guid, String label) {
		setId(id);
		this.guid = guid;
		this.label = label;
	}

	public String getGuid() {
		return guid;
	}

	public String getLabel() {
		return label;
	}

	public String getDisplayLabel() {
		return label;
	}

	public String getClassPath() {
		return classPath;
	}

	public boolean isBaseEnclosure() {
		return BASE_ENCLOSURE_ID.equals(getId());
	}

	/** No enclosure of the stand-in server is shared from a remote bot. */
	public String getRmtLinkCfgId() {
		return null;
	}

	public String getRmtEnclosureId() {
		return null;
	}

	@Override
	public LocationData getLocationData() {
		return locationData;
	}

	@Override
	public int compareTo(NbEnclosure other) {
		return label.compareToIgnoreCase(other.label);
	}
}
