/*
 * Shows the result page of the DNS wizard: a two-column table of the chosen bots and the status of
 * each one's DNS configuration job. The page subscribes to the global event channel when it is
 * constructed and unsubscribes in dispose, so events can arrive at any point in between.
 * setBotList fills a host-to-bot map and resets the status map. Job events whose host is in that
 * map and whose group is the DNS configuration group are turned into a status string stored by bot
 * id, and a table refresh is then posted to the display thread.
 */
package com.obmenix.isxc.device.settings.dns.wizards.pages;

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
    public static final String NAME = "botResultPage";
    
    private TableViewer  botViewer;    
    
    /**
     * Maps each listed bot's host to the bot, so an incoming job event can be matched to a table
     * row; synchronized because it is read while handling events and rewritten by setBotList.
     */
    private final Map<Host, Bot> hostMap         = Collections.synchronizedMap(new HashMap<Host, Bot>());
    /**
     * Keyed by bot id, not by host; the status column reads it on every refresh, and bots with no
     * entry show the unknown status.
     */
    private Map<String, String> statusMap = Collections.synchronizedMap(new HashMap<String, String>());
    
    
    public BotResultPage()
    {
        super( NAME );
        EventChannel.getInstance().subscribe(this);
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.WizardPage#dispose()
     */
    @Override
    public void dispose()
    {
        // Unsubscribing here matches the subscribe in the constructor; without it the channel
        // would keep delivering events to a disposed page.
        EventChannel.getInstance().unsubscribe(this);
        super.dispose();
    }

    @Override
    public void createControl( Composite parent )
    {
        
        setTitle( Messages.dnsResultTitle );
        setMessage( Messages.dnsResultMessage );
        
        Composite composite = new Composite( parent, SWT.NONE );

        composite.setLayout( new GridLayout( 1, false ));
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        composite.setLayoutData(data);
        
        // The page starts out incomplete.
        setPageComplete( false );
        
        botViewer = new TableViewer( composite, SWT.BORDER | SWT.FULL_SELECTION );

        botViewer.getTable().setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
        
        botViewer.setContentProvider( new BotContentProvider() );
        setupInfoColumns( botViewer );
        
        botViewer.getTable().setLinesVisible( true );
        botViewer.getTable().setHeaderVisible( true );

        setControl( composite );
    }
    
    /**
     * Needs createControl to have run first, since botViewer is only assigned there. Bots sharing
     * a host leave just the last one in hostMap.
     */
    public void setBotList( Collection<Bot> botList )
    {
        hostMap.clear();
        for ( Bot bot : botList )
        {
        	hostMap.put( bot.getHost(), bot );
        }
        
        botViewer.setInput( botList );
        // A new empty status map drops statuses from any earlier bot list, so every row shows the
        // unknown status until events arrive for it.
        statusMap = Collections.synchronizedMap(new HashMap<String, String>());
        botViewer.refresh();
        
    }
    
    /**
     * The label providers, titles, widths and sorters are parallel arrays indexed by column, so
     * all four must have as many entries as clps.
     */
    protected void setupInfoColumns( TableViewer viewer )
    {
        ColumnLabelProvider[] clps        = new ColumnLabelProvider[] { new BotLabelProvider(),
                                                                        new StatusLabelProvider() };
        String[]              titles      = new String[] { Messages.botName,
                                                           Messages.backupRestoreStatus};
        int[]                 widths      = new int[]    { 300, 300};
        
        AbstractInvertableViewerSorter[] sorters =
                new AbstractInvertableViewerSorter[] { 
                                                       new GenericTextSorter( clps[0] ),
                                                       new GenericTextSorter( clps[1] )};
        for ( int i = 0; i < clps.length; i++ )
        {
            ColumnLabelProvider columnLabelProvider = clps[ i ];
            String              title               = titles[ i ];
            TableViewerColumn tvc = new TableViewerColumn( viewer, SWT.LEFT );
            tvc.setLabelProvider( columnLabelProvider );

            tvc.getColumn().setText(title);
            
            tvc.getColumn().setWidth( widths[ i ] );
            TableSortSelectionListener tssl = new TableSortSelectionListener( 
                    botViewer, tvc.getColumn(), sorters[ i ], SWT.DOWN, false );
            // Only the bot name column is chosen for sorting at the start, with SWT.DOWN passed as
            // its direction.
            if ( ( i == 0 ) )
            {
                tssl.chooseColumnForSorting();
            }
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.wizard.IWizardPage#getNextPage()
     */
    public IWizardPage getNextPage()
    {
        // Returning null leaves no page after this one.
        return null;
    }
    
    public void setInitialFocus()
    {
        botViewer.getControl().setFocus();
    }

    /* The ColumnLabelProvider for the Bot Table. */
    private static class BotLabelProvider extends ColumnLabelProvider
    {   
        @Override
        public String getText( Object element )
        {
            String text = "";
            if ( element instanceof Bot )
            {
                Bot bot = (Bot)element;
                // Non-Bot elements keep the empty string.
                text = DeviceHelper.getHostname( bot );
            }
            return text;
        }
   }
    
    /*
     * The ColumnLabelProvider for the status column of the Bot Table.
     */
    private class StatusLabelProvider extends ColumnLabelProvider
    {   
        @Override
        public String getText( Object element )
        {
            String text = Messages.statusUnknown;
            if( element instanceof Bot )
            {
                Bot bot = (Bot)element;
                
                if( ( statusMap != null ) && ( statusMap.get( bot.getId()) != null ) )
                    text = statusMap.get( bot.getId() );
            }
            return text;
        }
    }
    
    /*
     * The Content Provider for the Bot Table.
     */
    private static class BotContentProvider implements IStructuredContentProvider
    {
        @SuppressWarnings({ "rawtypes", "unchecked" })
        public Object[] getElements( Object inputElement )
        {
            if ( inputElement instanceof Collection )
            {
                // toArray into a Bot array throws ArrayStoreException if the collection holds
                // anything other than Bot; any input that is not a Collection gives null.
                return ((Collection)inputElement).toArray( new Bot[ ((Collection)inputElement).size() ] );
            }
            return null;
        }

        public void dispose()
        {
            // Do nothing.
        }

        public void inputChanged( Viewer viewer, Object oldInput, Object newInput )
        {
            // Do nothing.
        }
    }
    
    /*
     * Handles the event from the event channel; only DNS configuration jobs
     * of the listed bots update the status column.
     */
    private void handleEventChannel( ServerBotJobEvent event )
    {
        // Events for hosts not in hostMap, or from any other group, are ignored.
        Bot bot = hostMap.get( event.getHost());
        if ( bot != null && "nbc.config.dns".equals( event.getGroup() ) )
        {    
            statusMap.put( bot.getId(), translateStatus( event ));
            // The status is stored on the thread that delivers the event, but the viewer is
            // refreshed only through asyncExec on the display thread.
            Display.getDefault().asyncExec( new Runnable()
            {
                public void run()
                {
                    botViewer.refresh();
                };
            });
        }
    }
    
    /**
     * Translates a ServerBotJobEvent to a status.  This is meant for DNS Events Only
     *  
     * @param event a ServerBotJobEvent that will be translated into a bot status
     * @return String - the language translated bot status.
     */
    private static String translateStatus( ServerBotJobEvent event )
    {
        String status;
        
        // Event types 0, 1 and 5 map directly to pending, started and in progress; type 3 is
        // refined by the return code, and any other type is unknown. For example, type 3 with code
        // 503 gives statusOffline, type 3 with code 404 gives statusFailure, and type 2 gives
        // statusUnknown.
        switch ( event.getType() ) {
        
        case 0:
            status = Messages.statusPending;
            break;
        case 1:
            status = Messages.statusStarted;
            break;
        case 5:
            status = Messages.statusInProgress;
            break;
        case 3:
            switch ( event.getRC() )
            {
                // Only return code 200 counts as complete; codes 401, 403 and 407 become
                // unauthorized, codes 408, 500, 503 and 504 become offline, and every other code
                // becomes failure.
                case 200:
                    status = Messages.statusComplete;
                    break;
                case 401:
                case 403:
                case 407:
                    status = Messages.statusUnauthorized;
                    break;
                case 408:
                case 500:
                case 503:
                case 504:
                    status = Messages.statusOffline;
                    break;
                default:
                    status = Messages.statusFailure;
                    break;
            }
            break;
        default:
            status = Messages.statusUnknown;         
        }
        return status;
    }

}
