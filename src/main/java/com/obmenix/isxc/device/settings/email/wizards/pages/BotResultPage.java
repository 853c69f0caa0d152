/*
 * Last page of the email settings wizard, showing each selected bot with its hostname and the
 * status of its email configuration job. The page subscribes to the event channel when it is
 * built. It matches each incoming job event to a listed bot by host, stores the translated status
 * by bot id, and refreshes the table on the UI thread. The wizard calls setBotList just before the
 * write starts, which resets both maps for the new list.
 */
package com.obmenix.isxc.device.settings.email.wizards.pages;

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

/**
 * Summarizes the actions of the email configuration wizard.
 */
public class BotResultPage extends ErrorMessagingWizardPage implements EventChannelListener
{
  /**
   * The page's name; the wizard looks this page up by it in handlePageChanging.
   */
  public final static String NAME = "botResultPage";

  /**
   * Assigned in createControl, so setBotList and setInitialFocus need the controls to exist first.
   */
  private TableViewer botViewer;

  /**
   * Events carry a host, not a bot, so this map lets them be matched to listed bots. Both maps are
   * synchronized because handleEventChannel may write from a non-UI thread while the label
   * provider reads them on the UI thread.
   */
  private final Map<Host, Bot> hostMap = Collections.synchronizedMap(new HashMap<Host, Bot>());
  /**
   * Not final because setBotList replaces it with a fresh map instead of clearing it.
   */
  private Map<String, String> statusMap = Collections.synchronizedMap(new HashMap<String, String>());

  public BotResultPage()
  {
    super( NAME );
    // Events are received from construction until dispose unsubscribes, even before the list is
    // set; they are dropped while hostMap is empty.
    EventChannel.getInstance().subscribe( this );
  }

  @Override
  public void dispose()
  {
    EventChannel.getInstance().unsubscribe( this );
    super.dispose();
  }

  @Override
  public void createControl( final Composite parent )
  {
    setTitle( Messages.emailResultTitle );
    setMessage( Messages.emailResultMessage );

    final Composite composite = new Composite( parent, SWT.NONE );
    composite.setLayout( new GridLayout( 1, false ) );
    final GridData data = new GridData( SWT.FILL, SWT.FILL, true, true );
    composite.setLayoutData( data );

    // With getNextPage returning null, Next stays disabled; Finish depends on the wizard's own
    // canFinish flag.
    setPageComplete( false );

    botViewer = new TableViewer( composite, SWT.FULL_SELECTION | SWT.BORDER );
    botViewer.getTable().setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
    botViewer.setContentProvider( new BotContentProvider() );
    // Must run after botViewer is assigned, because the sort listener is given the field botViewer
    // rather than the viewer parameter.
    setupInfoColumns( botViewer );
    botViewer.getTable().setLinesVisible( true );
    botViewer.getTable().setHeaderVisible( true );

    setControl( composite );
  }

  /**
   * Bots sharing a host keep only the last one in hostMap, so events for that host update only
   * that bot's status.
   */
  public void setBotList( final Collection<Bot> botList )
  {
    hostMap.clear();
    for( final Bot b : botList )
    {
      hostMap.put( b.getHost(), b );
    }
    botViewer.setInput( botList );
    // Statuses from an earlier run are dropped, so every row shows the unknown status until events
    // arrive.
    statusMap = Collections.synchronizedMap(new HashMap<String, String>());
    botViewer.refresh();
  }

  /**
   * Creates the columns for the table.  Sets the headers, widths and sorters of the columns.
   * @param viewer
   */
  protected void setupInfoColumns( final TableViewer viewer )
  {

    // The four arrays are read by the same index, so each needs one entry per column, two here.
    final ColumnLabelProvider[] clps = new ColumnLabelProvider[] {
          new BotLabelProvider(),
          new StatusLabelProvider()
        };

    final String[] titles = new String[] {
        Messages.botName,
        Messages.backupRestoreStatus
      };

    final int[] widths = new int[] {
        300,
        300,
      };

    final AbstractInvertableViewerSorter[] sorters = new AbstractInvertableViewerSorter[] {
        new GenericTextSorter( clps[0] ),
        new GenericTextSorter( clps[1] )
      };

    for( int i = 0; i < clps.length; i++ )
    {
      final ColumnLabelProvider clp = clps[i];
      final String title = titles[i];

      final TableViewerColumn tvc = new TableViewerColumn( viewer, SWT.LEFT );
      tvc.setLabelProvider( clp );
      tvc.getColumn().setText( title );
      tvc.getColumn().setWidth( widths[i] );
      final TableSortSelectionListener tssl = new TableSortSelectionListener( botViewer, tvc.getColumn(), sorters[i], SWT.DOWN, false );
      // Only the hostname column is chosen as the initial sort column.
      if( i == 0 )
      {
        tssl.chooseColumnForSorting();
      }
    }
  }

  /**
   * @see org.eclipse.jface.wizard.WizardPage#getNextPage()
   */
  @Override
  public IWizardPage getNextPage()
  {
    // Returning null makes this the final page.
    return null;  //this is the last page
  }

  public void setInitialFocus()
  {
    botViewer.getControl().setFocus();
  }

  private static class BotLabelProvider extends ColumnLabelProvider
  {
    /**
     * @see org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
     */
    @Override
    public String getText( final Object element )
    {
      // Elements that are not bots show empty text.
      String text = ""; //$NON-NLS-1$
      if( element instanceof Bot )
      {
        final Bot bot = (Bot) element;
        text = DeviceHelper.getHostname( bot );
      }
      return text;
    }

  }

  private class StatusLabelProvider extends ColumnLabelProvider
  {
    /**
     * @see org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
     */
    @Override
    public String getText( final Object element )
    {

      // Shown until an event for this bot's id has been recorded.
      String text = Messages.statusUnknown;

      if( element instanceof Bot )
      {
        final Bot bot = (Bot) element;
        if( statusMap != null && statusMap.get( bot.getId() ) != null )
        {
          text = statusMap.get( bot.getId() );
        }
      }
      return text;
    }

  }

  private static class BotContentProvider implements IStructuredContentProvider
  {

    /**
     * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
     */
    @Override
    public Object[] getElements( final Object inputElement )
    {
      // A non-collection input returns null instead of rows.
      if( inputElement instanceof Collection<?> )
        return ((Collection<?>)inputElement).toArray( new Bot[((Collection<?>)inputElement).size()] );

      return null;
    }

    /**
     * @see org.eclipse.jface.viewers.IContentProvider#dispose()
     */
    @Override
    public void dispose()
    {
      // do nothing
    }

    /**
     * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    @Override
    public void inputChanged( final Viewer viewer, final Object oldInput, final Object newInput )
    {
      // do nothing
    }

  }

  /**
   * Records the status of an email configuration job for a listed bot and refreshes the table.
   */
  private void handleEventChannel( final ServerBotJobEvent event )
  {
    // Events from hosts not in the current list, or from any group other than email config, are
    // ignored.
    final Bot bot = hostMap.get( event.getHost() );
    if( bot != null && "nbc.config.email".equals( event.getGroup() ) )
    {
      statusMap.put( bot.getId(), translateStatus( event ) );
      // SWT widgets may only be touched on the display thread, so the refresh is posted there.
      Display.getDefault().asyncExec( new Runnable()
      {
        @Override
        public void run()
        {
          botViewer.refresh();
        }
      } );
    }
  }

  /**
   * Chooses the status message from the event type, and for type 3 also from the return code. For
   * example, type 3 with code 200 gives complete, 403 gives unauthorized, 503 gives offline, and
   * 404 falls to failure. Types other than 0, 1, 3 and 5 give unknown.
   */
  private static String translateStatus( final ServerBotJobEvent event )
  {
    String status;
    switch( event.getType() )
    {
      case 1:
        status = Messages.statusStarted;
        break;
      case 3:
        switch( event.getRC() )
        {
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
      case 0:
        status = Messages.statusPending;
        break;
      case 5:
        status = Messages.statusInProgress;
        break;
      default:
        status = Messages.statusUnknown;
        break;
    }
    return status;
  }

}
