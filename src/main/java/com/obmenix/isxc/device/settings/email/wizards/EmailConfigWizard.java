package com.obmenix.isxc.device.settings.email.wizards;

import com.obmenix.isxc.device.model.config.email.EmailConfigModel;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.device.settings.email.wizards.pages.BotResultPage;
import com.obmenix.isxc.device.settings.email.wizards.pages.BotSelectionPage;
import com.obmenix.isxc.device.settings.email.wizards.pages.EmailConfigPage;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.netbotz.parser.variable.NbSMTPSettings;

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
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.ui.progress.IProgressService;

/**
 * This Wizard allows you to configure the email settings of multiple botzes.
 * 
 */
public class EmailConfigWizard extends Wizard implements IPageChangingListener, IPageChangedListener
{

  private final EmailConfigModel emailConfigModel = new EmailConfigModel();
  /**
   * Stays false until the result page is reached, so Finish is disabled on the earlier pages.
   */
  private boolean canFinish;
  private boolean contextMode= false;
  private List<Device> selectedContextDevices;
  private Composite pageContainer;

  /**
   * @see org.eclipse.jface.wizard.Wizard#createPageControls(org.eclipse.swt.widgets.Composite)
   */
  @Override
  public void createPageControls( Composite pageContainer )
  {
    this.pageContainer = pageContainer;

    // Standard pre-setup for help context
    //Pattern: plugin.context id + ContextId (i.e. com.obmenix.isxc.device.settings.BotSelectionPageContextId)
    final IWorkbenchHelpSystem whs = PlatformUI.getWorkbench().getHelpSystem();
    // This help context is replaced each time the page changes, in pageChanged.
    whs.setHelp( pageContainer, "com.obmenix.isxc.device.settings.BotSelectionPageContextId" );
    setHelpAvailable( true );
    super.createPageControls( pageContainer );
  }

  /**
   * @see org.eclipse.jface.wizard.Wizard#addPages()
   */
  @Override
  public void addPages()
  {
    //The order in which these pages are added, is the order that they will be shown.
    //To perform a dynamic order of pages, IWizardPage.getNextPage must be overridden.
    //For this ones case, no special logic is needed.
    addPage( new BotSelectionPage() );
    addPage( new EmailConfigPage() );
    addPage( new BotResultPage() );
      super.addPages();
    //Do not do any additional work here.
      setWindowTitle( Messages.emailWizardTitle );
  }

  /**
   * Finish depends only on this flag, not on whether the pages are complete.
   */
  @Override
  public boolean canFinish()
  {
    return canFinish;
  }

  public void setDoneConfiging( final boolean canFinish )
  {
    this.canFinish = canFinish;
  }

  /**
   * @see org.eclipse.jface.wizard.Wizard#getStartingPage()
   */
  @Override
  public IWizardPage getStartingPage()
  {
    // Wizard.getPage returns null when no page has this name, so it must match the name
    // BotSelectionPage registers.
    return getPage( "botSelectionPage" );
  }

  /**
   * @see org.eclipse.jface.wizard.Wizard#performFinish()
   */
  @Override
  public boolean performFinish()
  {
    //The settings are already written when the result page is reached.
    return true;
  }

  /**
   * @see org.eclipse.jface.dialogs.IPageChangingListener#handlePageChanging(org.eclipse.jface.dialogs.PageChangingEvent)
   */
  @Override
  public void handlePageChanging( final PageChangingEvent event )
  {
    //When the EmailConfigPage is reached, the selected bots are handed to the model,
    //which reads the initial settings from them.

    if( event.getTargetPage() instanceof EmailConfigPage )
    {
      // The model is reloaded from the current selection each time this page is entered, so going
      // back and changing the bots refreshes the initial settings.
      emailConfigModel.setSelectedBotz( ( (BotSelectionPage) getPage( "botSelectionPage" ) ).getSelectedBotz() );
      ( (EmailConfigPage) getPage( "emailConfigWizardPage" ) ).setInitialSettings( emailConfigModel.getInitialSettings() );
      setDoneConfiging( false );
    }
    else if( ( event.getTargetPage() instanceof BotSelectionPage ) )
    {
      // Returning to the selection page disables Finish again.
      setDoneConfiging( false );
    }
    //Going from the EmailConfigPage to the BotResultPage fills the result list
    //and performs the final write.
    else if( ( event.getTargetPage() instanceof BotResultPage ) )
    {
      // The result list uses the selection page's bots directly, not the set held by the model.
      final Set<Bot> selectedBots = ( (BotSelectionPage) getPage( "botSelectionPage" ) ).getSelectedBotz();
      ( (BotResultPage) getPage( BotResultPage.NAME ) ).setBotList( selectedBots );
      // The write happens here, while the page is changing, before the result page shows;
      // performFinish does no work. A failed write keeps the wizard on the settings page.
      event.doit = writeSettings();
      setDoneConfiging( event.doit );
    }
  }

  public boolean writeSettings()
  {
    final EmailConfigPage eConfigPage = (EmailConfigPage) getPage( "emailConfigWizardPage" );
    // With no config page or an invalid one, nothing is written, though the result page is still
    // shown and Finish enabled.
    if ( eConfigPage != null && eConfigPage.isPageValid() )
    {
      final NbSMTPSettings newSettings = eConfigPage.getCurrentSettings();
      emailConfigModel.setWriteSettings( newSettings);

      final IProgressService progress = PlatformUI.getWorkbench().getProgressService();
      try
      {
        // Forked and not cancelable: the write runs off the UI thread while the progress dialog
        // blocks the wizard.
        progress.run( true, false, new IRunnableWithProgress()
        {
          @Override
          public void run( final IProgressMonitor monitor ) throws InvocationTargetException, InterruptedException
          {
            // An unknown amount of work shows the progress as indeterminate.
            monitor.beginTask( Messages.savingEmailSettings ,IProgressMonitor.UNKNOWN );
            emailConfigModel.writeSettings();
            monitor.done();
          }
        } );

      }
      catch ( Exception ite )
      {
        MessageDialog.openError( getShell(), Messages.infrastruxureCentral, Messages.settingsWriteFailed );
        return false;
      }

     }
    return true;
  }

  public EmailConfigModel getModel()
  {
  	return emailConfigModel;
  }


  /**
   *@param pVal true/false
   */
  public void setContextMode( boolean pVal )
  {
    this.contextMode = pVal;
  }

  /**
   *@return the contextMode
   */
  public  boolean isContextMode()
  {
    return  contextMode;
  }

  /**
   *@param pSelDevices list of selected devices
   */
  public void setSelectedContextDevices( List<Device> pSelDevices )
  {
  	selectedContextDevices = pSelDevices;
  }

  /**
   *@return the selection
   */
  public List<Device> getSelectedContextDevices()
  {
    return selectedContextDevices;
  }

  /**
   * Switches the help context to the page now shown and gives that page the initial focus.
   */
  public void pageChanged( PageChangedEvent event)
  {
    // Standard pre-setup for help context
    IWorkbenchHelpSystem whs = PlatformUI.getWorkbench().getHelpSystem();
    if( event.getSelectedPage() instanceof EmailConfigPage )
    {
      whs.setHelp( pageContainer, "com.obmenix.isxc.device.settings.EmailConfigWizard_EmailConfigPage_ContextId" );
      setHelpAvailable( true );
      ( (EmailConfigPage) event.getSelectedPage() ).setInitialFocus();
    }
    else if( event.getSelectedPage() instanceof BotSelectionPage )
    {
      whs.setHelp( pageContainer, "com.obmenix.isxc.device.settings.BotSelectionPageContextId" );
      setHelpAvailable( true );
      ( (BotSelectionPage) event.getSelectedPage() ).setInitialFocus();
    }
    else if( event.getSelectedPage() instanceof BotResultPage )
    {
      whs.setHelp( pageContainer, "com.obmenix.isxc.device.settings.BotResultPageContextId" );
      setHelpAvailable( true );
      ( (BotResultPage) event.getSelectedPage() ).setInitialFocus();
    }
  }
}
