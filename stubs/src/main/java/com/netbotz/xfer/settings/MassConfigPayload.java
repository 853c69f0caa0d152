/* Stand-in for the host client's mass-config payload: one bot's data container. */
package com.netbotz.xfer.settings;

public class MassConfigPayload {
	private final MassConfigDataContainer container;

	public MassConfigPayload(MassConfigDataContainer container) {
		this.container = container;
	}

	public MassConfigDataContainer getContainer() {
		return container;
	}
}
