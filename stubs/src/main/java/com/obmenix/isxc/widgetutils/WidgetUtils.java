/* Stand-in for the host client's SWT helpers. */
package com.obmenix.isxc.widgetutils;

import com.netbotz.util.NBValidate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class WidgetUtils {
	/** Selects the whole text of a text field that is reached with the Tab key. */
	public static void addTabHighlighting(Composite composite) {
		for (Control child : composite.getChildren()) {
			if (child instanceof Text) {
				final Text text = (Text) child;
				text.addTraverseListener(e -> {
					if (e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
						e.display.asyncExec(() -> {
							Control focus = e.display.getFocusControl();
							if (focus instanceof Text && !focus.isDisposed()) {
								((Text) focus).selectAll();
							}
						});
					}
				});
			} else if (child instanceof Composite) {
				addTabHighlighting((Composite) child);
			}
		}
	}

	/** Whether the text is a valid e-mail address. */
	public static boolean checkEmail(String address) {
		return NBValidate.isValidEmail(address == null ? null : address.trim());
	}

	/** Sets the width hint of a text field to hold the given number of digits. */
	public static void setGridDataBoundsForNumbers(GridData data, int digits) {
		data.widthHint = charWidth() * (digits + 1);
	}

	/** Sets the width hint of a text field to hold the given number of characters. */
	public static void setGridDataBoundsInChars(GridData data, int chars) {
		data.widthHint = charWidth() * (chars + 1);
	}

	private static int charWidth() {
		GC gc = new GC(Display.getDefault());
		try {
			return (int) Math.ceil(gc.getFontMetrics().getAverageCharacterWidth());
		} finally {
			gc.dispose();
		}
	}

	/** The image drawn on the title area's background; the image given is disposed. */
	public static Image overlayOnTitleAreaImage(Image image) {
		Display display = Display.getDefault();
		Rectangle bounds = image.getBounds();
		Image result = new Image(display, bounds.width, bounds.height);
		GC gc = new GC(result);
		gc.setBackground(display.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		gc.fillRectangle(bounds);
		gc.drawImage(image, 0, 0);
		gc.dispose();
		image.dispose();
		return result;
	}
}
