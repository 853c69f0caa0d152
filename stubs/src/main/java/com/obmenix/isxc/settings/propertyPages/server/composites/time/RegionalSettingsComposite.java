/*
 * Stand-in for the host client's regional settings composite: a language combo, a 24-hour check box
 * and a time zone combo.
 */
package com.obmenix.isxc.settings.propertyPages.server.composites.time;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class RegionalSettingsComposite extends Composite {
	private final List<Locale> locales;
	private final List<TimeZone> zones;
	private final Locale initialLocale;
	private final TimeZone initialZone;
	private final boolean initialUse24hour;
	private final Label localeLabel;
	private final Label zoneLabel;
	private final Combo localeCombo;
	private final Button use24hourBox;
	private final Combo zoneCombo;
	private Locale locale;
	private TimeZone zone;
	private boolean use24hour;

	public RegionalSettingsComposite(Composite parent, int style, List<Locale> locales, Locale locale,
			List<TimeZone> zones, TimeZone zone, boolean use24hour) {
		super(parent, style);
		this.locales = locales;
		this.zones = zones;
		this.initialLocale = this.locale = locale;
		this.initialZone = this.zone = zone;
		this.initialUse24hour = this.use24hour = use24hour;
		setLayout(new GridLayout(2, false));
		setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		localeLabel = new Label(this, SWT.NONE);
		localeCombo = new Combo(this, SWT.READ_ONLY);
		for (Locale each : locales) {
			localeCombo.add(each.getDisplayName());
		}
		localeCombo.select(locales.indexOf(locale));
		use24hourBox = new Button(this, SWT.CHECK);
		use24hourBox.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		use24hourBox.setSelection(use24hour);
		zoneLabel = new Label(this, SWT.NONE);
		zoneCombo = new Combo(this, SWT.READ_ONLY);
		for (TimeZone each : zones) {
			int minutes = each.getRawOffset() / 60000;
			zoneCombo.add(String.format("(UTC%s%02d:%02d) %s", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60,
					Math.abs(minutes) % 60, each.getID()));
		}
		zoneCombo.select(indexOf(zone));

		localeCombo.addListener(SWT.Selection, e -> updateSettings());
		use24hourBox.addListener(SWT.Selection, e -> updateSettings());
		zoneCombo.addListener(SWT.Selection, e -> updateSettings());
		updateSettings();
	}

	private int indexOf(TimeZone wanted) {
		for (int i = 0; i < zones.size(); i++) {
			if (zones.get(i).getID().equals(wanted.getID())) {
				return i;
			}
		}
		return -1;
	}

	public void setLabels(String localeText, String use24hourText, String zoneText) {
		localeLabel.setText(localeText);
		use24hourBox.setText(use24hourText);
		zoneLabel.setText(zoneText);
		layout();
	}

	/** Takes the widgets' values (a combo with nothing chosen keeps the initial value). */
	public void updateSettings() {
		locale = localeCombo.getSelectionIndex() < 0 ? initialLocale : locales.get(localeCombo.getSelectionIndex());
		zone = zoneCombo.getSelectionIndex() < 0 ? initialZone : zones.get(zoneCombo.getSelectionIndex());
		use24hour = use24hourBox.getSelection();
	}

	public Locale getLocale() {
		return locale;
	}

	public TimeZone getTimeZone() {
		return zone;
	}

	public boolean isUse24hour() {
		return use24hour;
	}

	/** Whether the widgets' values differ from the ones the composite was made with. */
	public boolean hasChanged() {
		updateSettings();
		return !locale.equals(initialLocale) || !zone.getID().equals(initialZone.getID()) || use24hour != initialUse24hour;
	}
}
