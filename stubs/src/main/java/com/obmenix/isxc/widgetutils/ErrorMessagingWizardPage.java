/* Stand-in for the host client's wizard page base. */
package com.obmenix.isxc.widgetutils;

import org.eclipse.jface.wizard.WizardPage;

public abstract class ErrorMessagingWizardPage extends WizardPage {
	protected ErrorMessagingWizardPage(String pageName) {
		super(pageName);
	}

	/** Puts the focus on the page's first control; the wizards call it when the page is shown. */
	public abstract void setInitialFocus();

	/** Whether the page's input may be written; pages with checks override it. */
	public boolean isPageValid() {
		return true;
	}
}
