package com.obmenix.isxc.device.settings.webserver.wizards;

import com.obmenix.isxc.device.model.config.webserver.WebServerConfigModel;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.device.settings.webserver.wizards.pages.BotResultPage;
import com.obmenix.isxc.device.settings.webserver.wizards.pages.BotSelectionPage;
import com.obmenix.isxc.device.settings.webserver.wizards.pages.WebServerConfigPage;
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

/**
 * Three-page wizard: select bots, enter ports, watch results. It listens to its own dialog's page
 * changes to move data between pages, write the settings and drive the Finish button.
 */
public class WebServerConfigWizard extends Wizard implements IPageChangingListener, IPageChangedListener
{

    private final WebServerConfigModel wsConfigModel = new WebServerConfigModel();
    /**
     * Stays false until the result page is reached, so Finish is controlled here and not by page
     * completeness.
     */
    private boolean canFinish;
    private boolean contextMode = false;
    private List<Device> selectedContextDevices;
    private Composite pageContainer;

    @Override
    public void createPageControls( final Composite pageContainer ) 
    {        
        // Kept so pageChanged can point the help context at the same container for each page.
        this.pageContainer = pageContainer;
        // set help
        PlatformUI.getWorkbench().getHelpSystem().setHelp( pageContainer, "com.obmenix.isxc.device.settings.BotSelectionPageContextId" );
        setHelpAvailable( true );       
        super.createPageControls(pageContainer);
    }

    /**
     * @see org.eclipse.jface.wizard.Wizard#addPages()
     */
    @Override
    public void addPages() 
    {
        // Pages are looked up by name elsewhere, and the dialog starts on the selection page
        // whatever the add order.
        addPage( new BotSelectionPage() );
        addPage( new WebServerConfigPage() );
        addPage( new BotResultPage() );

        super.addPages();

        setWindowTitle( Messages.webServerWizardTitle );
    }

    /**
     * 
     * @see org.eclipse.jface.wizard.Wizard#canFinish()
     */
    @Override
    public boolean canFinish() 
    {
        return canFinish;
    }

    /**
     * Sets the flag that canFinish returns.
     */
    public void setDoneConfiging( final boolean canFinish ) 
    {
        this.canFinish = canFinish;
    }

    /**
     * 
     * @see org.eclipse.jface.wizard.Wizard#getStartingPage()
     */
    @Override
    public IWizardPage getStartingPage() 
    {
        return getPage( BotSelectionPage.NAME );
    }

    /**
     * Finish action button.
     * @see org.eclipse.jface.wizard.Wizard#performFinish()
     */

    @Override
    public boolean performFinish()
    {
        // Nothing is done on Finish; the settings are written while moving to the result page.
        return true;
    }       

    /**
     * @see org.eclipse.jface.dialogs.IPageChangingListener#handlePageChanging(org.eclipse.jface.dialogs.PageChangingEvent)
     */
    public void handlePageChanging(final PageChangingEvent event) 
    {
        // Before the config page shows, the checked bots replace the model's selection and the
        // page gets the current ports from the model.
        if (event.getTargetPage() instanceof WebServerConfigPage) {
            this.wsConfigModel.setSelectedBotz(((BotSelectionPage) getPage(BotSelectionPage.NAME)).getSelectedBotz());
            // get current http & https port number and set its on input page
            ((WebServerConfigPage) getPage("webServerConfigWizardPage")).setCurrentHttpPort(this.wsConfigModel.getHttpPort());
            ((WebServerConfigPage) getPage("webServerConfigWizardPage")).setCurrentHttpsPort(this.wsConfigModel.getHttpsPort());
            // setDoneConfiging enables or disables the finish button
            this.setDoneConfiging(false);
        }
        else if(event.getTargetPage() instanceof BotSelectionPage)
        {
            // Going back to the selection page disables Finish again.
            this.setDoneConfiging(false);
        }
        else if (event.getTargetPage() instanceof BotResultPage) 
        {
            // The bots checked on the first page become the rows of the result table.
            final Set<Bot> selectedBots = ((BotSelectionPage) getPage(BotSelectionPage.NAME)).getSelectedBotz();
            if ( null != selectedBots ) {
                ((BotResultPage) getPage(BotResultPage.NAME)).setBotList(selectedBots);
            }
            // The write starts on the page change itself. Going back to the config page and
            // forward again writes a second time.
            writeSettings();
            // Finish is enabled only after the write has been started.
            this.setDoneConfiging(true);
        }
    }

    /**
     * Writes the web server ports entered on the config page to the selected bots.
     */
    public void writeSettings() 
    {

        // The page is found by its literal name, so this string must stay equal to the name the
        // config page is created with.
        this.wsConfigModel.writeSettings(
                ((WebServerConfigPage) getPage("webServerConfigWizardPage")).getHttpPortTB(),
                ((WebServerConfigPage) getPage("webServerConfigWizardPage")).getHttpsPortTB());

    }

    /**
     * Returns web server settings model used by this page.
     *
     * @return WebServerConfigModel
     */
    public WebServerConfigModel getModel() 
    {
        return wsConfigModel;
    }

    /**
     * Context menu
     * Sets the contextMode for this page
     * @param pVal is true if this page is summoned from context menu & updates the current context mode accordingly. 
     */
    public void setContextMode( final boolean pVal ) 
    {
        this.contextMode = pVal;
    }

    /**
     * returns the value of giving page mode
     * @return this pages context mode from context menu
     */
    public boolean isContextMode()
    {
        return contextMode;
    }

    /**
     * sets the devices
     * @param pSelDevices selected devices - specified in 'setSelectedContextDevices' function 
     */
    public void setSelectedContextDevices( final List<Device> pSelDevices ) 
    {
        this.selectedContextDevices = pSelDevices;
    }

    /**
     * Returns selectedDevices to model
     * @return selectedContextDevices 
     */
    public List<Device> getSelectedContextDevices() 
    {
        return selectedContextDevices;
    }

    

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IPageChangedListener#pageChanged(org.eclipse.jface.dialogs.PageChangedEvent)
     */
    public void pageChanged( final PageChangedEvent event ) 
    {
        // Each page switch points the help context id at the shared container and moves focus into
        // the new page.
        if ( event.getSelectedPage() instanceof WebServerConfigPage ) 
        {
            // set help
            PlatformUI.getWorkbench().getHelpSystem().setHelp( pageContainer, "com.obmenix.isxc.device.settings.WebServerConfigWizard_WebServerConfigPage_ContextId" );
            setHelpAvailable( true );
            // set initial focus on the page
            ((WebServerConfigPage) event.getSelectedPage()).setInitialFocus();

        }
        else if ( event.getSelectedPage() instanceof BotSelectionPage )
        {
            // set help
            PlatformUI.getWorkbench().getHelpSystem().setHelp( pageContainer, "com.obmenix.isxc.device.settings.BotSelectionPageContextId" );
            setHelpAvailable( true );
            ((BotSelectionPage) event.getSelectedPage()).setInitialFocus();

        }
        else if ( event.getSelectedPage() instanceof BotResultPage ) 
        {
            // set help
            PlatformUI.getWorkbench().getHelpSystem().setHelp( pageContainer, "com.obmenix.isxc.device.settings.BotResultPageContextId" );
            setHelpAvailable( true );
            ((BotResultPage) event.getSelectedPage()).setInitialFocus();
        }

    }
}
