/*
 * Shows, for each bot in a backup or restore run, a two-column table of hostname and current
 * status text. setBotList fills hostMap from host to bot and starts a fresh statusMap from bot id
 * to status. handleEventChannel matches an incoming job event's host to a bot, stores a translated
 * status for events in the backup/restore group, and queues a table refresh on the UI thread,
 * where StatusLabelProvider reads statusMap. The page subscribes to the event channel when it is
 * constructed and unsubscribes in dispose. It never marks itself complete and has no next page.
 */
package com.obmenix.isxc.device.settings.backup_restore.wizards.pages;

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
    public static final String NAME = "botResultPage"; //$NON-NLS-1$
    
    private TableViewer botViewer;
    
    /**
     * Ties events, which carry only a host, back to the bot shown in the table. If two bots share
     * a host, the later one replaces the earlier one here, although both stay in the table. It is
     * synchronized because handleEventChannel reads it and then hands its widget work to the
     * display thread.
     */
    private final Map<Host, Bot> hostMap = Collections.synchronizedMap(new HashMap<Host, Bot>());
    
    /**
     * Maps bot id to the translated status text; handleEventChannel writes it and
     * StatusLabelProvider reads it during a refresh. It is not final because setBotList swaps in a
     * new map rather than clearing this one.
     */
    private Map<String, String> statusMap = Collections.synchronizedMap(new HashMap<String, String>());
    
    public BotResultPage ()
    {
        super( NAME );
        // Subscribing in the constructor means events can arrive before any bots are known; until
        // setBotList fills hostMap, handleEventChannel finds no bot and ignores them.
        EventChannel.getInstance().subscribe( this );
    }
    
    public void dispose()
    {
        EventChannel.getInstance().unsubscribe( this );
        super.dispose();    
    }
    
    public void createControl( Composite parent )
    {
        // create the composite to hold the widgets.
        setTitle( Messages.backupRestoreWizardText );
        setMessage( Messages.backupRestoreWizardText );
        Composite top = new Composite( parent, SWT.NONE );
        
        top.setLayout( new GridLayout( 1, false ) );
        GridData gd = new GridData( SWT.FILL, SWT.FILL, true, true );
        top.setLayoutData( gd );
        
        // Nothing in this page ever sets it complete.
        setPageComplete( false );
        
        // Create table viewer for showing bot list 
        int tableStyle = SWT.FULL_SELECTION | SWT.BORDER;
        
        botViewer = new TableViewer( top, tableStyle );
        botViewer.getTable().setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
        botViewer.setContentProvider( new BotContentProvider() );
        
        setupInfoColumns( botViewer );
        
        botViewer.getTable().setLinesVisible( true );
        botViewer.getTable().setHeaderVisible( true );
        
        setControl( top ); 
    }

    /**
     * Must be called after createControl, because it sets the viewer's input. hostMap is rebuilt
     * before the input is set, so the new bots can be matched to events as soon as they are shown.
     */
    public void setBotList( Collection<Bot> botList )
    {
        hostMap.clear();
        
        for( Bot bot : botList )
        {
            hostMap.put( bot.getHost(), bot );
        }
        
        botViewer.setInput( botList );
        
        // Clear status map, so all bots are treated as brand new.
        statusMap = Collections.synchronizedMap(new HashMap<String, String>());
        botViewer.refresh();
    }
    
    /**
     * Replaces the generic title and message set in createControl with wording for the mode
     * chosen.
     */
    public void setIsBackup( boolean isBackup )
    {
        if( isBackup )
        {
            setTitle( Messages.botBackupResultTitle );
            setMessage( Messages.botBackupResultMessage );
        }
        else
        {
            setTitle( Messages.botRestoreResultTitle );
            setMessage( Messages.botRestoreResultMessage );
        }
            
    }
    
    /**
     * Creates the UI table viewer columns and sets up all 
     * of the sorting listeners.
     * 
     * @param viewer The table viewer for the page
     */
    protected void setupInfoColumns( final TableViewer viewer )
    {
        // The four arrays are parallel: index i gives column i its label provider, header, width
        // and sorter. All of them must be as long as clps, which bounds the loop.
        ColumnLabelProvider clps[] = { 
                new BotLabelProvider(),     
                new StatusLabelProvider()
        };

        String titles[] = { 
                Messages.botName,
                Messages.backupRestoreStatus
        };

        int widths[] = { 
                300,
                300
        };
        
        // Sort using default Text Sorter
        AbstractInvertableViewerSorter sorters[] = {
                new GenericTextSorter( clps[0] ),
                new GenericTextSorter( clps[1] )
        };
        
        // Setup all table columns of the dialog.        
        for( int i = 0; i < clps.length; i++ )
        {
            ColumnLabelProvider columnLabelProvider = clps[i];
            String title = titles[i];

            TableViewerColumn tvc = new TableViewerColumn( viewer, SWT.LEFT );
            tvc.setLabelProvider( columnLabelProvider );

            tvc.getColumn().setText( title );
            tvc.getColumn().setWidth( widths[i] );
            
            // Passes the botViewer field rather than the viewer parameter; createControl assigns
            // the field before it calls this method, so both are the same viewer.
            TableSortSelectionListener tssl = 
                new TableSortSelectionListener( botViewer, tvc.getColumn(), sorters[i], SWT.DOWN, false);
            
            // Sort by the first column.
            if( i == 0 )
            {
                tssl.chooseColumnForSorting();
            }
        } 
    }

    @Override
    public IWizardPage getNextPage()
    {
        // This is the final page, so null leaves no Next target.
        return null;
    }

    private static class BotLabelProvider extends ColumnLabelProvider
    {
        public String getText( Object element )
        {
            String text = ""; //$NON-NLS-1$
    
            if (element instanceof Bot)
            {
                Bot bot = (Bot) element;    
                text = DeviceHelper.getHostname( bot );
            }
             
            return text;
        }
    }
    
    /**
     * Non-static so that it reads the outer statusMap field on every call and therefore sees the
     * map that setBotList swaps in.
     */
    private class StatusLabelProvider extends ColumnLabelProvider
    {
        public String getText( Object element )
        {
            String text = Messages.statusUnknown;
    
            if (element instanceof Bot)
            {
                Bot bot = (Bot) element;    
                if( statusMap != null )
                {
                    // A bot with no recorded event keeps statusUnknown.
                    if( statusMap.get( bot.getId() ) != null )
                    {
                        text = statusMap.get( bot.getId() );
                    }
                }                
            }
             
            return text;
        }        
    }
    
    private static class BotContentProvider implements IStructuredContentProvider
    {
        public Object [] getElements( Object inputElement )
        {
            if( inputElement instanceof Collection<?> )
            {
                // Every element must be a Bot, since toArray into a Bot[] throws
                // ArrayStoreException otherwise; any input that is not a Collection yields null.
                return ( (Collection<?>) inputElement ).toArray( new Bot[ ( (Collection<?>) inputElement).size() ] );
            }
            
            return null;
        }

        public void dispose()
        {
        }

        public void inputChanged( Viewer viewer, Object oldInput, Object newInput )
        {
        }
    }

    
    public void setInitialFocus()
    {
        botViewer.getControl().setFocus();
    }
    
    private void handleEventChannel( final ServerBotJobEvent event )
    {
        // Events whose host is not in the current bot list are dropped.
        final Bot bot = hostMap.get( event.getHost() );
        
        if(  bot != null )
        {
            // Only events in this group change a bot's status; other events for the same bot leave
            // it as it is.
            if( "nbc.config.backup.restore".equals( event.getGroup() ) ) //$NON-NLS-1$
            {
                // The map is updated before the refresh is queued, so the label provider sees the
                // new text when the refresh runs.
                statusMap.put( bot.getId(), translateStatus( event ) );
                
                // SWT widgets may be touched only on the display thread, so the refresh goes
                // through asyncExec; this method returns without waiting for it.
                Display.getDefault().asyncExec( new Runnable(){
                    public void run()
                    {
                        botViewer.refresh();
                    }} );
            }
        }
    }
    
    private static String translateStatus( ServerBotJobEvent event )
    {
        // Types 0, 1 and 5 map straight to a status, and type 3 defers to the result code; any
        // other type, such as 2, falls out of the switch to statusUnknown.
        switch ( event.getType() )
        {
            case 0:  return Messages.statusPending;
            case 1:  return Messages.statusStarted;
            case 5:  return Messages.statusInProgress;
            case 3:
            {
                // Code 200 gives complete, 401, 403 and 407 give unauthorized, and 408, 500, 503
                // and 504 give offline; any other code, such as 404, gives statusFailure.
                switch (event.getRC())
                {
                    case 200:       return Messages.statusComplete;
                    case 403:
                    case 407:
                    case 401:       return Messages.statusUnauthorized;
                    case 408:
                    case 500:
                    case 503:
                    case 504:       return Messages.statusOffline;
                }
                return Messages.statusFailure;
            } 
        } 
        
        return Messages.statusUnknown;
    }
}
