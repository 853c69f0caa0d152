/*
 * Drives a three-page SNMP settings wizard: select bots, edit settings, show results. The work
 * happens on page changes, not in performFinish. Moving to the config page loads the selected bots
 * and their current settings through a shared SNMPConfigModel. Moving to the result page writes
 * the edited settings through that model under a progress dialog. Finish is enabled from the
 * write's result and cleared when going back to either earlier page. All of this depends on the
 * dialog registering this wizard as its page-changing and page-changed listener.
 */
package com.obmenix.isxc.device.settings.snmp.wizards;

import com.obmenix.isxc.device.model.config.snmp.SNMPConfigModel;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.device.settings.snmp.wizards.pages.BotResultPage;
import com.obmenix.isxc.device.settings.snmp.wizards.pages.BotSelectionPage;
import com.obmenix.isxc.device.settings.snmp.wizards.pages.SNMPConfigPage;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.netbotz.parser.variable.NbSNMPSettings;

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

public class SNMPConfigWizard extends Wizard implements IPageChangingListener, IPageChangedListener
{
	/**
	 * Filled by handlePageChanging and writeSettings with the selected bots and the settings to
	 * write, and exposed through getModel.
	 */
	private final SNMPConfigModel snmpConfigModel = new SNMPConfigModel();
	/**
	 * Starts false, so Finish stays disabled until the result page has been entered with
	 * writeSettings returning true.
	 */
	private boolean canFinish;
	private boolean contextMode = false;
	private List<Device> selectedContextDevices;
	/**
	 * Stored here so that pageChanged can later point the help context at the same container;
	 * pageChanged relies on this method having run first.
	 */
	private Composite pageContainer;

	@Override
	public void createPageControls(Composite pageContainer) {
		this.pageContainer = pageContainer;
		// The help context is set to the bot selection page's id before the page controls exist,
		// because the wizard starts on that page.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.obmenix.isxc.device.settings.BotSelectionPageContextId");
		
		setHelpAvailable(true);
		
		super.createPageControls(pageContainer);
		
	}
	
	
	@Override
	public void addPages()
	{
		addPage(new BotSelectionPage());
		addPage(new SNMPConfigPage());
		addPage(new BotResultPage());
		super.addPages();
		setWindowTitle(Messages.snmpWizardTitle);
	}

	@Override
	public boolean canFinish()
	{
		return canFinish;
	}

	/**
	 * handlePageChanging calls this with false on the way to the first two pages and with the
	 * write result on the way to the result page.
	 */
	public void setDoneConfiging(boolean canFinish)
	{
		this.canFinish = canFinish;
	}

	@Override
	public IWizardPage getStartingPage()
	{
		// Pages are looked up by name, and the same string is used in handlePageChanging, so the
		// selection page must be registered under it.
		return getPage("botSelectionPage");
	}

	public boolean performFinish()
	{
		// The settings were already written when the result page was entered, so Finish only
		// closes the dialog.
		return true;
	}

	/**
	 * Example: pressing Next on the selection page targets the config page, which hands the
	 * selected bots to the model, fills the config page and disables Finish. Pressing Next again
	 * targets the result page, which fills its bot list and runs the write. A false result sets
	 * doit to false, which vetoes the change.
	 */
	public void handlePageChanging(PageChangingEvent event)
	{
		if (event.getTargetPage() instanceof SNMPConfigPage)
		{
			// The model gets the selected bots first, and only then are its initial settings and
			// user list handed to the config page.
			snmpConfigModel.setSelectedBotz(((BotSelectionPage)getPage("botSelectionPage")).getSelectedBotz());
			((SNMPConfigPage)getPage("snmpConfigWizardPage")).setInitialSettings(snmpConfigModel.getInitialSettings(), snmpConfigModel.getInitialUserList());
			setDoneConfiging(false);
		}
		else if (event.getTargetPage() instanceof BotSelectionPage)
		{
			setDoneConfiging(false);
		}
		else if (event.getTargetPage() instanceof BotResultPage)
		{
			// The result page gets its bot list before the write starts. Job events that arrive
			// during the write are matched against that list, and any arriving before it was set
			// would be dropped.
			Set<Bot> selectedBots = ((BotSelectionPage)getPage("botSelectionPage")).getSelectedBotz();
			((BotResultPage)getPage(BotResultPage.NAME)).setBotList(selectedBots);
			// The write runs before Finish is enabled; the progress run returns only after the
			// write has ended. A failed write keeps the wizard on the config page.
			event.doit = writeSettings();
			setDoneConfiging(event.doit);
		}
	}

	public boolean writeSettings()
	{
		final SNMPConfigPage eConfigPage = (SNMPConfigPage)getPage("snmpConfigWizardPage");
		// If the config page is missing or not valid, nothing is written and true is returned, so
		// the wizard moves on and Finish is enabled.
		if (eConfigPage != null && eConfigPage.isPageValid())
		{
			NbSNMPSettings newSettings = eConfigPage.getCurrentSettings();
			snmpConfigModel.setWriteSettings(newSettings);
			snmpConfigModel.setReadOnlyComChanged(eConfigPage.hasReadOnlyComChanged());
			snmpConfigModel.setReadWiteComChanged(eConfigPage.hasReadWriteComChanged());
			IProgressService progress = PlatformUI.getWorkbench().getProgressService();
			try {
				// Runs in a forked thread and cannot be cancelled. Any failure, including
				// interruption, is shown to the user and the wizard stays where it was.
				progress.run(true, false, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor)
							throws InvocationTargetException, InterruptedException {
						monitor.beginTask(Messages.savingSNMPSettings, IProgressMonitor.UNKNOWN);
						snmpConfigModel.writeSettings();
						monitor.done();						
					}
				});
			} catch (Exception e) 
			{
				MessageDialog.openError(getShell(), Messages.infrastruxureCentral, Messages.settingsWriteFailed);
				return false;
			} 
		}
		return true;
	}

	public SNMPConfigModel getModel()
	{
		return snmpConfigModel;
	}

	/**
	 * Points the help context of the stored container at the shown page's id and moves keyboard
	 * focus into that page.
	 */
	public void pageChanged(PageChangedEvent event) 
	{
		if (event.getSelectedPage() instanceof SNMPConfigPage)
		{
			PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.obmenix.isxc.device.settings.SNMPConfigWizard_SNMPConfigPage_ContextId");
			setHelpAvailable(true); 	
			((SNMPConfigPage) event.getSelectedPage()).setInitialFocus();
		}
		else if (event.getSelectedPage() instanceof BotSelectionPage)
		{
			PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.obmenix.isxc.device.settings.BotSelectionPageContextId");
			setHelpAvailable(true);
			((BotSelectionPage) event.getSelectedPage()).setInitialFocus();
		}
		else if(event.getSelectedPage() instanceof BotResultPage)
		{
			PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.obmenix.isxc.device.settings.BotResultPageContextId");
			setHelpAvailable(true);
			((BotResultPage) event.getSelectedPage()).setInitialFocus();
		}
	}


	public void setContextMode(boolean pVal) 
	{
		// Set by the context-menu handler before the dialog is created; the wizard itself only
		// returns the value through isContextMode.
		this.contextMode = pVal;
		
	}


	public boolean isContextMode() 
	{
		return this.contextMode;
	}


	public void setSelectedContextDevices(List<Device> pSelDevices) {
		// The list is stored as given and returned unchanged by getSelectedContextDevices.
		this.selectedContextDevices = pSelDevices;
		
	}


	public List<Device> getSelectedContextDevices() 
	{
		return this.selectedContextDevices;
	}
}
