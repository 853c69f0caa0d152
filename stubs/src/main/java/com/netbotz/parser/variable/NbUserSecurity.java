/*
 * Stand-in for the bot protocol's login security variable: the alert raised when a login fails
 * (the bot's settings "usersec.profile" and "usersec.severity").
 */
package com.netbotz.parser.variable;

import com.obmenix.varlib.model.devices.Severity;

public class NbUserSecurity extends Variable {
	private String loginFailureProfile = "";
	private Severity loginFailureSeverity = Severity.NONE;

	public String getLoginFailureProfile() {
		return loginFailureProfile;
	}

	public void setLoginFailureProfile(String loginFailureProfile) {
		this.loginFailureProfile = loginFailureProfile;
	}

	public Severity getLoginFailureSeverity() {
		return loginFailureSeverity;
	}

	public void setLoginFailureSeverity(Severity loginFailureSeverity) {
		this.loginFailureSeverity = loginFailureSeverity;
	}
}
