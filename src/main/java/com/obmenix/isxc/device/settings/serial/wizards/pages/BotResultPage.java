/*
 * Shows a two-column table of the bots being configured and the latest status of their serial
 * configuration job. The wizard calls setBotList on entering the page, which maps each bot's host
 * to the bot and clears old statuses. The page subscribes to the EventChannel when constructed and
 * unsubscribes in dispose. Job events handed to handleEventChannel are matched by host and job
 * group, translated into a status message stored under the bot id, and the table refresh is posted
 * to the UI thread.
 */
package com.obmenix.isxc.device.settings.serial.wizards.pages;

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
 * Wizard page showing the serial configuration status of the selected bots.
 * 
 * Column 1 - hostnames of the bots; Column 2 - status of the serial configuration job.
 */
public class BotResultPage extends ErrorMessagingWizardPage implements EventChannelListener {
    public static final String NAME = "botResultPage";
    private TableViewer botViewer;
    /**
     * Refilled by setBotList and looked up by handleEventChannel to find which row an event
     * belongs to; wrapped as synchronized for access from more than one thread.
     */
    private final Map<Host, Bot> hostMap = Collections.synchronizedMap(new HashMap<Host, Bot>());
    /**
     * Bot id to translated status text; replaced by a new map on each setBotList, which is why
     * StatusLabelProvider is a non-static inner class that reads the current field.
     */
    private Map<String, String> statusMap = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * BotResultPage constructor
     */
    public BotResultPage() {
        super(NAME);
        // Subscribing here keeps the page listening for the whole wizard lifetime, not only while
        // it is shown; dispose ends the subscription.
        EventChannel.getInstance().subscribe(this);
    }

    /**
     * Dispose event channel listener subscription.
     */
    @Override
    public void dispose() {
        EventChannel.getInstance().unsubscribe(this);
        super.dispose();
    }

    /**
     * Creates the control for the result page
     */
    public void createControl(Composite parent) {
        setTitle(Messages.serialResultTitle);
        setMessage(Messages.serialResultMessage);
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        composite.setLayoutData(data);
        // The page is never marked complete; Finish depends on the wizard's canFinish, and there
        // is no next page.
        setPageComplete(false);
        botViewer = new TableViewer(composite, SWT.NONE | SWT.FULL_SELECTION | SWT.BORDER);
        botViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        botViewer.setContentProvider(new BotContentProvider());
        setupInfoColumns(botViewer);
        botViewer.getTable().setLinesVisible(true);
        botViewer.getTable().setHeaderVisible(true);
        setControl(composite);
    }

    /**
     * Setup the bot host map for receiving job status notifications
     * 
     * @param botList is for the bots whose results are shown
     */
    public void setBotList(Collection<Bot> botList) {
        // Clearing first drops hosts from an earlier visit, so their late events no longer match
        // any bot.
        hostMap.clear();
        for (Bot bot : botList) {
            hostMap.put(bot.getHost(), bot);
        }
        botViewer.setInput(botList);
        // Old statuses are discarded so every row shows the unknown status until an event for it
        // arrives.
        statusMap = Collections.synchronizedMap(new HashMap<String, String>());
        botViewer.refresh();
    }

    /**
     * Set up the result table columns
     * 
     * @param viewer the table viewer
     */
    protected void setupInfoColumns(TableViewer viewer) {
        // Each index pairs a label provider, title, width and sorter, and each sorter orders rows
        // by that column's label text.
        ColumnLabelProvider[] clps = { new BotLabelProvider(), new StatusLabelProvider() };
        String[] titles = { Messages.botName, Messages.backupRestoreStatus };
        int[] widths = { 300, 300 };
        AbstractInvertableViewerSorter[] sorters = { new GenericTextSorter(clps[0]), new GenericTextSorter(clps[1]) };
        for (int i = 0; i < clps.length; ++i) {
            ColumnLabelProvider columnLabelProvider = clps[i];
            String title = titles[i];
            TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.LEFT);
            tvc.setLabelProvider(columnLabelProvider);
            tvc.getColumn().setText(title);
            tvc.getColumn().setWidth(widths[i]);
            TableSortSelectionListener tssl = new TableSortSelectionListener(botViewer, tvc.getColumn(), sorters[i], SWT.DOWN, false);
            // The host name column is the initial sort column.
            if (i == 0) {
                tssl.chooseColumnForSorting();
            }
        }
    }

    /**
     * Return the next page in the wizard. Does not make sense to go anywhere from this page.
     * 
     * @return null - no next page
     */
    public IWizardPage getNextPage() {
        // With no next page, Next stays disabled here.
        return null;
    }

    /**
     * Set inital focus into this wizard page.
     */
    public void setInitialFocus() {
        botViewer.getControl().setFocus();
    }

    /**
     * Label provider for the bot hostname column.
     * 
     */
    static private class BotLabelProvider extends ColumnLabelProvider {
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
     * Label provider for the serial configuration status column.
     */
    private class StatusLabelProvider extends ColumnLabelProvider {
        public String getText(Object element) {
            String text = Messages.statusUnknown;
            if (element instanceof Bot) {
                Bot bot = (Bot) element;
                // Rows without a stored status keep the unknown message.
                if ((statusMap != null) && (statusMap.get(bot.getId()) != null)) {
                    text = statusMap.get(bot.getId());
                }
            }
            return text;
        }
    }

    /**
     * Class that provides the bots table contents.
     * 
     */
    static private class BotContentProvider implements IStructuredContentProvider {
        public Object[] getElements(Object inputElement) {
            if (inputElement instanceof Collection<?>) {
                // The elements are copied into a Bot array, so the input collection must hold only
                // bots.
                return ((Collection<?>) inputElement).toArray(new Bot[((Collection<?>) inputElement).size()]);
            }
            return null;
        }

        public void dispose() {
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
    }

    /*
     * Receives job events from the event channel and updates the status of the matching bot.
     */
    private void handleEventChannel(ServerBotJobEvent event) {
        // An event whose host is not in the current list, or that belongs to another job group,
        // changes nothing.
        final Bot bot = hostMap.get(event.getHost());
        if ((bot != null) && ("nbc.config.serial".equals(event.getGroup()))) {
            statusMap.put(bot.getId(), translateStatus(event));
            // The status is stored at once, but the refresh is posted with asyncExec because SWT
            // widgets may only be touched on the display thread.
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    botViewer.refresh();
                }
            });
        }
    }

    /**
     * Maps the event type, and for type 3 the return code, to a message: 0 pending, 1 started, 5
     * in progress, 3 decided by the code, any other type unknown.
     */
    private static String translateStatus(ServerBotJobEvent event) {
        String status = null;
        switch (event.getType()) {
        case 0:
            status = Messages.statusPending;
            break;
        case 1:
            status = Messages.statusStarted;
            break;
        case 3:
            // For example 200 gives complete, 403 unauthorized, 504 offline, and an unlisted code
            // such as 404 gives failure.
            switch (event.getRC()) {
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
