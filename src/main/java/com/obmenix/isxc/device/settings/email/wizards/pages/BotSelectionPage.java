/*
 * Builds a wizard page that lists Bot devices in a check-box table and lets the user tick the ones
 * the email configuration will apply to. createControl lays out the table and a select-all box,
 * then calls initModel. initModel gathers the Bots, either from the wizard's context devices or
 * from the device service, loads the email settings in a progress dialog and only then feeds the
 * table. The primary and backup server columns read from the shared EmailConfigModel, so the
 * settings must be loaded before any rows are shown. The page counts as complete when at least one
 * row is checked, and getSelectedBotz reads the checked rows back.
 */
package com.obmenix.isxc.device.settings.email.wizards.pages;

import com.obmenix.isxc.device.model.config.email.EmailConfigModel;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.device.settings.email.wizards.EmailConfigWizard;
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
    /**
     * Check-box table over a List<Bot>; each row's item data is the Bot it shows, which
     * getSelectedBotz relies on.
     */
    private CheckboxTableViewer botViewer;
    /**
     * Email model taken from the wizard in initModel; the two server columns read it, so it must
     * be set before the table gets input.
     */
    private EmailConfigModel eModel;
    private final boolean singleSelectOnly = false;
    private Button selectAll;

    public BotSelectionPage() {
        super(NAME);
    }

    @Override
    public void createControl(final Composite parent) {
        setTitle(Messages.selectBotForWebServerConfigTitle);
        setMessage(Messages.selectBotForEmailConfigMessage);

        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        composite.setLayoutData(data);
        // Starts incomplete and becomes complete only once a row is checked, through the listeners
        // below or selectAllItems.
        setPageComplete(false);

        // Create table viewer widgets
        this.botViewer = CheckboxTableViewer.newCheckList(composite, SWT.FULL_SELECTION | SWT.BORDER);
        botViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        botViewer.setContentProvider(new BotContentProvider());
        setupInfoColumns(botViewer);
        botViewer.getTable().setLinesVisible(true);
        botViewer.getTable().setHeaderVisible(true);
        // Recomputes page completion from the check state of every row, then keeps the select-all
        // box in step: with 3 rows and 2 checked, 2 != 3 clears it, and with all 3 checked it is
        // set. An empty table gives 0 == 0 and so also sets it. The listener touches selectAll
        // only when an event arrives, which is after the button below has been created.
        botViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(final SelectionChangedEvent event) {
                final TableItem[] items = botViewer.getTable().getItems();
                setPageComplete(false);
                for(int i = 0; i<items.length; i++) {
                    if(items[i].getChecked()) {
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
        
        // Add "Select All" checkbox
        selectAll = new Button(composite, SWT.CHECK);
        selectAll.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        selectAll.setText(Messages.selectAll);
        // Checking or clearing the box applies the same state to every row; completion is then
        // taken from the viewer's checked elements, so an empty table stays incomplete even with
        // the box ticked.
        selectAll.addSelectionListener(new SelectionListener() {
        	
            @Override
            public void widgetSelected(final SelectionEvent e) {
            	selectAllItems(selectAll.getSelection());
                setPageComplete(botViewer.getCheckedElements().length > 0);
            }
            @Override
            public void widgetDefaultSelected(final SelectionEvent e) { /*Do Nothing*/ }
        });

        // load the Email settings model
        initModel();
        setControl(composite);
    }

    /**
     * Sets every row's check to pBool and mirrors it on the select-all box. The page is complete
     * only when checking and at least one row exists, so clearing, or checking an empty table,
     * leaves it incomplete.
     */
    private void selectAllItems(final boolean pBool) {
        final TableItem[] items = botViewer.getTable().getItems();
        for(int i = 0; i<items.length; i++) {
            items[i].setChecked(pBool);
        }

        setPageComplete(pBool && items.length > 0);
        selectAll.setSelection(pBool);
    }

    /**
     * Must run after selectAll exists, because in context mode it ends by calling selectAllItems,
     * which sets that button. Context mode keeps only those of the wizard's selected devices that
     * are Bots; otherwise each device the service reports with bot configuration permission is
     * cast to Bot and added. The model's selected-bot set is then filled with all of these Bots,
     * the settings are loaded, and only after that does the table get its input.
     */
    private void initModel() {
        List<Device> devices = new ArrayList<Device>();
        final List<Bot> botz = new ArrayList<Bot>();
        if (((EmailConfigWizard) getWizard()).isContextMode()) {
            devices = ((EmailConfigWizard) getWizard()).getSelectedContextDevices();
            for (Device device : devices) {
                if (device instanceof Bot) {
                    botz.add((Bot) device);
                }
            }
        } else {
            final IDeviceService deviceService = PlatformUI.getWorkbench().getService(
                    IDeviceService.class);
            final Collection<Device> botdevices = deviceService.getAllBotzWithPerm(
                    new Permission[] { Permission.PERM_BOT_CONFIG });
            for (Device device : botdevices) {
                botz.add((Bot) device);
            }
        }

        eModel = ((EmailConfigWizard) getWizard()).getModel();
        eModel.setSelectedBotz(new HashSet<Bot>(botz));
        final IProgressService progress = PlatformUI.getWorkbench().getProgressService();
        try {
            // fork=true runs getSettings off the UI thread behind a progress bar, and
            // cancelable=false means the user cannot stop it; any failure, including an interrupt,
            // lands in the catch below.
            progress.run(true, false, new IRunnableWithProgress() {
                @Override
                public void run(final IProgressMonitor monitor) throws InvocationTargetException,
                        InterruptedException {
                    // IProgressMonitor.UNKNOWN shows an indeterminate progress bar.
                    monitor.beginTask(Messages.loadingEmailSettings, IProgressMonitor.UNKNOWN);
                    eModel.getSettings();
                    monitor.done();
                }
            });
        } catch (Exception e) {
            // Unloaded settings are not offered: the table stays empty and the page incomplete.
            MessageDialog.openError(getShell(), Messages.infrastruxureCentral, Messages.settingsReadFailed);
            return;
        }

        // Set only after the settings have loaded, so the server columns show the loaded values;
        // the label providers and sorters work on these rows from here on.
        botViewer.setInput(botz);
        // In context mode every listed Bot starts checked, which makes the page complete at once
        // if any Bots were found.
        if (((EmailConfigWizard) getWizard()).isContextMode()) {
            selectAllItems(true);
        }
    }
    
    /**
     * @return Returns a set of selected Bots. 
     */
    public Set<Bot> getSelectedBotz() {
    	// Builds a new set on each call from the rows checked at that moment, using each item's
    	// data as the Bot; no checked rows gives an empty set, and duplicates collapse by the
    	// Bot's equality.
    	final Set<Bot> retSet = new HashSet<Bot>();
    	final TableItem[] tableItems = botViewer.getTable().getItems();
        for(int i = 0; i<tableItems.length; i++) {
            if (tableItems[i].getChecked()) {
            	final Bot bot = (Bot)tableItems[i].getData();
            	retSet.add(bot);
            }
        }
        return retSet;
    }

    public EmailConfigModel getEmailModel() {
        return eModel;
    }

    /**
     * Always moves to the page registered as emailConfigWizardPage, whatever order the wizard
     * added its pages in.
     */
    @Override
    public IWizardPage getNextPage() {
        return getWizard().getPage("emailConfigWizardPage");
    }


    /**
     * Builds four columns from parallel arrays indexed alike: label provider, title, width and
     * sorter. Each sorter wraps the same label provider as its column, so rows sort by the text
     * shown. The loop runs to clps.length, so all four arrays must keep the same length.
     */
    protected void setupInfoColumns(final TableViewer viewer) {
        
        // Define label providers
        final ColumnLabelProvider[] clps = new ColumnLabelProvider[] {
                                                  new BotLabelProvider(),
                                                  new LocationLabelProvider(),
                                                  new PrimarySMTPServerLabelProvider(),
                                                  new BackupSMTPServerLabelProvider() };
        
        // Define column titles
        final String[] titles = new String[] { Messages.botName,
                                               Messages.deviceLocation, 
                                               Messages.emailPrimaryServerColLabel,
                                               Messages.emailBackupServerColLabel};
        
        // Define column sizes
        final int[] widths = new int[] { 300, 150, 150, 150 };
        
        final AbstractInvertableViewerSorter[] sorters = new AbstractInvertableViewerSorter[] {
                                                            new GenericTextSorter(clps[0]),
                                                            new GenericTextSorter(clps[1]),
                                                            new GenericTextSorter(clps[2]),
                                                            new GenericTextSorter(clps[3])};
        
        // Add all the columns to the table viewer
        for(int i = 0; i < clps.length; i++) {
            final ColumnLabelProvider columnLabelProvider = clps[i];
            final String title = titles[i];
            final TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.LEFT);
            tvc.setLabelProvider(columnLabelProvider);
            tvc.getColumn().setText(title);
            tvc.getColumn().setWidth(widths[i]);
            final TableSortSelectionListener tssl = new TableSortSelectionListener(
                    botViewer, tvc.getColumn(), sorters[i], SWT.DOWN, false);
            // Only the first column, the Bot name, is made the active sort at start, in the
            // SWT.DOWN direction passed above.
            if (i == 0) {
                tssl.chooseColumnForSorting();
            }
        }
    }

    @Override
    public void setInitialFocus() {
        this.botViewer.getControl().setFocus();
    }

    /**
     * Shows the Bot's hostname via DeviceHelper; non-Bot elements get empty text, and with
     * isLabelProperty returning false no property change forces a relabel.
     */
    private static class BotLabelProvider extends ColumnLabelProvider {
        @Override
        public Image getImage(final Object element) {
            return null;
        }

        @Override
        public String getText(final Object element) {
            String text = "";
            if (element instanceof Bot) {
                text = DeviceHelper.getHostname(element);
            }
            return text;
        }

        @Override
        public void dispose() {
        }

        @Override
        public boolean isLabelProperty(final Object element, final String property) {
            return false;
        }
    }

    private static class LocationLabelProvider extends ColumnLabelProvider {
        @Override
        public String getText(final Object element) {
            String text = "";
            if (element instanceof Bot) {
                text = DeviceHelper.getLocation(element);
            }
            return text;
        }
    }

    /**
     * Non-static so it can read the page's eModel; it shows the primary server the model holds for
     * each Bot.
     */
    private class PrimarySMTPServerLabelProvider extends ColumnLabelProvider {
        @Override
        public String getText(final Object element) {
            String text = "";
            if (element instanceof Bot) {
                text =  eModel.getPrimaryServerForBot((Bot) element);
            }
            return text;
        }
    }

    /**
     * Like the primary column, but shows the backup server the model holds for the Bot.
     */
    private class BackupSMTPServerLabelProvider extends ColumnLabelProvider {
        @Override
        public String getText(final Object element) {
            String text = "";
            if (element instanceof Bot) {
                text =  eModel.getBackupServerForBot((Bot) element);
            }
            return text;
        }
    }

    /**
     * Turns the List input into a Bot array for the viewer; the typed array needs every element to
     * be a Bot, which the list built in initModel provides.
     */
    private static class BotContentProvider implements IStructuredContentProvider {
        @Override
        public Object[] getElements(final Object inputElement) {
            if (inputElement instanceof List<?>) {
                return ((List<?>) inputElement).toArray(new Bot[((List<?>) inputElement).size()]);
            }
            return null;
        }

        @Override
        public void dispose() {
        }

        @Override
        public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
        }

    }
}
