/*
 * Shows a sortable single-selection table of bots that can be given pod sharing settings, with
 * name, location and shared pod count columns. When the control is built, the page reads the
 * owning wizard's mode to choose its bots and keeps only models 450 and above. It stores them in
 * the wizard's shared model, then loads settings under a progress dialog before filling the table.
 * The table's selection decides page completion and where Next leads, and the wizard reads the
 * chosen bot back through getSelectedBot.
 */
package com.obmenix.isxc.device.settings.podsharing.wizards.pages;

import com.obmenix.isxc.device.model.config.podsharing.PodSharingConfigModel;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.device.settings.podsharing.wizards.PodSharingConfigWizard;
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
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * WizardPage for bot selection.
 *
 */
public class BotSelectionPage extends ErrorMessagingWizardPage {
    /** Name */
    public static final String NAME = "botSelectionPage";
    /** WB 500 model */
    public static final String WB500_MODEL = "500";
    /** Viewer */
    private TableViewer botViewer;
    /** Model */
    private PodSharingConfigModel posModel;

    /**
     * Constructs a new Bot selection page
     */
    public BotSelectionPage() {
        // Registers under NAME, the key the wizard and getNextPage use to look this page up.
        super(NAME);

    }

    /** {@inheritDoc} */
    public void createControl(Composite parent) {        
        setTitle(Messages.selectBotForPodSharingConfigTitle);
        setMessage(Messages.selectBotForPodSharingMessage);
        
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        composite.setLayoutData(data);

        // Prevent forward navigation until page is complete
        setPageComplete(false);

        // SWT.SINGLE limits the table to one selected row, which getSelectedBot relies on when it
        // takes the first selected element.
        botViewer = new TableViewer(composite, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
        botViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        botViewer.setContentProvider(new BotContentProvider());

        // Must run after botViewer is assigned, since the sort listeners are attached to the field
        // rather than the parameter.
        setupInfoColumns(botViewer);

        botViewer.getTable().setLinesVisible(true);
        botViewer.getTable().setHeaderVisible(true);
        
        // listen for selection changes on the viewer rows
        botViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            // Any selection change marks the page complete with whatever isValidSelection reports,
            // which the dialog uses to enable Next.
            public void selectionChanged(SelectionChangedEvent event) { 
                BotSelectionPage.this.setPageComplete(isValidSelection());
            }
        });

        // Loading runs while the control is built, so the page depends on its wizard already being
        // a PodSharingConfigWizard with context mode and devices set.
        initModel();

        setControl(composite);
    }

    /**
     * Init model.
     */
    @SuppressWarnings("unchecked")
    private void initModel() {
        // Find bots from context menu selection or all bots
        List<Device> devices = new ArrayList<Device>();
        List<Bot> botz = new ArrayList<Bot>();
        // Context mode keeps only the selected devices that are Bots and silently drops other
        // device types; for example, two bots and one non-bot device give a two-row table.
        if(((PodSharingConfigWizard) getWizard()).isContextMode()) {
            devices = ((PodSharingConfigWizard) getWizard()).getSelectedContextDevices();
            for(Device device : devices) {
                if(device instanceof Bot) {
                    botz.add((Bot) device);
                }
            }
        }
        else {
            IDeviceService deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
            // Otherwise every bot the user may configure is offered, each cast to Bot.
            Collection<Device> botdevices = deviceService.getAllBotzWithPerm(new Permission[] { Permission.PERM_BOT_CONFIG });
            for(Device device : botdevices) {
                botz.add((Bot) device);
            }
        }
        
        // Eliminate any bots that aren't at least 450-plus model
        List<Bot> validBotz = new ArrayList<Bot>();
        // A bot is kept only when isModel450Plus accepts it, so a model 500 is listed and a model
        // 400 is not.
        for(Bot bot : botz) {
            if(isModel450Plus(bot)) {
                validBotz.add(bot);
            }
        }
        botz = validBotz;
        
        posModel = ((PodSharingConfigWizard) getWizard()).getModel();
        // The model receives a set copy of the filtered bots, so equal bots collapse there while
        // the table's list keeps them.
        posModel.setAllBotz(new HashSet<Bot>(botz));
        
        IProgressService progress = PlatformUI.getWorkbench().getProgressService();
        try {
            // fork=true runs the load off the UI thread, and cancelable=false means the user
            // cannot abort it. On a failure the user is told and no bots are offered.
            progress.run(true, false, new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    monitor.beginTask(Messages.loadingPodSharingSettings, IProgressMonitor.UNKNOWN);
                    
                    // Its return value is ignored; this call is the only work done while the
                    // progress dialog is shown.
                    posModel.getSettings();
                    
                    monitor.done();
                } 
            });
        }
        catch(Exception e) {
            // Returning before setInput leaves the table empty, so no bot can be selected and the
            // page never becomes complete.
            MessageDialog.openError(getShell(), Messages.infrastruxureCentral, Messages.settingsReadFailed);
            return;
        }
        
        // Input is set only after the settings load, so the count column's getPodCount calls run
        // on a model that has been through getSettings.
        botViewer.setInput(botz);
    }

    public Bot getSelectedBot() {
        // Returns null when no row is selected, since an empty structured selection has no first
        // element.
        return (Bot)((IStructuredSelection)botViewer.getSelection()).getFirstElement();
    }

    /** {@inheritDoc} */
    @Override
    public IWizardPage getNextPage() {
        // An invalid selection makes Next lead back to this same page. Otherwise Next goes to the
        // settings page, looked up by the name the wizard also uses.
        if (!isValidSelection()) {
            return getWizard().getPage(NAME);
        }

        return getWizard().getPage("podsharingConfigWizardPage");
    }
    
    /**
     * Sets up the info columns
     */
    protected void setupInfoColumns(TableViewer viewer)
    {   
        // The arrays are parallel: index i gives one column's label provider, title, width and
        // sorter, so all must match the length of clps, which bounds the loop.
        ColumnLabelProvider[] clps = {
                new BotLabelProvider(), 
                new LocationLabelProvider(),
                new SharedCountLabelProvider()
        };

        final String[] titles = {
                Messages.botName, 
                Messages.deviceLocation,
                Messages.podsharingCount
        };

        final int[] widths = {
                150, 
                150,
                350
        }; 
        
        AbstractInvertableViewerSorter[] sorters = {
                new GenericTextSorter(clps[0]),
                new GenericTextSorter(clps[1]),
                new GenericTextSorter(clps[2])
        };

        for(int i = 0; i < clps.length; i++) {
            final ColumnLabelProvider columnLabelProvider = clps[i];
            final String title = titles[i];

            TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.LEFT);
            tvc.setLabelProvider(columnLabelProvider);
            tvc.getColumn().setText(title);

            tvc.getColumn().setWidth(widths[i]);
            
            // SWT.DOWN is passed as the starting sort direction for every column.
            TableSortSelectionListener tssl = new TableSortSelectionListener(botViewer, tvc.getColumn(), sorters[i], SWT.DOWN, false);
            if (i == 0) {
                tssl.chooseColumnForSorting();  // Bot list is sorted by name by default
            }
            
        }
    }
    
    /**
     * Returns true if is a valid selection
     * @return true if is a valid selection
     */
    public boolean isValidSelection() {
        // Always returns true, so any selection change completes the page and Next always leads to
        // the settings page.
        return true;
    }
    
    /**
     * Returns true if pBot is model 450 or better
     * @param pBot bot to check
     * @return true if pBot is model 450 or better
     */
    protected boolean isModel450Plus(Bot pBot) {
        boolean result = false;
        // The boundary is inclusive: model 450 passes, 449 does not.
        if(DeviceHelper.getModelNumber(pBot) >= 450) {
            result = true;
        }
        return result;
    }
    
    /**
     * Provides an initial focus
     */
    public void setInitialFocus() {
        botViewer.getControl().setFocus();
    }
    
    /** BotViewer content provider 
     *
     */
    private static class BotContentProvider implements IStructuredContentProvider {

        @SuppressWarnings("unchecked")
        public Object[] getElements(Object inputElement) {
            // Only a List input yields rows; any other input gives null.
            if (inputElement instanceof List) {
                return ((List<Bot>)inputElement).toArray(new Bot[((List<Bot>)inputElement).size()]);
            }
            return null;
        }
        public void dispose() {}
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
    }
  
    /** Display Label provider
     *
     */
    private static class BotLabelProvider extends ColumnLabelProvider {

        public Image getImage(Object element) {
            return null;
        }

        @Override
        public String getText(Object element) {
            // Non-Bot elements show an empty name, and this column never draws an image.
            String text = ""; //$NON-NLS-1$
            if (element instanceof Bot) {
                text = DeviceHelper.getHostname(element);
            }
            return text;
        }

        public void dispose() {}
        public boolean isLabelProperty(Object element, String property) {
            return false;
        }
    };
    
    /** Location Label provider
     *
     */    
    private static class LocationLabelProvider extends ColumnLabelProvider {
        @Override
        public String getText(Object element) {
            String text = ""; //$NON-NLS-1$
            if (element instanceof Bot) {
                text = DeviceHelper.getLocation(element);
            }
            return text;
        }
        
    }

    /** Shared pods count Label provider
     *
     */
    private class SharedCountLabelProvider extends ColumnLabelProvider {
        @Override
        public String getText(Object element) {
            // Non-Bot elements show 0; bots show the count the shared model reports for them.
            String text = "0";
            if (element instanceof Bot) {
                text = String.valueOf(posModel.getPodCount((Bot)element));
            }
            return text;
        }
    }
    
}
