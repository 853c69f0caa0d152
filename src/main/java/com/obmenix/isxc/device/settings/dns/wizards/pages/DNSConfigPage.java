/*
 * Edits one set of DNS values, a domain and primary, secondary and tertiary server addresses, as
 * the wizard page after bot selection. setInitialSettings fills each field from configured
 * settings and falls back to reported status when the configured value is empty.
 * getCurrentSettings builds a new NbDNSSettings from the current text. getNextPage validates the
 * server fields: it stays on this page after showing an error, and otherwise moves to the page
 * named "botResultPage".
 */
package com.obmenix.isxc.device.settings.dns.wizards.pages;

import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.settings.propertyPages.server.listeners.IPVerifyListener;
import com.obmenix.isxc.util.IPAddress;
import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.netbotz.parser.variable.NbDNSSettings;
import com.netbotz.parser.variable.NbDNSSettingsStatus;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;

public class DNSConfigPage extends ErrorMessagingWizardPage {

	    public static final String NAME   = "dnsConfigWizardPage";
	    private static final String EMPTY_STRING = "";
	    /**
	     * 15 characters fits the longest dotted IPv4 address, 255.255.255.255.
	     */
	    private static final int IP_TEXT_LIMIT = 15;

	    private Text dnsDomainTB;
	    private Text dns1;
	    private Text dns2;
	    private Text dns3;
	    
	    private Group dnsComp;
	    
	    
	public DNSConfigPage() {
        super(DNSConfigPage.NAME);
	}
	
	@Override
	public void createControl(Composite parent) {

		setMessage(Messages.dnsDialogMessage);
		setTitle(Messages.dnsDialogTitle);
		
		Composite pageArea = new Composite(parent, SWT.NONE);
		pageArea.setLayout(new GridLayout(1,false));
		pageArea.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,true));
		
		dnsComp = new Group(pageArea,SWT.NONE);
		
		dnsComp.setLayout(new GridLayout(2,false));
		
		GridData groupData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
		dnsComp.setLayoutData(groupData);
		
		Label dnsDomainLabel = new Label(dnsComp, SWT.RIGHT | SWT.SHADOW_IN | SWT.SHADOW_OUT);
		dnsDomainLabel.setLayoutData(new GridData(SWT.BEGINNING,SWT.CENTER,false,false));
		dnsDomainLabel.setText(Messages.dnsDomainLabel);
		
		dnsDomainTB = new Text(dnsComp, SWT.SINGLE | SWT.BORDER);
		GridData gData = new GridData(SWT.FILL,SWT.CENTER,true,false);
		dnsDomainTB.setLayoutData(gData);
		dnsDomainTB.setBounds(215, 0, 175, 20);
				
		
		Label primaryDnsLabel = new Label(dnsComp, SWT.RIGHT | SWT.SHADOW_IN | SWT.SHADOW_OUT);
		primaryDnsLabel.setLayoutData(new GridData(SWT.BEGINNING,SWT.CENTER,false,false));
		primaryDnsLabel.setText(Messages.dnsPrimaryServerLabel);
		
		// One GridData object sized for 15 characters is shared by all three server fields, so
		// they get the same width.
		GridData ipLayoutData = new GridData(SWT.NONE, SWT.CENTER, false,false);
		WidgetUtils.setGridDataBoundsForNumbers(ipLayoutData, IP_TEXT_LIMIT);
		
		dns1 = new Text(dnsComp, SWT.BORDER);
		dns1.setTextLimit(IP_TEXT_LIMIT);
		dns1.setLayoutData(ipLayoutData);
		// The verify listener screens keystrokes as they are typed; whole-address checking happens
		// later in isPageValid.
		dns1.addVerifyListener(new IPVerifyListener());
		
		
		Label secondaryDnsLabel = new Label(dnsComp, SWT.RIGHT | SWT.SHADOW_IN | SWT.SHADOW_OUT);
		secondaryDnsLabel.setLayoutData(new GridData(SWT.BEGINNING,SWT.CENTER,false,false));
		secondaryDnsLabel.setText(Messages.dnsSecondaryServerLabel);
		
		dns2 = new Text(dnsComp, SWT.SINGLE | SWT.BORDER);
		dns2.setTextLimit(IP_TEXT_LIMIT);
		dns2.setLayoutData(ipLayoutData);
		dns2.addVerifyListener(new IPVerifyListener());
		
		Label teriaryDnsLabel = new Label(dnsComp, SWT.RIGHT | SWT.SHADOW_IN | SWT.SHADOW_OUT);
		teriaryDnsLabel.setLayoutData(new GridData(SWT.BEGINNING,SWT.CENTER,false,false));
		teriaryDnsLabel.setText(Messages.dnsTertiaryServerLabel);
		
		dns3 = new Text(dnsComp, SWT.SINGLE | SWT.BORDER);
		dns3.setTextLimit(IP_TEXT_LIMIT);
		dns3.setLayoutData(ipLayoutData);
		dns3.addVerifyListener(new IPVerifyListener());
		

		this.setControl(pageArea);
		WidgetUtils.addTabHighlighting(parent);

	}

	@Override
	public IWizardPage getPreviousPage() {
		return getWizard().getPage(BotSelectionPage.NAME);
	}

    @Override
    public IWizardPage getNextPage()
    {
    	if(isPageValid() == false) {
    		// Returning this page keeps the wizard in place; isPageValid has already shown an
    		// error box by this point, so asking for the next page has a visible side effect.
    		return getWizard().getPage(DNSConfigPage.NAME);
    	} else {    		
    		return getWizard().getPage("botResultPage");
    	}
    }
    
	/**
	 * The text fields are checked for null so the method can run before createControl has built
	 * them; settings and status must not be null, and their getters must return non-null strings,
	 * because isEmpty is called on them.
	 */
	public void setInitialSettings(NbDNSSettings settings, NbDNSSettingsStatus status) {
		
		// configured settings are preferred, falling back to the reported status
		
		if(dnsDomainTB != null) {
			if(settings.getDomain().isEmpty() == false) {
				dnsDomainTB.setText(settings.getDomain());
			} else {
				dnsDomainTB.setText(status.getDomain());
			}
		}
		
		if(dns1 != null) {
			if(settings.getDns1().isEmpty() == false) {
				dns1.setText(settings.getDns1());
			} else {
				dns1.setText(status.getDns1());
			}
		}

		if(dns2 != null) {
			if(settings.getDns2().isEmpty() == false) {
				dns2.setText(settings.getDns2());
			} else {
				dns2.setText(status.getDns2());
			}
		}

		if(dns3 != null) {
			if(settings.getDns3().isEmpty() == false) {
				dns3.setText(settings.getDns3());
			} else {
				dns3.setText(status.getDns3());
			}
		}
		
		// Re-lays out the group after the text changes so the fields fit their new contents.
		dnsComp.layout();
	}
	
	public NbDNSSettings  getCurrentSettings() {
		// A fresh object is built on each call, so edits made after the call are not reflected in
		// an earlier result.
		NbDNSSettings currentSettings = new NbDNSSettings();
		currentSettings.setDomain(dnsDomainTB.getText());
		currentSettings.setDns1(dns1.getText());
		currentSettings.setDns2(dns2.getText());
		currentSettings.setDns3(dns3.getText());
		
		return currentSettings;
	}

	public void  setInitialFocus() {
	  // Focuses the first control in the group's tab order.
	  this.dnsComp.getTabList()[0].setFocus();
	}

	public boolean isPageValid() {
		// Empty fields are allowed and skipped. A non-empty field must pass IPAddress.isIpAddress,
		// and checks run in the order primary, secondary, tertiary, so only the first bad field is
		// reported and the method then returns false.
		if(dns1.getText().equals(EMPTY_STRING) == false && IPAddress.isIpAddress(dns1.getText()) == false) {
			MessageBox messageBox = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK );
			messageBox.setText(Messages.infrastruxureCentral);
			messageBox.setMessage(Messages.primaryDNSInvalid);		
			messageBox.open();
			return false;
		}
		if(dns2.getText().equals(EMPTY_STRING) == false && IPAddress.isIpAddress(dns2.getText()) == false) {
			MessageBox messageBox = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK );
			messageBox.setText(Messages.infrastruxureCentral);
			messageBox.setMessage(Messages.secondaryDNSInvalid);		
			messageBox.open();
			return false;
		}
		if(dns3.getText().equals(EMPTY_STRING) == false && IPAddress.isIpAddress(dns3.getText()) == false) {
			MessageBox messageBox = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK );
			messageBox.setText(Messages.infrastruxureCentral);
			messageBox.setMessage(Messages.tertiaryDNSInvalid);		
			messageBox.open();
			return false;
		}

		return true;
	}
}
