/*
 * Drives a three-page SMS settings wizard: choose a bot, edit its SMS settings, then see the
 * result. The wizard listens to its own dialog's page changes: entering the settings page loads
 * the chosen bot's modem defaults and current settings into the page, and entering the result page
 * writes the edited settings and enables Finish. Pages are fetched by name strings, so those
 * strings must match the names the pages register. Context mode and the context device list are
 * only stored and returned here.
 */
package com.obmenix.isxc.device.settings.sms.wizards;

import com.obmenix.isxc.device.model.config.sms.SMSConfigModel;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.device.settings.sms.wizards.pages.BotResultPage;
import com.obmenix.isxc.device.settings.sms.wizards.pages.BotSelectionPage;
import com.obmenix.isxc.device.settings.sms.wizards.pages.SMSConfigPage;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.netbotz.parser.variable.NbSMSSettings;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard controller for setting SMS settings.
 *
 */
public class SMSConfigWizard extends Wizard implements IPageChangingListener, IPageChangedListener  {

	/**
	 * One model per wizard instance holds the selected bot between page transitions and performs
	 * the write.
	 */
	private final SMSConfigModel smsConfigModel = new SMSConfigModel();
	/**
	 * Starts false and becomes true only on entering the result page, so Finish stays disabled
	 * until settings have been written.
	 */
	private boolean canFinish;
    /**
     * Kept so pageChanged can switch the help context as pages change.
     */
    private Composite pageContainer;
    private boolean contextMode = false;
    
    private List<Device> selectedContextDevices;
    
    @Override
    public void createPageControls(Composite pageContainer) {
        this.pageContainer = pageContainer;
        
        // The bot selection help context is attached before the pages are created, matching the
        // starting page.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer,"com.obmenix.isxc.device.settings.BotSelectionPageContextId");
        setHelpAvailable(true);
        
        super.createPageControls(pageContainer);
    }
    
    @Override
    public void addPages() {
        // The order added gives the default page sequence.
        addPage(new BotSelectionPage());
        addPage(new SMSConfigPage());
        addPage(new BotResultPage());
        super.addPages();
        setWindowTitle(Messages.smsWizardTitle);
    }

	/** 
	 * Whether the finish button is enabled or not.
	 * Overriding from superclass.
	 */
	@Override
	public boolean canFinish()
	{
		return canFinish;
	}
	
	/**
	 * Call to enabled or disable the finish button.
	 * 
	 * @param state Whether it should be enabled.
	 */
	public void setDoneConfiging(boolean state)
	{
		canFinish = state;
	}

	@Override
	/** {@inheritDoc} */
	public IWizardPage getStartingPage() {
		// getPage returns null if no page carries this name.
		return getPage("botSelectionPage");
	}

	/**
	 * Upon finishing our wizard, it has applied all of its settings 
	 * onto all the devices so there's no work left to do here.
	 */
	@Override
	/** {@inheritDoc} */
	public boolean performFinish() 
	{
		// The UI has handled the settings write in the page changing event.
		return true;
	}

	@Override
	/** {@inheritDoc} */
	public void handlePageChanging(final PageChangingEvent event)
	{
		// Runs before the target page is shown, so the config page is filled using the bot chosen
		// on the previous page.
		if( event.getTargetPage() instanceof SMSConfigPage )
		{                        
			smsConfigModel.setSelectedBot(((BotSelectionPage)getPage("botSelectionPage")).getSelectedBot());
			
			((SMSConfigPage)getPage("smsConfigWizardPage")).setDefaultModemSettings(smsConfigModel.getSelectedModemSettings());
	        
			((SMSConfigPage)getPage("smsConfigWizardPage")).setInitialSettings(smsConfigModel.getInitialSettings());
			
			setDoneConfiging(false);
		}
		else if(event.getTargetPage() instanceof BotSelectionPage)
		{
			// Going back to selection disables Finish again until the result page is entered once
			// more.
			setDoneConfiging(false);
		}
		else if(event.getTargetPage() instanceof BotResultPage) 
		{
		    Set<Bot> selectedBots = new HashSet<Bot>();
		    
		    // The result page takes a set, but only the single selected bot is put in it.
		    selectedBots.add(((BotSelectionPage)getPage("botSelectionPage")).getSelectedBot());
		    
			((BotResultPage)getPage("botResultPage")).setBotList(selectedBots);
			// Settings are written each time the result page is entered, before Finish is enabled;
			// performFinish relies on this having happened.
			writeSettings();
			setDoneConfiging(true);
		}
	}
	
	
	/**
	 * Sets the help context and initial focus for the newly shown page.
	 */
	@Override
    public void pageChanged(PageChangedEvent event) {
        // Only the help context and focus follow the page actually shown here; handlePageChanging
        // does the data work.
        if( event.getSelectedPage() instanceof SMSConfigPage) 
		{
            PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer,"com.obmenix.isxc.device.settings.SMSConfigWizard_SMSConfigPage_ContextId");
            setHelpAvailable(true);
            ((SMSConfigPage)event.getSelectedPage()).setInitialFocus();
		}
		else if(event.getSelectedPage() instanceof BotSelectionPage)
		{
		    PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer,"com.obmenix.isxc.device.settings.BotSelectionPageContextId");
		    setHelpAvailable(true);
		    ((BotSelectionPage)event.getSelectedPage()).setInitialFocus();
		}
        else if(event.getSelectedPage() instanceof BotResultPage)
        {
            PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer,"com.obmenix.isxc.device.settings.BotResultPageContextId");
            setHelpAvailable(true);
            ((BotResultPage)event.getSelectedPage()).setInitialFocus();
        }
	}
	
	/**
	 * Takes the SMS settings and SIM PIN from the config page and writes them 
	 * to the selected device.
	 */
	public void writeSettings()
	{
	    
	    final SMSConfigPage eConfigPage = (SMSConfigPage)getPage("smsConfigWizardPage");
	    // Nothing is written when the page is missing or reports itself invalid.
	    if ((eConfigPage != null) && eConfigPage.isPageValid()) {
	        
	        NbSMSSettings newSettings = eConfigPage.getCurrentSettings();
	        // The PIN passed on stays empty unless the page reports that it changed.
	        String newPin = "";
	        
	        if (eConfigPage.hasPinChanged()) {
        	    newPin = eConfigPage.getSimPin();
	        }
	        
	        smsConfigModel.writeSettings(newSettings, newPin);
	    }
	    
	}

    public SMSConfigModel getModel() {
        return this.smsConfigModel;
    }

    public void setContextMode(boolean pVal) {    
        this.contextMode = pVal;
    }
    
    public boolean isContextMode() {
        return this.contextMode;
    }

    public void setSelectedContextDevices(List<Device> pSelDevices) {
        this.selectedContextDevices = pSelDevices;
    }
    
    public List<Device> getSelectedContextDevices() {
        return this.selectedContextDevices;
    }
    
}
