/* Stand-in for the host client's device model: a group of devices, holding bots and subgroups. */
package com.obmenix.varlib.model.devices;

import java.util.ArrayList;
import java.util.List;

public class DeviceGroup {
	private final String id;
	private final String label;
	private final DeviceGroup parent;
	private final List<DeviceGroup> children = new ArrayList<DeviceGroup>();
	private final List<Bot> bots = new ArrayList<Bot>();

	public DeviceGroup(String id, String label, DeviceGroup parent) {
		this.id = id;
		this.label = label;
		this.parent = parent;
		if (parent != null) {
			parent.children.add(this);
		}
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public DeviceGroup getParent() {
		return parent;
	}

	public List<DeviceGroup> getChildren() {
		return children;
	}

	public List<Bot> getBots() {
		return bots;
	}

	@Override
	public String toString() {
		return label;
	}
}
