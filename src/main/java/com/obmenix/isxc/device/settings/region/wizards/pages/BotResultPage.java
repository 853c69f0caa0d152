/*
 * Shows the wizard's last page, with one row per chosen bot giving its host name and a status that
 * job events keep updating. setBotList fills hostMap, which maps each host to its bot, and sets
 * the table input. handleEventChannel looks up the bot for an event's host, stores a translated
 * status under the bot id in statusMap and schedules a table refresh, and StatusLabelProvider
 * reads that map. setResultsComplete marks bots complete directly. createControl must run before
 * setBotList or setResultsComplete, because both use botViewer.
 */
package com.obmenix.isxc.device.settings.region.wizards.pages;

import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.device.settings.region.wizards.RegionConfigWizard;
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
 * Last page of the region wizard
 * used to show the final result of the operation
 */
public class BotResultPage extends ErrorMessagingWizardPage implements EventChannelListener {
    public static final String NAME = "botResultPage";

    private TableViewer botViewer;

    /**
     * Synchronized because event handling and the UI thread both use it. It is keyed by host so
     * that an incoming event, which carries only a host, can be matched to its bot.
     */
    private final Map<Host, Bot> hostMap = Collections.synchronizedMap(new HashMap<Host, Bot>());
    /**
     * Status text per bot id; a bot with no entry shows the unknown status. setBotList swaps in a
     * new empty map, which drops every status of an earlier list.
     */
    private Map<String, String> statusMap = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Set to true once a finished job reports code 200. Until then, unknown statuses read as
     * rebooting while the wizard needs a reboot. No code in this class sets it back to false.
     */
    private boolean rebootComplete;

    public BotResultPage() {
        super(NAME);

        // listen for job events on the event channel
        EventChannel.getInstance().subscribe(this);
        rebootComplete = false;
    }

    public void dispose() {
        // Unsubscribing before the superclass disposes the controls stops later events from
        // reaching a page whose table is gone.
        EventChannel.getInstance().unsubscribe(this);

        super.dispose();
    }
    /**
     * @see IDialogPage#createControl(Composite)
     */
    public void createControl(Composite parent) {
        setTitle(Messages.regionResultTitle);
        setMessage(Messages.regionResultMessage);


        // prepare parent for our stuff
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        composite.setLayoutData(data);

        // Nothing in this class marks the page complete later.
        setPageComplete(false);

        botViewer = new TableViewer (composite, SWT. BORDER | SWT.FULL_SELECTION);
        botViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // configure the table and put in the items
        botViewer.setContentProvider(new BotContentProvider());

        setupInfoColumns(botViewer);
        botViewer.getTable().setLinesVisible(true);
        botViewer.getTable().setHeaderVisible(true);

        setControl(composite);
    }

    /**
     * Call to set the list of bots that will be applied to
     * @param botList the list of bots to show for status feedback
     */
    public void setBotList(Collection<Bot> botList) {
        // Clearing first means that a bot from an earlier list no longer matches incoming events.
        hostMap.clear();
        for (Bot bot: botList) {
            hostMap.put(bot.getHost(), bot);
        }
        // The caller's collection becomes the table input; BotContentProvider turns it into an
        // array.
        botViewer.setInput(botList);
        statusMap = Collections.synchronizedMap(new HashMap<String, String>());
    }

    /**
     * Call to set the status to complete on a collection
     * of bots in the status column
     * @param botList the list of bots to complete
     */
    public void setResultsComplete(Collection<Bot> botList) {
        if (botList != null) {
            for (Bot bot: botList) {
                // Overwrites any status set by events. For example, a bot whose last event said
                // offline now shows complete. A null list only refreshes the table.
                statusMap.put(bot.getId(), Messages.statusComplete);
            }
        }
        botViewer.refresh();
    }


    protected void setupInfoColumns(TableViewer viewer) {
        //we need label provider, title, sort
        ColumnLabelProvider[] clps = new ColumnLabelProvider[] {
                new BotLabelProvider(),
                new StatusLabelProvider()
        };

        String[] titles = new String[] {
                Messages.botName,
                Messages.backupRestoreStatus
        };

        int[] widths = new int[] {
                300,
                300
        };

        AbstractInvertableViewerSorter[] sorters = new AbstractInvertableViewerSorter[] {
                new GenericTextSorter(clps[0]),
                new GenericTextSorter(clps[1])
        };

        // The four arrays are parallel: index i gives one column's label provider, title, width
        // and sorter. Each sorter reads the same label provider, so a column sorts by the text it
        // shows.
        for (int i = 0; i < clps.length; i ++) {
            ColumnLabelProvider clp = clps[i];
            String title = titles[i];
            TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.LEFT);
            tvc.setLabelProvider(clp);
            tvc.getColumn().setText(title);
            tvc.getColumn().setWidth(widths[i]);

            TableSortSelectionListener tssl = new TableSortSelectionListener(
                    botViewer, tvc.getColumn(), sorters[i], SWT.DOWN, false);

            // Only the host-name column is chosen for the initial sort.
            if (i == 0) {
                tssl.chooseColumnForSorting();
            }
        }
    }

    /**
     * we have no more, return nothing
     */
    public IWizardPage getNextPage() {
        return null;
    }


    public void setInitialFocus() {
        botViewer.getControl().setFocus();
    }



    private static class BotLabelProvider extends ColumnLabelProvider {
        public String getText(Object element) {
            // Elements that are not bots get an empty label.
            String text = "";
            if (element instanceof Bot) {
                Bot bot = (Bot) element;
                text = DeviceHelper.getHostname(bot);
            }
            return text;
        }
    }

    private class StatusLabelProvider extends ColumnLabelProvider {
        public String getText(Object element) {
            // Starts from unknown, so a bot without a map entry shows unknown.
            String text = Messages.statusUnknown;
            if (element instanceof Bot) {
                Bot bot = (Bot) element;
                if (statusMap != null) {
                    if (statusMap.get(bot.getId()) != null) {
                        text = statusMap.get(bot.getId());
                    }
                }
            }
            // Example: a bot with no entry, while the wizard needs a reboot and no 200 has
            // arrived, shows rebooting. After any bot reports 200, such rows show unknown again.
            if (text.equals(Messages.statusUnknown) &&
                    ((RegionConfigWizard)getWizard()).isRebootNecessary() &&
                    !rebootComplete) {
                text = Messages.statusRebooting;
            }
            return text;
        }
    }

    /**
     * This class provides the contents for the table viewer
     */
    private static class BotContentProvider implements IStructuredContentProvider {
        /**
         * Copies any Collection input into a Bot array; input of any other type yields null.
         */
        public Object[] getElements(Object inputElement) {
            if (inputElement instanceof Collection) {
                return ((Collection) inputElement).toArray(
                        new Bot[((Collection) inputElement).size()]);
            }
            return null;
        }
        public void dispose() {

        }
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

        }
    }

    /* ##########################################################
     * These methods react to the event channel - they are called
     * by the event channel listener.
     */


    /**
     * Handles the incoming events on the channel for
     * the region configuration
     * @param event the job event to work on
     */
    private void handleEventChannel(ServerBotJobEvent event) {
        // Ignores events for hosts that are not in the current list and events whose group is not
        // region configuration.
        Bot bot = hostMap.get(event.getHost());
        if (bot != null && "nbc.config.region".equals(event.getGroup())) {
            statusMap.put(bot.getId(), translateStatus(event));
            // The refresh is posted with asyncExec because SWT widgets may only be touched on the
            // UI thread, and this handler returns without waiting for it.
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    botViewer.refresh();
                }
            });
        }
    }

    /**
     * Maps event types to status text: 0 pending, 1 started, 5 in progress, and 3 finished, which
     * then depends on the result code. Any other type is unknown or rebooting.
     */
    private String translateStatus(ServerBotJobEvent event) {
        String status;
        switch (event.getType()) {
            case 0: status = Messages.statusPending; break;
            case 1: status = Messages.statusStarted; break;
            case 5: status = Messages.statusInProgress; break;
            case 3:
                // Example: rc 503 gives offline, 407 gives unauthorized, 200 gives complete, and
                // 404 falls to failure.
                int rc = event.getRC();
                // map the HTTP result code of the finished job
                switch (rc) {
                    case 401:
                    case 403:
                    case 407:
                    	status = Messages.statusUnauthorized;
                    	break;
                    case 408:
                    case 500:
                    case 504:
                    case 503:
                        status = Messages.statusOffline;
                        break;
                    case 200:
                        status =  Messages.statusComplete;
                        // Any single 200 ends the rebooting display for every row, not only for
                        // this bot.
                        rebootComplete = true;
                        break;
                    default:
                        status = Messages.statusFailure;
                            break;
                }
                break;
            default:
                status = Messages.statusUnknown;
                // Same rule as StatusLabelProvider, so an event of an unlisted type shows
                // rebooting until some bot has reported 200.
                if (((RegionConfigWizard)getWizard()).isRebootNecessary() &&
                !rebootComplete) {
                status = Messages.statusRebooting;
            }
        }
        return status;
    }

}
