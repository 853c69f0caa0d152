package com.obmenix.isxc.device.settings.region.wizards;

import com.obmenix.isxc.device.model.config.region.RegionConfigModel;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.device.settings.region.wizards.pages.BotResultPage;
import com.obmenix.isxc.device.settings.region.wizards.pages.BotSelectionPage;
import com.obmenix.isxc.device.settings.region.wizards.pages.RegionConfigPage;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.netbotz.parser.variable.NbLocaleSettings;

import java.lang.reflect.InvocationTargetException;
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
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * The Class RegionConfigWizard.
 */
public class RegionConfigWizard extends Wizard implements IPageChangingListener, IPageChangedListener {

    
    /** The region config model. */
    private final RegionConfigModel regionConfigModel = new RegionConfigModel();
    
    /** Whether the wizard can finish. */
    private boolean canFinish;
    
    /**Variable to indicate if the invocation is done through niview or from context menu.*/
    private boolean contextMode = false;
    
    /** Devices selected for context menu invocation. */
    private List<Device> selectedContextDevices;
    
    /**
     * This is kept so pageChanged can attach a different help context for each page.
     */
    private Composite pageContainer;
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.wizard.Wizard#createPageControls(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public void createPageControls(Composite pageContainer) {
        
        this.pageContainer = pageContainer;
        // The help context for the first page is set before the pages are created.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.obmenix.isxc.device.settings.BotSelectionPageContextId");
        setHelpAvailable(true);
        super.createPageControls(pageContainer);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.Wizard#addPages()
     */
    @Override
    public void addPages() {

        // getPage elsewhere looks these pages up by the names "botSelectionPage",
        // "regionConfigWizardPage" and "botResultPage". Those names must stay in step with the
        // pages.
        addPage(new BotSelectionPage());
        addPage(new RegionConfigPage());
        addPage(new BotResultPage());

        super.addPages();

        setWindowTitle(Messages.regionWizardTitle);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizard#canFinish()
     */
    @Override
    public boolean canFinish() {
        // Finish stays disabled until the result page has been entered and the settings have been
        // written.
        return canFinish;
    }
    
    public void setDoneConfiging(boolean canFinish) {
        this.canFinish = canFinish;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.Wizard#getStartingPage()
     */
    @Override
    public IWizardPage getStartingPage() {
        
        // The wizard always starts on the bot selection page.
        return getPage("botSelectionPage");
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizard#performFinish()
     */
    @Override
    public boolean performFinish() {
        
        // Nothing is written here; writing happens when the wizard moves to the result page.
        return true;
    }
    
    /**
     * Passes the selected bots and settings between the pages and writes the settings
     * when moving on to the result page.
     * @param event the event
     * @see org.eclipse.jface.dialogs.IPageChangingListener#handlePageChanging(org.eclipse.jface.dialogs.PageChangingEvent)
     */
    @Override
    public void handlePageChanging(PageChangingEvent event) {
        if (event.getTargetPage() instanceof RegionConfigPage) {
            
            // On entering the config page, the chosen bots are copied into the model. The page is
            // then seeded with the model's initial settings.
            regionConfigModel.setSelectedBotz(((BotSelectionPage) getPage("botSelectionPage")).getSelectedBotz());
            ((RegionConfigPage) getPage("regionConfigWizardPage")).setInitialSettings(regionConfigModel.getInitialSettings());
            
            setDoneConfiging(false);
          
        } else if (event.getTargetPage() instanceof BotSelectionPage) {
        
            setDoneConfiging(false);
        } else if (event.getTargetPage() instanceof BotResultPage) {
            

            // OK is the default, so the move goes ahead with no prompt when no reboot is needed.
            int gotoNextPage = SWT.OK;
            if(((RegionConfigPage) getPage("regionConfigWizardPage")).isRebootNecessary()) {
                // Ask for confirmation before writing settings that require a reboot
                MessageBox confirmMsgBox = new MessageBox(getShell(), SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL);
                confirmMsgBox.setText(Messages.infrastruxureCentral);
                confirmMsgBox.setMessage(Messages.regionRebootBotConfirmMessage);
            
                gotoNextPage = confirmMsgBox.open();
                
            }
            
            if(gotoNextPage != SWT.OK){
                // Cancelling the prompt keeps the wizard on the config page; nothing is written.
                event.doit = false;
                
            } else {
                
                // The result page gets the bot list before writeSettings runs, because the
                // unchanged branch marks those same bots complete. A failed write keeps the wizard
                // on the config page.
                Set<Bot> selectedBots = ((BotSelectionPage) getPage("botSelectionPage")).getSelectedBotz();
                ((BotResultPage) getPage("botResultPage")).setBotList(selectedBots);

                event.doit = writeSettings();
                setDoneConfiging(event.doit);
            }
        }
    }
        
    /**
     * Apply the configuration changes, or mark the results complete when nothing has changed.
     * Returns false, after telling the user, when the write failed.
     */
    public boolean writeSettings() {
        
        RegionConfigPage regionConfigPage = (RegionConfigPage) getPage("regionConfigWizardPage");
        // When the page is missing or unchanged, nothing is written to the bots. The selected bots
        // are marked complete on the result page instead.
        if (regionConfigPage != null && regionConfigPage.hasChanged()) {
            NbLocaleSettings newSettings = regionConfigPage.getCurrentSettings();
            regionConfigModel.setWriteSettings(newSettings);

            IProgressService progress = PlatformUI.getWorkbench().getProgressService();
            try {
                // With fork true and cancelable false, the write runs outside the UI thread and
                // the user cannot cancel it.
                progress.run(true, false, new IRunnableWithProgress() {
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        monitor.beginTask(Messages.savingRegionSettings, IProgressMonitor.UNKNOWN); 
                        regionConfigModel.writeSettings();                  
                        monitor.done();    
                    }
                });
            } catch(Exception e){
                MessageDialog.openError(getShell(), Messages.infrastruxureCentral, Messages.settingsWriteFailed);
                return false;
            }
        } else {
            ((BotResultPage) getPage("botResultPage")).setResultsComplete(((BotSelectionPage) getPage("botSelectionPage")).getSelectedBotz());
        }
        return true;
    }
    
    /**
     * Checks for any changes to the settings page
     *
     * @return true, if is changed
     */
    public boolean hasChanged() {
        
        RegionConfigPage regionConfigPage = (RegionConfigPage) getPage("regionConfigWizardPage");
        // Without a config page there is nothing to compare, so the result is false.
        if (regionConfigPage != null) 
            return regionConfigPage.hasChanged();
        
        return false;
    }
    
    /**
     * Checks if is reboot necessary.
     *
     * @return true, if is reboot necessary
     */
    public boolean isRebootNecessary() {
        RegionConfigPage regionConfigPage = (RegionConfigPage) getPage("regionConfigWizardPage");
        // Without a config page, no reboot is reported.
        if (regionConfigPage != null) 
            return regionConfigPage.isRebootNecessary();
        
        return false;
    }
    
    /**
     * Gets the model.
     *
     * @return the model
     */
    public RegionConfigModel getModel() {
        return regionConfigModel;
    }

    @Override
    public void pageChanged(PageChangedEvent event) {
        // Each page gets its own help context and initial focus once it is shown.
        if (event.getSelectedPage() instanceof RegionConfigPage) {
            PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.obmenix.isxc.device.settings.RegionConfigWizard_RegionConfigPage_ContextId");
            setHelpAvailable(true);
            ((RegionConfigPage) event.getSelectedPage()).setInitialFocus();
        } else if(event.getSelectedPage() instanceof BotSelectionPage) {
            PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.obmenix.isxc.device.settings.BotSelectionPageContextId");
            setHelpAvailable(true);
            ((BotSelectionPage) event.getSelectedPage()).setInitialFocus();
        } else if(event.getSelectedPage() instanceof BotResultPage) {
            PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.obmenix.isxc.device.settings.BotResultPageContextId");
            setHelpAvailable(true);
            ((BotResultPage) event.getSelectedPage()).setInitialFocus();
        }
    }

    /**
     * To be invoked from the Config Context menu Action class.
     * This has to be invoked before open so that the mode of wizard is indicated.
     * pVal can be true or false depending upon whether wizard is launched 
     * from niview or Context Menu.
     * The method sets the flag that be used for varied ui.
     *
     * @param pVal the new context mode
     */
    public void setContextMode(boolean pVal) {
        // This must be set before the dialog opens to take effect.
        contextMode = pVal;
    }
    
    /**
     * Checks if is context mode.
     *
     * @return true, if is context mode
     */
    public boolean isContextMode() {
        return contextMode;
    }
    
    /**
     * To be invoked from the context menu handler.
     * This has to be invoked before open
     * the devices selected for configuring are sent
     *
     * @param pSelDevices the new selected context devices
     */
    public void setSelectedContextDevices(List<Device> pSelDevices) {
        selectedContextDevices = pSelDevices;
    }
    
    /**
     * Gets the selected context devices.
     *
     * @return the selected context devices
     */
    public List<Device> getSelectedContextDevices() {
        return selectedContextDevices;
    }
}
