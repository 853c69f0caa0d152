/*
 * Drives a three-page serial port configuration wizard: pick a bot, edit its ports, then watch the
 * job results. Every page works on the one SerialConfigModel returned by getModel.
 * handlePageChanging moves the chosen bot and the port edits into that model before a page change,
 * and pageChanged sets help and focus after it. Entering the result page writes the edits through
 * writeSettings and, only when that succeeds, lets the move happen and enables Finish. Context
 * mode and its device list must be set before the dialog builds the pages, because the bot page
 * reads them at that time.
 */
package com.obmenix.isxc.device.settings.serial.wizards;

import com.obmenix.isxc.device.model.config.serial.SerialConfigModel;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.device.settings.serial.wizards.pages.BotResultPage;
import com.obmenix.isxc.device.settings.serial.wizards.pages.BotSelectionPage;
import com.obmenix.isxc.device.settings.serial.wizards.pages.SerialConfigPage;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.netbotz.parser.variable.NbSerialPortHandlerCls;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class SerialConfigWizard extends Wizard implements IPageChangingListener, IPageChangedListener {
    private final SerialConfigModel serialConfigModel = new SerialConfigModel();
    /**
     * handlePageChanging sets this true on entering the result page after a successful write, and
     * false on entering either earlier page.
     */
    private boolean canFinish;
    /**
     * Kept from createPageControls so pageChanged can attach each page's help context to the same
     * container.
     */
    private Composite pageContainer;
    /**
     * When true, BotSelectionPage lists only the bots among selectedContextDevices instead of all
     * configurable bots.
     */
    private boolean contextMode = false;
    private List<Device> selectedContextDevices;

    /**
     * Creates the page controls and sets the initial help context.
     */

    public void createPageControls(Composite pageContainer) {
        this.pageContainer = pageContainer;
        // The first page is shown while the dialog is created, before the handlers register this
        // wizard as page-changed listener, so its help context is set here rather than in
        // pageChanged.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.obmenix.isxc.device.settings.BotSelectionPageContextId");
        setHelpAvailable(true);
        super.createPageControls(pageContainer);
    }

    /**
     * Add all the pages of the wizard.
     */

    public void addPages() {
        addPage(new BotSelectionPage());
        addPage(new SerialConfigPage());
        addPage(new BotResultPage());
        super.addPages();
        setWindowTitle(Messages.serialWizardTitle);
    }

    /**
     * Returns whether or not we can finish.
     * 
     * @return true if you can finish
     */

    public boolean canFinish() {
        // Overriding this replaces the default check of page completion, so Finish follows only
        // the flag.
        return canFinish;
    }

    /**
     * Signal we are done configuring and are waiting for results.
     * 
     * @param canFinish true if we are done.
     */

    public void setDoneConfiging(boolean canFinish) {
        this.canFinish = canFinish;
    }

    /**
     * Return the first page in the wizard.
     * 
     * @return the starting page
     */

    public IWizardPage getStartingPage() {
        return getPage(BotSelectionPage.NAME);
    }

    /**
     * Perform the finish methods if there are any.
     */

    public boolean performFinish() {
        // Settings were already written on entering the result page, so returning true just closes
        // the dialog.
        return true;
    }

    /**
     * The handlePageChanging method passes data between the pages before the page actually changes.
     * 
     */

    public void handlePageChanging(PageChangingEvent event) {
        if (event.getTargetPage() instanceof SerialConfigPage) {
            // The bot and its initial settings are read again on every entry into the config page,
            // so going back and choosing another bot shows that bot's ports.
            serialConfigModel.setSelectedBot(((BotSelectionPage) getPage(BotSelectionPage.NAME)).getSelectedBot());
            ((SerialConfigPage) getPage("serialConfigWizardPage")).setInitialSettings(serialConfigModel.getInitialSettings());
            setDoneConfiging(false);
        }
        else if (event.getTargetPage() instanceof BotSelectionPage) {
            // Going back to the bot page disables Finish again.
            setDoneConfiging(false);
        }
        else if (event.getTargetPage() instanceof BotResultPage) {
            // The result page gets a set holding only the one bot chosen on the first page.
            Set<Bot> selectedBots = new HashSet<Bot>();
            selectedBots.add(((BotSelectionPage) getPage(BotSelectionPage.NAME)).getSelectedBot());
            ((BotResultPage) getPage(BotResultPage.NAME)).setBotList(selectedBots);
            // Settings are written on every entry into the result page; a failed write keeps the
            // wizard on the config page.
            event.doit = writeSettings();
            // Finish is enabled exactly when the move to the result page is allowed.
            setDoneConfiging(event.doit);
        }
    }

    /**
     * Applies the changed serial port settings to the model and writes them if anything changed.
     * Returns false, after telling the user, when the write failed.
     */
    public boolean writeSettings() {
        // Looked up by the same name BotSelectionPage.getNextPage uses; if the page is absent
        // nothing is written and true is returned.
        SerialConfigPage serialConfigPage = (SerialConfigPage) getPage("serialConfigWizardPage");
        boolean bChanged = false;
        if (serialConfigPage != null) {
            for (final SerialConfigPage.SerialPortComp sComp : serialConfigPage.getSerialPortComps()) {
                // A port marked for removal is deleted, and its label and handler edits are
                // skipped.
                if (sComp.getRemoveSelected()) {
                    bChanged = true;
                    serialConfigModel.deletePort(sComp.getSerialPort());
                    continue;
                }
                // Only a final text that differs from the label shown at start counts as a change.
                if (!sComp.portLabelStr.equals(sComp.portLabelTB.getText())) {
                    bChanged = true;
                    serialConfigModel.setSerialPortLabel(sComp.getSerialPort(), sComp.portLabelTB.getText());
                }
                NbSerialPortHandlerCls handlerCls = sComp.getSelectedHandlerCls();
                // Handler cases: had one and now none gives a delete; had one and now a different
                // class gives delete then add; had none and now one gives an add; the same class
                // both times, or none both times, changes nothing.
                if (sComp.initialHandler != null) {
                    if (handlerCls == null) {
                        serialConfigModel.deleteHandler(sComp.initialHandler);
                        bChanged = true;
                    }
                    else if (!sComp.initialHandler.isHandlerClass(handlerCls)) {
                        serialConfigModel.deleteHandler(sComp.initialHandler);
                        serialConfigModel.addHandler(sComp.getSerialPort(), handlerCls);
                        bChanged = true;
                    }
                }
                else if (handlerCls != null) {
                    serialConfigModel.addHandler(sComp.getSerialPort(), handlerCls);
                    bChanged = true;
                }
            }
            // When no port changed nothing is written, and true is still returned so the result
            // page opens.
            if (bChanged) {
                IProgressService progress = PlatformUI.getWorkbench().getProgressService();
                try {
                    // Runs in a forked thread with no cancel button; an exception from the write
                    // reaches the catch below, wrapped in InvocationTargetException.
                    progress.run(true, false, new IRunnableWithProgress() {
                        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                            monitor.beginTask(Messages.savingSerialSettings, IProgressMonitor.UNKNOWN);
                            serialConfigModel.writeSettings();
                            monitor.done();
                        }
                    });
                }
                catch (Exception e) {
                    // After the error dialog, returning false makes handlePageChanging cancel the
                    // move.
                    MessageDialog.openError(getShell(), Messages.infrastruxureCentral, Messages.settingsWriteFailed);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * BotSelectionPage fills this shared model with bots and their settings; the wizard then
     * records edits in it and writes it.
     */
    public SerialConfigModel getModel() {
        return serialConfigModel;
    }

    @Override
    public void pageChanged(PageChangedEvent event) {
        // Runs after each page change, pointing help at the new page and moving keyboard focus
        // into it.
        if (event.getSelectedPage() instanceof SerialConfigPage) {
            PlatformUI.getWorkbench().getHelpSystem()
                    .setHelp(pageContainer, "com.obmenix.isxc.device.settings.SerialConfigWizard_SerialConfigPage_ContextId");
            setHelpAvailable(true);
            ((SerialConfigPage) event.getSelectedPage()).setInitialFocus();
        }
        else if (event.getSelectedPage() instanceof BotSelectionPage) {
            PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.obmenix.isxc.device.settings.BotSelectionPageContextId");
            setHelpAvailable(true);
            ((BotSelectionPage) event.getSelectedPage()).setInitialFocus();
        }
        else if (event.getSelectedPage() instanceof BotResultPage) {
            PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.obmenix.isxc.device.settings.BotResultPageContextId");
            setHelpAvailable(true);
            ((BotResultPage) event.getSelectedPage()).setInitialFocus();
        }
    }

    public void setContextMode(boolean pVal) {
        contextMode = pVal;
    }

    public boolean isContextMode() {
        return contextMode;
    }

    public void setSelectedContextDevices(List<Device> pSelDevices) {
        selectedContextDevices = pSelDevices;
    }

    public List<Device> getSelectedContextDevices() {
        return selectedContextDevices;
    }

}
