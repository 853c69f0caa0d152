/*
 * Builds and runs a JFace wizard page for editing SMS settings, laid out as a Basic tab (SIM PIN
 * and its confirmation, service center, destination, interrupt-PPP) and an Advanced tab (debug,
 * modem defaults, PDU, character set, init commands). createControl must run first, because it
 * creates every widget field that the other methods read or write. setInitialSettings copies an
 * NbSMSSettings into the widgets, and getCurrentSettings copies the widgets back into a new
 * NbSMSSettings. The SIM PIN is left out of both transfers; it is read separately through
 * getSimPin and hasPinChanged. Default modem settings are held separately and fill the advanced
 * controls whenever setDefaults(false) runs.
 */
package com.obmenix.isxc.device.settings.sms.wizards.pages;

import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.netbotz.parser.variable.NbModemSettings;
import com.netbotz.parser.variable.NbSMSSettings;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class SMSConfigPage extends ErrorMessagingWizardPage 
{
	/**
	 * Serves as the page id given to the superclass, as the page that getNextPage returns to stay
	 * in place, and as the placeholder text that setInitialSettings writes into both PIN fields.
	 */
	public static final String NAME   	= 	"smsConfigWizardPage";

	//Widgets
	private Text simPinTB;
	private Text simPinConfirmTB;
	private Text serviceCenterTB;
	private Text destinationTB;
	private Button interruptPPPCB;
	private Button useProtocolDescCB;
	private Button useDefaultSMSCB;
	private Button sendDebugCB;
	
	private Combo charSetCombo;
	
	private Text initCommandsTB;

	private Composite smsComp;
	
	private Composite tabComp;
	private Composite advComp;
	
	//Settings
	private boolean bPinChanged;
	
	/**
	 * Stays null until setDefaultModemSettings is called; while it is null, setDefaults(false)
	 * still disables and checks controls but fills no values.
	 */
	private NbModemSettings defaultModemSettings;
	
	
	public SMSConfigPage() 
	{
		super(NAME);
	}

	public void createControl(Composite parent) 
	{
		setMessage(Messages.smsDialogMessage);
		setTitle(Messages.smsDialogTitle);
	
		final Composite pageArea = new Composite(parent, SWT.NONE);
		pageArea.setLayout(new GridLayout(1, false));
		pageArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	
        smsComp = new Composite(pageArea,SWT.NONE);
        smsComp.setLayout(new GridLayout(1,false));
        GridData groupData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        smsComp.setLayoutData(groupData);
        
        tabComp = new Composite(smsComp,SWT.NONE);
        tabComp.setLayout(new GridLayout(1,false));
        final GridData tabCompGridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
        tabComp.setLayoutData(tabCompGridData);

        final TabFolder smsTabFolder = new TabFolder(tabComp, SWT.NONE);

        final Composite basicComp = new Composite(smsTabFolder, SWT.NONE);
        basicComp.setLayout(new GridLayout(2,false));
        final GridData basicCompGridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
        basicComp.setLayoutData(basicCompGridData);
		
        final Label simPinLabel = new Label(basicComp, SWT.RIGHT | SWT.SHADOW_OUT);
		simPinLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		simPinLabel.setText(Messages.smsSimPinLabel);
		// The flag is cleared before the listener is attached, so that the only thing that can
		// raise it is a later text change.
		bPinChanged = false;

		simPinTB = new Text(basicComp, SWT.PASSWORD | SWT.BORDER);
		simPinTB.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false));
		
		// Every modification raises the flag, including setText calls made by code, which is why
		// setInitialSettings clears it again after filling the fields.
		simPinTB.addModifyListener(new ModifyListener()
								   {
									public void modifyText(ModifyEvent e) 
									{
										bPinChanged = true;
									}
								   });
		
		final Label simPinConfirmLabel = new Label(basicComp, SWT.RIGHT | SWT.SHADOW_OUT);
		simPinConfirmLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		simPinConfirmLabel.setText(Messages.smsSimPinConfirmLabel);

		simPinConfirmTB = new Text(basicComp, SWT.PASSWORD | SWT.BORDER);
		simPinConfirmTB.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false));
		
		final Label serviceCenterLabel = new Label(basicComp, SWT.RIGHT | SWT.SHADOW_OUT);
		serviceCenterLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		serviceCenterLabel.setText(Messages.smsServiceCenterLabel);

		serviceCenterTB = new Text(basicComp, SWT.NONE | SWT.BORDER);
		serviceCenterTB.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false));
		
		// This row spans both grid columns (horizontalSpan 2) and holds a bold heading next to a
		// horizontal separator, which opens the destination section of the form.
		final Composite groupishComposite = new Composite(basicComp, SWT.RIGHT | SWT.SHADOW_OUT);
		final GridData groupishCompositeGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		groupishCompositeGridData.horizontalSpan = 2;
		groupishComposite.setLayoutData(groupishCompositeGridData);
		final GridLayout groupishCompositeLayout = new GridLayout(2,false);
		groupishCompositeLayout.marginWidth = 0;
		groupishComposite.setLayout(groupishCompositeLayout);
		final Label destinationNbrLabel = new Label(groupishComposite, SWT.RIGHT | SWT.SHADOW_OUT);
		final FontRegistry fontRegistry = new FontRegistry();
		destinationNbrLabel.setFont(fontRegistry.getBold(JFaceResources.DIALOG_FONT));
		destinationNbrLabel.setText(Messages.smsDestNumberLabel);
		final Label groupishSeperator = new Label(groupishComposite, SWT.RIGHT | SWT.SHADOW_OUT | SWT.SEPARATOR | SWT.HORIZONTAL);
		groupishSeperator.setVisible(true);
		
		final Label destLabel = new Label(basicComp, SWT.RIGHT | SWT.SHADOW_OUT);
		destLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		destLabel.setText(Messages.smsDestLabel);

		destinationTB = new Text(basicComp, SWT.NONE | SWT.BORDER);
		destinationTB.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false));
		
		// This label stays empty and fills the left column, so the checkbox row lines up under the
		// text fields in the right column.
		final Label pHolderLabel = new Label(basicComp, SWT.RIGHT | SWT.SHADOW_OUT);
		pHolderLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		final Composite interComp = new Composite(basicComp,SWT.NONE);
		interComp.setLayout(new GridLayout(2,false));
		final GridData interCompGridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		interComp.setLayoutData(interCompGridData);
		interruptPPPCB 	= new Button(interComp, SWT.CHECK);
		interruptPPPCB.setLayoutData(new GridData(SWT.NONE, SWT.LEFT, true, false));
		
		final Label interPPPLabel = new Label(interComp, SWT.RIGHT | SWT.SHADOW_OUT);
		interPPPLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		interPPPLabel.setText(Messages.smsInterruptPPPLabel);
		
		final TabItem basicItem=new TabItem(smsTabFolder,SWT.NONE);
		basicItem.setText(Messages.smsBasicTabLabel);
		basicItem.setControl(basicComp);
		
		//Advanced Config
		advComp = new Composite(smsTabFolder,SWT.NONE);
		advComp.setLayout(new GridLayout(2,false));
		advComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		
		// This empty label fills the left column, as on the basic tab, so the checkboxes line up
		// with the combo and the text field below them.
		final Label pHolderLabel2 = new Label(advComp, SWT.RIGHT | SWT.SHADOW_OUT);
		pHolderLabel2.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		final Composite advRightComp = new Composite(advComp,SWT.NONE);
		advRightComp.setLayout(new GridLayout(2,false));
		advRightComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		sendDebugCB = new Button(advRightComp,SWT.CHECK);
		sendDebugCB.setLayoutData(new GridData(SWT.NONE, SWT.LEFT, true, false));
		final Label sendDebugLabel = new Label(advRightComp,SWT.RIGHT | SWT.SHADOW_OUT);
		sendDebugLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.LEFT, false, false));
		sendDebugLabel.setText(Messages.sendDebugLabel);
		useDefaultSMSCB = new Button(advRightComp,SWT.CHECK);
		useDefaultSMSCB.setLayoutData(new GridData(SWT.NONE, SWT.LEFT, true, false));
		// A checked box means the modem defaults are used, so the selection is negated: the
		// advanced controls stay editable only while the box is unchecked.
		useDefaultSMSCB.addSelectionListener( new SelectionListener(){
					public void widgetDefaultSelected(SelectionEvent e){
					}
					public void widgetSelected(SelectionEvent e){
						setDefaults(!useDefaultSMSCB.getSelection());
					}
		});
		final Label useDefaultSMSLabel = new Label(advRightComp,SWT.RIGHT | SWT.SHADOW_OUT);
		useDefaultSMSLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.LEFT, false, false));
		useDefaultSMSLabel.setText(Messages.useDefaultSMSLabel);

		useProtocolDescCB = new Button(advRightComp, SWT.CHECK );
		useProtocolDescCB.setLayoutData(new GridData(SWT.NONE, SWT.LEFT, true, false));
		final Label useProtocolDescLabel = new Label(advRightComp,SWT.RIGHT | SWT.SHADOW_OUT);
		useProtocolDescLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.LEFT, false, false));
		useProtocolDescLabel.setText(Messages.useProtocolDescLabel);
		
		//Character Set
		final Label charSetLabel = new Label(advComp,SWT.RIGHT | SWT.SHADOW_OUT);
		charSetLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		charSetLabel.setText(Messages.characterSetLabel);
		charSetCombo = new Combo(advComp, SWT.BORDER | SWT.READ_ONLY);
		charSetCombo.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false));
		
		//Init Commands
		final Label initCommandsLabel = new Label(advComp,SWT.RIGHT | SWT.SHADOW_OUT);
		initCommandsLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		initCommandsLabel.setText(Messages.initializationCommandsLabel);
		initCommandsTB = new Text(advComp, SWT.NONE | SWT.BORDER);
		initCommandsTB.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false));

		
		
		final TabItem advItem = new TabItem(smsTabFolder,SWT.NONE);
		advItem.setText(Messages.smsAdvancedTabLabel);
		advItem.setControl(advComp);
		
		
		setControl(pageArea);
		WidgetUtils.addTabHighlighting(parent);
	}

	/**
	 * Going back always leads to the page registered as "botSelectionPage", whatever order the
	 * wizard holds its pages in.
	 */
	public IWizardPage getPreviousPage()
	{
		return getWizard().getPage("botSelectionPage");
	}

	/**
	 * When the PINs differ, this returns the page itself, which keeps the wizard here. Because
	 * isPageValid opens an error dialog each time it fails, every call made while the PINs
	 * mismatch shows that dialog.
	 */
	public IWizardPage getNextPage()
	{
		return (isPageValid() ? getWizard().getPage("botResultPage") : getWizard().getPage(NAME));

	}

	public void setInitialSettings(NbSMSSettings pSettings)
	{
		//Both PIN fields get the same placeholder text; bPinChanged tracks whether the user edits it
		simPinTB.setText(NAME);
		simPinConfirmTB.setText(NAME);
		if (pSettings.getSMSC() != null){
			serviceCenterTB.setText(pSettings.getSMSC());
		}
		if (pSettings.getEmailAddress()!= null){
			destinationTB.setText(pSettings.getEmailAddress());
		}
		interruptPPPCB.setSelection(pSettings.isInterruptPPP());
		sendDebugCB.setSelection(pSettings.isDebug());
		useDefaultSMSCB.setSelection(pSettings.isUseModemDefaults());
		useProtocolDescCB.setSelection(pSettings.isPDU());
		// The charset value in the settings is a position in this choices array, not a name.
		final String[] choices = pSettings.getCharSetChoices();
		// Choices replace whatever the combo already holds; they must be set before select, which
		// takes an index into this list.
		charSetCombo.setItems(choices);
		charSetCombo.select(pSettings.getCharSet());
		initCommandsTB.setText(pSettings.getInitString());
		
		// This runs after the explicit values are loaded, so when modem defaults are on it checks
		// PDU and overwrites the init string and charset selection with defaultModemSettings (if
		// set), replacing what pSettings carried.
		setDefaults(!pSettings.isUseModemDefaults());
		// The setText calls above fired the modify listener; clearing the flag here means only
		// later edits count as a PIN change.
		bPinChanged = false;
		smsComp.layout();
	}

	/**
	 * A new object is built from the current widget state only. The charset is stored as the
	 * combo's selection index, which is -1 when nothing is selected. The SIM PIN is not copied.
	 */
	public NbSMSSettings getCurrentSettings()
	{
		final NbSMSSettings currentSettings = new NbSMSSettings();

		currentSettings.setSMSC( 				serviceCenterTB.getText() );
		currentSettings.setEmailAddress(		destinationTB.getText() );
		currentSettings.setInterruptPPP(		interruptPPPCB.getSelection() );
		currentSettings.setDebug(				sendDebugCB.getSelection() );
		currentSettings.setUseModemDefaults(	useDefaultSMSCB.getSelection() );
		currentSettings.setPDU(					useProtocolDescCB.getSelection() );
		currentSettings.setCharSet(				charSetCombo.getSelectionIndex() );
		currentSettings.setInitString(			initCommandsTB.getText()); 
	
		return currentSettings;
	}

	public boolean isPageValid()
	{
		// The check is an exact string match. Untouched fields both hold the NAME placeholder, and
		// two empty fields are equal too, so either case passes.
		final boolean isValid = simPinTB.getText().equals(simPinConfirmTB.getText());

		if( !isValid )
		{
			final MessageBox messageBox = new MessageBox( getShell(), SWT.ICON_ERROR | SWT.OK );
			messageBox.setText(Messages.infrastruxureCentral);
			messageBox.setMessage(Messages.simPinsDoNotMatch);
			messageBox.open();
		}

		return isValid;
	}

	/**
	 * Returns false right after setInitialSettings and true after any change to the first PIN
	 * field. Changes to the confirmation field alone never set it.
	 */
	public boolean hasPinChanged()
	{
		return bPinChanged;
	}

	/**
	 * If the field was not edited after setInitialSettings, this returns the NAME placeholder
	 * rather than a real PIN.
	 */
	public String getSimPin()
	{
		return simPinTB.getText();
	}

	/**
	 * pVal true enables the PDU box, the charset combo and the init commands for custom values,
	 * leaving their contents as they are. pVal false disables them and forces PDU on. For example,
	 * checking the defaults box calls this with false, so PDU becomes checked and, when default
	 * modem settings exist, the init string and charset index are copied from them.
	 */
	public void setDefaults(final boolean pVal)
	{
		useProtocolDescCB.setEnabled(pVal);
		charSetCombo.setEnabled(pVal);
		initCommandsTB.setEnabled(pVal);
		
		if(!pVal){
			
			useProtocolDescCB.setSelection(true);
			if (defaultModemSettings != null){
				initCommandsTB.setText(defaultModemSettings.getSMSInitString());
				charSetCombo.select(defaultModemSettings.getCharacterSet());
			}
		}
	}
	/**
	 * The value is only stored here; it takes effect the next time setDefaults(false) runs, from
	 * setInitialSettings or from the defaults checkbox.
	 */
	public void setDefaultModemSettings(final NbModemSettings pSet){
		this.defaultModemSettings=pSet;
	}
	/**
	 * Focus is requested on the outer container, which lets SWT hand it to a suitable child
	 * control.
	 */
	public void setInitialFocus(){
		smsComp.setFocus();
	}
}
