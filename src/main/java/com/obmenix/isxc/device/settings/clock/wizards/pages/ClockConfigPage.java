/*
 * Presents a wizard page where the user either turns on NTP and names up to three servers, or sets
 * the clock by hand with a date field, a time field and a month calendar. createControl builds the
 * widgets and seeds the manual fields from the time the page object was created. After that, the
 * NTP checkbox flips which group is editable through EnablePageControls, and the date field and
 * calendar copy their selections into each other. setInitialSettings loads an NbNTPSettings into
 * the built widgets, so it must run after createControl, and getCurrentSettings reads them back,
 * storing a manual time as epoch milliseconds in the display label. getNextPage stays on this page
 * while isPageValid, which shows its own error dialogs, returns false.
 */
package com.obmenix.isxc.device.settings.clock.wizards.pages;

import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.netbotz.parser.variable.NbNTPSettings;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;

public class ClockConfigPage extends ErrorMessagingWizardPage {
	/**
	 * Page name passed to the superclass; getNextPage looks the page up by this name to keep the
	 * user here when validation fails.
	 */
	public static final String NAME = "clockConfigWizardPage";
	/**
	 * Compared with equals in isPageValid, so a server field holding only spaces counts as filled.
	 */
	public static final String EMPTY_STRING = "";

	// GUI components
	private Composite pageArea;

	private Button useNtpServerButton;
	private Text ntpServer1Text;
	private Text ntpServer2Text;
	private Text ntpServer3Text;

	private DateTime date;
	private DateTime time;
	/**
	 * Month-view widget whose day, month and year are kept equal to the date field's by the two
	 * selection listeners and by SetCompositeDateTime.
	 */
	private DateTime calendar;
	private Button useServerTimeButton;

	private Group clockGroup;
	
	/**
	 * Taken once when the page object is made; createControl seeds the date, time and calendar
	 * widgets from it, and getCurrentSettings overwrites its fields to turn the widgets into
	 * milliseconds.
	 */
	private final Calendar cal = Calendar.getInstance();

	/**
	 * Read only by createControl to set the checkbox's starting state; later changes come from the
	 * checkbox itself.
	 */
	private boolean useNtpServer;
	/**
	 * When not null, createControl reads indexes 0, 1 and 2, so the list needs at least three
	 * elements; a null element leaves that field empty.
	 */
	private List<String> ntpServers;

	public ClockConfigPage() {
		super(NAME);
	}

	@Override
	public void createControl(final Composite parent) {
		setMessage(Messages.clockDialogMessage);
		setTitle(Messages.clockDialogTitle);

		pageArea = new Composite(parent, SWT.NONE);
		final GridLayout parentLayout = new GridLayout(1, false);
		pageArea.setLayout(parentLayout);
		pageArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// GENERAL
		clockGroup = new Group(pageArea, SWT.NONE);
		final GridLayout generalLayout = new GridLayout(2, false);
		clockGroup.setLayout(generalLayout);
		final GridData generalGroupData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
		clockGroup.setLayoutData(generalGroupData);
		clockGroup.setText(Messages.clockGroupName);

		useNtpServerButton = new Button(clockGroup, SWT.CHECK);
		final GridData useNtpServerButtonData = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
		useNtpServerButtonData.horizontalSpan = 2;
		useNtpServerButton.setLayoutData(useNtpServerButtonData);
		useNtpServerButton.setText(Messages.dateAndTimeUseNTPServerLabel);
		// This starting selection decides, below, whether the server fields or the manual date and
		// time widgets begin enabled, the same split EnablePageControls applies later.
		useNtpServerButton.setSelection(useNtpServer);
		useNtpServerButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(final SelectionEvent event) {
			}

			@Override
			public void widgetSelected(final SelectionEvent event) {
				EnablePageControls();
			}

		});

		final Label ntpServerLabel1 = new Label(clockGroup, SWT.READ_ONLY);
		ntpServerLabel1.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		ntpServerLabel1.setText(Messages.dateAndTimeNTPServerLabel + '1' + ':');

		ntpServer1Text = new Text(clockGroup, SWT.BORDER);
		final GridData ntpServerText1Data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		ntpServer1Text.setLayoutData(ntpServerText1Data);
		if (ntpServers != null) {
			if (ntpServers.get(0) != null) {
				ntpServer1Text.setText(ntpServers.get(0));
			}
		}
		ntpServer1Text.setEnabled(useNtpServerButton.getSelection());

		final Label ntpServerLabel2 = new Label(clockGroup, SWT.READ_ONLY);
		ntpServerLabel2.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		ntpServerLabel2.setText(Messages.dateAndTimeNTPServerLabel + '2' + ':');

		ntpServer2Text = new Text(clockGroup, SWT.BORDER);
		final GridData ntpServerText2Data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		ntpServer2Text.setLayoutData(ntpServerText2Data);
		if (ntpServers != null) {
			if (ntpServers.get(1) != null) {
				ntpServer2Text.setText(ntpServers.get(1));
			}
		}
		ntpServer2Text.setEnabled(useNtpServerButton.getSelection());

		final Label ntpServerLabel3 = new Label(clockGroup, SWT.READ_ONLY);
		ntpServerLabel3.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		ntpServerLabel3.setText(Messages.dateAndTimeNTPServerLabel + '3' + ':');

		ntpServer3Text = new Text(clockGroup, SWT.BORDER);
		final GridData ntpServerText3Data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		ntpServer3Text.setLayoutData(ntpServerText3Data);
		if (ntpServers != null) {
			if (ntpServers.get(2) != null) {
				ntpServer3Text.setText(ntpServers.get(2));
			}
		}
		ntpServer3Text.setEnabled(useNtpServerButton.getSelection());

		final Composite calendarComp = new Composite(clockGroup, SWT.NONE);
		final GridLayout calendarLayout = new GridLayout(2, false);
		calendarComp.setLayout(calendarLayout);
		final GridData calendarCompData = new GridData(SWT.FILL, SWT.FILL, false, false);
		calendarComp.setLayoutData(calendarCompData);

		final Label dateLabel = new Label(calendarComp, SWT.READ_ONLY);
		dateLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		dateLabel.setText(Messages.dateAndTimeDateLabel + ':');

		date = new DateTime(calendarComp, SWT.DATE | SWT.BORDER);
		date.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		// The DateTime month is zero-based like Calendar's, so the MONTH value passes straight
		// through.
		date.setYear(cal.get(Calendar.YEAR));
		date.setMonth(cal.get(Calendar.MONTH));
		date.setDay(cal.get(Calendar.DAY_OF_MONTH));
		date.setEnabled(!useNtpServerButton.getSelection());
		date.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(final SelectionEvent event) {
			}

			@Override
			public void widgetSelected(final SelectionEvent event) {
				// Mirrors the new date into the calendar and into the time widget's date fields,
				// so all three widgets carry the same day.
				calendar.setDay(date.getDay());
				calendar.setMonth(date.getMonth());
				calendar.setYear(date.getYear());

				time.setDay(date.getDay());
				time.setMonth(date.getMonth());
				time.setYear(date.getYear());
			}
		});

		final Label timeLabel = new Label(calendarComp, SWT.READ_ONLY);
		timeLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		timeLabel.setText(Messages.dateAndTimeTimeLabel + ':');

		time = new DateTime(calendarComp, SWT.TIME | SWT.BORDER);
		time.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		time.setHours(cal.get(Calendar.HOUR_OF_DAY));
		time.setMinutes(cal.get(Calendar.MINUTE));
		time.setSeconds(cal.get(Calendar.SECOND));
		time.setEnabled(!useNtpServerButton.getSelection());

		// 1x1 placeholder so the button lands in the second column
		final Composite comp = new Composite(calendarComp, SWT.NONE);
		final GridData compData = new GridData(SWT.NONE, SWT.NONE, false, false);
		compData.heightHint = 1;
		compData.widthHint = 1;
		comp.setLayoutData(compData);

		useServerTimeButton = new Button(calendarComp, SWT.NONE);
		useServerTimeButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		useServerTimeButton.setText(Messages.dateAndTimeUseServerTimeButtonLabel);
		useServerTimeButton.setEnabled(!useNtpServerButton.getSelection());
		useServerTimeButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(final SelectionEvent event) {
			}

			@Override
			public void widgetSelected(final SelectionEvent event) {
				// Overwrites the date, calendar and time widgets with the local clock at the
				// moment of the click.
				useServerTime();
			}
		});

		// calendar widget next to the date/time fields
		calendar = new DateTime(clockGroup, SWT.CALENDAR | SWT.BORDER);
		calendar.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		// Seeded from the same cal as the date field, so both start on the same day.
		calendar.setYear(cal.get(Calendar.YEAR));
		calendar.setMonth(cal.get(Calendar.MONTH));
		calendar.setDay(cal.get(Calendar.DAY_OF_MONTH));
		calendar.setEnabled(!useNtpServerButton.getSelection());
		calendar.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(final SelectionEvent event) {
			}

			@Override
			public void widgetSelected(final SelectionEvent event) {
				// Mirrors the date listener in the other direction: the calendar's day goes to the
				// date field first, then the date field's values go into the time widget.
				date.setDay(calendar.getDay());
				date.setMonth(calendar.getMonth());
				date.setYear(calendar.getYear());

				time.setDay(date.getDay());
				time.setMonth(date.getMonth());
				time.setYear(date.getYear());
			}

		});

		WidgetUtils.addTabHighlighting(parent);

		setControl(pageArea);
	}

	@Override
	public IWizardPage getPreviousPage() {
		// Back always goes to the page registered as "botSelectionPage", whichever page was shown
		// before.
		return getWizard().getPage("botSelectionPage");
	}

	@Override
	public IWizardPage getNextPage() {
		// Returning this page instead of the next one keeps the wizard where it is; isPageValid
		// has already shown the reason in a dialog.
		if (!isPageValid()) {
			return getWizard().getPage(NAME);
		}
		return getWizard().getPage("botResultPage");
	}

	/**
	 * Applies the one rule tying the widgets together: with NTP checked only the three server
	 * fields are editable, otherwise only the date, time, calendar and server-time button are.
	 */
	private void EnablePageControls() {
		ntpServer1Text.setEnabled(useNtpServerButton.getSelection());
		ntpServer2Text.setEnabled(useNtpServerButton.getSelection());
		ntpServer3Text.setEnabled(useNtpServerButton.getSelection());

		date.setEnabled(!useNtpServerButton.getSelection());
		time.setEnabled(!useNtpServerButton.getSelection());
		calendar.setEnabled(!useNtpServerButton.getSelection());
		useServerTimeButton.setEnabled(!useNtpServerButton.getSelection());
	}
	private void useServerTime() {
		// Calendar.getInstance gives the current time in the default time zone and locale of this
		// JVM.
		final Calendar cTime = Calendar.getInstance();

		SetCompositeDateTime(cTime);
	}

	/**
	 * Sets the date and calendar widgets' day, month and year and the time widget's hours, minutes
	 * and seconds from one Calendar; the time widget's own date fields are not touched here.
	 */
	private void SetCompositeDateTime(final Calendar pTime) {
		date.setDay(pTime.get(Calendar.DAY_OF_MONTH));
		date.setMonth(pTime.get(Calendar.MONTH));
		date.setYear(pTime.get(Calendar.YEAR));

		calendar.setDay(pTime.get(Calendar.DAY_OF_MONTH));
		calendar.setMonth(pTime.get(Calendar.MONTH));
		calendar.setYear(pTime.get(Calendar.YEAR));

		time.setMinutes(pTime.get(Calendar.MINUTE));
		time.setHours(pTime.get(Calendar.HOUR_OF_DAY));
		time.setSeconds(pTime.get(Calendar.SECOND));
	}

	public void setInitialSettings(final NbNTPSettings pSettings) {
		if (pSettings != null) {
			// In SWT, setSelection called from code does not fire the checkbox's selection
			// listener, so EnablePageControls is called directly to bring the enabled states in
			// line.
			useNtpServerButton.setSelection(pSettings.isEnabled());
			EnablePageControls();

			ntpServer1Text.setText(pSettings.getNtp1());
			ntpServer2Text.setText(pSettings.getNtp2());
			ntpServer3Text.setText(pSettings.getNtp3());

			if (!pSettings.isEnabled()) {
				// The display label must hold epoch milliseconds as decimal text, the form
				// getCurrentSettings writes; anything else makes parseLong throw
				// NumberFormatException. This local cal hides the field of the same name, so the
				// field is left unchanged. When NTP is enabled, this branch is skipped and the
				// manual widgets keep their earlier values.
				final Date botDate = new Date(Long.parseLong(pSettings.getDisplayLabel().trim()));
				final Calendar cal = Calendar.getInstance();
				cal.setTime(botDate);

				SetCompositeDateTime(cal);
			}
		}
		// Runs even when pSettings is null, in which case the widgets simply keep what
		// createControl put in them.
		pageArea.layout();
	}

	public NbNTPSettings getCurrentSettings() {
		final NbNTPSettings currentSettings = new NbNTPSettings();

		// The server texts are copied even when NTP is off, so the result always carries whatever
		// is typed in the three fields.
		currentSettings.setEnabled(useNtpServerButton.getSelection());
		currentSettings.setNtp1(ntpServer1Text.getText());
		currentSettings.setNtp2(ntpServer2Text.getText());
		currentSettings.setNtp3(ntpServer3Text.getText());

		// The date comes from the date widget and the time of day from the time widget. Calendar
		// and DateTime both number months from zero, so no offset is applied.
		cal.set(date.getYear(), date.getMonth(), date.getDay(), time.getHours(), time.getMinutes(), time.getSeconds());
		// The count is milliseconds since the epoch, read in the JVM's default time zone; it is
		// the inverse of the parse in setInitialSettings.
		currentSettings.setDisplayLabel(String.valueOf(cal.getTimeInMillis()));

		return currentSettings;
	}

	public boolean isPageValid() {
		// Fails only when NTP is checked and all three server fields are exactly empty; one filled
		// field is enough to pass.
		if (useNtpServerButton.getSelection() &&
				ntpServer1Text.getText().equals(EMPTY_STRING) &&
				ntpServer2Text.getText().equals(EMPTY_STRING) &&
				ntpServer3Text.getText().equals(EMPTY_STRING)) {
			final MessageBox messageBox = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			messageBox.setText(Messages.infrastruxureCentral);
			messageBox.setMessage(Messages.clockNeedOneNTP);
			messageBox.open();

			return false;
		}
		else
		{
			// The limit is checked against the current year Y: a date in year Y+1 passes and
			// Y+2 is rejected.
			if (date.getYear() - 1 > Calendar.getInstance().get(Calendar.YEAR)) {
				// This check sits in the else branch, so it also runs when NTP is on with a server
				// named and the date widgets are disabled.
				MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.infrastruxureCentral, Messages.clockTooFarInAdvance);

				return false;
			}

			return true;
		}
	}

	public void setInitialFocus() {
		// Puts focus on the NTP checkbox, the first control in the group.
		useNtpServerButton.setFocus();
	}
}
