/*
 * Wizard page that shows the remote links configured on one device and the pods each link offers,
 * and lets the user add, edit or remove links and start or stop sharing single pods. Reads and
 * writes both go through runRequester, which wraps a requester in a mass-config payload for the
 * server; answers come back through feedbackReceived, which rebuilds _remoteLinksList from the
 * returned variable set. setSelectedBot must be called before any button is used, and
 * setInitialSettings starts a timer that re-reads the settings off the UI thread and then repaints
 * both tables on the UI thread. A row chosen in the remotes table fills the pods table through
 * updateLinksViewer and updateRemoteViewer, and dispose stops the timer.
 */
package com.obmenix.isxc.device.settings.podsharing.wizards.pages;

import com.obmenix.isxc.device.model.config.podsharing.LinkedPodEntry;
import com.obmenix.isxc.device.model.config.podsharing.RemoteLinkEntry;
import com.obmenix.isxc.device.settings.DirectResourceBundle;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericTextSorter;
import com.obmenix.isxc.widgetutils.sorters.TableSortSelectionListener;
import com.obmenix.varlib.model.devices.Bot;
import com.netbotz.parser.VariableSet;
import com.netbotz.parser.datatype.VaridListType;
import com.netbotz.parser.datatype.VaridType;
import com.netbotz.parser.variable.NbEnclosure;
import com.netbotz.parser.variable.NbRmtLinkCap;
import com.netbotz.parser.variable.NbRmtLinkCfg;
import com.netbotz.parser.variable.NbRmtLinkStatus;
import com.netbotz.request.IFeedbackListener;
import com.netbotz.request.MassConfigRequester;
import com.netbotz.request.MassConfigSetRequester;
import com.netbotz.request.MassConfigWriteRequester;
import com.netbotz.request.NBCRequester;
import com.netbotz.request.RemoteLinkRequester;
import com.netbotz.request.RemoteLinkWriteRequester;
import com.netbotz.request.Requester;
import com.netbotz.xfer.settings.MassConfigDataContainer;
import com.netbotz.xfer.settings.MassConfigPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;

/**
 * Implements IFeedbackListener so that runRequester can pass this page to MassConfigRequester as
 * the receiver of each answer, which then arrives in feedbackReceived.
 */
public class PodSharingConfigPage extends ErrorMessagingWizardPage implements IFeedbackListener
{
    /**
     * Page name handed to the superclass; the wizard finds pages by name, as getPreviousPage does
     * with "botSelectionPage".
     */
    public static final String NAME = "podsharingConfigWizardPage";
    /**
     * Request group set on every read requester and stored in every data container that
     * runRequester builds.
     */
    public static final String NBC_CONFIG_PODSHARING = "nbc.config.rmtlink";   
    public static final String EMPTY_STRING = "";
    /**
     * Milliseconds between refresh runs of the timer task; the first run starts with no delay.
     */
    public static final int REFRESH_PERIOD = 5000;
   
    private Composite pageArea;
    private TableViewer remotesViewer, linksViewer;
    private Label remoteDeviceLabel, podsDeviceLabel;
    /**
     * Current list of RemoteLinkEntry objects and the input of the remotes table; feedbackReceived
     * replaces it as a whole, and it is written on whatever thread runs getSettings, the timer
     * thread included, while the tables read it on the UI thread.
     */
    private List _remoteLinksList;
    private Composite remoteListComp, podsListComp, remoteListComp2, podsListComp2;
    /**
     * Count of requests sent but not yet answered: runRequester raises it before sending and
     * feedbackReceived lowers it on every callback, and the wait loops in getSettings and
     * writeSettings poll it.
     */
    private int loadingModelData = 0;
    /**
     * Row index in the remotes table in its sorted display order, or -1 for none; it outlives a
     * refresh so that updateSettings can select the same row again after the input is replaced.
     */
    private int selectedRemoteIdx = -1;
    /**
     * Row index in the pods table, or -1 for none; updateRemoteViewer selects it again when the
     * pods are shown.
     */
    private int selectedPodIdx = -1;
    /**
     * Device whose links are shown; every button handler reads its host, so setSelectedBot has to
     * run before the user can press them.
     */
    private Bot selectedBot;
    
    private Button sharePodBtn, stopSharePodBtn;
    Button addRemoteBtn, updateRemoteBtn, removeRemoteBtn;
    private Timer refreshTimer;
    private TimerTask refreshTask;

    public PodSharingConfigPage()
    {
        super(NAME);      
    }
    
    /**
     * Creates the SWT Widgets on the pod sharing configuration page. <br>
     * 
     * @param parent
     *            the parent composite that holds this page
     */
    public void createControl(Composite parent)
    {
        // The raw message is shown first; setSelectedBot later replaces it with a version that has
        // the device hostname bound in.
        setMessage(Messages.podsharingDialogMessage);
        setTitle(Messages.podsharingDialogTitle);
        
        pageArea = new Composite(parent, SWT.NONE);
        pageArea.setLayout(new GridLayout(1, false));
        pageArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        //Setup Remote Devices Group
        remoteListComp = new Composite(pageArea, SWT.NONE);
        remoteListComp.setLayout(new GridLayout(1, false));
        GridData groupData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        groupData.heightHint = 175;
        remoteListComp.setLayoutData(groupData);
        
        remoteListComp2 = new Composite(remoteListComp, SWT.NONE);
        remoteListComp2.setLayout(new GridLayout(1, false));
        GridData groupData2 = new GridData(SWT.FILL, SWT.CENTER, true, false);
        groupData2.heightHint = 125;
        remoteListComp2.setLayoutData(groupData2);
        
        // The heading starts as plain text; updateRemoteViewer appends the selected link's device
        // name to it.
        remoteDeviceLabel = new Label(remoteListComp2, SWT.PUSH);
        remoteDeviceLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        remoteDeviceLabel.setText(Messages.remoteDevicesHeading);
        
        // SINGLE selection means at most one row is selected, which every handler relies on when
        // it reads getSelection()[0].
        remotesViewer = new TableViewer(remoteListComp2, 
                SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
        remotesViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        remotesViewer.setContentProvider(new RemotesContentProvider());
        setupRemoteColumns(remotesViewer);
        remotesViewer.getTable().setLinesVisible(true);
        remotesViewer.getTable().setHeaderVisible(true);
        remotesViewer.getTable().addSelectionListener(new SelectionListener()
        {

            @Override
            public void widgetDefaultSelected(SelectionEvent e)
            {
            }

            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Clicks that leave nothing selected are ignored; the stored index lets
                // updateSettings pick the same row again after the next refresh.
                if(remotesViewer.getTable().getSelection().length > 0)
                {
                    selectedRemoteIdx = remotesViewer.getTable().getSelectionIndex();
                    updateLinksViewer();
                }
            }
        });
        
        //Remote Device buttons
        Composite remoteBtnArea = new Composite(remoteListComp, SWT.NONE);
        remoteBtnArea.setLayout(new GridLayout(3, false));
        remoteBtnArea.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, true));
        addRemoteBtn = new Button(remoteBtnArea, SWT.PUSH);
        addRemoteBtn.setText(Messages.addRemoteDeviceBtnText);
        addRemoteBtn.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // A null entry opens the dialog empty for a new link, and only OK_ID commits
                // anything.
                RemoteDeviceInfoDialog uInfoDlg = 
                    new RemoteDeviceInfoDialog(pageArea.getShell(), null, Messages.addRemoteDeviceTitle);
                if (uInfoDlg.open() == IDialogConstants.OK_ID)
                {
                    // The varid is generated on the dialog's config before that config is passed
                    // to the write requester's constructor.
                    uInfoDlg.getRemoteLinkInfo().getRmtLinkCfg().generateVarid();
                    RemoteLinkWriteRequester req = new RemoteLinkWriteRequester(selectedBot.getHost(), uInfoDlg.getRemoteLinkInfo().getRmtLinkCfg());
                    // Write first, then read back, so that _remoteLinksList holds the device's
                    // list after the change; each call waits at most about one second, and an
                    // answer that comes later is picked up by the next timer refresh.
                    writeSettings(selectedBot, req);
                    getSettings(selectedBot);         
                    remotesViewer.setInput(_remoteLinksList);
                    pageArea.layout();
                }
            }
        });

        updateRemoteBtn = new Button(remoteBtnArea, SWT.PUSH);
        updateRemoteBtn.setText(Messages.updateRemoteDeviceBtnText);
        updateRemoteBtn.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // Editing needs a selected row, whose entry fills the dialog.
                if (remotesViewer.getTable().getSelectionCount() > 0)
                {
                    RemoteDeviceInfoDialog uInfoDlg =
                        new RemoteDeviceInfoDialog(pageArea.getShell(), (RemoteLinkEntry)remotesViewer.getTable().getSelection()[0].getData(),
                            Messages.remoteDlgNameLabel);

                    if (uInfoDlg.open() == IDialogConstants.OK_ID)
                    {
                        uInfoDlg.getRemoteLinkInfo().getRmtLinkCfg().generateVarid();
                        // Here the requester is built with the host only and the config goes in
                        // through update(), where adding passes it to the constructor instead.
                        RemoteLinkWriteRequester req = new RemoteLinkWriteRequester(selectedBot.getHost());
                        req.getVariableWrite().update(uInfoDlg.getRemoteLinkInfo().getRmtLinkCfg());
                        writeSettings(selectedBot, req);
                        getSettings(selectedBot);
                        remotesViewer.setInput(_remoteLinksList);
                        pageArea.layout();
                    }
                }
            }
        });
        
        removeRemoteBtn = new Button(remoteBtnArea, SWT.PUSH);
        removeRemoteBtn.setText(Messages.removeRemoteDeviceBtnText);
        removeRemoteBtn.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // The user confirms first; the selection is checked only after the answer is yes.
                MessageBox confirmMsgBox = new MessageBox(getShell(), SWT.YES | SWT.NO | SWT.ICON_QUESTION);
                confirmMsgBox.setText(Messages.infrastruxureCentral);
                confirmMsgBox.setMessage(Messages.removeDeviceConfirmText);
                int retVal = confirmMsgBox.open();
                if(retVal == SWT.YES)
                {
                    if (remotesViewer.getTable().getSelectionCount() > 0)
                    {
                        RemoteLinkWriteRequester req = new RemoteLinkWriteRequester(selectedBot.getHost());
                        // The selected row's config is queued for deletion in the write requester.
                        req.getVariableWrite().delete(((RemoteLinkEntry)remotesViewer.getTable().getSelection()[0].getData()).getRmtLinkCfg());
                        writeSettings(selectedBot, req);
                        getSettings(selectedBot);
                        // The deleted row no longer exists, so the stored index is reset and the
                        // pods of that link are cleared from the lower table.
                        selectedRemoteIdx = -1;
                        remotesViewer.setInput(_remoteLinksList);         
                        clearLinksView();
                        pageArea.layout();
                        
                        // After the new input no row is selected, so edit and remove stay disabled
                        // until the user picks a link again.
                        if(remotesViewer.getTable().getSelectionCount() == 0)
                        {
                            updateRemoteBtn.setEnabled(false);
                            removeRemoteBtn.setEnabled(false);
                        }
                    }
                }
            }
        });
        
        //Setup Available Pods Group
        podsListComp = new Composite(pageArea, SWT.NONE);
        podsListComp.setLayout(new GridLayout(1, false));
        // Unlike the remotes group, the pods group grabs spare vertical space (FILL and grab
        // true).
        GridData podsData = new GridData(SWT.FILL, SWT.FILL, true, true);
        podsData.heightHint = 175;
        podsListComp.setLayoutData(podsData);
        
        podsListComp2 = new Composite(podsListComp, SWT.NONE);
        podsListComp2.setLayout(new GridLayout(1, false));
        GridData podsData2 = new GridData(SWT.FILL, SWT.CENTER, true, false);
        podsData2.heightHint = 125;
        podsListComp2.setLayoutData(podsData2);
        
        // The heading stays empty until updateRemoteViewer names the selected link's device.
        podsDeviceLabel = new Label(podsListComp2, SWT.PUSH);
        podsDeviceLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
       
        linksViewer = new TableViewer(podsListComp2, 
                SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
        linksViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        linksViewer.setContentProvider(new PodsContentProvider());
        setupPodColumns(linksViewer);
        linksViewer.getTable().setLinesVisible(true);
        linksViewer.getTable().setHeaderVisible(true);
        linksViewer.getTable().addSelectionListener(new SelectionListener()
        {

            @Override
            public void widgetDefaultSelected(SelectionEvent e)
            {
            }

            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Share and stop-share are exclusive, chosen from the pod's isLinked flag: an
                // unshared pod enables only Share, a shared one only Stop sharing.
                if(linksViewer.getTable().getSelection().length > 0)
                {
                    LinkedPodEntry selectedEntry = (LinkedPodEntry)linksViewer.getTable().getSelection()[0].getData();
                    
                    if(selectedEntry != null)
                    {
                        selectedPodIdx = linksViewer.getTable().getSelectionIndex();
                        sharePodBtn.setEnabled(!selectedEntry.isLinked());
                        stopSharePodBtn.setEnabled(selectedEntry.isLinked());
                    }
                }
            }
        });
        
        //Pod Buttons
        Composite podsBtnArea = new Composite(podsListComp, SWT.NONE);
        podsBtnArea.setLayout(new GridLayout(2, false));
        podsBtnArea.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, true));
        sharePodBtn = new Button(podsBtnArea, SWT.PUSH);
        sharePodBtn.setText(Messages.shareRemotePodBtnText);
        // Both pod buttons start disabled, so a pod row has to be selected before either handler
        // can run.
        sharePodBtn.setEnabled(false);
        sharePodBtn.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                RemoteLinkWriteRequester req = new RemoteLinkWriteRequester(selectedBot.getHost());
                // Relies on a selected pod row; the button is enabled only from the pods table's
                // selection handler.
                LinkedPodEntry lPod = ((LinkedPodEntry)linksViewer.getTable().getSelection()[0].getData());
                NbRmtLinkCfg lCfg = lPod.getRmtLinkCfg();
                // The config is sent without its password, and the pod's enclosure id is added to
                // the link's linked enclosures before the update is queued.
                lCfg.removePassword();
                lCfg.addLinkedEnclosure(lPod.getEncId());
                req.getVariableWrite().update(lCfg);
                writeSettings(selectedBot, req);
                // The local flag is set without a re-read, so the Shared column shows Yes at once;
                // the next timer refresh rebuilds the entries from the device.
                lPod.setLinked(true);
                sharePodBtn.setEnabled(false);
                stopSharePodBtn.setEnabled(true);
                // Setting the selected link's pod list as input again makes the table redraw the
                // changed Shared label; with no link selected the pods table is cleared instead.
                if (remotesViewer.getTable().getSelectionCount() > 0)
                {
                    linksViewer.setInput(((RemoteLinkEntry)remotesViewer.getTable().getSelection()[0].getData()).getLinkedPods());
                }
                else
                {
                    clearLinksView();
                }
                pageArea.layout();
            }
        });
        
        stopSharePodBtn = new Button(podsBtnArea, SWT.PUSH);
        stopSharePodBtn.setText(Messages.stopShareRemotePodBtnText);
        stopSharePodBtn.setEnabled(false);
        stopSharePodBtn.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // Stopping a share needs a yes from the user; Share has no such prompt.
                MessageBox confirmMsgBox = new MessageBox(getShell(), SWT.YES | SWT.NO | SWT.ICON_QUESTION);
                confirmMsgBox.setText(Messages.infrastruxureCentral);
                confirmMsgBox.setMessage(Messages.confirmStopSharing);
                int retVal = confirmMsgBox.open();
                if(retVal == SWT.YES)
                {
                    RemoteLinkWriteRequester req = new RemoteLinkWriteRequester(selectedBot.getHost());
                    LinkedPodEntry lPod = ((LinkedPodEntry)linksViewer.getTable().getSelection()[0].getData());
                    NbRmtLinkCfg lCfg = lPod.getRmtLinkCfg();
                    // Mirrors Share: the pod's enclosure id leaves the linked list, and the config
                    // is again sent without its password.
                    lCfg.removeLinkedEnclosure(lPod.getEncId());
                    lCfg.removePassword();
                    req.getVariableWrite().update(lCfg);
                    writeSettings(selectedBot, req);
                    lPod.setLinked(false);
                    stopSharePodBtn.setEnabled(false);
                    sharePodBtn.setEnabled(true);
                    if (remotesViewer.getTable().getSelectionCount() > 0)
                    {
                        linksViewer.setInput(((RemoteLinkEntry)remotesViewer.getTable().getSelection()[0].getData()).getLinkedPods());
                    }
                    else
                    {
                        clearLinksView();
                    }
                    pageArea.layout();
                }
            }
        });

        // JFace needs the page's top control set here, or the wizard has nothing to show for this
        // page.
        setControl(pageArea);
    }
    
    @Override
    public void dispose() 
    {
        // Cancelling both task and timer stops further refresh runs once the page is gone; a
        // repaint already queued by asyncExec is stopped by the isDisposed check in the task.
        if (refreshTask != null) 
        {
            refreshTask.cancel();
        }
        if (refreshTimer != null) 
        {
            refreshTimer.cancel();
        }
        super.dispose();
    }
    
    /**
     * Shows the given link's pods in the lower table and appends its device name to both headings;
     * a null entry changes nothing.
     */
    public void updateRemoteViewer(RemoteLinkEntry pSelectedEntry) 
    {
        if(pSelectedEntry != null)
        {
            remoteDeviceLabel.setText(Messages.remoteDevicesHeading + " " + pSelectedEntry.getRemoteDevice());
            linksViewer.setInput(pSelectedEntry.getLinkedPods());
            
            if(!pSelectedEntry.getLinkedPods().isEmpty())
            {
                podsDeviceLabel.setText(Messages.availablePodsHeading + " " + pSelectedEntry.getRemoteDevice());
                // Selects the previous pod row again; SWT ignores an index past the last row, so a
                // shorter list just shows nothing selected.
                if(selectedPodIdx >= 0)
                {
                    linksViewer.getTable().select(selectedPodIdx);
                }
            }
            else
            {
                // A link offering no pods empties the lower table, blanks its heading and disables
                // both pod buttons.
                clearLinksView();
            }
            // Both inner composites are laid out again because the heading texts changed length.
            podsListComp2.layout();
            remoteListComp2.layout();
        }
    }
    
    public void setSelectedBot(Bot pBot) 
    {
        selectedBot = pBot;
        // NLS.bind puts the device hostname into the message's {0} placeholder.
        setMessage(NLS.bind(Messages.podsharingDialogMessage, DeviceHelper.getHostname(pBot)));
    }

    /**
     * Gets the previous page.
     * 
     * @return the previous page
     */
    public IWizardPage getPreviousPage()
    {
        // Back always leads to the page registered under "botSelectionPage", whatever page came
        // before.
        return getWizard().getPage("botSelectionPage");
    }

    /**
     * Gets the next page.
     * 
     * @return the next page
     */
    public IWizardPage getNextPage()
    {
        // Returning null makes this the last page, so the wizard's Next button stays disabled.
        return null;
    }
    
    /**
     * A null list does nothing and starts no timer; otherwise the list becomes the table input, a
     * non-empty list gets its first row selected and its pods shown, and an empty one disables
     * edit and remove.
     */
    public void setInitialSettings(List pRemoteLinks)
    {
        if(pRemoteLinks != null)
        {
            _remoteLinksList = pRemoteLinks;                
            remotesViewer.setInput(_remoteLinksList);
            
            if(remotesViewer.getTable().getItemCount() > 0)
            {
                remotesViewer.getTable().select(0);
                selectedRemoteIdx = 0;
                updateLinksViewer();
                remotesViewer.getControl().setFocus();
                pageArea.layout();
            }
            else
            {
                updateRemoteBtn.setEnabled(false);
                removeRemoteBtn.setEnabled(false);
            }
            
            remoteDeviceLabel.setText(Messages.remoteDevicesHeading);
            
            //Periodically reload the remote link settings and refresh the tables
            refreshTask = new TimerTask()
            {
                public void run()
                {
                    getUpdatedBotSettings();
                    Display.getDefault().asyncExec(new Runnable()
                    {
                        public void run()
                        {
                            // The page may be disposed between the read and the queued repaint;
                            // touching disposed widgets would throw.
                            if (!pageArea.isDisposed())
                            {
                                updateSettings();
                            }
                        }
                    });
                }
            };
            refreshTimer = new Timer();
            // Delay 0 gives an immediate first run, then one every 5000 ms; a Timer runs all its
            // tasks on one thread, so runs never overlap.
            refreshTimer.schedule(refreshTask, 0, REFRESH_PERIOD);
        }
    }
    
    /**
     * Called when a remote row is picked: shows that link's pods, then clears the pod choice and
     * disables both pod buttons until a pod row is clicked; with no selection it does nothing.
     */
    protected void updateLinksViewer()
    {
        if(remotesViewer.getTable().getSelectionCount() > 0)
        {
            RemoteLinkEntry selectedEntry = (RemoteLinkEntry)remotesViewer.getTable().getSelection()[0].getData();
            
            updateRemoteViewer(selectedEntry);
            
            selectedPodIdx = -1;
            sharePodBtn.setEnabled(false);
            stopSharePodBtn.setEnabled(false);
            
            // Edit and remove need a selected link, which exists at this point.
            updateRemoteBtn.setEnabled(true);
            removeRemoteBtn.setEnabled(true);
        }
    }

    
    /**
     * Method runRequester.
     * 
     * @param bot
     *            Bot
     * @param requester
     *            Requester
     */
    private void runRequester(Bot bot, Requester requester)
    {
        // Only two kinds of requester are handled: read sets go to the "getMassConfigSettings"
        // operation, writes to "doMassConfig"; any other requester sends nothing and leaves the
        // counter untouched, so the callers' wait loops end at once.
        MassConfigDataContainer dataContainer = null;
        String massConfigString = EMPTY_STRING;

        if (requester instanceof MassConfigSetRequester) 
        {
            dataContainer = new MassConfigDataContainer(bot.getHost(), (MassConfigSetRequester)requester, null, NBC_CONFIG_PODSHARING);
            massConfigString = "getMassConfigSettings";
        }
        else if (requester instanceof MassConfigWriteRequester) 
        {
            dataContainer = new MassConfigDataContainer(bot.getHost(), (MassConfigWriteRequester)requester, null, NBC_CONFIG_PODSHARING); 
            massConfigString = "doMassConfig";
        }

        if (dataContainer != null)
        {
            // The same bot id fills both the bot and the pod field of the container.
            dataContainer.setRequestStatus((short) 1);
            dataContainer.setBotId(bot.getId());
            dataContainer.setPodId(bot.getId());

            MassConfigPayload configPayload =
                new MassConfigPayload(dataContainer);

            // The payload goes to the server host from ServerConnectionData, while the device host
            // travels inside the container; this page is the feedback listener.
            MassConfigRequester mcr =
                new MassConfigRequester(ServerConnectionData.getInstance().getHost(),
                    configPayload, massConfigString, this);
            // The counter goes up before run() so that a callback arriving during run() lowers a
            // counter that was already raised, which keeps it from dropping below zero.
            loadingModelData++;
            mcr.run();
        }
    }

    /**
     * Method feedbackReceived.
     * 
     * @param source
     *            NBCRequester
     * @param event
     *            Object
     */
    public void feedbackReceived(NBCRequester source, Object event)
    {
        // Every callback lowers the counter whatever its event; only a read answer from a
        // RemoteLinkRequester rebuilds the link list, and write answers just count as done.
        if (event instanceof MassConfigDataContainer)
        {
            if (((MassConfigDataContainer)event).getReadRequester() instanceof RemoteLinkRequester)
            {
                RemoteLinkRequester currentReqSettings = (RemoteLinkRequester) ((MassConfigDataContainer)event).getReadRequester();

                VariableSet set = currentReqSettings.getVariableSet();
                
                if(set != null)
                {
                    int linksRemaining = 0, podsRemaining = 0;
                    int cameraPodsRemaining = 0;
                    NbRmtLinkCap rmtLinkCap = (NbRmtLinkCap)set.getVariable(NbRmtLinkCap.class);
                    // Without a capability variable, or when it is not licensed, the list is left
                    // as it was.
                    if(rmtLinkCap != null && rmtLinkCap.isLicensed())
                    {
                        linksRemaining = rmtLinkCap.getMaxLinks();
                        podsRemaining = rmtLinkCap.getMaxPods();
                        cameraPodsRemaining = rmtLinkCap.getMaxCameraPods();

                        // store all remote links configured
                        List tmpRemoteLinksList = set.getVariableList(NbRmtLinkCfg.class);
                        // Link configs and local enclosures come from the same variable set, so
                        // the label lookup below matches within one answer.
                        NbEnclosure[] nbEncs = (NbEnclosure[])set.getVariableArray(NbEnclosure.class);
                        
                        ArrayList remoteLinks = new ArrayList();
                        if(tmpRemoteLinksList != null)
                        {
                            linksRemaining -= tmpRemoteLinksList.size();
                        
                            //For each remote Link, build its entry with the pods it offers
                            for(int j=0;j<tmpRemoteLinksList.size();++j)
                            {
                                //Get all pods under this remoteDevice
                                ArrayList allPods = new ArrayList();
                                NbRmtLinkCfg rmtLink = (NbRmtLinkCfg)tmpRemoteLinksList.get(j);
                                // Each link's status is looked up under its id plus "_STATUS",
                                // e.g. link id "L1" gives "L1_STATUS".
                                NbRmtLinkStatus rmtStatus = 
                                    (NbRmtLinkStatus)set.getVariable(rmtLink.getId() + "_STATUS");
                                
                                // A link without a status variable is still listed, but with an
                                // empty pod list.
                                if(rmtStatus != null)
                                {
                                    VaridListType availEnc    = rmtStatus.getAvailableEnclosures();
                                    VaridListType linkedEnc    = rmtLink.getLinkedEnclosures();
                                    if (linkedEnc != null)
                                    {
                                        podsRemaining -= linkedEnc.size();
                                        //Account for camera pods being shared as well
                                        cameraPodsRemaining -= rmtStatus.getLinkedCameraCount(linkedEnc);                    
                                    }
                                    if (availEnc != null)
                                    {
                                        for(int k=0; k<availEnc.size(); ++k)
                                        {
                                        // For each available enclosure id, the local label is
                                        // taken from the first local enclosure whose link config
                                        // id equals this link's id and whose remote enclosure id
                                        // equals this id; with no match the label stays null.
                                        String encId = ((VaridType)availEnc.get(k)).getValue();
                                        String localLabel = null;
                                        for (int l = 0; l < nbEncs.length; l++)
                                        {
                                            if (nbEncs[l].getRmtLinkCfgId() != null && nbEncs[l].getRmtLinkCfgId().equals(rmtLink.getId()))
                                            {
                                                if (nbEncs[l].getRmtEnclosureId() != null && nbEncs[l].getRmtEnclosureId().equals(encId))
                                                {
                                                    localLabel = nbEncs[l].getLabel();
                                                    break;
                                                }
                                            }
                                        }
                                        allPods.add(new LinkedPodEntry(rmtLink, rmtStatus, encId, localLabel));
                                        }
                                    }
                                }                    
                                // Every config gets an entry, in the order of the set's list,
                                // whether or not it had a status.
                                remoteLinks.add(new RemoteLinkEntry(rmtLink, rmtStatus, allPods));
                            }  
                            // The list is replaced only when the set holds a config list;
                            // otherwise the previous list stays.
                            _remoteLinksList = remoteLinks;             
                        }                    
                    }
                }
            }            
        }
        loadingModelData--;
    }
    
    /**
     * Method getSettings
     * @param pBot Bot
     */
    public void getSettings(Bot pBot) 
    {
        // A null bot does nothing; otherwise one read request is sent and the loop waits for its
        // answer: count goes 0 to 1, one 1000 ms sleep, then count < 1 ends the loop, so it waits
        // about one second at most and not at all if the answer came during run().
        if(pBot != null) 
        {
            RemoteLinkRequester curSMSRequester = 
                new RemoteLinkRequester(pBot.getHost());
            curSMSRequester.setRequestGroup(NBC_CONFIG_PODSHARING);
            runRequester(pBot, curSMSRequester);
            //Wait briefly for the requester feedback
            int count = 0;
            while(loadingModelData != 0 && count < 1)
            {
                try
                {
                    count++;
                    // An interrupt is swallowed; with count already 1 the loop then ends.
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                }
            }
        } 
    }
    
    /**
     * Method writeSettings
     * @param pBot Bot
     * @param pReq RemoteLinkWriteRequester
     */
    public void writeSettings(Bot pBot, RemoteLinkWriteRequester pReq) 
    {
        // Same wait as getSettings, at most one 1000 ms sleep; pBot is read inside runRequester,
        // so it must be non-null for the write requesters passed here.
        runRequester(pBot, pReq);
        //Wait briefly for the requester feedback
        int count = 0;
        while(loadingModelData != 0 && count < 1)
        {
            try
            {
                count++;
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
            }
        }        
    }
    
    /**
     * Entry point of the timer task; it does nothing until setSelectedBot has run.
     */
    public void getUpdatedBotSettings()
    {
        if(selectedBot != null)
        {                          
            getSettings(selectedBot); 
        }
    }
    
    /**
     * Must run on the UI thread; repaints both tables from _remoteLinksList, and with no bot set
     * it clears everything.
     */
    public void updateSettings()
    {
        if(selectedBot != null)
        {
            // New input drops the table's selection, so the stored index is used below to select
            // the row again.
            remotesViewer.setInput(_remoteLinksList);
            if(_remoteLinksList == null || _remoteLinksList.isEmpty())
            {
                // An empty or missing list means nothing can be selected, so the index is reset
                // and edit and remove are disabled.
                selectedRemoteIdx = -1;
                updateRemoteBtn.setEnabled(false);
                removeRemoteBtn.setEnabled(false);
            }
            if(selectedRemoteIdx >= 0)
            {
                // SWT ignores an index outside the table: if row 2 was selected and the list
                // shrank to two rows, nothing gets selected and the pods table is cleared.
                remotesViewer.getTable().select(selectedRemoteIdx);
                if(remotesViewer.getTable().getSelectionCount() > 0)
                {
                    RemoteLinkEntry selectedEntry = (RemoteLinkEntry)remotesViewer.getTable().getSelection()[0].getData();
                    updateRemoteViewer(selectedEntry);
                }
                else
                {
                    clearLinksView();
                }
            }
            else
            {
                clearLinksView();
            }
        }     
        else
        {
            selectedRemoteIdx = -1;
            remotesViewer.setInput(null);
            clearLinksView();
        }
        podsListComp2.layout();
        remoteListComp2.layout();
    }
    
    
    /**
     * The four parallel arrays are read by the same index up to clps.length, so they must match in
     * length and order; each of the six 100-pixel columns sorts by its own label text, starts in
     * SWT.DOWN direction, and the hostname column is chosen for the first sort.
     */
    protected void setupRemoteColumns(TableViewer viewer)
    {
        ColumnLabelProvider[] clps = new ColumnLabelProvider[] {
                new RemoteHostnameLabelProvider(), 
                new RemotePortLabelProvider(),
                new RemoteMACAddressLabelProvider(),
                new RemoteUseSSLLabelProvider(),
                new RemoteUsernameLabelProvider(), 
                new RemoteLinkStatusLabelProvider()
        };

        String[] titles = {
            Messages.podsharingHostnameColumnLabel,
            Messages.podsharingPortColumnLabel,
            Messages.podsharingMacLabel,
            Messages.podsharingUseSSLLabel,
            Messages.podsharingUsernameColumnLabel,
            Messages.podsharingLinkStatusLabel
        };

        int bounds[] = {100,100,100, 100, 100, 100};

        final AbstractInvertableViewerSorter[] sorters = {
                new GenericTextSorter(clps[0]),
                new GenericTextSorter(clps[1]),
                new GenericTextSorter(clps[2]),
                new GenericTextSorter(clps[3]),
                new GenericTextSorter(clps[4]),
                new GenericTextSorter(clps[5])
        };

        for (int i = 0; i < clps.length; i++)
        {
            ColumnLabelProvider columnLabelProvider = clps[i];
            String title = titles[i];

            TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.LEFT);
            tvc.setLabelProvider(columnLabelProvider);
            tvc.getColumn().setText(title);
            tvc.getColumn().setWidth(bounds[i]);

            TableSortSelectionListener tssl = new TableSortSelectionListener(viewer, tvc.getColumn(),
                    sorters[i], SWT.DOWN, false);

            if (i == 0)
            {
                tssl.chooseColumnForSorting();
            }
        }
    }
    
    /**
     * Puts keyboard focus on the remotes table.
     */
    public void setInitialFocus()
    {
        remotesViewer.getControl().setFocus();
    }

    /**
     * Null input empties the pods table; both share buttons and the pods heading are reset because
     * no pod is shown.
     */
    private void clearLinksView()
    {
        linksViewer.setInput(null);
        sharePodBtn.setEnabled(false);
        stopSharePodBtn.setEnabled(false);
        podsDeviceLabel.setText(EMPTY_STRING);
        podsListComp2.layout();
    }
    
    /**
     * Column text comes from the entry's remote device; any element that is not a RemoteLinkEntry
     * shows an empty string.
     */
    private static class RemoteHostnameLabelProvider extends ColumnLabelProvider
    {
        @Override
        public org.eclipse.swt.graphics.Image getImage(Object element)
        {
            return null;
        }
        
        @Override
        public String getText(Object element)
        {
            String text = EMPTY_STRING;
            if(element instanceof RemoteLinkEntry)
            {
                text = ((RemoteLinkEntry)element).getRemoteDevice();
            }
            return text;
        }        
        
        @Override
        public void dispose()
        {
        }
        
        /**
         * Returning false means no property change makes the viewer relabel this column; a new
         * input is what refreshes it.
         */
        @Override
        public boolean isLabelProperty(Object element, String property)
        {
            return false;
        }
    }
    
    private static class RemotePortLabelProvider extends ColumnLabelProvider
    {
        @Override
        public org.eclipse.swt.graphics.Image getImage(Object element)
        {
            return null;
        }
        
        @Override
        public String getText(Object element)
        {
            String text = EMPTY_STRING;
            if(element instanceof RemoteLinkEntry)
            {
                text = ((RemoteLinkEntry)element).getPort();
            }
            return text;
        }        
        
        @Override
        public void dispose()
        {
        }
        
        @Override
        public boolean isLabelProperty(Object element, String property)
        {
            return false;
        }
    }
    
    private static class RemoteMACAddressLabelProvider extends ColumnLabelProvider
    {
        @Override
        public org.eclipse.swt.graphics.Image getImage(Object element)
        {
            return null;
        }
        
        @Override
        public String getText(Object element)
        {
            String text = EMPTY_STRING;
            if(element instanceof RemoteLinkEntry)
            {
                text = ((RemoteLinkEntry)element).getMAC();
            }
            return text;
        }        
        
        @Override
        public void dispose()
        {
        }
        
        @Override
        public boolean isLabelProperty(Object element, String property)
        {
            return false;
        }
    }
    
    private static class RemoteUseSSLLabelProvider extends ColumnLabelProvider
    {
        @Override
        public org.eclipse.swt.graphics.Image getImage(Object element)
        {
            return null;
        }
        
        @Override
        public String getText(Object element)
        {
            String text = EMPTY_STRING;
            if(element instanceof RemoteLinkEntry)
            {
                text = ((RemoteLinkEntry)element).usesSSL();
                
                // A null from usesSSL becomes an empty string, so the table and the text sorter
                // get non-null text.
                if(text == null) { text = EMPTY_STRING; }
            }
            return text;
        }        
        
        @Override
        public void dispose()
        {
        }
        
        @Override
        public boolean isLabelProperty(Object element, String property)
        {
            return false;
        }
    }
    
    private static class RemoteUsernameLabelProvider extends ColumnLabelProvider
    {
        @Override
        public org.eclipse.swt.graphics.Image getImage(Object element)
        {
            return null;
        }
        
        @Override
        public String getText(Object element)
        {
            String text = EMPTY_STRING;
            if(element instanceof RemoteLinkEntry)
            {
                text = ((RemoteLinkEntry)element).getUser();
            }
            return text;
        }        
        
        @Override
        public void dispose()
        {
        }
        
        @Override
        public boolean isLabelProperty(Object element, String property)
        {
            return false;
        }
    }
    
    /**
     * Turns the link's reported status into display text by resource key: status "Up" would look
     * up "config.rmtlink.status.Up"; an empty status, or a key that yields an empty string, falls
     * back to the "Unknown" key.
     */
    private static class RemoteLinkStatusLabelProvider extends ColumnLabelProvider
    {
        private static final String REMOTE_STAT_PREFIX = "config.rmtlink.status.";
        /**
         * Shadows the outer EMPTY_STRING with the same empty value.
         */
        private static final String EMPTY_STRING = "";
        
        @Override
        public org.eclipse.swt.graphics.Image getImage(Object element)
        {
            return null;
        }
        
        @Override
        public String getText(Object element)
        {
            String text = EMPTY_STRING;
            if(element instanceof RemoteLinkEntry)
            {
                String reportedStatus = ((RemoteLinkEntry)element).getStatus();
                
                if(!EMPTY_STRING.equals(reportedStatus))
                {
                    text = DirectResourceBundle.getStringDirect(REMOTE_STAT_PREFIX + reportedStatus);
                }
                
                if(EMPTY_STRING.equals(text))
                {
                    text = DirectResourceBundle.getStringDirect(REMOTE_STAT_PREFIX + "Unknown");
                }
            }
            return text;
        }        
        
        @Override
        public void dispose()
        {
        }
        
        @Override
        public boolean isLabelProperty(Object element, String property)
        {
            return false;
        }
    }
    
    /**
     * Only an ArrayList input produces rows, returned as a RemoteLinkEntry array; any other input,
     * null included, returns null.
     */
    private static class RemotesContentProvider implements IStructuredContentProvider
    {
        public Object[] getElements(Object inputElement)
        {
            Object[] retArray = null;
            if(inputElement instanceof ArrayList)
            {
                retArray = ((ArrayList)inputElement).toArray(new RemoteLinkEntry[((ArrayList)inputElement).size()]);
            }
            return retArray;
        }
        public void dispose()
        {
        }
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {
        }
    }

    /**********************************************************
     * Pods Table Columns
     **********************************************************/
    protected void setupPodColumns(TableViewer viewer)
    {
        // Same pattern as setupRemoteColumns, with four 150-pixel columns: pod name, hostname,
        // link status and shared flag, first sorted by pod name.
        ColumnLabelProvider[] clps = new ColumnLabelProvider[] {
                new PodNameLabelProvider(), 
                new PodHostnameLabelProvider(),
                new PodLinkStatusLabelProvider(),
                new PodSharedLabelProvider()
        };

        String[] titles = {
            Messages.podsharingPodNameLabel,
            Messages.podsharingHostnameColumnLabel,
            Messages.podsharingLinkStatusLabel,
            Messages.podsharingSharedLabel
        };

        int bounds[] = {150,150,150,150};

        final AbstractInvertableViewerSorter[] sorters = {
                new GenericTextSorter(clps[0]),
                new GenericTextSorter(clps[1]),
                new GenericTextSorter(clps[2]),
                new GenericTextSorter(clps[3])
        };

        for (int i = 0; i < clps.length; i++)
        {
            ColumnLabelProvider columnLabelProvider = clps[i];
            String title = titles[i];

            TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.LEFT);
            tvc.setLabelProvider(columnLabelProvider);
            tvc.getColumn().setText(title);
            tvc.getColumn().setWidth(bounds[i]);

            TableSortSelectionListener tssl = new TableSortSelectionListener(viewer, tvc.getColumn(),
                    sorters[i], SWT.DOWN, false);

            if (i == 0)
            {
                tssl.chooseColumnForSorting();
            }
        }
    }
    
    /**
     * Pod name column from getLinkedPod; non-LinkedPodEntry elements show an empty string.
     */
    private static class PodNameLabelProvider extends ColumnLabelProvider
    {
        @Override
        public org.eclipse.swt.graphics.Image getImage(Object element)
        {
            return null;
        }
        
        @Override
        public String getText(Object element)
        {
            String text = EMPTY_STRING;
            if(element instanceof LinkedPodEntry)
            {
                text = ((LinkedPodEntry)element).getLinkedPod();
            }
            return text;
        }        
        
        @Override
        public void dispose()
        {
        }
        
        @Override
        public boolean isLabelProperty(Object element, String property)
        {
            return false;
        }
    }
    
    /**
     * Shows the pod's remote device, so the hostname column repeats the link's device for each pod
     * row.
     */
    private static class PodHostnameLabelProvider extends ColumnLabelProvider
    {
        @Override
        public org.eclipse.swt.graphics.Image getImage(Object element)
        {
            return null;
        }
        
        @Override
        public String getText(Object element)
        {
            String text = EMPTY_STRING;
            if(element instanceof LinkedPodEntry)
            {
                text = ((LinkedPodEntry)element).getRemoteDevice();
            }
            return text;
        }        
        
        @Override
        public void dispose()
        {
        }
        
        @Override
        public boolean isLabelProperty(Object element, String property)
        {
            return false;
        }
    }
    
    /**
     * Same key scheme as RemoteLinkStatusLabelProvider, applied to the pod entry's status.
     */
    private static class PodLinkStatusLabelProvider extends ColumnLabelProvider
    {
        private static final String REMOTE_STAT_PREFIX = "config.rmtlink.status.";
        private static final String EMPTY_STRING = "";
        
        @Override
        public org.eclipse.swt.graphics.Image getImage(Object element)
        {
            return null;
        }
        
        @Override
        public String getText(Object element)
        {
            String text = EMPTY_STRING;
            if(element instanceof LinkedPodEntry)
            {
                String reportedStatus = ((LinkedPodEntry)element).getStatus();
                
                if(!EMPTY_STRING.equals(reportedStatus))
                {
                    text = DirectResourceBundle.getStringDirect(REMOTE_STAT_PREFIX + reportedStatus);
                }
                
                if(EMPTY_STRING.equals(text))
                {
                    // This literal is the same key as REMOTE_STAT_PREFIX followed by "Unknown".
                    text = DirectResourceBundle.getStringDirect("config.rmtlink.status.Unknown");
                }
            }
            return text;
        }        
        
        @Override
        public void dispose()
        {
        }
        
        @Override
        public boolean isLabelProperty(Object element, String property)
        {
            return false;
        }
    }
    
    /**
     * Shows Yes or No from isLinked, which the share handlers also flip locally before any
     * re-read.
     */
    private static class PodSharedLabelProvider extends ColumnLabelProvider
    {
        @Override
        public org.eclipse.swt.graphics.Image getImage(Object element)
        {
            return null;
        }
        
        @Override
        public String getText(Object element)
        {
            String text = EMPTY_STRING;
            if(element instanceof LinkedPodEntry)
            {
                if(((LinkedPodEntry)element).isLinked())
                {
                    text = Messages.genericYes;
                }
                else
                {
                    text = Messages.genericNo;
                }
            }
            return text;
        }        
        
        @Override
        public void dispose()
        {
        }
        
        @Override
        public boolean isLabelProperty(Object element, String property)
        {
            return false;
        }
    }

    
    /**
     * Same as RemotesContentProvider but builds a LinkedPodEntry array; clearLinksView's null
     * input gets null back.
     */
    private static class PodsContentProvider implements IStructuredContentProvider
    {
        public Object[] getElements(Object inputElement)
        {
            Object[] retArray = null;
            if(inputElement instanceof ArrayList)
            {
                retArray = ((ArrayList)inputElement).toArray(new LinkedPodEntry[((ArrayList)inputElement).size()]);
            }
            return retArray;
        }
        public void dispose()
        {
        }
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {
        }

    }
}
