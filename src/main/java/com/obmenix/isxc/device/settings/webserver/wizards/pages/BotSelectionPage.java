package com.obmenix.isxc.device.settings.webserver.wizards.pages;

import com.obmenix.isxc.device.model.config.webserver.WebServerConfigModel;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.device.settings.webserver.wizards.WebServerConfigWizard;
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

/**
 * First page. It is a checkbox table of bots with their current HTTP and HTTPS ports, and it is
 * complete only while at least one bot is checked.
 */
public class BotSelectionPage extends ErrorMessagingWizardPage
{
    public static final String NAME = "botSelectionPage";

    private CheckboxTableViewer botViewer;
    private WebServerConfigModel wsModel;
    private final boolean singleSelectOnly = false; 
    private Button selectAll;

    /**
     * Constructor
     *
     */
    public BotSelectionPage()
    {
        super( NAME );
    }

    /**
     * @see org.eclipse.jface.wizard.IWizardPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(final Composite parent) 
    {
        setTitle(Messages.selectBotForWebServerConfigTitle);
        setMessage(Messages.selectBotForWebServerConfigMessage);

        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false) );
        final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        composite.setLayoutData(data);

        // Next stays disabled until a bot is checked.
        setPageComplete(false);

        botViewer = CheckboxTableViewer.newCheckList(composite, SWT.FULL_SELECTION | SWT.BORDER);
        botViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        botViewer.setContentProvider(new BotContentProvider());

        setupInfoColumns(botViewer);
        botViewer.getTable().setLinesVisible(true);

        botViewer.getTable().setHeaderVisible(true);

        // Recomputes completeness from the check state of every row and keeps the select-all box
        // in step.
        botViewer.addSelectionChangedListener(new ISelectionChangedListener()
        {
            public void selectionChanged( final SelectionChangedEvent event ) 
            {
                final TableItem[] items = botViewer.getTable().getItems();
                setPageComplete(false);
                for(int i=0; i<items.length; i++) 
                {
                    if(items[i].getChecked()) 
                    {
                        setPageComplete(true);
                        // if at any point we find that someones checked we can bail
                        break;
                    }
                }
                // The select-all box is checked when every row is checked. An empty table counts
                // as all checked, since 0 equals 0.
                if( botViewer.getCheckedElements().length == botViewer.getTable().getItemCount()) 
                {
                    selectAll.setSelection( true );
                } 
                else 
                {
                    selectAll.setSelection( false );
                }
            }
        });

        // Created after the listener above, which uses this field, so no selection event may reach
        // that listener before this line.
        selectAll = new Button( composite, SWT.CHECK );
        selectAll.setLayoutData( new GridData( SWT.BEGINNING, SWT.CENTER, false, false ) );
        selectAll.setText( Messages.selectAll );
        selectAll.addSelectionListener( new SelectionListener()
        {

            public void widgetDefaultSelected( final SelectionEvent e ) 
            {
            }

            public void widgetSelected( final SelectionEvent e ) 
            {
                // called when select all is clicked
                selectAllItems( selectAll.getSelection() );
                // Completeness comes from the rows actually checked, not from the button state.
                setPageComplete(botViewer.getCheckedElements().length > 0);
            }
        } );

        initModel( );

        setControl(composite);
    }

    /**
     * Checks or unchecks all bots in the table.
     * @param pBool
     */

    private void selectAllItems(final boolean pBool ) 
    {
        // Checks rows directly on the table items, then sets completeness (never for an empty
        // table) and the select-all box to the same value.
        final TableItem[] items = botViewer.getTable().getItems();
        for(int i=0; i<items.length; i++) 
        {
            items[i].setChecked(pBool);
        }
        // Page progress depends on the fact that at least one entity is checked.
        setPageComplete(pBool && items.length > 0);
        selectAll.setSelection(pBool);
    }

    /**
     * Init model
     *
     */
    private void initModel() 
    {
        // Context mode lists the Bots from the menu selection and drops other device types.
        // Otherwise every device with the config permission is listed.
        List<Device> devices = new ArrayList<Device>();
        final List<Bot> botz = new ArrayList<Bot>();
        // in context mode only the selected bots are listed, otherwise all bots with config permission

        if ( ((WebServerConfigWizard) getWizard() ).isContextMode() )  
        {
            // get selected devices from context menu selection
            devices = ((WebServerConfigWizard) getWizard() ).getSelectedContextDevices();
            // The context handler opens the wizard only with a non-empty, non-null list.
            for (Device device : devices)
            {
                if ( device instanceof Bot ) 
                {
                    botz.add ( (Bot) device );
                }
            }
        }
        else 
        {
            // no context menu selection, so get all of the devices that allow BOT CONFIG PERM
            final IDeviceService deviceService =  PlatformUI.getWorkbench().getService(IDeviceService.class);
            final Collection<Device> botdevices = deviceService.getAllBotzWithPerm(Permission.PERM_BOT_CONFIG);
            for (Device device : botdevices) 
            {
                // Each device is cast to Bot, so this service call must return only Bot instances.
                botz.add((Bot) device);
            }
        }

        // get access to the model
        wsModel = ((WebServerConfigWizard)this.getWizard()).getModel();
        // Every listed bot is handed to the model before loading, so ports load for all rows. The
        // wizard narrows this to the checked bots before the config page.
        wsModel.setSelectedBotz( new HashSet<Bot>(botz) );

        final IProgressService progress = PlatformUI.getWorkbench().getProgressService();
        // Runs forked and not cancelable, and returns only when loading ends, so the port columns
        // below read loaded values.
        try 
        {
            // wait until we are done with this, this is so that when we may need to populate our page later the model should be initialized
            progress.run(true, false, new IRunnableWithProgress() 
            {
                public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException 
                {
                    // IProgressMonitor.UNKNOWN shows an indeterminate progress bar.
                    monitor.beginTask(Messages.loadingWebServerSettings, IProgressMonitor.UNKNOWN);
                    // load the current settings
                    BotSelectionPage.this.wsModel.getSettings();

                    monitor.done();
                }

            });
        } catch (final Exception e) 
        {
            // Unloaded ports are not offered: the table stays empty and the page incomplete.
            MessageDialog.openError(getShell(), Messages.infrastruxureCentral, Messages.settingsReadFailed);
            return;
        }

        // Input is set after loading so the port label providers query filled-in settings.
        botViewer.setInput(botz);

        if( ((WebServerConfigWizard) getWizard() ).isContextMode() )
        {
            // In context mode all rows start checked, which also completes the page at once.
            selectAllItems(true);
        }
    }

    /**
     * 
     * @return java.util.Set<Bot> returns selected bots 
     */
    public Set<Bot> getSelectedBotz() 
    {
        // Returns a new set of the checked rows. It is empty, never null, when nothing is checked.
        final Set<Bot> retSet = new HashSet<Bot>();
        final TableItem[] tableItems = botViewer.getTable().getItems();
        for(int i=0; i<tableItems.length; i++) 
        {
            if(tableItems[i].getChecked()) 
            {
                // Item data is always a Bot, because the content provider builds a Bot array.
                final Bot bot = (Bot) tableItems[i].getData();
                retSet.add(bot);
            }
        }
        return retSet;
    }

    /**
     * returns web server settings model used by this page
     * @return WebServerConfigModel
     */
    public WebServerConfigModel getWSModel() 
    {
        return this.wsModel;
    }

    /**
     * return
     * @return IWizardPage returns the next page
     * 
     * @see org.eclipse.jface.wizard.WizardPage#getNextPage()
     */
    @Override
    public IWizardPage getNextPage() 
    {
        // Next always leads to the config page, looked up by its literal name.
        return getWizard().getPage( "webServerConfigWizardPage" );
    }

    /**
     * sets columns/headers of this page
     * @param viewer
     */
    protected void setupInfoColumns( final TableViewer viewer) 
    {
        // The label, title, width and sorter arrays are read by the same index, so they must stay
        // the same length and order.
        final ColumnLabelProvider[] clps = { 
                new BotLabelProvider(), 
                new LocationLabelProvider(), 
                new HTTPPortLabelProvider(),
                new HTTPSPortLabelProvider()
        };

        final String[] titles = {
                Messages.botName,
                Messages.deviceLocation,
                Messages.webServerHttpPortColumnLabel,
                Messages.webServerHttpsPortColumnLabel,
        };

        final int[] widths = {
                150,
                150,
                150,
                150
        };

        final AbstractInvertableViewerSorter[] sorters = new AbstractInvertableViewerSorter[] {
                new GenericTextSorter(clps[0]),
                new GenericTextSorter(clps[1]),
                new GenericTextSorter(clps[2]),
                new GenericTextSorter(clps[3])
        };

        for (int i = 0; i < clps.length; i++) 
        {
            final ColumnLabelProvider columnLabelProvider = clps[i];
            final String title = titles[i];
            final TableViewerColumn tvc =  new TableViewerColumn( viewer, SWT.LEFT );
            tvc.setLabelProvider(columnLabelProvider);
            tvc.getColumn().setText(title);
            tvc.getColumn().setWidth(widths[i]); 
            final TableSortSelectionListener tssl = new TableSortSelectionListener(this.botViewer, tvc.getColumn(), sorters[i], SWT.DOWN, false);
            // The table is sorted by bot name at first.
            if (0 == i) 
            {
                tssl.chooseColumnForSorting();
            }
        }
    }

    /**
     * label provider for device name
     */
    private static class BotLabelProvider extends ColumnLabelProvider 
    {

        /**
         * @see org.eclipse.jface.viewers.ColumnLabelProvider#getImage(java.lang.Object)
         */
        @Override
        public Image getImage( final Object element ) 
        {
            return null;
        }
        /**
         * @see org.eclipse.jface.viewers.CellLabelProvider#dispose()
         */
        @Override
        public void dispose() 
        {
            // Nothing to do
        }
        /**
         * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
         */
        public boolean isLabelProperty(final Object element, final String property) 
        {
            // We don't care what the element or the property is
            return false;
        }
        /**
         * @see org.eclipse.jface.viewers.CellLabelProvider#getText(java.lang.Object)
         */
        @Override
        public String getText(final Object element) 
        {
            String text = ""; //$NON-NLS-1$
            if( element instanceof Bot ) 
            {
                text = DeviceHelper.getHostname( element );
            }
            return text;
        }
    }
    /**
     * label provider for device location
     */
    private static class LocationLabelProvider extends ColumnLabelProvider 
    {

        /**
         * @see org.eclipse.jface.viewers.CellLabelProvider#getText(java.lang.Object)
         */
        @Override
        public String getText( final Object element ) 
        {
            String text = ""; //$NON-NLS-1$
            if( element instanceof Bot ) 
            {
                text = DeviceHelper.getLocation( element );
            }
            return text;
        }
    }


    /**
     * Sets focus on the bot table.
     *
     * @see com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage#setInitialFocus()
     */
    @Override
    public void setInitialFocus() 
    {
        botViewer.getControl().setFocus();
    }

    /**
     * Labels the HTTP port of the bot.
     */ 
    private class HTTPPortLabelProvider extends ColumnLabelProvider 
    {
        /**
         * @see org.eclipse.jface.viewers.CellLabelProvider#getText(java.lang.Object)
         */
        @Override
        public String getText(final Object element) 
        {
            String text = ""; //$NON-NLS-1$
            if( element instanceof Bot ) 
            {
                // wsModel is set in initModel, which runs before any row is shown.
                final int pNum = wsModel.getHttpPortForBot((Bot) element);
                if ( 0 != pNum )
                {
                    // Appending an int to the empty string gives its decimal text, e.g. 8080
                    // becomes "8080".
                    text += pNum;
                }
                else 
                {
                    // when http port 0 that means that it is disabled.
                    text = Messages.webServerPortDisabled;
                }
            }
            return text;
        }
    }

    /**
     * Labels the HTTPS port of the bot.
     */
    private class  HTTPSPortLabelProvider extends ColumnLabelProvider 
    {
        /**
         * @see org.eclipse.jface.viewers.CellLabelProvider#getText(java.lang.Object)
         */
        @Override
        public String getText(final Object element) 
        {
            String text = ""; //$NON-NLS-1$
            if( element instanceof Bot ) 
            {
                // A port of 0 shows the disabled text here as well.
                final int pNum = wsModel.getHttpsPortForBot( (Bot) element );
                if ( 0 != pNum )
                {
                    text += pNum;
                }
                else 
                {
                    // when https port 0 that means that it is disabled.
                    text = Messages.webServerPortDisabled;
                }
            }
            return text;
        }
    }

    /**
     * Provides the bots of the input list.
     */
    private static class BotContentProvider implements IStructuredContentProvider 
    {
        /**
         * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
         */
        public Object[] getElements(final Object inputElement) 
        {
            // Only List input is accepted here, unlike the result page which takes any Collection.
            // Other input yields null.
            if (inputElement instanceof List<?>) 
            {
                return ((List<?>) inputElement).toArray(new Bot[((List<?>)inputElement).size()]);
            }
            return null;
        }
        /**
         * @see org.eclipse.jface.viewers.IContentProvider#dispose()
         */
        public void dispose() 
        {
            // Nothing to do
        }

        /**
         * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
         */
        public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) 
        {
            // Nothing to do
        }
    }
}
