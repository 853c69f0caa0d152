/*
 * Shows each bot being written and a status per bot that is updated live from server job events.
 * setBotList loads the rows and an index from host to bot. handleEventChannel uses that index to
 * find the row, records a translated status by bot id and queues a table refresh on the display
 * thread. The page subscribes to the event channel when constructed and unsubscribes on dispose,
 * so it receives events for its whole life, not only while it is shown.
 */
package com.obmenix.isxc.device.settings.location.wizards.pages;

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
	 * Synchronized because setBotList fills it while handleEventChannel reads it, and that handler
	 * queues its UI work rather than touching widgets directly.
	 */
	private final Map<Host, Bot> hostMap = Collections.synchronizedMap(new HashMap<Host, Bot>());
	/**
	 * Keyed by bot id, not host; replaced with a fresh empty map on each setBotList, so statuses
	 * from an earlier write do not show.
	 */
	private Map<String, String> statusMap = Collections.synchronizedMap(new HashMap<String, String>());
	
	public BotResultPage()
	{
		super(NAME);
		// Events are received from construction onward, but none match a bot until setBotList
		// fills hostMap.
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
		setTitle(Messages.locationResultTitle);
		setMessage(Messages.locationResultMessage);

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(data);

		// This page is never marked complete; the wizard's canFinish decides when Finish is
		// offered.
		setPageComplete(false);
		botViewer = new TableViewer(composite, SWT.FULL_SELECTION | SWT.BORDER);
		botViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		botViewer.setContentProvider(new BotContentProvider());
		setupInfoColumns(botViewer);
		botViewer.getTable().setLinesVisible(true);
		botViewer.getTable().setHeaderVisible(true);
		
		setControl(composite);
	}

	/**
	 * Needs createControl to have run, since it uses botViewer. If two bots share a host, the
	 * later one wins in hostMap, so events for that host update only its row.
	 */
	@SuppressWarnings("unchecked")
	public void setBotList(Collection<Bot> botList)
	{
		hostMap.clear();
		for (Bot bot : botList)
		{
			hostMap.put(bot.getHost(), bot);
		}
		
		// setInput already refreshes using the old status map; the map is then replaced and
		// refresh is called again, so every row reads statusUnknown.
		botViewer.setInput(botList);
		statusMap = Collections.synchronizedMap(new HashMap<String, String>());
		
		botViewer.refresh();
	}
	
	protected void setupInfoColumns(TableViewer viewer)
	{
		ColumnLabelProvider[] clps = new ColumnLabelProvider[] { new BotLabelProvider(), new StatusLabelProvider() };
		String[] titles = new String[] { Messages.botName, Messages.backupRestoreStatus };
		int[] widths = new int[] { 300, 300 };
		// Each sorter compares the text that its column's label provider produces, so the status
		// column sorts by the translated status text.
		AbstractInvertableViewerSorter[] sorters = new AbstractInvertableViewerSorter[] { new GenericTextSorter(clps[0]),
				new GenericTextSorter(clps[1]) };
		for (int i = 0; i < clps.length; i++)
		{
			ColumnLabelProvider columnLabelProvider = clps[i];
			String title = titles[i];

			final TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.LEFT);
			tvc.setLabelProvider(columnLabelProvider);
			tvc.getColumn().setText(title);
			tvc.getColumn().setWidth(widths[i]);

			TableSortSelectionListener tssl = new TableSortSelectionListener(botViewer, tvc.getColumn(), sorters[i],
					SWT.DOWN, false);
			// Only the name column's listener is asked to choose its column for sorting.
			if (i == 0)
			{
				tssl.chooseColumnForSorting();
			}
		}
	}
	
	public IWizardPage getNextPage()
	{
		// Returning null makes this the last page, with no Next.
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
			String text = "";

			if (element instanceof Bot)
			{
				Bot bot = ((Bot) element);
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
			// Shown until an event with a known status arrives for this bot's id.
			String text = Messages.statusUnknown;

			if (element instanceof Bot)
			{
				Bot bot = ((Bot) element);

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
			if (inputElement instanceof Collection<?>)
			{
				// Any Collection is accepted, such as the Set the wizard passes in; any other
				// input returns null.
				return (((Collection) inputElement).toArray(new Bot[((Collection) inputElement).size()]));
			}
			return null;
		}

		public void dispose()
		{
			// nothing
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
			// nothing
		}
	}
	
	private void handleEventChannel(final ServerBotJobEvent event)
	{
		final Bot bot = hostMap.get(event.getHost());
		// validate that we are getting updates from a bot that is in the list and that the update is
		// one that we care about
		if (bot != null)
		{
			// Only events of this group change a status; other job events for the same bot are
			// ignored.
			if (("nbc.config.location".equals(event.getGroup())))
			{
				// update the status
				statusMap.put(bot.getId(), translateStatus(event));

				// refresh the table in the UI thread
				Display.getDefault().asyncExec(new Runnable()
				{
					// Queued through asyncExec because widget calls must happen on the display
					// thread.
					public void run()
					{
						botViewer.refresh();
					}
				});
			}
		}
	}
	
	/**
	 * Maps the event type, and for type 3 also its return code, to a status message. Example: type
	 * 3 with code 503 gives statusOffline, type 3 with 404 falls through to statusFailure, and
	 * type 2 gives statusUnknown.
	 */
	private static String translateStatus(ServerBotJobEvent event)
	{
		switch (event.getType())
		{
			case 0:
				return Messages.statusPending;
			case 1:
				return Messages.statusStarted;
			case 3:
				switch (event.getRC())
				{
					case 200:
						return Messages.statusComplete;
					case 401:
					case 403:
					case 407:
						return Messages.statusUnauthorized;
					case 408:
					case 500:
					case 503:
					case 504:
						return Messages.statusOffline;
					default:
						return Messages.statusFailure;
				}
			case 5:
				return Messages.statusInProgress;
			default:
				return Messages.statusUnknown;
		}
	}

}
