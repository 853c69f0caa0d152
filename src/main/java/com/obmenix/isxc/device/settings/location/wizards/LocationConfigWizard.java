/*
 * Drives a three-page flow that picks bots, edits their location settings and writes them, with
 * one LocationConfigModel shared by the wizard and the selection page. The selection page fills
 * the model with candidate bots and loads their settings. handlePageChanging then narrows the
 * model to the checked bots and reloads them before the config page shows. It also writes the
 * config page's values through the model before the result page shows. Finish is offered only
 * after that write succeeds, so performFinish has nothing left to do. Context mode and its device
 * list must be set before the page controls are built, because the selection page reads them while
 * creating its control.
 */
package com.obmenix.isxc.device.settings.location.wizards;

import com.obmenix.isxc.device.model.config.location.LocationConfigModel;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.device.settings.location.wizards.pages.BotResultPage;
import com.obmenix.isxc.device.settings.location.wizards.pages.BotSelectionPage;
import com.obmenix.isxc.device.settings.location.wizards.pages.LocationConfigPage;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.netbotz.parser.variable.NbLocatable;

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

public class LocationConfigWizard extends Wizard implements IPageChangingListener, IPageChangedListener
{
	/**
	 * Created with the wizard and handed to the selection page through getModel, so both pages'
	 * loads and the final write act on the same bot set and settings.
	 */
	private final LocationConfigModel locConfigModel = new LocationConfigModel();
	private boolean canFinish;
	private boolean contextMode = false;
	/**
	 * Read only in context mode, where the selection page iterates it while building its control,
	 * so it must be set and non-null by then.
	 */
	private List<Device> selectedContextDevices;
	/**
	 * Kept so pageChanged can rebind the help context of the whole container each time the visible
	 * page changes.
	 */
	private Composite pageContainer;

	public LocationConfigWizard()
	{
	}
	
	@Override
	public void createPageControls(Composite pageContainer)
	{
		this.pageContainer = pageContainer;
		super.createPageControls(pageContainer);
		// The first help context matches the selection page, which is the starting page;
		// pageChanged swaps it as the user moves on.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.obmenix.isxc.device.settings.BotSelectionPageContextId");
		setHelpAvailable(true);
	}
	
	@Override
	public void addPages()
	{
		// The order of these calls is the page order; other code finds these pages again by name
		// through getPage.
		addPage(new BotSelectionPage());// picks all bot devices
		addPage(new LocationConfigPage());
		addPage(new BotResultPage()); // update the bot(s) by writing the values selected
		super.addPages();
		setWindowTitle(Messages.locationWizardTitle);
	}

	@Override
	public boolean canFinish()
	{
		// Finish is enabled only once the result page has been reached and the write has succeeded;
		// moving to either earlier page sets it back to false.
		return canFinish;
	}
	
	public void setDoneConfiging(boolean canFinish)
	{
		this.canFinish = canFinish;
	}

	@Override
	public IWizardPage getStartingPage()
	{
		// Looked up by name rather than by index; this string equals BotSelectionPage.NAME.
		return getPage("botSelectionPage");
	}

	@Override
	public boolean performFinish()
	{
		// The settings were already written on entering the result page, and canFinish stays false
		// unless that write succeeded, so finishing only closes the wizard.
		return true;
	}
	
	public void handlePageChanging(PageChangingEvent event) 
	{
		if (event.getTargetPage() instanceof LocationConfigPage)
		{
			// The model's bot set, which the selection page filled with every candidate, is
			// narrowed to the checked bots before the settings are read.
			locConfigModel.setSelectedBotz(((BotSelectionPage)getPage("botSelectionPage")).getSelectedBotz());
			
			IProgressService progress = PlatformUI.getWorkbench().getProgressService();
			try
			{
				// With fork true the load runs off the UI thread, but the call still blocks until
				// it ends; cancelable false gives the user no way to stop it. Exceptions from the
				// model arrive wrapped in InvocationTargetException and land in the catch below.
				progress.run(true, false, new IRunnableWithProgress()
				{
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
					{
						monitor.beginTask(Messages.loadingLocationSettings, IProgressMonitor.UNKNOWN);
						locConfigModel.getSettings(true);
						monitor.done();
					}
				});
			}
			catch (Exception e)
			{
				// Without the loaded settings the wizard stays on the selection page.
				MessageDialog.openError(getShell(), Messages.infrastruxureCentral, Messages.settingsReadFailed);
				event.doit = false;
				return;
			}
			
			((LocationConfigPage)getPage("locationConfigWizardPage")).setInitialSettings(locConfigModel.getInitialSettings());
			// Reaching this page again with Back from the result page disables Finish until the
			// next write succeeds.
			setDoneConfiging(false);
		}
		else if (event.getTargetPage() instanceof BotSelectionPage)
		{
			setDoneConfiging(false);
		}
		else if (event.getTargetPage() instanceof BotResultPage)
		{
			// The result page gets its bot list and host lookup before the write starts, so job
			// events raised by the write can match a row. A failed write keeps the wizard on the
			// config page.
			Set<Bot> selectedBots = ((BotSelectionPage)getPage("botSelectionPage")).getSelectedBotz();
			((BotResultPage)getPage("botResultPage")).setBotList(selectedBots);
			// The veto flag doubles as the Finish flag, so Finish turns on only when the write
			// returned true.
			event.doit = writeSettings();
			setDoneConfiging(event.doit);
		}
	}
	
	/**
	 * Sends the config page's current values through the model. Does nothing if that page is not
	 * registered under this name. Returns false, after telling the user, when the write failed.
	 */
	public boolean writeSettings()
	{
		LocationConfigPage locationConfigPage = ((LocationConfigPage)getPage("locationConfigWizardPage"));
		if (locationConfigPage != null)
		{
			// Only the config page's current values are sent; the bots they go to are whatever
			// handlePageChanging last put in the model.
			List<NbLocatable> newSettings = locationConfigPage.getCurrentSettings();
			locConfigModel.setWriteSettings(newSettings);
			
			IProgressService progress = PlatformUI.getWorkbench().getProgressService();
			try
			{
				// Uses the same blocking, non-cancelable pattern as the load; any exception, an
				// interrupt included, is reported as a write failure.
				progress.run(true, false, new IRunnableWithProgress()
				{
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
					{
						monitor.beginTask(Messages.savingLocationSettings, IProgressMonitor.UNKNOWN);
						locConfigModel.writeSettings();
						monitor.done();
					}
				});
			}
			catch (Exception e)
			{
				MessageDialog.openError(getShell(), Messages.infrastruxureCentral, Messages.settingsWriteFailed);
				return false;
			}
		}
		return true;
	}
	
	public LocationConfigModel getModel()
	{
		return locConfigModel;
	}
	
	/**
	 * Must be called before the page controls are created, because the selection page reads the
	 * mode only while building its control and misses later changes.
	 */
	public void setContextMode(boolean pVal)
	{
		contextMode = pVal;
	}
	
	public boolean isContextMode()
	{
		return contextMode;
	}

	public void setSelectedContextDevices(List<Device> pSelDevices)
	{
		selectedContextDevices = pSelDevices;
	}
	
	public List<Device> getSelectedContextDevices()
	{
		return selectedContextDevices;
	}
	
	public void pageChanged(PageChangedEvent event)
	{
		// Runs after the switch, so the page now shown gets keyboard focus and the container's
		// help context follows it.
		if (event.getSelectedPage() instanceof LocationConfigPage)
		{
			PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.obmenix.isxc.device.settings.LocationConfigWizard_LocationConfigPage_ContextId");
			setHelpAvailable(true);
			((LocationConfigPage)event.getSelectedPage()).setInitialFocus();
		}
		else if (event.getSelectedPage() instanceof BotSelectionPage)
		{
			PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.obmenix.isxc.device.settings.BotSelectionPageContextId");
			setHelpAvailable(true);
			((BotSelectionPage)event.getSelectedPage()).setInitialFocus();
		}
		else if (event.getSelectedPage() instanceof BotResultPage)
		{
			PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.obmenix.isxc.device.settings.BotResultPageContextId");
			setHelpAvailable(true);
			((BotResultPage)event.getSelectedPage()).setInitialFocus();
		}
	}

}
