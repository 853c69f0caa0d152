/*
 * Drives a three-page flow: choose bots, edit users and security settings, then watch per-bot
 * results. The pages do not talk to each other; the wizard's page-changing callback copies the
 * checked bots and initial settings into the shared model and the configuration page, and on entry
 * to the result page it hands over the bot set and writes the settings. The page-changed callback
 * only swaps the help context and moves focus. Finishing is allowed only once the result page has
 * been reached, and finishing itself does no further work.
 */
package com.obmenix.isxc.device.settings.users.wizards;

import com.obmenix.isxc.device.model.config.users.UsersConfigModel;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.device.settings.users.wizards.pages.BotResultPage;
import com.obmenix.isxc.device.settings.users.wizards.pages.BotSelectionPage;
import com.obmenix.isxc.device.settings.users.wizards.pages.UsersConfigPage;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;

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

public class UsersConfigWizard extends Wizard implements IPageChangingListener, IPageChangedListener {
	
	private final UsersConfigModel usersConfigModel;
	/**
	 * Stays false until a page change targets the result page; moving back to the first two pages
	 * resets it to false.
	 */
	private boolean canFinish;
	private boolean contextMode;
	/**
	 * Stays null unless a caller sets it; the context-menu handler sets it together with context
	 * mode.
	 */
	private List<Device> selectedContextDevices;
	private Composite pageContainer;

	public UsersConfigWizard() {
		super();
		this.usersConfigModel = new UsersConfigModel();
		contextMode = false;
	}

	/**
	 * Keeps the container so that pageChanged can re-point its help context to the page currently
	 * shown.
	 */
	public void createPageControls(Composite pageContainer) {
	      // create the standard page container Composite plus the help Control
		this.pageContainer = pageContainer;
		PlatformUI.getWorkbench().getHelpSystem().setHelp(
				pageContainer, "com.obmenix.isxc.device.settings.BotSelectionPageContextId");
		setHelpAvailable(true);// turns on help button
	    super.createPageControls(pageContainer);
	  }

	/**
	 * Pages are later fetched by name through getPage, so the names used in the listener methods
	 * must match the names these pages register.
	 */
	public void addPages() {
		addPage(new BotSelectionPage());
		addPage(new UsersConfigPage());
		addPage(new BotResultPage());
		super.addPages();

		this.setWindowTitle(Messages.usersWizardTitle);
	}

	
	public boolean canFinish() {
		return canFinish;
	}
	
	public void setDoneConfiging(boolean canFinish) {
		this.canFinish = canFinish;
	}
	
	public IWizardPage getStartingPage() {
		return getPage("botSelectionPage");//$NON-NLS-1$
	}
	
	/**
	 * Subclasses must implement this WizardDialog framework method to perform
	 * any special finish processing for their wizard. Note that this framework
	 * method will be called only if the <code>canFinish</code> framework
	 * method returns <code>true</code>.
	 * 
	 * @return <code>true</code> if the wizard can close
	 */
	public boolean performFinish() {
		// Settings are already written when the result page is entered, so closing needs no
		// further work here.
		return true;
	}

	/*
	 * From IPageChangingListener: prepares the target page before it is shown
	 * and writes the settings when moving to the result page.
	 */
	public void handlePageChanging(PageChangingEvent pEvent) {
		// Runs before the target page becomes visible, so the target page already holds current
		// data when it is shown.
		if (pEvent.getTargetPage() instanceof UsersConfigPage) {
			// The model's bot set is replaced with whatever is checked now, overriding the full
			// candidate set stored when the selection page was built.
			usersConfigModel.setSelectedBotz(((BotSelectionPage) getPage("botSelectionPage")).getSelectedBotz());//$NON-NLS-1$
			((UsersConfigPage)getPage("usersConfigWizardPage")).setNumberOfSelectedBotz(((BotSelectionPage) getPage("botSelectionPage")).getSelectedBotz().size());
			((UsersConfigPage)getPage("usersConfigWizardPage")).setInitialSettings(usersConfigModel.getInitialSettings());
			// Finish stays disabled while the user is still choosing bots or editing settings.
			setDoneConfiging(false);
		} else if (pEvent.getTargetPage() instanceof BotSelectionPage) {
			setDoneConfiging(false);
		} else if (pEvent.getTargetPage() instanceof BotResultPage) {
			Set<Bot> bots = ((BotSelectionPage) getPage("botSelectionPage")).getSelectedBotz();
			((BotResultPage) getPage("botResultPage")).setBotList(bots);
			// Writing happens on the transition to the result page, before finish is enabled, so
			// the result page can show job progress for the bots it was just given.
			writeSettings();
			setDoneConfiging(true);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.IPageChangedListener#pageChanged(org.eclipse
	 * .jface.dialogs.PageChangedEvent)
	 */
	public void pageChanged(PageChangedEvent event) {
		// Each page gets its own help context ID on the stored container; other page types get no
		// change.
		if (event.getSelectedPage() instanceof UsersConfigPage) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(
					pageContainer, "com.obmenix.isxc.device.settings.UsersConfigWizard_UsersConfigPage_ContextId");
			setHelpAvailable(true);// turns on help button
			( (UsersConfigPage) event.getSelectedPage()).setInitialFocus();
		} else if (event.getSelectedPage() instanceof BotSelectionPage) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(
					pageContainer, "com.obmenix.isxc.device.settings.BotSelectionPageContextId");
			setHelpAvailable(true);// turns on help button
			( (BotSelectionPage) event.getSelectedPage()).setInitialFocus();
		}
		else if (event.getSelectedPage() instanceof BotResultPage) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(
					pageContainer, "com.obmenix.isxc.device.settings.BotResultPageContextId");
			setHelpAvailable(true);// turns on help button
			( (BotResultPage) event.getSelectedPage()).setInitialFocus();
		}
	}

	public void writeSettings() {
		
		UsersConfigPage eConfigPage = ((UsersConfigPage)getPage("usersConfigWizardPage"));//$NON-NLS-1$
		
		// When the configuration page is missing or reports itself invalid, nothing is written,
		// yet the caller still enables finish afterwards.
		if (eConfigPage!=null && eConfigPage.isPageValid()) {
			usersConfigModel.writeSettings(eConfigPage.getEditedUsers(), eConfigPage.getDeletedUsers(), eConfigPage.getSecuritySettings());
		}

	}
	
	public UsersConfigModel getModel() {
		return usersConfigModel;
	}

	public void setContextMode(boolean pVal) {
		contextMode = pVal;
	}
	
	public boolean isContextMode() {
		return contextMode;
	}
	
	/**
	 * The list reference is stored as given; BotSelectionPage reads it when it builds its
	 * controls.
	 */
	public void setSelectedContextDevices(List<Device> pSelDevices) {
		selectedContextDevices = pSelDevices;
	}
	
	public List<Device> getSelectedContextDevices() {
		return selectedContextDevices;
	}
}
