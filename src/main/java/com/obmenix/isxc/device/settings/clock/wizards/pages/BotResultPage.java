/*
 * Shows each chosen Bot's hostname beside the latest status of its clock job, and updates it from
 * server job events as they arrive. The page subscribes to the shared EventChannel when it is
 * constructed and unsubscribes in dispose. setBotList fills hostMap (Host to Bot) and resets
 * statusMap (bot id to text). handleEventChannel looks the event's host up in hostMap and, for
 * clock-group events, stores the text from translateStatus under that bot's id, then queues a
 * table refresh on the display thread. StatusLabelProvider reads statusMap on every repaint, and
 * createControl must run before setBotList.
 */
package com.obmenix.isxc.device.settings.clock.wizards.pages;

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
 * Show the results of retrieving or applying the clock config to the
 * select bot devices.
 *
 */
public class BotResultPage extends ErrorMessagingWizardPage implements
		EventChannelListener {

	public static final String NAME = "botResultPage";

	private TableViewer botViewer;
	/**
	 * Keyed by Host so that an incoming event's host resolves to its Bot, which means lookups rely
	 * on Host's equals and hashCode. The synchronized wrapper makes each single get or put atomic.
	 */
	private final Map<Host, Bot> hostMap = Collections.synchronizedMap(new HashMap<Host, Bot>());
	/**
	 * Maps bot id to status text. It is not final because setBotList swaps in a fresh empty map
	 * for every new list, so earlier statuses revert to unknown.
	 */
	private Map<String, String> statusMap = Collections.synchronizedMap(new HashMap<String, String>());

	public BotResultPage() {
		super(NAME);
		// The subscription lasts from construction until dispose, so events can arrive before
		// setBotList. Those events find no host in hostMap and are dropped.
		EventChannel.getInstance().subscribe(this);
	}
	
	public void dispose() {
		EventChannel.getInstance().unsubscribe(this);
		super.dispose();
	}
	
	@Override
	public void createControl(Composite parent) {
		setTitle(Messages.clockResultTitle);
		setMessage(Messages.clockResultMessage);
		
		// Create top level composite
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(data);
		
		// no meat at this time
		setPageComplete(false);
		
		botViewer = new TableViewer(composite, SWT.BORDER
				| SWT.FULL_SELECTION);
		botViewer.getTable().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true));
		botViewer.setContentProvider(new BotContentProvider());
		setupInfoColumns(botViewer);
		
		// Fine tune the look of the table
		botViewer.getTable().setLinesVisible(true);
		botViewer.getTable().setHeaderVisible(true);
		
		setControl(composite);		
	}
	
	/**
	 * Replaces the bots shown in the table. It uses botViewer, so it must follow createControl.
	 * When two bots share a host, hostMap keeps the last one put, while the table still lists
	 * every element of botList.
	 */
	public void setBotList(Collection<Bot> botList) {
		hostMap.clear();
		for (Bot bot : botList) {
			hostMap.put(bot.getHost(), bot);
		}
		botViewer.setInput(botList);
		// The map is reset after setInput, so the refresh below shows every row as unknown until
		// events arrive.
		statusMap = Collections.synchronizedMap(new HashMap<String, String>());
		botViewer.refresh();
	}

	/*
	 * LabelProvider to display the column(s) pertaining solely to the Bot object
	 */
	private static class BotLabelProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			String text = "";
			if (element instanceof Bot) {
				Bot bot = (Bot)element;
				text = DeviceHelper.getHostname(bot);
			}
			return text;
		}
	}

	/*
	 * LabelProvider to display the job status recorded for each Bot
	 */
	private class StatusLabelProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			// This default is returned when the element is not a Bot or when no status has been
			// stored for its id.
			String text = Messages.statusUnknown;
			if (element instanceof Bot) {
				Bot bot = (Bot)element;
				if (statusMap != null) {
					if (statusMap.get(bot.getId()) != null)
						text = statusMap.get(bot.getId());
				}
			}
			return text;
		}
	}

	/*
	 * ContentProvider to display the available {@link Bot}s
	 */
	private static class BotContentProvider implements IStructuredContentProvider {
		@Override
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof Collection<?>) {	
				return ((Collection<?>) inputElement).toArray(new Bot[((Collection<?>) inputElement).size()]);
			}
			
			// Any input that is not a Collection yields null rather than an empty array.
			return null;
		}

		@Override
		public void dispose() {
			// Nothing to dispose
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	// Add bot name and status columns
	protected void setupInfoColumns(TableViewer viewer) {
		// These are parallel arrays: index i pairs a label provider with its title, width and
		// sorter, so all four must stay the same length as clps.
		ColumnLabelProvider[] clps = new ColumnLabelProvider[] {
				new BotLabelProvider(), new StatusLabelProvider()
		};
		String[] titles = new String[]{Messages.botName, Messages.backupRestoreStatus};
		int[] widths = new int[] {300, 300};
		// Each sorter compares the text its column's label provider returns, so the status column
		// sorts by translated message, not by event order.
		AbstractInvertableViewerSorter[] sorters = new AbstractInvertableViewerSorter[] {
				new GenericTextSorter(clps[0]), new GenericTextSorter(clps[1]),
		};
		for (int i = 0; i < clps.length; i++) {
			final ColumnLabelProvider columnLabelProvider = clps[i];
			final String title = titles[i];
			TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.LEFT);
			tvc.setLabelProvider(columnLabelProvider);
			tvc.getColumn().setText(title);
			tvc.getColumn().setWidth(widths[i]);
			// The listener is built against the botViewer field rather than the parameter, so this
			// method must run after createControl assigns botViewer.
			TableSortSelectionListener tssl = new TableSortSelectionListener(
					botViewer, tvc.getColumn(), sorters[i], SWT.DOWN, false);

			// Only the hostname column becomes the initial sort column, in the SWT.DOWN direction.
			if (i == 0) {
				tssl.chooseColumnForSorting();
			}					
		}		
	}

	@Override
	public IWizardPage getNextPage() {
		// Null means no page follows, so the wizard offers no Next from here.
		return null;
	}
	
	public void setInitialFocus() {
		botViewer.getControl().setFocus();
	}

	private void handleEventChannel(ServerBotJobEvent event) {
		// Events for hosts that are not in the current list return null here and are ignored.
		Bot bot = hostMap.get(event.getHost());
		if (bot != null) {
			// Only jobs in the "nbc.config.clock" group change a status; other job groups from the
			// same host are ignored.
			if ("nbc.config.clock".equals(event.getGroup())) {
				statusMap.put(bot.getId(), translateStatus(event));
				// SWT widgets may only be touched on the display thread, so the refresh is queued
				// there instead of running inside the handler.
				Display.getDefault().asyncExec(new Runnable() {					
					@Override
					public void run() {
						// refresh the requisite
						botViewer.refresh();
					}
				});
			}
		}
	}
	
	// Translate the incoming event into one of our status messages
	private static String translateStatus(ServerBotJobEvent event) {
		String status = null;
		// Event types 0, 1 and 5 map straight to a message, and type 3 picks its message from the
		// result code. Any other type is reported as unknown.
		switch (event.getType()) {
		case 0:
			status = Messages.statusPending;
			break;
		case 1:
			status = Messages.statusStarted;
			break;
		case 3:
			// For example, type 3 with RC 504 gives statusOffline, and RC 404 falls through to
			// default and gives statusFailure.
			switch (event.getRC()) {
			case 200:
				status = Messages.statusComplete;
				break;
			case 401:   // unauthorized
			case 403:   // forbidden
			case 407:   // proxy auth required
				status = Messages.statusUnauthorized;
				break;
			case 500:   // internal server error
			case 503:   // service unavailable
				status = Messages.statusOffline;
				break;
			case 408:   // request timeout
			case 504:   // gateway timeout
				status = Messages.statusOffline;
				break;
			default:
				status = Messages.statusFailure;
			}
			break;
		case 5:
			status = Messages.statusInProgress;
			break;
		default:			
			// could be any type of other thing
			status = Messages.statusUnknown;
		}
		return status;
	}
}
