/*
 * Lets a label provider ask for the current card, which the caller checks for null.
 */
package com.obmenix.isxc.device.settings.rackaccess.configuration;

import com.netbotz.parser.variable.NbRackAccessCard;

public interface ICurrentCardCallback {

	NbRackAccessCard getCurrentCard();
}
