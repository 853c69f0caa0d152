/*
 * Drives a two-step dialog: pick a bot, then edit its pod sharing settings. The wizard owns the
 * PodSharingConfigModel that both pages reach through getModel. The dialog handlers register it as
 * page listener, so it can carry the chosen bot from the first page into the second, switch the
 * help context and toggle whether Finish is enabled. Context mode and the device list must be set
 * before the dialog is created, because the bot page reads them when its control is built.
 */
package com.obmenix.isxc.device.settings.podsharing.wizards;

import com.obmenix.isxc.device.model.config.podsharing.PodSharingConfigModel;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.device.settings.podsharing.wizards.pages.BotSelectionPage;
import com.obmenix.isxc.device.settings.podsharing.wizards.pages.PodSharingConfigPage;
import com.obmenix.varlib.model.devices.Device;

import java.util.List;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * Pod sharing configuration wizard
 *
 */
public class PodSharingConfigWizard extends Wizard implements IPageChangingListener, IPageChangedListener {

    private final PodSharingConfigModel posConfigModel = new PodSharingConfigModel();
    /**
     * Gates the Finish button; true only while the settings page is the target of the last page
     * change.
     */
    private boolean canFinish;
    private Composite pageContainer;
    /** Indicates the wizard is opened via context menu */
    private boolean contextMode = false;
    /** List of devices selected via the context menu */
    private List<Device> selectedContextDevices;

    /** {@inheritDoc} */
    @Override
    public void createPageControls(Composite pageContainer) { 
        // Kept so pageChanged can later swap the help context on this same container.
        this.pageContainer = pageContainer;
        super.createPageControls(pageContainer);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.obmenix.isxc.device.settings.BotSelectionPageContextId"); //$NON-NLS-1$
        setHelpAvailable(true);
    }

    /** {@inheritDoc} */
    @Override
    public void addPages() {
        addPage(new BotSelectionPage());
        addPage(new PodSharingConfigPage());

        super.addPages();
        setWindowTitle(Messages.podsharingWizardTitle);
       
    }

    @Override
    public boolean canFinish() {
        return canFinish;
    }

    /**
     * Called with true or false from handlePageChanging; canFinish reads the value back.
     */
    public void setDoneConfiging(boolean canFinish) {
        this.canFinish = canFinish;
    }

    /**
     * Looks the first page up by name, so the dialog always opens on bot selection.
     */
    public IWizardPage getStartingPage() {
        return getPage(BotSelectionPage.NAME);
    }

    /**
     * Finishing does no work here and always lets the dialog close.
     */
    @Override
    public boolean performFinish() {
        return true;
    }

    /** {@inheritDoc} */
    public void handlePageChanging(PageChangingEvent event) {
        if (event.getTargetPage() instanceof PodSharingConfigPage) {
            // Entering the settings page gives the model the chosen bot first. The page then
            // receives the model's initial settings and the same bot, and Finish becomes enabled.
            posConfigModel.setSelectedBot(((BotSelectionPage)getPage(BotSelectionPage.NAME)).getSelectedBot());
            ((PodSharingConfigPage)getPage("podsharingConfigWizardPage")).setInitialSettings(posConfigModel.getInitialSettings());
            ((PodSharingConfigPage)getPage("podsharingConfigWizardPage")).setSelectedBot(((BotSelectionPage)getPage(BotSelectionPage.NAME)).getSelectedBot());
            setDoneConfiging(true);
        }
        else if (event.getTargetPage() instanceof BotSelectionPage) {
            // Going back to bot selection disables Finish again, so Finish is only reachable from
            // the settings page.
            setDoneConfiging(false);
        }
    }

    /** {@inheritDoc} */
    public void pageChanged(PageChangedEvent event) {
        // Each page shown gets its own help context id and receives keyboard focus.
        if (event.getSelectedPage() instanceof PodSharingConfigPage) {
            PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.obmenix.isxc.device.settings.PodSharingConfigWizard_PodSharingConfigPage_ContextId"); //$NON-NLS-1$
            setHelpAvailable(true); 
            ((PodSharingConfigPage)event.getSelectedPage()).setInitialFocus();
        }
        else if (event.getSelectedPage() instanceof BotSelectionPage) {
            PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.obmenix.isxc.device.settings.BotSelectionPageContextId"); //$NON-NLS-1$
            setHelpAvailable(true);
            ((BotSelectionPage)event.getSelectedPage()).setInitialFocus();
        }
    }
    
    public PodSharingConfigModel getModel() {
        return posConfigModel;
    }
    
    /**
     * Indicates if this Wizard was opened via the context menu
     */
    public void setContextMode(boolean pVal) {
        contextMode = pVal;
    }
    
    /**
     * Returns selected contextDevices
     * @return selected contextDevices
     */
    public List<Device> getSelectedContextDevices() {
        return selectedContextDevices;
    }
    
    /**
     * Returns true if wizard is in context mode.
     * @return true if wizard is in context mode.
     */
    public boolean isContextMode() {
        return contextMode;
    }
    
    /**
     * Sets the list of devices opened via context menu selection
     * @param pSelDevices Selected Devices
     */
    public void setSelectedContextDevices(List<Device> pSelDevices) {
        selectedContextDevices = pSelDevices;
    }
}
