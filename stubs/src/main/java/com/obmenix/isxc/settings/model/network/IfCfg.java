/* Stand-in for the host client's configuration of one of the server's network interfaces. */
package com.obmenix.isxc.settings.model.network;

public interface IfCfg {
	String getIpAddress();
}
