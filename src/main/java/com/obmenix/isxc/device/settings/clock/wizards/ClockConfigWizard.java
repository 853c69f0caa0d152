package com.obmenix.isxc.device.settings.clock.wizards;

import com.obmenix.isxc.device.model.config.clock.ClockConfigModel;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.device.settings.clock.wizards.pages.BotResultPage;
import com.obmenix.isxc.device.settings.clock.wizards.pages.BotSelectionPage;
import com.obmenix.isxc.device.settings.clock.wizards.pages.ClockConfigPage;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.netbotz.parser.variable.NbNTPSettings;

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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * Three-page wizard: bot selection, clock settings, results. The bots are written on the change
 * into the result page, not in performFinish, and Finish is enabled only after that.
 */
public class ClockConfigWizard extends Wizard implements IPageChangingListener, IPageChangedListener {

    private final ClockConfigModel clockConfigModel;

    /**
     * Stays false until the result page has been entered.
     */
    private boolean canFinish;
    
    private boolean contextMode = false;
    private List<Device> selectedContextDevices;
    private Composite pageContainer;

    /**
     * New Clock Config Wizard constructor
     */
    public ClockConfigWizard() {
    	super();
        clockConfigModel = new ClockConfigModel(); 
    }

    @Override
    public void createPageControls(Composite pageContainer) {
    	// Kept so pageChanged can switch the help context. It is null until this method runs.
    	this.pageContainer = pageContainer;
		PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.obmenix.isxc.device.settings.BotSelectionPageContextId");
		this.setHelpAvailable(true);
    	super.createPageControls(pageContainer);
    }
    
    /**
     * Add the pages to be used in the Clock Config Wizard and set the global title.
     */
    @Override
    public void addPages() {
        addPage(new BotSelectionPage()); // Page for selecting which bots to configure
        addPage(new ClockConfigPage()); // Page for configuring the clock settings
        addPage(new BotResultPage()); // Page indicating the results of the process
        // handlePageChanging looks these pages up by the names "botSelectionPage",
        // "clockConfigWizardPage" and "botResultPage". getPage returns null for an unknown name,
        // which would cause a NullPointerException there.
        super.addPages();
        setWindowTitle(Messages.clockWizardTitle);
    }

    /**
     * Determine if finish should be available on the current page.
     * @return true if finish is available
     */
    public boolean canFinish() {
        return canFinish;
    }

    /**
     * Set whether the configuration has completed and finish is available.
     * @param canFinish true if finish should be available
     */
    public void setDoneConfiging(boolean canFinish) {
        this.canFinish = canFinish;
    }

    @Override
    public IWizardPage getStartingPage() {
        return this.getPage("botSelectionPage");
    }

    @Override
    public boolean performFinish() {
        // Nothing is left to do here; the write already happened when the result page was entered.
        return true;
    }

    /**
     * Called when changing to a different page; syncs data between pages
     * depending on the target page.
     */
    @Override
    public void handlePageChanging(PageChangingEvent event) {
        // moving to the clock config page
        if (event.getTargetPage() instanceof ClockConfigPage) {
            // Update the model with the selected bots
            clockConfigModel.setSelectedBotz(((BotSelectionPage)this.getPage("botSelectionPage")).getSelectedBotz());
            // Update the clock settings page with the current settings returned from the model
            ((ClockConfigPage) this.getPage("clockConfigWizardPage")).setInitialSettings(clockConfigModel.getInitialSettings());
            // Reset ui appropriately
            setDoneConfiging(false);
        // moving to the bot selection page
        } else if (event.getTargetPage() instanceof BotSelectionPage) {
            // Going back to selection disables Finish until the result page is reached again.
            setDoneConfiging(false);
        // moving to the result page
        } else if (event.getTargetPage() instanceof BotResultPage) {
            // Grab the selected bots
            Set<Bot> selectedBots = ((BotSelectionPage) this.getPage("botSelectionPage")).getSelectedBotz();
            // Update the result page with the selected bots for display
            ((BotResultPage) this.getPage("botResultPage")).setBotList(selectedBots);
            // Write the settings to the selected bots; when the write fails, stay on this page
            event.doit = writeSettings();
            // The write above blocks, so Finish is enabled only after it succeeds. Entering the
            // result page again writes again.
            setDoneConfiging(event.doit);
        }
    }

    /**
     * Write settings to the selected bots.
     * @return false when the write failed; the user has been told
     */
    public boolean writeSettings() {
        ClockConfigPage dConfigPage = ((ClockConfigPage) this.getPage("clockConfigWizardPage"));
        // If the page is missing, nothing is written, but the caller still enables Finish.
        if (dConfigPage != null) {
            // Gather the current settings from the clock config page
        	NbNTPSettings newSettings = dConfigPage.getCurrentSettings();
            // Update the model object with the current settings
        	clockConfigModel.setWriteSettings(newSettings);
            // Use progress service to do the write in a forked thread
            IProgressService progress = PlatformUI.getWorkbench().getProgressService();
            // The settings are gathered above on the UI thread. The runnable runs in a forked
            // thread and must not touch widgets. run() blocks until the write completes and cannot
            // be cancelled.
            try {
                progress.run(true, false, new IRunnableWithProgress() {
                    @Override
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						monitor.beginTask(Messages.savingClockSettings, IProgressMonitor.UNKNOWN);
                        // Write the settings to the server
                        clockConfigModel.writeSettings();
                        // done() is not reached if writeSettings throws.
                        monitor.done();
                    }
                });
            } catch (Exception ex) {
                MessageDialog.openError(getShell(), Messages.infrastruxureCentral, Messages.settingsWriteFailed);
                return false;
            }
        }
        return true;
    }
    
    /**
     * @return reference to the model object
     */
    public ClockConfigModel getModel() {
        return clockConfigModel;
    }

	/**
	 * These values are only stored here and read through the getters.
	 */
	public void setContextMode(boolean value) {
		this.contextMode = value;
	}
	
	public boolean isContextMode() {
		return this.contextMode;
	}

	public void setSelectedContextDevices(List<Device> selectedDevices) {
		this.selectedContextDevices = selectedDevices;
	}

	public List<Device> getSelectedContextDevices() {
		return this.selectedContextDevices;
	}


	@Override
	public void pageChanged(PageChangedEvent event) {
		if (event.getSelectedPage() instanceof ClockConfigPage) {
			// All pages share one container, so the help context is switched on every page change.
			PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.obmenix.isxc.device.settings.ClockConfigWizard_ClockConfigPage_ContextId");
			this.setHelpAvailable(true);
			((ClockConfigPage) event.getSelectedPage()).setInitialFocus();
		} else if (event.getSelectedPage() instanceof BotSelectionPage) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.obmenix.isxc.device.settings.BotSelectionPageContextId");
			this.setHelpAvailable(true);
			((BotSelectionPage) event.getSelectedPage()).setInitialFocus();
		} else if (event.getSelectedPage() instanceof BotResultPage) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.obmenix.isxc.device.settings.BotResultPageContextId");
			this.setHelpAvailable(true);
			((BotResultPage) event.getSelectedPage()).setInitialFocus();
		}	
	}

}
