/*
 * Final wizard page showing, for each selected bot, its hostname and the latest job status
 * reported for the web server configuration. setBotList fills the table and a host-to-bot lookup.
 * The page subscribes to the event channel from construction until dispose. Each job event is
 * matched to a bot by host and filtered to the web config group. It is then translated to a status
 * message and stored by bot id. The status column reads that map on each refresh, which is queued
 * to the display thread after every stored status.
 */
package com.obmenix.isxc.device.settings.webserver.wizards.pages;

import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.isxc.util.Host;
import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericTextSorter;
import com.obmenix.isxc.widgetutils.sorters.TableSortSelectionListener;
import com.obmenix.varlib.model.devices.Bot;
import com.netbotz.event.EventChannel;
import com.netbotz.event.EventChannelListener;
import com.netbotz.xfer.events.ServerBotJobEvent;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class BotResultPage extends ErrorMessagingWizardPage implements EventChannelListener 
{

    /**
     * The wizard looks this page up by this name when moving to it.
     */
    public static final String NAME = "botResultPage";

    private TableViewer botViewer;

    /**
     * Maps each bot's host to the bot, so job events, which carry a host, can be matched to a row.
     */
    private final Map<Host, Bot> hostMap = Collections.synchronizedMap(new HashMap<Host, Bot>());

    /**
     * Holds the latest translated status per bot id. It is not final because setBotList swaps in a
     * fresh map rather than clearing it. A bot with no entry shows the unknown status.
     */
    private Map<String, String> statusMap = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Constructor
     *
     */
    public BotResultPage() 
    {
        super( NAME );

        // Subscription starts before any bot list is set. Events that arrive earlier find an empty
        // hostMap and are ignored. It is paired with the unsubscribe in dispose.
        EventChannel.getInstance().subscribe( this );
    }

    /**
     * @see org.eclipse.jface.dialogs.DialogPage#dispose()
     */
    @Override
    public void dispose() 
    {
        // Stop listening for job events
        EventChannel.getInstance().unsubscribe(this);

        super.dispose();
    }

    /**
     * @see org.eclipse.jface.wizard.IWizardPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl( final Composite parent ) 
    {
        setTitle( Messages.webServerResultTitle );
        setMessage( Messages.webServerResultMessage );

        final Composite composite = new Composite( parent, SWT.NONE );
        composite.setLayout( new GridLayout( 1, false ) );
        final GridData data = new GridData( SWT.FILL, SWT.FILL, true, true );
        composite.setLayoutData( data );

        // Completeness does not enable Finish here, since the wizard's canFinish returns its own
        // flag, which it sets true when moving to this page.
        setPageComplete( false );

        botViewer = new TableViewer( composite, SWT.FULL_SELECTION | SWT.BORDER );
        botViewer.getTable().setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
        botViewer.setContentProvider(new BotContentProvider());
        // botViewer must already be assigned, because the sort listeners in setupInfoColumns use
        // the field rather than the parameter.
        setupInfoColumns( botViewer );
        botViewer.getTable().setLinesVisible( true );
        botViewer.getTable().setHeaderVisible( true );

        setControl( composite );
    }

    /**
     * Sets the list of devices.
     *
     * @param botList List<Bot>
     */
    public void setBotList(final Collection<Bot> botList) 
    {
        // Requires createControl to have run, because the viewer is used below. If two bots share
        // a host, only the later one is kept, so events for that host update only that bot.
        hostMap.clear();
        for(Bot bot : botList) 
        {
            hostMap.put( bot.getHost(), bot );
        }
        botViewer.setInput( botList );
        // make sure we clear any cached statuses
        statusMap = Collections.synchronizedMap(new HashMap<String, String>());
        // Redraws every row, so the status column, now reading the empty map, shows the unknown
        // status for each bot.
        botViewer.refresh();
    }

    /**
     * Sets up the columns for the user.
     */
    protected void setupInfoColumns(final TableViewer viewer) 
    {
        // These four arrays are parallel by index, with entry i of each configuring column i.
        // Adding a column means extending all of them equally.
        final ColumnLabelProvider[] clps = { 
                new BotLabelProvider(),
                new StatusLabelProvider(),
                };

        final String[] titles = {
                Messages.botName,
                Messages.backupRestoreStatus,
        };

        final int[] widths = {
                300,
                300,
        };

        final AbstractInvertableViewerSorter[] sorters = new AbstractInvertableViewerSorter[] {
                new GenericTextSorter( clps[0] ),
                new GenericTextSorter( clps[1] ),
                };

        for( int i = 0; i < clps.length; i++ ) 
        {
            final ColumnLabelProvider columnLabelProvider = clps[ i ];
            final String title = titles[ i ];
            final TableViewerColumn tvc = new TableViewerColumn( viewer, SWT.LEFT );
            tvc.setLabelProvider( columnLabelProvider );
            tvc.getColumn().setText( title );
            tvc.getColumn().setWidth( widths[i] );
            final TableSortSelectionListener tssl = new TableSortSelectionListener( 
                    this.botViewer, tvc.getColumn(), sorters[i], SWT.DOWN, false );
            // Only the first column, the bot name, becomes the initial sort column.
            if(0 == i) 
            {
                tssl.chooseColumnForSorting();
            }
        }

    }

    /**
     * We cannot move forward. This is the last page, if the user wants to do more, they should do it through the
     * finish button.
     *
     * @see org.eclipse.jface.wizard.WizardPage#getNextPage()
     */
    @Override
    public IWizardPage getNextPage() 
    {
        // Returning null makes this the last page, so Next stays disabled and the wizard closes
        // through Finish.
        return null;
    }

    @Override
    public void setInitialFocus()
    {
        botViewer.getControl().setFocus();
    }



    /**
     * Labels the name of the device.
     */
    private static class BotLabelProvider extends ColumnLabelProvider 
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
                final Bot bot = (Bot)element;
                text = DeviceHelper.getHostname( bot );
            }
            return text;
        }
    }

    /**
     * Labels the status of the job.
     */
    private class StatusLabelProvider extends ColumnLabelProvider 
    {
        /**
         * @see org.eclipse.jface.viewers.CellLabelProvider#getText(java.lang.Object)
         */
        @Override
        public String getText(final Object element) 
        {
            // This default is shown when the element is not a Bot or no status has arrived for its
            // id yet.
            String text = Messages.statusUnknown;
            if( element instanceof Bot ) 
            {
                final Bot bot = (Bot)element;
                if( null != statusMap && statusMap.get(bot.getId()) != null ) 
                {
                    text = statusMap.get(bot.getId());
                }
            }
            return text;
        }
    }

    /**
     * Provides the bots of the input collection.
     */
    private static class BotContentProvider implements IStructuredContentProvider 
    {
        /**
         * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
         */
        public Object[] getElements(final Object inputElement) 
        {
            if (inputElement instanceof Collection<?>) 
            {
                // Copies the collection into a Bot array in iteration order. Input that is not a
                // Collection yields null.
                return ((Collection<?>)inputElement).toArray( new Bot[((Collection<?>)inputElement).size()] );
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

    /**
     * Ignores events whose host is not in the current bot list or whose group is not the web
     * config group. Otherwise it records the translated status and queues a refresh on the display
     * thread, since SWT widgets may only be touched from the UI thread.
     */
    private void handleEventChannel( final ServerBotJobEvent event ) 
    {
        final Bot bot = hostMap.get( event.getHost() );
        if( bot != null && "nbc.config.web".equals( event.getGroup() ) ) 
        {

            // Save status
            statusMap.put( bot.getId(), translateStatus( event ) );

            // update the table
            Display.getDefault().asyncExec( new Runnable() {
                /* (non-Javadoc)
                 * @see java.lang.Runnable#run()
                 */
                public void run() 
                {
                    // Re-reads all rows, so each bot shows whatever status is latest when this
                    // runs.
                    botViewer.refresh();
                }
            });
        }
    }

    /**
     * Translates a ServerBotJobEvent into a String object
     *
     * @param event ServerBotJobEvent
     * @return String
     */
    private static String translateStatus(final ServerBotJobEvent event ) 
    {
        // Every branch below assigns status, so the null start value is never returned.
        String status = null;
        // Only type 3 consults the return code. Types 1, 5 and 0 map directly to started, in
        // progress and pending, and any other type maps to unknown.
        switch( event.getType() ) 
        {
            case 1: 
            {
                status = Messages.statusStarted;
                break;
            }
            case 5: 
            {
                status = Messages.statusInProgress;
                break;
            }
            case 0:
            {
                status = Messages.statusPending;
                break;
            }
            case 3: 
            {
                // event.getRC() is an HTTP status code
                switch ( event.getRC() ) 
                {
                    case 200: 
                    {
                        status = Messages.statusComplete;
                        break;
                    }
                    // Example: RC 403 enters at its label, falls through into this block and
                    // yields the unauthorized status.
                    case 407:
                    case 403:
                    case 401: 
                    {
                        status = Messages.statusUnauthorized;
                        break;
                    }
                    // Server errors 500, 503 and 504 and the 408 timeout are all reported as
                    // offline.
                    case 504: 
                    case 503: 
                    case 500:
                    case 408: 
                    {
                        status = Messages.statusOffline;
                        break;
                    }
                    // Any other code, for example 404, becomes a generic failure.
                    default: 
                    {
                        status = Messages.statusFailure;
                    }
                }
            }
            // This break ends case 3 after the inner switch. Without it, control would fall into
            // the outer default and overwrite the status with unknown.
            break;
            default: 
            {
                status = Messages.statusUnknown;
                break;
            }
        }
        return status;
    }
}
