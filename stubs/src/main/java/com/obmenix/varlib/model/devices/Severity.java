/* Stand-in for the host client's alert severity. */
package com.obmenix.varlib.model.devices;

public enum Severity {
	NONE, INFO, WARN, ERROR, CRITICAL, FAIL
}
