/* Stand-in for the host client's verify listener that lets only IP address characters into a text field. */
package com.obmenix.isxc.settings.propertyPages.server.listeners;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

public class IPVerifyListener implements VerifyListener {
	@Override
	public void verifyText(VerifyEvent e) {
		e.doit = e.text.matches("[0-9.]*");
	}
}
