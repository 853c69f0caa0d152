package com.obmenix.isxc.device.settings.webserver.wizards.pages;

import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;
import com.obmenix.isxc.widgetutils.WidgetUtils;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;

/**
 * The page for setting Web Server config.
 */
public class WebServerConfigPage extends ErrorMessagingWizardPage
{
    public static final String NAME = "webServerConfigWizardPage";

    private Text httpPortTB;
    private Text httpsPortTB;
    private Button httpPortEnableCB;
    private Button httpsPortEnableCB;
    
    /**
     * Shown in the greyed text box when the current port is 0, so a user who enables a protocol
     * starts from its standard port.
     */
    private static final int DEFAULT_HTTP_PORT = 80;
    private static final int DEFAULT_HTTPS_PORT = 443;
    
    /**
     * Instantiate the page with the specified name.
     */
    public WebServerConfigPage()
    {
        super(NAME);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createControl(Composite parent)
    {
        setMessage(Messages.webServerConfigDialogMessage);
        setTitle(Messages.webServerConfigDialogTitle);

        Composite pageArea = new Composite(parent, SWT.NONE);
        pageArea.setLayout(new GridLayout(1, false));
        pageArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        Group httpComp = new Group(pageArea, SWT.NONE);
        // Four columns hold one row per protocol: port label, port text, enable checkbox and
        // enable label. The HTTP widgets are created before the HTTPS ones in that order. Changing
        // the creation order shifts the cells.
        httpComp.setLayout(new GridLayout(4, false));
        GridData groupData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
        httpComp.setLayoutData(groupData);
        
        // Create the HTTP port field
        Label httpPortLabel = new Label(httpComp, SWT.NONE | SWT.RIGHT | SWT.SHADOW_IN | SWT.SHADOW_OUT);
        httpPortLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        httpPortLabel.setText(Messages.webServerHttpPortLabel);
        
        httpPortTB = new Text(httpComp, SWT.BORDER);          
        httpPortTB.setLayoutData(new GridData(SWT.NONE, SWT.NONE | SWT.LEFT, true, false));
        
        httpPortEnableCB = new Button(httpComp,SWT.CHECK);          
        httpPortEnableCB.setLayoutData(new GridData(SWT.NONE, SWT.NONE | SWT.LEFT, true, false));
        
        // If the http port checkbox changes then see if it is checked or not and then
        // enable/disable the textbox accordingly.
        httpPortEnableCB.addSelectionListener(new SelectionListener()
        {
            @Override
            public void widgetDefaultSelected(SelectionEvent e)
            {
                // Not needed
            }

            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // If the port is enabled then go ahead and enabled the
                // text box where it can be changed.  Else disable the
                // text box to be greyed out.
                if(httpPortEnableCB.getSelection())
                {
                    httpPortTB.setEnabled(true);
                }
                else
                {
                    // The text keeps its value while greyed. getHttpPortTB ignores it because the
                    // checkbox is off.
                    httpPortTB.setEnabled(false);
                }
            }
            
            
        });
        
        Label httpEnableLabel = new Label(httpComp, SWT.NONE | SWT.RIGHT | SWT.SHADOW_IN | SWT.SHADOW_OUT);
        httpEnableLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        httpEnableLabel.setText(Messages.webServerHttpEnableLabel);
        
        // Create the HTTPS port field
        Label httpsPortLabel = new Label(httpComp, SWT.NONE | SWT.RIGHT | SWT.SHADOW_IN | SWT.SHADOW_OUT);
        httpsPortLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        httpsPortLabel.setText(Messages.webServerHttpsPortLabel);
        
        httpsPortTB = new Text(httpComp, SWT.BORDER);          
        httpsPortTB.setLayoutData(new GridData(SWT.NONE, SWT.NONE | SWT.LEFT, true, false));

        httpsPortEnableCB = new Button(httpComp,SWT.CHECK);          
        httpsPortEnableCB.setLayoutData(new GridData(SWT.NONE, SWT.NONE | SWT.LEFT, true, false));
        
        // If the https port checkbox changes then see if it is checked or not and then
        // enable/disable the textbox accordingly.
        httpsPortEnableCB.addSelectionListener(new SelectionListener()
        {
            @Override
            public void widgetDefaultSelected(SelectionEvent e)
            {
                // Not needed
            }

            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // If the port is enabled then go ahead and enabled the
                // text box where it can be changed.  Else disable the
                // text box to be greyed out.
                if(httpsPortEnableCB.getSelection())
                {
                    httpsPortTB.setEnabled(true);
                }
                else
                {
                    // As for HTTP, the greyed text is kept but ignored by getHttpsPortTB while the
                    // box is unchecked.
                    httpsPortTB.setEnabled(false);
                }
            }
            
            
        });
        
        Label httpsEnableLabel = new Label(httpComp, SWT.NONE | SWT.RIGHT | SWT.SHADOW_IN | SWT.SHADOW_OUT);
        httpsEnableLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        httpsEnableLabel.setText(Messages.webServerHttpEnableLabel);
        
        setControl(pageArea);

        WidgetUtils.addTabHighlighting(parent);
    }

    
    /**
     * {@inheritDoc}
     */
    @Override
    public IWizardPage getPreviousPage()
    {
        // Pages are looked up by name, so this string must match the name under which the wizard
        // added the page.
        return getWizard().getPage("botSelectionPage");
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public IWizardPage getNextPage()
    {
        if(!isPageValid())
        {
            // An invalid page returns itself as the next page, so the wizard stays here after the
            // error box has been shown.
            return getWizard().getPage(WebServerConfigPage.NAME);
        }

        // Reached only after isPageValid has passed, so the result page sees enabled ports within
        // 1..65535 that differ from each other.
        return getWizard().getPage("botResultPage");
    }

    /**
     * The page can always go forward; validation happens in getNextPage.
     */
    @Override
    public boolean canFlipToNextPage()
    {
        // Next is always enabled. isPageValid runs only when getNextPage is asked for the
        // following page, and any message box appears at that moment.
        return true;
    }
    
    /**
     * Set the current http port to be displayed.  If the port is
     * set to 0 then uncheck the checkbox and grey out the text box.
     * 
     *  @param pPort The port number of the http port.
     */
    public void setCurrentHttpPort(int pPort)
    {
        // A port of 0 means the protocol is off. The text box then shows the default port instead
        // of 0, so checking the box again offers a usable value. For example, 0 gives a greyed 80
        // with the box unchecked.
        httpPortTB.setText(Integer.toString(pPort));
    	if (pPort == 0)
    	{
    	    // Then disable the port
    	    httpPortEnableCB.setSelection(false);
    	    httpPortTB.setText(Integer.toString(DEFAULT_HTTP_PORT));
    	    httpPortTB.setEnabled(false);
    	}
    	else
    	{
    	    // Else enable the port
    	    httpPortEnableCB.setSelection(true);
    	    httpPortTB.setEnabled(true);
    	}
    }
    
    /**
     * Set the current https port to be displayed.  If the port is
     * set to 0 then uncheck the checkbox and grey out the text box.
     * 
     *  @param pPort The port number of the https port.
     */
    public void setCurrentHttpsPort(int pPort)
    {
        // As for HTTP, a port of 0 turns HTTPS off and shows 443 greyed out.
        httpsPortTB.setText(Integer.toString(pPort));
    	if (pPort == 0)
    	{
    	    // Then disable the port
    	    httpsPortEnableCB.setSelection(false);
    	    httpsPortTB.setText(Integer.toString(DEFAULT_HTTPS_PORT));
    	    httpsPortTB.setEnabled(false);
    	}
    	else
    	{
    	    // Else enable the port
    	    httpsPortEnableCB.setSelection(true);
    	    httpsPortTB.setEnabled(true);
    	}
    }
    

    /**
     * Get the value of the Http Port.  If the http port is not enabled then 
     * a 0 is returned.
     * 
     * @return the Http Port value or 0 if not enabled.
     */
    public int getHttpPortTB()
    {
        // 0 stands for both "disabled" and "unreadable text". Callers tell these apart with
        // getHttpEnable.
        int value = 0;
        
        // Only return the port if enabled
        if(httpPortEnableCB.getSelection())
        {
            try
            {
                String portVal = httpPortTB.getText();
                value= Integer.parseInt(portVal);
            }
            catch(Exception ex)
            {
                // Empty, non-numeric or out-of-int-range text, e.g. "abc" or "", falls back to 0.
                // hasPortConflict rejects 0, so bad text is reported as an invalid port rather
                // than thrown.
                value= 0;
            }
        }
        
        return value;
    }

    /**
     * Get the value of the Https Port.  If the https port is not enabled then a 0 is returned.
     * 
     * @return the Https Port value or 0 if not enabled.
     */
    public int getHttpsPortTB()
    {
        int value = 0;
        
        // Only return the port if enabled
        if(httpsPortEnableCB.getSelection())
        {
            try
            {
                String portVal = httpsPortTB.getText();
                value= Integer.parseInt(portVal);
            }
            catch(Exception ex)
            {
                // Same fallback as for HTTP: unparseable text becomes 0 and later fails the range
                // test.
                value= 0;
            }
        }
        
        return value;
    }
    
    /**
     * Get if HTTP has been enabled.
     * 
     * @return TRUE if enabled else FALSE.
     */
    public boolean getHttpEnable()
    {
        return httpPortEnableCB.getSelection();
    }
    
    /**
     * Get if HTTPS has been enabled.
     * 
     * @return TRUE if enabled else FALSE.
     */
    public boolean getHttpsEnable()
    {
        return httpsPortEnableCB.getSelection();
    }
    
    /**
     * This function determines if a port has a potential conflict with another entity.
     * If it does, then it cannot be used.
     * 
     * @param port - the port number being tested
     * @return true if the port should not be used, otherwise false
     */
    public boolean hasPortConflict(int port)
    {
        // Ports outside 1..65535 and a fixed list of well-known service ports are refused. The
        // defaults 80 and 443 pass. A parse failure arrives here as 0 and is refused by the range
        // test.
        boolean conflict;

        // From 1-65535 is an acceptable range, less then or greater then that is a conflict
        if(port < 1)                                         {conflict = true;}
        else if(port > 65535)                                {conflict = true;}
        // check for known reserved ports...if the port is one of these it should not be used
        // FTP
        else if (port == 21 || port == 20)							{conflict = true;}
        // secure shell SSH
        else if (port == 22)										{conflict = true;} 
        // telnet
        else if(port == 23)											{conflict = true;}
        // SMTP
        else if(port == 25)											{conflict = true;}
        // Network Time Protocol (NTP)
        else if (port == 123)										{conflict = true;} 
        // Simple Network Management Protocol (SNMP)
        else if (port == 161 || port == 162)						{conflict = true;} 
        // LDAP
        else if(port == 389)										{conflict = true;}
        
        
		else                                                 {conflict = false;}
        return conflict;
    }
    
    /**
     * Check if the current sub-page entry is valid.
     * 
     * @return true if the entry is valid, false otherwise
     */
    public boolean isPageValid()
    {
    	// This check comes first because with both protocols off there is no port to validate.
    	// Each check returns at the first failure, so only one message box appears per attempt.
    	if(getHttpEnable() == false && getHttpsEnable() == false)
    	{
    		// Then both are disabled so we need to tell the user
    		MessageBox messageBox = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
    		messageBox.setText(Messages.infrastruxureCentral);
    		messageBox.setMessage(Messages.httpPortsDisabled);
    		messageBox.open();
    		return false;
    	}

        // Only an enabled protocol is checked. A disabled protocol's leftover text is never looked
        // at, because its getter returns 0 without reading it.
        if(getHttpEnable() && hasPortConflict(getHttpPortTB()))
        {
            MessageBox messageBox = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
            messageBox.setText(Messages.infrastruxureCentral);
            messageBox.setMessage(Messages.invalidHTTPPort);
            messageBox.open();
            return false;
        }

        if(getHttpsEnable() && hasPortConflict(getHttpsPortTB()))
        {
            MessageBox messageBox = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
            messageBox.setText(Messages.infrastruxureCentral);
            messageBox.setMessage(Messages.invalidHTTPSPort);
            messageBox.open();
            return false;
        }

    	if(getHttpEnable() && (getHttpPortTB() < 1 || getHttpPortTB() > 65535))
    	{
            // Then HTTP is enabled and the port number is invalid.
            MessageBox messageBox = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
            messageBox.setText(Messages.infrastruxureCentral);
            messageBox.setMessage(Messages.invalidHTTPPort);
            messageBox.open();
            return false;
    	}
    	else if(getHttpsEnable() && (getHttpsPortTB() < 1 || getHttpsPortTB() > 65535))
    	{
            // Then HTTPS is enabled and the port number is invalid.
            MessageBox messageBox = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
            messageBox.setText(Messages.infrastruxureCentral);
            messageBox.setMessage(Messages.invalidHTTPSPort);
            messageBox.open();
            return false;
    	}
    	else if((getHttpEnable() && getHttpsEnable()) && (getHttpPortTB() == getHttpsPortTB()))
    	{
    	    // Then the HTTP port has the same value as the HTTPS port.  Both
            // cannot use the same port.
            MessageBox messageBox = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
            // Reached only when both protocols are enabled and their ports are equal, e.g. 8080
            // for both.
            messageBox.setText(Messages.infrastruxureCentral);
            messageBox.setMessage(Messages.invalidSamePortNumbers);
            messageBox.open();
            return false;
    	}
    	else
    	{
            return true;
    	}
    }

    /**
     * Put the focus on a particular field so that next/previous button is correctly up to date.
     */
    public void setInitialFocus()
    {
        httpPortTB.setFocus();
    }
}
