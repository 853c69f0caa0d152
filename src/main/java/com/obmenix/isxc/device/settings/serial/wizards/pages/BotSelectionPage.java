/*
 * Lists the bots the user can configure, with host name, location and serial port count, and lets
 * one be chosen. While its control is built it collects candidate bots (the selected context
 * devices in context mode, otherwise the bots returned for the config permission), keeps those of
 * model 420 or above, gives them to the wizard's shared SerialConfigModel and loads their settings
 * under a progress dialog before filling the table. Choosing a bot with no serial ports shows an
 * error and keeps the page incomplete, so Next stays off until a bot with ports is picked. The
 * wizard reads the choice through getSelectedBot.
 */
package com.obmenix.isxc.device.settings.serial.wizards.pages;

import com.obmenix.isxc.device.model.config.serial.SerialConfigModel;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.device.settings.serial.wizards.SerialConfigWizard;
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
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class BotSelectionPage extends ErrorMessagingWizardPage {
    public static final String NAME = "botSelectionPage";
    private TableViewer botViewer;
    /**
     * Set in initModel; the selection listener and the port count column both read it.
     */
    private SerialConfigModel serModel;

    /**
     * Creates a new instance.
     */
    public BotSelectionPage() {
        super(NAME);
    }

    /**
     * @see IDialogPage#createControl(Composite)
     */
    public void createControl(Composite parent) {
        setTitle(Messages.selectBotForSerialConfigTitle);
        setMessage(Messages.selectBotForSerialConfigMessage);
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        composite.setLayoutData(data);
        // Stays incomplete until a bot with at least one serial port is selected.
        setPageComplete(false);
        // SINGLE selection means the first element returned by getSelectedBot is the whole
        // selection.
        botViewer = new TableViewer(composite, SWT.NONE | SWT.SINGLE | SWT.BORDER);
        botViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        botViewer.setContentProvider(new BotContentProvider());
        setupInfoColumns(botViewer);
        botViewer.getTable().setLinesVisible(true);
        botViewer.getTable().setHeaderVisible(true);
        botViewer.getTable().addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The count comes from settings loaded in initModel; a bot with 0 ports shows the
                // error and leaves Next off, while one with 2 completes the page.
                if (serModel.getSerialPortCountForBot(getSelectedBot()) == 0) {
                    MessageBox messageBox = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
                    messageBox.setText(Messages.infrastruxureCentral);
                    messageBox.setMessage(Messages.serialDevicesNotAvailableForBot);
                    messageBox.open();
                    setPageComplete(false);
                }
                else {
                    setPageComplete(true);
                }
            }
        });
        // Runs while the dialog is being created, so the wizard's context mode and devices must
        // already be set.
        initModel();
        setControl(composite);
    }

    @SuppressWarnings("unchecked")
    private void initModel() {
        List<Device> devices = new ArrayList<Device>();
        List<Bot> botz = new ArrayList<Bot>();
        // In context mode only selected devices that are bots are kept; other device types are
        // dropped.
        if (((SerialConfigWizard) getWizard()).isContextMode()) {
            devices = ((SerialConfigWizard) getWizard()).getSelectedContextDevices();
            for (Device device : devices) {
                if (device instanceof Bot) {
                    botz.add((Bot) device);
                }
            }
        }
        else {
            IDeviceService deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
            // Otherwise the bots returned for the config permission are offered, each device cast
            // to Bot.
            Collection<Device> botdevices = deviceService.getAllBotzWithPerm(new Permission[] { Permission.PERM_BOT_CONFIG });
            for (Device device : botdevices) {
                botz.add((Bot) device);
            }
        }
        List<Bot> validBotz = new ArrayList<Bot>();
        // Only models 420 and up are kept: a bot of model 440 stays, one of model 400 is dropped.
        for (Bot bot : botz) {
            if (isModel420Plus(bot)) {
                validBotz.add(bot);
            }
        }
        botz = validBotz;
        serModel = ((SerialConfigWizard) getWizard()).getModel();
        // The model receives the bots as a set, while the table is given the list.
        serModel.setAllBotz(new HashSet<Bot>(botz));
        IProgressService progress = PlatformUI.getWorkbench().getProgressService();
        try {
            // Settings are read in a forked thread with no cancel; the port counts shown and
            // checked later come from this read.
            progress.run(true, false, new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    monitor.beginTask(Messages.loadingSerialSettings, IProgressMonitor.UNKNOWN);
                    serModel.getSettings();
                    monitor.done();
                }
            });
        }
        catch (Exception e) {
            // Bots whose ports could not be counted are not offered.
            MessageDialog.openError(getContainer().getShell(), Messages.infrastruxureCentral, Messages.settingsReadFailed);
            return;
        }
        // The table is filled only after a successful read, so the count column never shows bots
        // before their settings are loaded.
        botViewer.setInput(botz);
    }

    /**
     * Returns the bot selected in the table.
     * 
     * @return Bot is the selected bot, or null if none is selected
     */
    public Bot getSelectedBot() {
        // Null when nothing is selected; the wizard passes this bot on to the config and result
        // pages.
        return (Bot) ((IStructuredSelection) botViewer.getSelection()).getFirstElement();
    }

    /**
     * @see IWizardPage#getNextPage()
     */
    public IWizardPage getNextPage() {
        // Looked up by the same name the wizard uses to reach the config page.
        return getWizard().getPage("serialConfigWizardPage");
    }

    /**
     * Set up the device detail table columns
     * 
     * @param viewer the table viewer
     */
    protected void setupInfoColumns(TableViewer viewer) {
        ColumnLabelProvider[] clps = { new BotLabelProvider(), new LocationLabelProvider(), new SerialPortCountLabelProvider() };
        String[] titles = { Messages.botName, Messages.deviceLocation, Messages.serialPortCountColLabel };
        int[] widths = { 150, 150, 350 };
        AbstractInvertableViewerSorter[] sorters = { new GenericTextSorter(clps[0]), new GenericTextSorter(clps[1]),
                new GenericTextSorter(clps[2]) };
        for (int i = 0; i < clps.length; ++i) {
            ColumnLabelProvider columnLabelProvider = clps[i];
            String title = titles[i];
            TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.LEFT);
            tvc.setLabelProvider(columnLabelProvider);
            tvc.getColumn().setText(title);
            tvc.getColumn().setWidth(widths[i]);
            // The host name column is the initial sort column, as on the result page.
            TableSortSelectionListener tssl = new TableSortSelectionListener(botViewer, tvc.getColumn(), sorters[i], SWT.DOWN, false);
            if (i == 0) {
                tssl.chooseColumnForSorting();
            }
        }
    }

    /**
     * Returns true if the bot model number is 420 or greater else false is returned.
     * 
     * @param pBot is the bot whose model number is checked
     * @return - flag if model 420 or greater
     */
    @SuppressWarnings("deprecation")
    protected boolean isModel420Plus(Bot pBot) {
        boolean result = false;
        // A model of exactly 420 counts; the deprecated getModelNumber call is why the warning is
        // suppressed.
        if (DeviceHelper.getModelNumber(pBot) >= 420) {
            result = true;
        }
        return result;
    }

    /**
     * Set inital focus into this wizard page.
     */
    public void setInitialFocus() {
        botViewer.getControl().setFocus();
    }

    /**
     * Label provider for column 1 of bots page - hostname
     */
    static private class BotLabelProvider extends ColumnLabelProvider {

        public Image getImage(Object element) {
            return null;
        }

        public String getText(Object element) {
            String text = "";
            if (element instanceof Bot) {
                text = DeviceHelper.getHostname(element);
            }
            return text;
        }

        public void dispose() {
        }

        public boolean isLabelProperty(Object element, String property) {
            return false;
        }
    }

    /**
     * Label provider for column 2 of bot config page - location
     */
    static private class LocationLabelProvider extends ColumnLabelProvider {
        public String getText(Object element) {
            String text = "";
            if (element instanceof Bot) {
                text = DeviceHelper.getLocation(element);
            }
            return text;
        }
    }

    /**
     * Label provider for column 3 of bots page - # of serial ports
     */
    private class SerialPortCountLabelProvider extends ColumnLabelProvider {
        public String getText(Object element) {
            String text = "";
            if (element instanceof Bot) {
                int pNum = serModel.getSerialPortCountForBot((Bot) element);
                // The count is appended to an empty string, so 3 ports give the text "3".
                text += pNum;
            }
            return text;
        }
    }

    /**
     * ContentProvider class for bot config information.
     * 
     */
    static private class BotContentProvider implements IStructuredContentProvider {
        @SuppressWarnings("unchecked")
        public Object[] getElements(Object inputElement) {
            // The input is the bot list set by initModel; any other input yields null.
            if (inputElement instanceof List) {
                return ((List<Bot>) inputElement).toArray(new Bot[((List<Bot>) inputElement).size()]);
            }
            return null;
        }

        public void dispose() {
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
    }
}
