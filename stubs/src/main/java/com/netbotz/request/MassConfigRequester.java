/*
 * Stand-in for the host client's mass-config request: the server runs the read ("getMassConfigSettings")
 * or write ("doMassConfig") requester of the payload against its bot, synchronously, and reports the
 * data container to the listener.
 */
package com.netbotz.request;

import com.netbotz.xfer.settings.MassConfigDataContainer;
import com.netbotz.xfer.settings.MassConfigPayload;
import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.devices.Device;

import host.stub.Store;

public class MassConfigRequester extends NBCRequester {
	private final MassConfigPayload payload;
	private final String operation;
	private final IFeedbackListener listener;

	public MassConfigRequester(Host server, MassConfigPayload payload, String operation, IFeedbackListener listener) {
		this.payload = payload;
		this.operation = operation;
		this.listener = listener;
	}

	@Override
	public void run() {
		MassConfigDataContainer container = payload.getContainer();
		Store store = Store.get();
		Device bot = store.devices().get(container.getBotId());
		boolean reachable = bot != null && bot.getStatus().isOnline();
		if ("getMassConfigSettings".equals(operation) && container.getReadRequester() != null) {
			if (reachable) {
				container.getReadRequester().read(store, bot.getId());
			}
			container.getReadRequester().setSuccess(reachable);
		} else if ("doMassConfig".equals(operation) && container.getWriteRequester() != null) {
			if (reachable) {
				container.getWriteRequester().write(store, bot.getId());
			}
			container.getWriteRequester().setSuccess(reachable);
		} else {
			reachable = false;
		}
		setSuccess(reachable);
		if (listener != null) {
			listener.feedbackReceived(this, container);
		}
	}
}
