/*
 * Lists one row per bot with the status of its SNMP job. The wizard passes the bots in through
 * setBotList, which indexes them by host and resets all statuses. From construction until dispose,
 * the page is subscribed to the global EventChannel. handleEventChannel turns a ServerBotJobEvent
 * for a listed bot into a status text keyed by bot id and queues a table refresh on the UI thread.
 * StatusLabelProvider reads those texts back for display. getNextPage returns null, which makes
 * this the last page.
 */
package com.obmenix.isxc.device.settings.snmp.wizards.pages;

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
	
	private TableViewer botViewer;

	/**
	 * Keyed by Host because job events identify a bot only by its host. The map is synchronized
	 * because setBotList writes it, while handleEventChannel reads it and passes its UI work to
	 * the display thread.
	 */
	private final Map<Host, Bot> hostMap;
	/**
	 * Maps a bot id to its translated status text. It is replaced with a new map on each
	 * setBotList, so statuses from an earlier run are discarded.
	 */
	private Map<String, String> statusMap;

	public BotResultPage()
	{
		super(NAME);
		hostMap = Collections.synchronizedMap(new HashMap<Host, Bot>());
		statusMap = Collections.synchronizedMap(new HashMap<String, String>()); //Empty to start.
		// Subscribed on construction; dispose unsubscribes, so the page stops receiving events
		// once it is gone.
		EventChannel.getInstance().subscribe(this);
	}

	@Override
	public void dispose()
	{
		EventChannel.getInstance().unsubscribe(this);
		super.dispose(); 
	}

	public void createControl(Composite parent)
	{
		setTitle(Messages.snmpResultTitle);
		setMessage(Messages.snmpResultMessage);		
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(data);

		// The wizard overrides canFinish with its own flag, so this page's completion state does
		// not control Finish.
		setPageComplete(false);

		botViewer = new TableViewer (composite, SWT.FULL_SELECTION | SWT.BORDER);
		botViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		botViewer.setContentProvider(new BotContentProvider());
		setupInfoColumns(botViewer);
		botViewer.getTable().setLinesVisible(true);
		botViewer.getTable().setHeaderVisible(true);
		
        setControl(composite);
	}

	public void setBotList(Collection< Bot > botList )
	{
		// The map is rebuilt from scratch; if two bots share a host, the later one in iteration
		// order keeps the entry.
		hostMap.clear();
		for ( Bot bot : botList )
		{
			hostMap.put(bot.getHost(), bot);
		}
		
		// The collection itself becomes the viewer input, and BotContentProvider turns it into the
		// row array.
		botViewer.setInput( botList );
		// With an empty status map, every row shows the unknown status until matching events
		// arrive.
		statusMap = Collections.synchronizedMap(new HashMap<String, String>());
		botViewer.refresh();
		
	}
	
    protected void setupInfoColumns(TableViewer viewer) 
    {
        ColumnLabelProvider[] clps = {
              new BotLabelProvider(),
              new StatusLabelProvider()
        };
        String[] titles = {
                Messages.botName,
                Messages.backupRestoreStatus,
            };

        int[] widths = { 300, 300 };
        
        AbstractInvertableViewerSorter sorters[] = { 
                new GenericTextSorter(clps[0]),
                new GenericTextSorter(clps[1])
            };

        for (int i = 0; i < clps.length; i++) {
            ColumnLabelProvider columnLabelProvider = clps[i];
            String title = titles[i];

            final TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.LEFT);

            // Label Provider
            tvc.setLabelProvider(columnLabelProvider);

            // Column Header
            tvc.getColumn().setText(title);
            tvc.getColumn().setWidth(widths[i]);
            
            TableSortSelectionListener tssl = new TableSortSelectionListener(botViewer, tvc.getColumn(), sorters[i], SWT.DOWN, false);
            
            // Only the bot name column is chosen as the sort column at start.
            if(i == 0){
                tssl.chooseColumnForSorting();
            }
        }
    }
	
	@Override
	public IWizardPage getNextPage()
	{
		// Returning null leaves no page after this one.
		return null;
	}

	public void setInitialFocus() 
	{
		botViewer.getControl().setFocus();
	}

	private static class BotLabelProvider extends ColumnLabelProvider
	{
		@Override
		public String getText(Object element)
		{
			// Elements that are not Bots get empty text.
			String text = "";
			if (element instanceof Bot)
			{
				Bot bot = (Bot)element;
				text = DeviceHelper.getHostname(bot);
			}
			return text;
		}
	}

	private class StatusLabelProvider extends ColumnLabelProvider
	{
		@Override
		public String getText(Object element)
		{
			// Shows unknown when the element is not a Bot or no event has yet recorded a status
			// for the bot's id.
			String text = Messages.statusUnknown;
			
			if (element instanceof Bot)
			{
				Bot bot = (Bot)element;
				if (statusMap != null && statusMap.get(bot.getId()) != null) 
				{
					text = statusMap.get(bot.getId());
				}
			}
			return text;
		}
	}

	private static class BotContentProvider implements IStructuredContentProvider
	{
		public Object[] getElements(Object inputElement)
		{
			// Any input that is not a Collection yields null rather than rows.
			if (inputElement instanceof Collection)
			{
				return ((Collection) inputElement).toArray(new Bot[((Collection) inputElement).size()]);
			}
			return null;
		}

		public void dispose()
		{
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
		}
	}


	private void handleEventChannel(ServerBotJobEvent event)
	{
		Bot bot = hostMap.get(event.getHost());
		// Events whose host is not in the current bot list, or whose group is not
		// "nbc.config.snmp", are ignored.
		if (bot != null && "nbc.config.snmp".equals(event.getGroup()))
		{				
			// The status is stored before the refresh is queued, so the refresh on the UI thread
			// reads the new value.
			statusMap.put(bot.getId(), translateStatus(event));
			// asyncExec queues the refresh on the UI thread and returns at once; the event thread
			// does not wait for it.
			Display.getDefault().asyncExec(new Runnable()
			{
				public void run()
				{
					botViewer.refresh();
				}
			});
		}
	}

	/**
	 * The status comes from the event type, and for type 3 from the RC value. For example, type 3
	 * with RC 200 gives complete, RC 403 gives unauthorized, RC 503 gives offline, and RC 404
	 * falls to failure. Type 2, or any other type not listed, gives unknown.
	 */
	private static String translateStatus(ServerBotJobEvent event)
	{
		String status = null;
		switch (event.getType())
		{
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
			switch (event.getRC())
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

		default:
			status = Messages.statusUnknown;
			break;
		}
		return status;
	}
}
