/*
 * Lets the user edit locale, time zone and 12/24-hour clock for the selected bots. createControl
 * only builds an empty area. setInitialSettings fills it with a note and a
 * RegionalSettingsComposite, whose choices come from the supplied NbLocaleSettings.
 * getCurrentSettings reads the edited values back, and hasChanged and isRebootNecessary combine
 * the composite's change flag with the number of bots checked on the selection page.
 */
package com.obmenix.isxc.device.settings.region.wizards.pages;

import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.settings.propertyPages.server.composites.time.RegionalSettingsComposite;
import com.obmenix.isxc.settings.propertyPages.server.composites.time.utils.RegionalSettingsUtils;
import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;
import com.netbotz.parser.variable.NbLocaleSettings;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * Region Wizard page to set the new settings
 */
public class RegionConfigPage extends ErrorMessagingWizardPage {
    public static final String NAME = "regionConfigWizardPage";

    private Composite pageArea;
    private RegionalSettingsComposite regionComp;
    private Group regionGroup;
    private Label notes;

    /**
     * Initialize
     */
    public RegionConfigPage() {
        super(NAME);
    }

    /**
     * Creates the control for this page
     * **/
    public void createControl(Composite parent) {
        setMessage(Messages.regionDialogMessage);
        setTitle(Messages.regionDialogTitle);

        // pageArea will hold everything
        pageArea = new Composite(parent, SWT.NONE);
        GridLayout locPageLayout = new GridLayout(1, false);
        pageArea.setLayout(locPageLayout);
        // The page area is centred horizontally and fills the height; setInitialSettings adds the
        // real content later.
        pageArea.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, true));

        // now set the control
        setControl(pageArea);
    }

    /**
     * Our previous page is the bot selection page
     */
    public IWizardPage getPreviousPage() {
        return getWizard().getPage("botSelectionPage");
    }

    /**
     * Our next page is the last page
     */
    public IWizardPage getNextPage() {
        return getWizard().getPage("botResultPage");
    }

    /**
     * Sets the input settings to the page
     */
    public void setInitialSettings(NbLocaleSettings pSettings) {
        // now create up a control for the region config
        if (pSettings != null) {
            // Disposing the earlier group and note lets repeated calls replace the content instead
            // of stacking another copy. A null argument only lays out the area again.
            if (regionGroup != null) {
                regionGroup.dispose();
            }
            if (notes != null) {
                notes.dispose();
            }
            notes = new Label(pageArea, SWT.WRAP);
            notes.setText(Messages.regionDialogNotes);
            regionGroup = new Group(pageArea, SWT.NONE);
            GridLayout groupLayout = new GridLayout(1, false);
            regionGroup.setLayout(groupLayout);
            GridData groupData = new GridData(SWT.FILL, SWT.CENTER, true, false);
            regionGroup.setLayoutData(groupData);
            regionGroup.setText(Messages.regionGroupName);

            List<Locale> locList = new ArrayList<Locale>();
            List<TimeZone> tzList = new ArrayList<TimeZone>();
            List locales = pSettings.getLanguageSelections();
            for (int i=0; i < locales.size(); i++) {
                // Language entries that contain '@', such as de_DE@euro, are left out; the rest
                // are turned into Locale objects.
                if (locales.get(i).toString().indexOf('@') == -1) {
                    locList.add(RegionalSettingsUtils.extractLocale(locales.get(i).toString()));
                }
            }
            // Sorts locales by display name, ignoring case.
            Collections.sort(locList, new Comparator<Locale>() {
                public int compare(Locale locale1, Locale locale2) {
                    return locale1.getDisplayName().compareToIgnoreCase(locale2.getDisplayName());
                }
            });

            List timeZones = pSettings.getTimeZoneSelections();
            for (int i=0; i < timeZones.size(); i++) {
                tzList.add(TimeZone.getTimeZone(timeZones.get(i).toString()));
            }
            Collections.sort(tzList, new TimeZoneComparator());

            // The composite takes the sorted lists, the current locale and time zone, and a
            // 24-hour flag that is the opposite of the settings' 12-hour mode.
            regionComp = new RegionalSettingsComposite(regionGroup, SWT.NONE, locList, RegionalSettingsUtils.extractLocale(pSettings.getLanguage()),
                                                       tzList, TimeZone.getTimeZone(pSettings.getTimeZone()), !pSettings.is12HourMode());
            regionComp.setLabels(Messages.regionLocaleLabel, Messages.regionUser24HourTimeLabel, Messages.regionTimeZoneLabel);
        }
        pageArea.layout();
    }

    public NbLocaleSettings getCurrentSettings() {
        // Without a composite, the result is a default NbLocaleSettings.
        NbLocaleSettings currentSettings = new NbLocaleSettings();
        if (regionComp != null) {
            // updateSettings runs before the getters so that they return the latest edits.
            regionComp.updateSettings();
            currentSettings = new NbLocaleSettings(regionComp.getLocale().toString(), regionComp.getTimeZone().getID());
            // Turns the composite's 24-hour flag back into 12-hour mode; for example, 24-hour on
            // gives 12-hour false.
            currentSettings.set12HourMode(!regionComp.isUse24hour());
        }
        return currentSettings;
    }

    public void setInitialFocus() {
        // Needs setInitialSettings to have built the composite first.
        regionComp.setFocus();
    }

    public boolean hasChanged() {
        // True when the user changed a value, or when more than one bot is checked even with no
        // edits; for example, two bots with untouched settings gives true.
        return regionComp.hasChanged() || (((BotSelectionPage) getWizard().getPage("botSelectionPage")).
                getSelectedBotz().size() > 1);
    }

    /**
     * @return true if the settings changed or more than one bot is selected, false otherwise
     */
    public boolean isRebootNecessary() {
        return regionComp.hasChanged() ||  (((BotSelectionPage) getWizard().getPage("botSelectionPage")).
                getSelectedBotz().size() > 1);
    }

    /**
     * Compares by raw offset first, and then by display name
     */
    private static class TimeZoneComparator implements Comparator<TimeZone> {
        public int compare(TimeZone o1, TimeZone o2) {
            // Example: a zone with a raw offset of 3600000 against UTC's 0 gives a positive
            // result, so UTC sorts first. Zones with equal offsets are ordered by display name
            // using the default locale's Collator.
            int result = o1.getRawOffset() -
                         o2.getRawOffset();
            if (result == 0) {
                result = Collator.getInstance().compare(o1.getDisplayName(), o2.getDisplayName());
            }
            return result;
        }
    }
}
