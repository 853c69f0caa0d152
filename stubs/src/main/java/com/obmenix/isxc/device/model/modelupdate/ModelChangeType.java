/* Stand-in for the host client's kinds of device-model change. */
package com.obmenix.isxc.device.model.modelupdate;

public enum ModelChangeType {
	BOT_ADDED, BOT_REMOVED
}
