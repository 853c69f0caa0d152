/* Stand-in for the host client's mouse-wheel routing; the workbench's own wheel handling does the scrolling here. */
package com.obmenix.isxc.widgetutils;

import org.eclipse.swt.widgets.Control;

public class ScrollManager {
	private static final ScrollManager INSTANCE = new ScrollManager();

	public static ScrollManager getInstance() {
		return INSTANCE;
	}

	public void registerScrollable(Control control) {
	}
}
