/* Stand-in for the host client's mouse-wheel routing: remembers the control the wheel last turned over. */
package com.obmenix.isxc.widgetutils;

import org.eclipse.swt.widgets.Control;

public class ScrollManager {
	private static final ScrollManager INSTANCE = new ScrollManager();

	private Control scrollable;

	public static ScrollManager getInstance() {
		return INSTANCE;
	}

	public void registerScrollable(Control control) {
		scrollable = control;
	}

	public Control getScrollable() {
		return scrollable;
	}
}
