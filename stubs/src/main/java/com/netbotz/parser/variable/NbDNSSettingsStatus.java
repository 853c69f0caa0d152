/* Stand-in for the bot protocol's DNS status variable: the domain and servers in effect on the bot. */
package com.netbotz.parser.variable;

public class NbDNSSettingsStatus extends Variable {
	private final String domain;
	private final String dns1;
	private final String dns2;
	private final String dns3;

	public NbDNSSettingsStatus(String domain, String dns1, String dns2, String dns3) {
		this.domain = domain;
		this.dns1 = dns1;
		this.dns2 = dns2;
		this.dns3 = dns3;
	}

	public String getDomain() {
		return domain;
	}

	public String getDns1() {
		return dns1;
	}

	public String getDns2() {
		return dns2;
	}

	public String getDns3() {
		return dns3;
	}
}
