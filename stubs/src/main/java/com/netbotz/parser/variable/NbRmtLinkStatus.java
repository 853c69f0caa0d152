/* Stand-in for the bot protocol's remote-link status variable: how a link stands and the enclosures its remote bot offers. */
package com.netbotz.parser.variable;

import com.netbotz.parser.datatype.VaridListType;
import com.netbotz.parser.datatype.VaridType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NbRmtLinkStatus extends Variable {
	private String status = "Pending";
	private String mac = "";
	private final VaridListType availableEnclosures = new VaridListType();
	private final Map<String, String> labels = new HashMap<String, String>();
	private final Set<String> cameras = new HashSet<String>();

	/** A status token (a key suffix of config.rmtlink.status.*). */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/** The remote bot's MAC address, "" when it is not connected. */
	public String getMAC() {
		return mac;
	}

	public void setMAC(String mac) {
		this.mac = mac;
	}

	/** Adds an enclosure the remote bot offers. */
	public void addAvailableEnclosure(String encId, String label, boolean camera) {
		availableEnclosures.add(new VaridType(encId));
		labels.put(encId, label);
		if (camera) {
			cameras.add(encId);
		}
	}

	public VaridListType getAvailableEnclosures() {
		return availableEnclosures;
	}

	/** The label of an offered enclosure, or its id. */
	public String getLabel(String encId) {
		return labels.getOrDefault(encId, encId);
	}

	public int getLinkedCameraCount(VaridListType linked) {
		int count = 0;
		for (int i = 0; i < linked.size(); i++) {
			if (cameras.contains(((VaridType) linked.get(i)).getValue())) {
				count++;
			}
		}
		return count;
	}
}
