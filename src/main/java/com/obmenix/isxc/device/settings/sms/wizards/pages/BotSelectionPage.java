package com.obmenix.isxc.device.settings.sms.wizards.pages;

import com.obmenix.isxc.device.model.config.sms.SMSConfigModel;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.device.settings.sms.wizards.SMSConfigWizard;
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

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * Wizard page to choose a bot to configure SMS for.
 * 
 */
public class BotSelectionPage extends ErrorMessagingWizardPage {
    /**
     * Page name used to register this page with the wizard and to look it up.
     */
    public static final String NAME = "botSelectionPage"; //$NON-NLS-1$

    // The one table that shows the bots
    private TableViewer botViewer;

    private SMSConfigModel smsModel;

    /**
     * Constructs a new <code>BotSelectionPage</code>
     */
    public BotSelectionPage() {
        super(NAME);
    }

    /** {@inheritDoc} */
    @Override
    public void createControl(Composite parent) {
        // Set the text for the page
        setTitle(Messages.selectBotForSMSConfigTitle);
        setMessage(Messages.selectBotForSMSConfigMessage);

        // Create the Composite
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        composite.setLayoutData(data);

        // Cannot complete until we have picked a bot
        setPageComplete(false);

        // Set up the Table and table viewer
        botViewer = new TableViewer(composite, SWT.SINGLE | SWT.BORDER);
        botViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Set up the Content Provider
        botViewer.setContentProvider(new BotContentProvider());

        // Set up the columns for the "info" on the device
        // Device Name, Location, & SMS available
        setupInfoColumns(botViewer);

        // Set table options
        botViewer.getTable().setLinesVisible(true);
        botViewer.getTable().setHeaderVisible(true);

        // Add a selection listener
        botViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                // isValidSelection() opens an error box for a bot without SMS, so every selection
                // change onto such a bot shows the message.
                setPageComplete(isValidSelection());
            }
        });

        // Must run after botViewer exists, because initModel fills the table and then flags its
        // rows.
        initModel();

        setControl(composite);
    }

    /**
     * Load the appropriate model if we are in context menu or global mode
     */
    private void initModel() {
        List<Device> devices = new ArrayList<Device>();
        List<Bot> botz = new ArrayList<Bot>();
        //what kind of launch did we do?
        if (((SMSConfigWizard) getWizard()).isContextMode()) {
            devices = ((SMSConfigWizard) getWizard()).getSelectedContextDevices();
            // Context mode keeps only the selected devices that are bots, and other device types
            // are dropped.
            for (Device device : devices) {
                if (device instanceof Bot) {
                    botz.add((Bot) device);
                }
            }
        } else { //global-mode should get all the botz available
            IDeviceService deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
            //only show the bots that the user may configure
            Collection<Device> botdevices = deviceService.getAllBotzWithPerm(new Permission[] { Permission.PERM_BOT_CONFIG });

            for (Device device : botdevices) {
                // Every device returned here is cast to Bot, and a non-Bot would throw
                // ClassCastException.
                botz.add((Bot) device);
            }
        }

        // only include botz with model number 420 or above
        List<Bot> validBotz = new ArrayList<Bot>();
        // Bots below model 420 are dropped before the model sees them. A model number of 410 is
        // excluded and 420 is kept.
        for (Bot bot : botz) {

            if (isModel420Plus(bot)) {
                validBotz.add(bot);
            }
        }

        botz = validBotz;

        // get the model, extract the main set of devices, and load select settings for all for future ops and dialogs
        smsModel = ((SMSConfigWizard) getWizard()).getModel();
        // The model gets the filtered bots before getSettings() runs. The HashSet drops any bot
        // listed twice.
        smsModel.setAllBotz(new HashSet<Bot>(botz));

        // this operation can take some time -- figure out what's available and what isn't
        IProgressService progress = PlatformUI.getWorkbench().getProgressService();
        try {
            // fork=true runs the load off the UI thread, and cancelable=false gives the user no
            // cancel button.
            progress.run(true, false, new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    monitor.beginTask(Messages.loadingSMSSettings, IProgressMonitor.UNKNOWN);
                    smsModel.getSettings();
                    monitor.done();
                }
            });
        } catch (Exception e) {
            // Unloaded settings are not offered: the table stays empty and the page incomplete.
            MessageDialog.openError(getShell(), Messages.infrastruxureCentral, Messages.settingsReadFailed);
            return;
        }

        // display the list of devices on screen, and gray out the unsuitable ones
        botViewer.setInput(botz);
        disableSMSUnavailableBotz();
    }

    /**
     * Get the bot that was selected in the table.
     * 
     * @return the selected <code>Bot</code>
     */
    public Bot getSelectedBot() {
        // Returns null when nothing is selected.
        return (Bot) ((IStructuredSelection) botViewer.getSelection()).getFirstElement();
    }

    /** {@inheritDoc} */
    @Override
    public IWizardPage getNextPage() {
        // Stay on this page until a valid bot is selected.
        if (!isValidSelection()) {
            // Returning this page itself keeps the wizard here until a bot with SMS is chosen.
            return getWizard().getPage(BotSelectionPage.NAME);
        }

        // This name must match the name the SMS config page registers under.
        return getWizard().getPage("smsConfigWizardPage"); //$NON-NLS-1$
    }

    /**
     * Sets up all the attributes of the columns in the table.
     * 
     * @param viewer
     *            The table viewer
     */
    protected void setupInfoColumns(TableViewer viewer) {
        // 3 columns: Name, Location, & SMS availability
        ColumnLabelProvider[] clps = new ColumnLabelProvider[] { new BotLabelProvider(), new LocationLabelProvider(),
                new SMSAvailableLabelProvider() };
        String[] titles = new String[] { Messages.botName, Messages.deviceLocation, Messages.smsAvailableColHeaderLabel };
        int[] widths = new int[] { 150, 150, 350 };
        AbstractInvertableViewerSorter[] sorters = new AbstractInvertableViewerSorter[] { new GenericTextSorter(clps[0]),
                new GenericTextSorter(clps[1]), new GenericTextSorter(clps[2]) };

        // clps, titles, widths, sorters are parallel arrays and must keep the same length and
        // order.
        for (int i = 0; i < clps.length; i++) {
            ColumnLabelProvider columnLabelProvider = clps[i];
            String title = titles[i];

            TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.LEFT);
            tvc.setLabelProvider(columnLabelProvider);
            tvc.getColumn().setText(title);
            tvc.getColumn().setWidth(widths[i]);

            TableSortSelectionListener tssl = new TableSortSelectionListener(botViewer, tvc.getColumn(), sorters[i],
                    SWT.DOWN, false);
            // The name column is the initial sort column.
            if (i == 0) {
                tssl.chooseColumnForSorting();
            }
        }
    }

    /**
     * Looks at the cached version of all botz attached to the SMS model and sets the table items to be disabled if SMS model
     * suggests they're unsuitable.
     */
    public void disableSMSUnavailableBotz() {
        TableItem[] tableItems = botViewer.getTable().getItems();

        for (int i = 0; i < tableItems.length; i++) {
            // Each row's flag follows the model's cached SMS availability for the bot held in the
            // item's data.
            tableItems[i].setGrayed(!smsModel.isSMSAvailable((Bot) tableItems[i].getData()));
        }
    }

    /** @return true if it's valid to select the current bot */
    public boolean isValidSelection() {
        // Besides returning the result, this opens a modal error box when the bot lacks SMS. Both
        // the selection listener and getNextPage() call it, so the box can appear more than once.
        if (!smsModel.isSMSAvailable(getSelectedBot())) {
            MessageBox messageBox = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
            messageBox.setText(Messages.infrastruxureCentral);
            messageBox.setMessage(Messages.smsNotAvailableForSelection);
            messageBox.open();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Whether the bot's model number is 420 or above
     * 
     * @param pBot
     *            the bot to check
     * @return true if the model number is 420 or above
     */
    protected boolean isModel420Plus(Bot pBot) {
        boolean result = false;

        // The boundary is inclusive, so exactly 420 passes.
        if (DeviceHelper.getModelNumber(pBot) >= 420) {
            result = true;
        }

        return result;
    }

    private static class BotLabelProvider extends ColumnLabelProvider {
        /** {@inheritDoc} */
        @Override
        public Image getImage(Object element) {
            return null;
        }

        /** {@inheritDoc} */
        @Override
        public String getText(Object element) {
            String text = ""; //$NON-NLS-1$

            if (element instanceof Bot) {
                text = DeviceHelper.getHostname(element);
            }

            return text;
        }

        /** {@inheritDoc} */
        @Override
        public void dispose() {
        }

        /** {@inheritDoc} */
        @Override
        public boolean isLabelProperty(Object element, String property) {
            // No property change triggers a relabel. Labels change only on refresh.
            return false;
        }
    }

    private static class LocationLabelProvider extends ColumnLabelProvider {
        /** {@inheritDoc} */
        @Override
        public String getText(Object element) {
            String text = ""; //$NON-NLS-1$

            if (element instanceof Bot) {
                text = DeviceHelper.getLocation(element);
            }

            return text;
        }
    }

    private class SMSAvailableLabelProvider extends ColumnLabelProvider {
        /** {@inheritDoc} */
        @Override
        public String getText(Object element) {
            String text = Messages.smsNotAvailableColLabel;

            // Non-Bot elements, and bots the model reports without SMS, show
            // smsNotAvailableColLabel.
            if (element instanceof Bot && smsModel.isSMSAvailable((Bot) element)) {
                text = Messages.smsAvailableColLabel;
            }

            return text;
        }
    }

    /**
     * The content provider class is responsible for providing objects to the view. It can wrap existing objects in adapters or
     * simply return objects as-is. These objects may be sensitive to the the input change.
     */
    private static class BotContentProvider implements IStructuredContentProvider {
        /** {@inheritDoc} */
        @Override
        public Object[] getElements(Object inputElement) {
            // Only List input is accepted. initModel always passes a List, and anything else
            // yields null.
            if (inputElement instanceof List<?>) {
                return ((List<?>) inputElement).toArray(new Bot[((List<?>) inputElement).size()]);
            }

            return null;
        }

        /** {@inheritDoc} */
        @Override
        public void dispose() {
        }

        /** {@inheritDoc} */
        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
    }

    public void setInitialFocus() {
        botViewer.getControl().setFocus();
    }
}
