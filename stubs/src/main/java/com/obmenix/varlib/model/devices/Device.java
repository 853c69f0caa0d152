/* Stand-in for the host client's device model: a device of the in-memory server (host.stub.Store). */
package com.obmenix.varlib.model.devices;

import com.obmenix.isxc.device.model.config.location.LocationConfigModel;
import com.obmenix.isxc.util.Host;
import com.netbotz.parser.variable.NbEnclosure;

import java.util.HashMap;
import java.util.Map;

public class Device {
	private final String id;
	private final String botId;
	private final String parentId;
	/** What the data file says of this device (label, host, model, status, ...). */
	protected final Map<String, String> attributes = new HashMap<String, String>();

	public Device(String id, String botId, String parentId) {
		this.id = id;
		this.botId = botId;
		this.parentId = parentId;
	}

	public String getId() {
		return id;
	}

	public String getBotId() {
		return botId;
	}

	public String getParentId() {
		return parentId;
	}

	/** An attribute from the data file, "" when it has none. */
	public String attribute(String name) {
		String value = attributes.get(name);
		return value == null ? "" : value;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public String getLabel() {
		return attribute("label");
	}

	public String getModel() {
		return attribute("model");
	}

	public String getHostName() {
		String host = attribute("host");
		return host.isEmpty() ? getLabel() : host;
	}

	/** The location fields written for its enclosure (a bot's: its base enclosure). */
	public DeviceLocation getLocation() {
		String encId = this instanceof Pod ? ((Pod) this).getEncId() : NbEnclosure.BASE_ENCLOSURE_ID;
		return new DeviceLocation(LocationConfigModel.summary(botId, encId));
	}

	public DeviceStatus getStatus() {
		return new DeviceStatus(!"offline".equals(attribute("status")));
	}

	public boolean getMaintenanceMode() {
		return Boolean.parseBoolean(attribute("maintenance"));
	}

	public Host getHost() {
		return new Host(botId, getHostName());
	}

	@Override
	public String toString() {
		return getLabel();
	}
}
