/*
 * Builds the wizard's first page, a checkbox table of bots to configure with each bot's host name,
 * location, clock format and time zone. During createControl, initModel picks the candidate bots,
 * either the devices chosen from a context menu or every bot that has config permission. It hands
 * them to the wizard's RegionConfigModel and loads their current settings under a progress dialog
 * before filling the table, because the clock and time-zone columns read from that model. The page
 * is complete while at least one row is checked. The select-all box and the table keep each other
 * in step, and getSelectedBotz gives later pages the checked bots.
 */
package com.obmenix.isxc.device.settings.region.wizards.pages;

import com.obmenix.isxc.device.model.config.region.RegionConfigModel;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.device.settings.region.wizards.RegionConfigWizard;
import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericTextSorter;
import com.obmenix.isxc.widgetutils.sorters.TableSortSelectionListener;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.security.Permission;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class BotSelectionPage extends ErrorMessagingWizardPage {
    public static final String NAME = "botSelectionPage";

    private CheckboxTableViewer botViewer;

    /**
     * Shared with the wizard through getModel. The clock and time-zone label providers read it, so
     * it must hold loaded settings before the table shows rows.
     */
    private RegionConfigModel regionModel;

    private final boolean singleSelectOnly = false;
    /**
     * Created after the selection listener is registered, but only that listener's callbacks read
     * it, and those run after createControl ends.
     */
    private Button selectAll;

    public BotSelectionPage() {
        // Page 1
        super(NAME);
    }

    public void createControl(Composite parent) {
        setTitle(Messages.selectBotForRegionConfigTitle);
        setMessage(Messages.selectBotForRegionConfigMessage);

        // prepare parent for our stuff
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        composite.setLayoutData(data);

        // Stays incomplete until a row is checked.
        setPageComplete(false);

        botViewer = CheckboxTableViewer.newCheckList(composite,  SWT. BORDER | SWT.FULL_SELECTION);
        botViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // configure the table and put in the items
        botViewer.setContentProvider(new BotContentProvider());

        setupInfoColumns(botViewer);
        botViewer.getTable().setLinesVisible(true);
        botViewer.getTable().setHeaderVisible(true);

        botViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                // Complete when any row is checked. The select-all box is ticked only when every
                // row is checked; with zero rows, 0 equals 0, so it is ticked as well.
                TableItem[] items = botViewer.getTable().getItems();
                setPageComplete(false);
                for (int i = 0; i < items.length; i++) {
                    if (items[i].getChecked()) {
                        setPageComplete(true);
                        break;
                    }
                }
                if (botViewer.getCheckedElements().length == botViewer.getTable().getItemCount()) {
                    selectAll.setSelection(true);
                } else {
                    selectAll.setSelection(false);
                }
            }
        });
        selectAll = new Button(composite, SWT.CHECK);
        selectAll.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        selectAll.setText(Messages.selectAll);
        selectAll.addSelectionListener(new SelectionListener() {

            public void widgetDefaultSelected(SelectionEvent e) {
            }

            public void widgetSelected(SelectionEvent e) {
                // Sets or clears every row, then recomputes completeness from the viewer's checked
                // elements.
                selectAllItems(selectAll.getSelection());
                setPageComplete(botViewer.getCheckedElements().length > 0);
            }
        });
        // Must run after the table and the select-all button exist, because it sets the input and
        // may check all rows.
        initModel();

        setControl(composite);
    }

    /**
     * Gathers the candidate bots, loads their settings and fills the table. If loading fails, it
     * shows an error and returns before setInput, so the table stays empty and the page stays
     * incomplete.
     */
    private void initModel() {

        List<Device> devices = new ArrayList<Device>();
        List<Bot> botz = new ArrayList<Bot>();
        if (((RegionConfigWizard)getWizard()).isContextMode()) {
            // we came here from the context menu
            devices = ((RegionConfigWizard)getWizard()).getSelectedContextDevices();
            for (Device device: devices) {
                // Only Bot instances among the context devices become candidates; other device
                // types are dropped.
                if (device instanceof Bot) {
                    botz.add((Bot) device);
                }
            }
        } else {
            IDeviceService deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
            // Asks the device service only for bots on which the user holds the bot config
            // permission.
            Collection<Device> botdevices = deviceService.getAllBotzWithPerm(new Permission[]{Permission.PERM_BOT_CONFIG});
            for (Device device: botdevices) {
                botz.add((Bot) device);
            }
        }

            regionModel = ((RegionConfigWizard)getWizard()).getModel();
            // Every candidate is handed to the model, not only the checked ones, so settings are
            // loaded for all rows before any box is ticked.
            regionModel.setSelectedBotz(new HashSet<Bot>(botz));

            // load the current region settings under a progress dialog
            IProgressService progress = PlatformUI.getWorkbench().getProgressService();
            try {
                // Runs in a forked thread (first argument true) and cannot be cancelled (second
                // argument false), so the dialog stays up until getSettings returns or throws.
                progress.run(true, false, new IRunnableWithProgress() {

                    public void run(IProgressMonitor monitor) throws InvocationTargetException,
                            InterruptedException {
                        monitor.beginTask(Messages.loadingRegionSettings, IProgressMonitor.UNKNOWN);
                        regionModel.getSettings();
                        monitor.done();
                    }
                });
            } catch (Exception e1) {
                // Bots whose settings could not be read are not offered.
                MessageDialog.openError(getContainer().getShell(), Messages.infrastruxureCentral, Messages.settingsReadFailed);
                return;
            }
        botViewer.setInput(botz);
        if (((RegionConfigWizard) getWizard()).isContextMode()) {
            // In context mode every row starts checked, so a page with any row is complete at once.
            selectAllItems(true);
        }

    }

    /**
     * Sets the check on each TableItem directly. Example: three rows with true makes the page
     * complete; false, or true on an empty table, leaves it incomplete. The select-all box follows
     * the argument.
     */
    private void selectAllItems(boolean pBool) {
        TableItem[] items = botViewer.getTable().getItems();
        for (int i = 0; i < items.length; i++) {
            items[i].setChecked(pBool);
        }
        setPageComplete(pBool && items.length > 0);
        selectAll.setSelection(pBool);
    }

    /**
     * Reads check state from the table items, not from the model. The result is a new set that is
     * empty when nothing is checked, and it keeps no row order.
     */
    public Set<Bot> getSelectedBotz() {
        Set<Bot> retSet = new HashSet<Bot>();
        TableItem[] tableItems = botViewer.getTable().getItems();
        for (int i = 0; i < tableItems.length; i++) {
            if (tableItems[i].getChecked()) {
                Bot bot = (Bot) tableItems[i].getData();
                retSet.add(bot);
            }
        }
        return retSet;

    }

    public IWizardPage getNextPage() {
    	// Always moves on to the region settings page.
    	return getWizard().getPage("regionConfigWizardPage");
    }

    public RegionConfigModel getRegionModel() {
    	return regionModel;
    }

    protected void setupInfoColumns(TableViewer viewer) {
        //we need label provider, title, sort
        ColumnLabelProvider[] clps = new ColumnLabelProvider[] {
                new BotLabelProvider(),
                new LocationLabelProvider(),
                new Region24HourLabelProvider(),
                new RegionCurrentTimeZoneLabelProvider()
        };

        String[] titles = new String[] {
                Messages.botName,
                Messages.deviceLocation,
                Messages.region24HourClockLabel,
                Messages.regionCurrentTimeZoneLabel
        };

        // Each of the four columns starts 150 pixels wide.
        int[] widths = new int[] {
                150,
                150,
                150,
                150
        };

        // Each sorter compares the text of the label provider at the same index, so sorting
        // follows what the user sees.
        AbstractInvertableViewerSorter[] sorters = new AbstractInvertableViewerSorter[] {
                new GenericTextSorter(clps[0]),
                new GenericTextSorter(clps[1]),
                new GenericTextSorter(clps[2]),
        		new GenericTextSorter(clps[3])
        };

        for (int i = 0; i < clps.length; i ++) {
            ColumnLabelProvider clp = clps[i];
            String title = titles[i];
            TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.LEFT);
            tvc.setLabelProvider(clp);
            tvc.getColumn().setText(title);
            tvc.getColumn().setWidth(widths[i]);

            TableSortSelectionListener tssl = new TableSortSelectionListener(
                    botViewer, tvc.getColumn(), sorters[i], SWT.DOWN, false);

            // sort by the first column initially
            if (i == 0) {
                tssl.chooseColumnForSorting();
            }
        }
    }

    public void setInitialFocus() {
        botViewer.getControl().setFocus();
    }


    private static class BotLabelProvider extends ColumnLabelProvider {
        public Image getImage(Object element) {
            return null;
        }
        @Override
        public String getText(Object element) {
            String text = "";
            if (element instanceof Bot) {
                // Passes the element itself, not a cast Bot, to the helper.
                text = DeviceHelper.getHostname(element);
            }
            return text;
        }
        public void dispose() {}
        public boolean isLabelProperty(Object element, String property) {
            return false;
        }
    }

    private static class LocationLabelProvider extends ColumnLabelProvider {

        @Override
        public String getText(Object element) {
            String text = "";
            if (element instanceof Bot) {
                text = DeviceHelper.getLocation(element);
            }
            return text;
        }

    }

    private class Region24HourLabelProvider extends ColumnLabelProvider {

        @Override
        public String getText(Object element) {
            String text = "";
            if (element instanceof Bot) {
                // Reads the model's settings for this bot, which initModel loaded before the table
                // got its input.
                text = regionModel.getClockFormatForBot((Bot) element);
            }
            return text;
        }

    }

    private class RegionCurrentTimeZoneLabelProvider extends ColumnLabelProvider {

        @Override
        public String getText(Object element) {
            String text = "";
            if (element instanceof Bot) {
                text = regionModel.getCurrentTimeZoneForBot((Bot) element);
            }
            return text;
        }

    }

    /**
     * This class provides the contents for the table viewer
     */
    private static class BotContentProvider implements IStructuredContentProvider {
        /**
         * Accepts only a List, which is what initModel supplies; any other input yields null.
         */
        public Object[] getElements(Object inputElement) {
            if (inputElement instanceof List) {
                return ((List) inputElement).toArray(
                        new Bot[((List) inputElement).size()]);
            }
            return null;
        }
        public void dispose() {

        }
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

        }
    }

}
