/* Stand-in for the bot protocol's remote-link (pod sharing) capability variable: licence and limits of a bot. */
package com.netbotz.parser.variable;

public class NbRmtLinkCap extends Variable {
	private final boolean licensed;
	private final int maxLinks;
	private final int maxPods;
	private final int maxCameraPods;

	public NbRmtLinkCap(boolean licensed, int maxLinks, int maxPods, int maxCameraPods) {
		this.licensed = licensed;
		this.maxLinks = maxLinks;
		this.maxPods = maxPods;
		this.maxCameraPods = maxCameraPods;
	}

	public boolean isLicensed() {
		return licensed;
	}

	public int getMaxLinks() {
		return maxLinks;
	}

	public int getMaxPods() {
		return maxPods;
	}

	public int getMaxCameraPods() {
		return maxCameraPods;
	}
}
