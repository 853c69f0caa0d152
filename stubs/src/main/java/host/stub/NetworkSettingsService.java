/*
 * Stand-in for the host client's network settings service: the server is this machine. Its host name
 * and the address of its one interface eth0 come from the system properties server.hostname and
 * server.address, by default this machine's own; nothing is contacted.
 */
package host.stub;

import com.obmenix.isxc.settings.model.network.INetworkSettingsService;
import com.obmenix.isxc.settings.model.network.IfCfg;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetworkSettingsService implements INetworkSettingsService {
	@Override
	public String getHostname() {
		return System.getProperty("server.hostname", thisMachine().getHostName());
	}

	@Override
	public IfCfg getIfCfg(String name) {
		if (!"eth0".equals(name)) {
			return null;
		}
		return () -> System.getProperty("server.address", thisMachine().getHostAddress());
	}

	private static InetAddress thisMachine() {
		try {
			return InetAddress.getLocalHost();
		} catch (UnknownHostException e) {
			return InetAddress.getLoopbackAddress();
		}
	}
}
