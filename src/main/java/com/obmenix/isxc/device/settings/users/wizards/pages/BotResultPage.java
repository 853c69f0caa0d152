/*
 * Shows the outcome of the user-settings write for each chosen bot as a sortable two-column table
 * of host name and status. The wizard calls setBotList before this page is shown, which indexes
 * the bots by host and clears earlier statuses. Job events arriving on the event channel are
 * matched to a bot by host, filtered by job group, translated into a status message and stored by
 * bot id. The table is then refreshed on the display thread. The page has no previous or next page
 * and never marks itself complete, so finishing depends on the wizard alone.
 */
package com.obmenix.isxc.device.settings.users.wizards.pages;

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

public class BotResultPage extends ErrorMessagingWizardPage implements
		EventChannelListener {
	public static final String NAME = "botResultPage";

	private TableViewer botViewer;
	/**
	 * Maps an event's host back to the bot it belongs to; events for hosts not in this map are
	 * ignored.
	 */
	private final  Map<Host, Bot> hostMap = Collections.synchronizedMap(new HashMap<Host, Bot>());
	/**
	 * Keyed by bot id; a fresh map is created for each new bot list, so stale statuses from an
	 * earlier list are dropped.
	 */
	private Map<String, String> statusMap =  Collections.synchronizedMap(new HashMap<String, String>());

	public BotResultPage() {
		super(NAME);
		// Subscribed for the page's whole lifetime and unsubscribed in dispose, so events can
		// arrive even before setBotList is called.
		EventChannel.getInstance().subscribe(this);
	}

	public void dispose() {
		EventChannel.getInstance().unsubscribe(this);
		super.dispose();
	}

	public void createControl(Composite parent) {
		setTitle(Messages.usersResultTitle);
		setMessage(Messages.usersResultMessage);

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(data);

		// This page is never marked complete; the wizard's canFinish alone enables the finish
		// button.
		setPageComplete(false);

		botViewer = new TableViewer(composite, SWT.FULL_SELECTION | SWT.BORDER);
		botViewer.getTable().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true));
		botViewer.setContentProvider(new BotContentProvider());
		setupInfoColumns(botViewer);
		botViewer.getTable().setLinesVisible(true);
		botViewer.getTable().setHeaderVisible(true);

		setControl(composite);
	}

	/**
	 * The host index is filled before the viewer gets its input, and statuses are reset before the
	 * refresh, so every row starts as statusUnknown until an event arrives.
	 */
	public void setBotList(Collection<Bot> botList) {
		hostMap.clear();
		for(Bot bot : botList) {
			hostMap.put(bot.getHost(), bot);
		}
		botViewer.setInput(botList);
		statusMap =  Collections.synchronizedMap(new HashMap<String, String>());
		botViewer.refresh();
	}

	protected void setupInfoColumns(TableViewer viewer) {
		ColumnLabelProvider[] clps = { new BotLabelProvider(),
				new StatusLabelProvider()};
		String[] titles = { Messages.botName,
				Messages.backupRestoreStatus};
		int[] widths = { 300, 300};
		AbstractInvertableViewerSorter[] sorters = {
				new GenericTextSorter(clps[0]), new GenericTextSorter(clps[1])};

		// use all the information above to construct the columns:
		for (int i = 0; i < clps.length; i++) {
			ColumnLabelProvider columnLabelProvider = clps[i];
			String title = titles[i];
			TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.LEFT);
			tvc.setLabelProvider(columnLabelProvider);
			tvc.getColumn().setText(title);
			tvc.getColumn().setWidth(widths[i]);
			// Both columns sort by their displayed text, and the bot-name column is chosen as the
			// initial sort.
			TableSortSelectionListener tssl = new TableSortSelectionListener(
					botViewer, tvc.getColumn(), sorters[i], SWT.DOWN, false);
			// always sort by Bots initially
			if (i == 0) {
				tssl.chooseColumnForSorting();
			}
		}
	}

	/**
	 * Returning null here and in getPreviousPage makes this page terminal: neither Next nor Back
	 * can leave it.
	 */
	public IWizardPage getNextPage() {
		return null;
	}

	public IWizardPage getPreviousPage() {
		// back button is disabled
		return null;
	}

	public void setInitialFocus() {
		botViewer.getControl().setFocus();
	}

	private static class BotLabelProvider extends  ColumnLabelProvider  {

		public String getText(Object element) {
			String text = "";
			if (element instanceof Bot) {
				Bot bot = (Bot) element;
				text = DeviceHelper.getHostname(bot);
			}
			return text;
		}

	}

	/**
	 * Non-static because it reads the page's current statusMap, which setBotList may replace.
	 */
	private class StatusLabelProvider extends  ColumnLabelProvider  {

		public String getText(Object element) {
			String text = Messages.statusUnknown;
			if (element instanceof Bot) {

				Bot bot = (Bot) element;
				// A bot with no recorded event yet keeps the statusUnknown text.
				if (statusMap != null && statusMap.get(bot.getId())!=null)
					text = statusMap.get(bot.getId());

			}
			return text;
		}

	}

	private static class BotContentProvider implements IStructuredContentProvider {

		public Object[] getElements(Object inputElement) {
			if( inputElement instanceof Collection<?>)
				return ((Collection<Bot>)inputElement).toArray(new Bot[((Collection<Bot>)inputElement).size()]);
			else
				return null;
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	private void handleEventChannel(ServerBotJobEvent pEvent) {
		Bot bot = hostMap.get(pEvent.getHost());
		// Only events from hosts in the current list with the group "nbc.config.user" update a
		// status.
		if (bot != null && "nbc.config.user".equals(pEvent.getGroup())) {
			statusMap.put(bot.getId(), translateStatus(pEvent));
			
			// The status is stored right away, but the viewer refresh is posted to the default
			// display with asyncExec, because the widget may only be touched on the UI thread.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					botViewer.refresh();
				}
			});

		}
	}

	private static String translateStatus(ServerBotJobEvent pEvent) {
		String status = null;

		// Example: type 3 with RC 403 gives statusUnauthorized, and type 3 with RC 404 falls to
		// statusFailure. Type 2, or any type not listed, gives statusUnknown.
		switch (pEvent.getType()) {
		case 0:
			status = Messages.statusPending;
			break;
		case 1:
			status = Messages.statusStarted;
			break;
		case 3:
			switch (pEvent.getRC()) {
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
		case 5:
			status = Messages.statusInProgress;
			break;
		default:
			status = Messages.statusUnknown;
		}

		return status;
	}

}
