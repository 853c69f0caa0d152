/* Stand-in for the host client's severity service (a workbench service classifying severities). */
package com.obmenix.isxc.device.model.device;

import com.obmenix.varlib.model.devices.Severity;

public interface ISeverityHelperService {
	boolean isBadSeverity(Severity severity);

	boolean isWarning(Severity severity);
}
