package com.obmenix.isxc.device.settings.dns.wizards;

import com.obmenix.isxc.device.model.config.dns.DNSConfigModel;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.device.settings.dns.wizards.pages.BotResultPage;
import com.obmenix.isxc.device.settings.dns.wizards.pages.BotSelectionPage;
import com.obmenix.isxc.device.settings.dns.wizards.pages.DNSConfigPage;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.netbotz.parser.variable.NbDNSSettings;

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
 * Three-step wizard: pick bots, edit DNS settings, then watch the results. Settings are written
 * when the result page is entered, not on Finish.
 */
public class DNSConfigWizard extends Wizard implements IPageChangingListener,
        IPageChangedListener
{
    private final DNSConfigModel dnsConfigModel = new DNSConfigModel();
    private boolean  canFinish;
    private boolean  contextMode          = false;
    private List<Device> selectedContextDevices;
    private Composite pageContainer;
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.Wizard#createPageControls(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public void createPageControls( Composite pageContainer )
    {
        this.pageContainer = pageContainer;
        // The bot selection page is shown first, so its help context is set up front. pageChanged
        // switches it afterwards.
        PlatformUI.getWorkbench().getHelpSystem().setHelp( pageContainer, "com.obmenix.isxc.device.settings.BotSelectionPageContextId" );//$NON-NLS-1$
        setHelpAvailable( true );
        
        super.createPageControls(pageContainer);
    }

    @Override
    public void addPages()
    {
        // Pages are added in this order, which is the order Next walks through them.
        addPage( new BotSelectionPage()   );
        addPage( new DNSConfigPage()      );
        addPage( new BotResultPage()      );
        super.addPages();
        setWindowTitle( Messages.dnsWizardTitle );
    }

    @Override
    public boolean canFinish()
    {
        // Only true after writeSettings succeeded on the way into the result page.
        return canFinish;
    }
    
    public void setDoneConfiging( boolean canFinish )
    {
        this.canFinish = canFinish;
    }

    @Override
    public IWizardPage getStartingPage()
    {
        // This name must match the one the selection page registers, or the wizard has no starting
        // page.
        return getPage( "botSelectionPage" );
    }

	@Override
	public boolean performFinish() 
	{
		// Nothing is left to do here, because the settings were already written when the result
		// page was entered.
		return true;
	}

    @Override
    public void handlePageChanging( PageChangingEvent event )
    {
        if( event.getTargetPage() instanceof DNSConfigPage)
        {
            /*
             * We need to populate the model with the selected devices.
             */
            dnsConfigModel.setSelectedBotz(
                    ((BotSelectionPage) getPage("botSelectionPage")).getSelectedBotz());
            
            /*
             * Here we set the initial settings and status message for the dns settings page.
             */
            ((DNSConfigPage)getPage( "dnsConfigWizardPage" )).setInitialSettings( 
                    dnsConfigModel.getInitialSettings(), dnsConfigModel.getInitialStatus() );
            
            // Going back to the settings or selection page blocks Finish until the result page is
            // reached again.
            setDoneConfiging( false );
        }
        else if( event.getTargetPage() instanceof BotSelectionPage )
        {
        	setDoneConfiging( false );
        }
        else if( event.getTargetPage() instanceof BotResultPage)
        {
            /*
             * Get the selected devices so that the result page can know what
             * things are going to be configured.
             */
            Set<Bot> selectedBots = 
                ((BotSelectionPage) getPage("botSelectionPage")).getSelectedBotz();
             
             ((BotResultPage)getPage( BotResultPage.NAME)).setBotList( selectedBots );
             
             // The result page gets the bot list before the write starts. That way its host map is
             // already filled when job events for those bots arrive. A failed write keeps the
             // wizard on the settings page.
             event.doit = writeSettings();
             
             setDoneConfiging( event.doit );
        }
    }
    
    /**
     * Copies the config page's current settings into the model and writes them under a progress
     * dialog. Does nothing if the config page is not found. Returns false, after telling the user,
     * when the write failed.
     */
    public boolean writeSettings()
    {
        DNSConfigPage dConfigPage = (DNSConfigPage)getPage( "dnsConfigWizardPage" );
        if( dConfigPage != null )
        {
            /*
             * The config page supplies the settings to write.
             */
            NbDNSSettings newSettings = dConfigPage.getCurrentSettings();
            dnsConfigModel.setWriteSettings( newSettings );
            
            /*
             * Tell the model to write the settings.
             */
            IProgressService progress = PlatformUI.getWorkbench().getProgressService();
            try
            {
                // fork=true runs the write off the UI thread, and cancelable=false means the user
                // cannot stop it. The call returns only after run() finishes.
                progress.run( true, false, new IRunnableWithProgress()
                {
                    public void run( IProgressMonitor monitor )
                            throws InvocationTargetException, InterruptedException
                    {
                        // IProgressMonitor.UNKNOWN shows an indeterminate progress bar.
                        monitor.beginTask( Messages.savingDNSSettings, IProgressMonitor.UNKNOWN );
                        dnsConfigModel.writeSettings();
                        monitor.done();
                    }
                } );
            }
            catch( Exception e )
            {
                MessageDialog.openError( getShell(), Messages.infrastruxureCentral, Messages.settingsWriteFailed );
                return false;
            }

        }
        return true;
    }
    
    public DNSConfigModel getModel()
    {
        return dnsConfigModel;
    }
    
    public void setContextMode( boolean pVal )
    {
        contextMode = pVal;
    }
    public boolean isContextMode()
    {
        return contextMode;
    }
    public void setSelectedContextDevices( List<Device> pSelDevices )
    {
        selectedContextDevices = pSelDevices;
        
    }
    public List<Device> getSelectedContextDevices()
    {
        return selectedContextDevices;
    }
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IPageChangedListener#pageChanged(org.eclipse.jface.dialogs.PageChangedEvent)
     */
    @Override
    public void pageChanged( PageChangedEvent event )
    {
        if( event.getSelectedPage() instanceof DNSConfigPage )
        {
            // The help context is attached to the shared page container, so it is switched each
            // time the visible page changes.
            PlatformUI.getWorkbench().getHelpSystem().setHelp( pageContainer, "com.obmenix.isxc.device.settings.DNSConfigWizard_DNSConfigPage_ContextId" ); //$NON-NLS-1$
            setHelpAvailable( true );
            ((DNSConfigPage)event.getSelectedPage()).setInitialFocus();
        }
        else if( event.getSelectedPage() instanceof BotSelectionPage )
        {
            PlatformUI.getWorkbench().getHelpSystem().setHelp( pageContainer, "com.obmenix.isxc.device.settings.BotSelectionPageContextId" ); //$NON-NLS-1$ 
            setHelpAvailable( true );
           ((BotSelectionPage) event.getSelectedPage()).setInitialFocus();
        }
        else if( event.getSelectedPage() instanceof BotResultPage )
        {
            PlatformUI.getWorkbench().getHelpSystem().setHelp( pageContainer, "com.obmenix.isxc.device.settings.BotResultPageContextId" ); //$NON-NLS-1$ 
            setHelpAvailable( true );
           ((BotResultPage) event.getSelectedPage()).setInitialFocus();
        }
    }
}
