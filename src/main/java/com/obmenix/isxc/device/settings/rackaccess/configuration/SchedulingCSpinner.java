/*
 * A composite of a single-line text field and up/down arrow buttons that edits a time of day,
 * parsed and formatted with a SimpleDateFormat built from the given format. The arrow buttons and
 * the Up/Down keys step the parsed time by 15 minutes, rewrite the text and fire SWT.Selection to
 * listeners added through addSelectionListener. Typing passes through TypeOverVerifyListener,
 * which overwrites characters in place instead of inserting them, keeps the separator fixed and
 * applies a change only if the regex matches the start of the result. resize lays the three
 * children out by hand from computeSize.
 */
package com.obmenix.isxc.device.settings.rackaccess.configuration;

import com.obmenix.isxc.logging.Logger;
import com.ibm.icu.text.SimpleDateFormat;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TypedListener;

// Spinner for time values which steps in 15 minute increments
public class SchedulingCSpinner extends Composite {
	Text text;
	Button up, down;
	int minimum, maximum;
	
	private final SimpleDateFormat sdf;
	/**
	 * The pixel width of the arrow column; computeSize adds it and resize subtracts it.
	 */
	static final int BUTTON_WIDTH = 16;

	public SchedulingCSpinner(Composite parent, int style, String format,
			String regex, String defaultText, char sepChar) {
		super(parent, style);
		sdf = new SimpleDateFormat(format);
		text = new Text(this, style | SWT.SINGLE | SWT.BORDER);
		up = new Button(this, style | SWT.ARROW | SWT.UP);
		down = new Button(this, style | SWT.ARROW | SWT.DOWN);
		
		// Every keystroke in the field goes through this listener, which vetoes the raw edit and
		// applies its own overwrite.
		text.addVerifyListener(new TypeOverVerifyListener(format, regex, defaultText, sepChar));
		text.addListener(SWT.Traverse, new Listener() {

			public void handleEvent(Event e) {
				localTraverse(e);
			}
		});
		
		up.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event e) {
				up();
			}
		});
		
		down.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event e) {
				down();
			}
		});
		
		addListener(SWT.Resize, new Listener() {

			public void handleEvent(Event e) {
				resize();
			}
		});
		
		addListener(SWT.FocusIn, new Listener() {

			public void handleEvent(Event e) {
				focusIn();
			}
		});
		// The font is set before any layout, because computeSize measures sample text in the
		// field's font.
		text.setFont(getFont());
	}
	
	void verify(Event e) {

	}

	/**
	 * Handles Up/Down arrows in the field: setting doit true with detail TRAVERSE_NONE consumes
	 * the key without moving focus, and the time is stepped instead.
	 */
	void localTraverse(Event e) {
		switch (e.detail) {
		case SWT.TRAVERSE_ARROW_PREVIOUS:
			if (e.keyCode == SWT.ARROW_UP) {
				e.doit = true;
				e.detail = SWT.TRAVERSE_NONE;
				up();
			}
			break;
			
		case SWT.TRAVERSE_ARROW_NEXT:
			if (e.keyCode == SWT.ARROW_DOWN) {
				e.doit = true;
				e.detail = SWT.TRAVERSE_NONE;
				down();
			}
			break;

		}
	}

	void up() {
		Calendar c = getSelection();
		// An empty or unreadable field has no time to step from.
		if (c == null)
			return;
		// Calendar.add carries into the hour, so 09:50 becomes 10:05.
		c.add(Calendar.MINUTE, 15);
		setSelection(c);
		// Listeners added through addSelectionListener receive this event, wrapped by
		// TypedListener.
		notifyListeners(SWT.Selection, new Event());
	}

	void down() {
		Calendar c = getSelection();
		if (c == null)
			return;
		c.add(Calendar.MINUTE, -15);
		// Backward steps borrow from the hour in the same way: 10:05 becomes 09:50.
		setSelection(c);
		notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Focus given to the composite is passed on to the text field.
	 */
	void focusIn() {
		text.setFocus();
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		// The field is kept on the same font, so computeSize measures the text the user sees.
		text.setFont(font);
	}
	
	/**
	 * The text is rewritten from the calendar, then fully selected and focused so the next
	 * keystroke overwrites it.
	 */
	public void setSelection(Calendar cal) {
		text.setText(sdf.format(cal.getTime()));
		text.selectAll();
		text.setFocus();
		layout();
	}
	
	/**
	 * Returns a calendar built from the parsed Date; only the fields present in the format carry
	 * meaning. Unreadable text is logged and yields null, which up() and down() treat as nothing
	 * to step.
	 */
	public Calendar getSelection()
	{
		try {
		Date parsed = sdf.parse(text.getText());
		Calendar cal = Calendar.getInstance();
		cal.setTime(parsed);
		return cal;
		} catch (ParseException e) {
			Logger.getInstance().logError(null, e);
			return null;
		}
	}
	
	/**
	 * Worked example: a computed size of 60x20 gives a 44-pixel text field and two 16x10 buttons,
	 * with down at y 10. With an odd height of 21, buttonHeight is 10 and down starts at y 11,
	 * leaving a one-pixel row between the buttons.
	 */
	void resize() {
		Point pt = computeSize(SWT.DEFAULT, SWT.DEFAULT);
		
		int textWidth = pt.x - BUTTON_WIDTH;
		int buttonHeight = pt.y / 2;
		
		text.setBounds(0, 0, textWidth, pt.y);
		up.setBounds(textWidth, 0, BUTTON_WIDTH, buttonHeight);
		down.setBounds(textWidth, pt.y - buttonHeight, BUTTON_WIDTH, buttonHeight);
	}

	/**
	 * The natural width is the field's size for the sample text "HH:MM" in its font plus the
	 * button column; any hint that is not SWT.DEFAULT replaces that dimension outright.
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		GC gc = new GC(text);
		Point textExtent = gc.textExtent("HH:MM");
		gc.dispose();
		Point pt = text.computeSize(textExtent.x, textExtent.y);
		
		int width = pt.x + BUTTON_WIDTH;
		int height = pt.y;
		
		if (wHint != SWT.DEFAULT)
			width = wHint;
		if (hHint != SWT.DEFAULT)
			height = hHint;
		
		return new Point(width, height);
	}
	
	/**
	 * A null listener raises SWTError with ERROR_NULL_ARGUMENT.
	 */
	public void addSelectionListener(SelectionListener listener) {
		if (listener == null) {
			throw new SWTError(SWT.ERROR_NULL_ARGUMENT);
		}
		addListener(SWT.Selection, new TypedListener(listener));
	}
	
	/**
	 * Makes the field behave as a fixed-width mask. Typed characters overwrite in place, the
	 * separator stays put, and backspace turns digits into '0'.
	 */
	static class TypeOverVerifyListener implements VerifyListener {

		Pattern pattern;
		/**
		 * Set around the listener's own insert and setText calls so that the verify events these
		 * raise pass through untouched.
		 */
		boolean ignore;
		private String mask;
		private String regex;
		private char sepChar;
		private String defaultText;
		private int sepIndex;

		public TypeOverVerifyListener(String mask, String regex,
				String defaultText, char sepChar) {
			this.mask = mask;
			this.regex = regex;
			this.defaultText = defaultText;
			this.sepChar = sepChar;
			// The separator's position in the mask; with mask HH:mm and ':' it is 2.
			sepIndex = mask.indexOf(sepChar);
			pattern = Pattern.compile(this.regex);
		}

		public void verifyText(VerifyEvent e) {
			if (ignore) {
				return;
			}
			Text idText = (Text) e.widget;
			// Every raw edit is vetoed; any accepted change is applied later through insert.
			e.doit = false;

			// Edits starting past the mask are dropped.
			if (e.start > mask.length() || (e.end > mask.length() + 1)) {
				return;
			}

			StringBuffer buffer = new StringBuffer(e.text);
			// On backspace, the removed range is refilled with '0' and the separator is kept. For
			// example, with 12:30 and the caret at 3, start 2 and end 3 cover the separator, so
			// "0:" is written from index 1, giving 10:30 with the caret at 1.
			if (e.character == '\b') {
				for (int i = e.start; i < e.end; i++) {
					if (i == sepIndex) {
						if (e.start + 1 == e.end) {
							buffer.append(new char[] { '0', sepChar });
							e.start--;
						} else {
							buffer.append(sepChar);
						}
					} else {
						buffer.append('0');
					}
				}
				idText.setSelection(e.start, e.start + buffer.length());
				ignore = true;
				idText.insert(buffer.toString());
				ignore = false;

				// When a multi-character selection began on the separator, the caret is moved to
				// just before it.
				if (e.start == sepIndex) {
					e.start--;
				}
				idText.setSelection(e.start, e.start);
				return;
			}
			
			// From here on, edits are handled by overwriting a copy of the full text and checking
			// the result before touching the field.
			StringBuffer newText = new StringBuffer(idText.getText());
			// An empty field starts from defaultText so that every index exists, in the field too.
			if (newText.length() == 0) {
				newText.append(defaultText);
				ignore = true;
				idText.setText(defaultText);
				ignore = false;
			}

			char[] chars = e.text.toCharArray();
			int index = e.start - 1;
			for(int i = 0; i < e.text.length(); i++) {
				index++;
				// A typed separator at the separator's position is skipped; any other character
				// jumps past it. Typing '4' at index 2 of 12:30 therefore writes index 3, giving
				// 12:40.
				if (index == sepIndex) {
					if (chars[i] == sepChar) {
						continue;

					} else {
						index++;
					}
				}
				// Any character that would land past the end of the text drops the whole edit.
				if(index >= newText.length())
					return;
				newText.setCharAt(index, chars[i]);
			}
			// A leading digit above '2' shifts right behind a '0'; typing '7' at the start of
			// 12:30 gives 07:30, and index advances so the insert covers both digits.
			if (newText.charAt(0) > '2') {
				newText.setCharAt(1, newText.charAt(0));
				newText.setCharAt(0, '0');
				index++;
			}
			
			Matcher matcher = pattern.matcher(newText);
			// lookingAt only requires the regex to match a prefix; on a mismatch the field stays
			// unchanged, because doit is already false.
			if (matcher.lookingAt()){
				idText.setSelection(e.start, index + 1);
				ignore = true;
				// The range written runs from the edit start up to the last overwritten index,
				// capped at the text length.
				idText.insert(newText.substring(e.start, Math.min(index + 1, newText.length())));
				ignore = false;
			}

		}
	}
}
