/* Stand-in for the host client's workbench service for the server's network settings. */
package com.obmenix.isxc.settings.model.network;

public interface INetworkSettingsService {
	/** The server's host name. */
	String getHostname();

	/** The configuration of the server's network interface with this name, null if it has none. */
	IfCfg getIfCfg(String name);
}
