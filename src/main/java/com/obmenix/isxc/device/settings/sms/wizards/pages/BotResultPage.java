package com.obmenix.isxc.device.settings.sms.wizards.pages;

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
 * Wizard page showing the status of distributing the applied SMS config to bots.
 * 
 */
public class BotResultPage extends ErrorMessagingWizardPage implements EventChannelListener {
    /**
     * Page name used to register this page with the wizard and to look it up.
     */
    public static final String NAME = "botResultPage"; //$NON-NLS-1$

    // The one table that shows the bots
    private TableViewer botViewer;
    /**
     * Maps each shown bot's host to the bot, so job events, which carry only a host, can find
     * their row. Bots sharing a host keep only the last one added.
     */
    private final Map<Host, Bot> hostMap = Collections.synchronizedMap(new HashMap<Host, Bot>());
    /**
     * Latest status text per bot id. A bot with no entry shows statusUnknown.
     */
    private Map<String, String> statusMap = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Constructs a new <code>BotResultPage</code>
     */
    public BotResultPage() {
        super(NAME);
        // Subscribed for the page's whole life, so events for any bot reach this page and are
        // filtered by hostMap. The matching unsubscribe is in dispose().
        EventChannel.getInstance().subscribe(this);
    }

    /** {@inheritDoc} */
    @Override
    public void dispose() {
        EventChannel.getInstance().unsubscribe(this);
        super.dispose();
    }

    /** {@inheritDoc} */
    @Override
    public void createControl(Composite parent) {
        // Set the text for the page
        setTitle(Messages.smsResultTitle);
        setMessage(Messages.smsResultMessage);

        // Create the Composite
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        composite.setLayoutData(data);

        // The page is never marked complete
        setPageComplete(false);

        // Set up the Table and table viewer
        botViewer = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION);
        botViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Set up the Content Provider
        botViewer.setContentProvider(new BotContentProvider());

        // Set up the columns for the "info" on the device
        // Device Name & Status
        setupInfoColumns(botViewer);

        // Set table options
        botViewer.getTable().setLinesVisible(true);
        botViewer.getTable().setHeaderVisible(true);

        setControl(composite);
    }

    /**
     * Set the contents of the <code>TableViewer</code> with the selected bots.
     * 
     * @param botList
     *            the <code>List</code> to show as the table contents
     */
    public void setBotList(Collection<Bot> botList) {
        this.hostMap.clear();
        for (Bot bot : botList) {
            this.hostMap.put(bot.getHost(), bot);
        }

        botViewer.setInput(botList);
        // Statuses from an earlier list are dropped, so after the refresh every row starts as
        // statusUnknown.
        this.statusMap = Collections.synchronizedMap(new HashMap<String, String>()); //clear out the statuses
        botViewer.refresh();
    }

    /**
     * Sets up all the attributes of the columns in the table.
     * 
     * @param viewer
     *            The table viewer
     */
    protected void setupInfoColumns(TableViewer viewer) {
        // 2 columns: Name & Status
        ColumnLabelProvider[] clps = new ColumnLabelProvider[] { new BotLabelProvider(), new StatusLabelProvider() };
        String[] titles = new String[] { Messages.botName, Messages.backupRestoreStatus };
        int[] widths = new int[] { 300, 300 };
        AbstractInvertableViewerSorter[] sorters = new AbstractInvertableViewerSorter[] { new GenericTextSorter(clps[0]),
                new GenericTextSorter(clps[1]) };

        // clps, titles, widths and sorters are parallel arrays and must keep the same length and
        // order.
        for (int i = 0; i < clps.length; i++) {
            ColumnLabelProvider columnLabelProvider = clps[i];
            String title = titles[i];

            TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.LEFT);
            tvc.setLabelProvider(columnLabelProvider);
            tvc.getColumn().setText(title);
            tvc.getColumn().setWidth(widths[i]);

            TableSortSelectionListener tssl = new TableSortSelectionListener(botViewer, tvc.getColumn(), sorters[i],
                    SWT.DOWN, false);
            // The name column is the initial sort column.
            if (i == 0) {
                tssl.chooseColumnForSorting();
            }
        }
    }

    private static class BotLabelProvider extends ColumnLabelProvider {
        /** {@inheritDoc} */
        @Override
        public String getText(Object element) {
            String text = ""; //$NON-NLS-1$

            if (element instanceof Bot) {
                Bot bot = (Bot) element;
                text = DeviceHelper.getHostname(bot);
            }

            return text;

        }
    }

    private class StatusLabelProvider extends ColumnLabelProvider {
        /** {@inheritDoc} */
        @Override
        public String getText(Object element) {
            String text = Messages.statusUnknown;

            if (element instanceof Bot) {
                Bot bot = (Bot) element;
                if (statusMap != null && statusMap.get(bot.getId()) != null) {
                    text = statusMap.get(bot.getId());
                }
            }

            return text;
        }
    }

    /**
     * The content provider class is responsible for providing objects to the view. It can wrap existing objects in adapters or
     * simply return objects as-is. These objects may be sensitive to the the input change.
     */
    private static class BotContentProvider implements IStructuredContentProvider {
        /** {@inheritDoc} */
        @Override
        public Object[] getElements(Object inputElement) {
            if (inputElement instanceof Collection<?>) {
                // Any input that is not a Collection yields null here.
                return ((Collection<?>) inputElement).toArray(new Bot[((Collection<?>) inputElement).size()]);
            }

            return null;
        }

        /** {@inheritDoc} */
        @Override
        public void dispose() {
        }

        /** {@inheritDoc} */
        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
    }

    /** {@inheritDoc} */
    @Override
    public IWizardPage getNextPage() {
        return null;
    }

    public void setInitialFocus() {
        botViewer.getControl().setFocus();
    }

    /**
     * Ignores events for hosts not in hostMap and for groups other than "nbc.config.sms". The
     * status map is updated on the calling thread. The refresh is posted to the UI thread because
     * SWT widgets may only be touched from the display thread. Each matching event posts its own
     * refresh.
     */
    private void handleEventChannel(ServerBotJobEvent a_event) {
        Bot bot = hostMap.get(a_event.getHost());
        if (bot == null) {
            return; // not one of the bots shown in this page
        }
        if ("nbc.config.sms".equals(a_event.getGroup())) { //$NON-NLS-1$
            // Update the status
            statusMap.put(bot.getId(), translateStatus(a_event));

            // Refresh the view
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    botViewer.refresh();
                };
            });
        }
    }

    /**
     * Turns a job event's type, and for finished jobs its return code, into status text. Types
     * other than 0, 1, 3 and 5 map to statusUnknown.
     */
    private static String translateStatus(ServerBotJobEvent a_event) {
        String status = null;

        switch (a_event.getType()) {
        // Before the update even starts, the bot is waiting its turn
        case 0:
            status = Messages.statusPending;
            break;

        // When the update starts
        case 1:
            status = Messages.statusStarted;
            break;

        // When the update finishes
        case 3:
            switch (a_event.getRC()) {
            case 200: // Successful completion
                status = Messages.statusComplete;
                break;
            case 401: // Unauthorized
            case 403: // Forbidden
            case 407: //407 = proxy authentication required
                status = Messages.statusUnauthorized;
                break;
            case 408: // Request time-out
            case 503: // Service Unavailable
            case 504: // Gateway Timeout
            case 500: // Internal Server Error
                status = Messages.statusOffline;
                break;
            // Any other return code counts as a failure, for example 404, or a 2xx code other than
            // 200.
            default:
                status = Messages.statusFailure;
                break;
            }
            break;

        // The progress so we know if the update is working
        case 5:
            status = Messages.statusInProgress;
            break;

        // Must have something
        default:
            status = Messages.statusUnknown;
            break;
        }

        return status;
    }
}
