/* Stand-in for the bot protocol's capture size limits of a camera (bytes). */
package com.netbotz.parser.variable;

public class NbCaptureLimit extends Variable {
	private final int totalSizeLimit;
	private final int preEventPixSizeLimit;

	public NbCaptureLimit(int totalSizeLimit, int preEventPixSizeLimit) {
		this.totalSizeLimit = totalSizeLimit;
		this.preEventPixSizeLimit = preEventPixSizeLimit;
	}

	public int getTotalSizeLimit() {
		return totalSizeLimit;
	}

	public int getPreEventPixSizeLimit() {
		return preEventPixSizeLimit;
	}
}
