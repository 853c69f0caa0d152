/* Stand-in for the bot protocol's NTP (clock) settings variable. */
package com.netbotz.parser.variable;

public class NbNTPSettings extends Variable {
	private boolean enabled;
	private String ntp1 = "";
	private String ntp2 = "";
	private String ntp3 = "";
	private String displayLabel = "";

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getNtp1() {
		return ntp1;
	}

	public void setNtp1(String ntp1) {
		this.ntp1 = ntp1;
	}

	public String getNtp2() {
		return ntp2;
	}

	public void setNtp2(String ntp2) {
		this.ntp2 = ntp2;
	}

	public String getNtp3() {
		return ntp3;
	}

	public void setNtp3(String ntp3) {
		this.ntp3 = ntp3;
	}

	/** The bot's date and time, as milliseconds since the epoch in text. */
	public String getDisplayLabel() {
		return displayLabel;
	}

	public void setDisplayLabel(String displayLabel) {
		this.displayLabel = displayLabel;
	}
}
