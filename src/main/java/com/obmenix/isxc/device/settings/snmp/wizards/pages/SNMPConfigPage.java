/*
 * Builds a wizard page for SNMP agent settings: an enable checkbox, a version 1 tab with two
 * community strings (each entered twice) and a port, and a version 3 tab with a checkable user
 * table and two combos. createControl builds the widgets. setInitialSettings then fills them from
 * an NbSNMPSettings and a user list, and getCurrentSettings reads them back into a new
 * NbSNMPSettings. isPageValid checks the entries and shows an error box on the first failure, and
 * getNextPage uses it to stay on this page or move on. The enable checkbox drives
 * setEnableAllWidgets, which also blanks the communities and restores the starting port when
 * turned off.
 */
package com.obmenix.isxc.device.settings.snmp.wizards.pages;

import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.netbotz.parser.datatype.VaridListType;
import com.netbotz.parser.datatype.VaridType;
import com.netbotz.parser.variable.NbSNMPSettings;
import com.netbotz.parser.variable.NbUser;
import com.netbotz.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class SNMPConfigPage extends ErrorMessagingWizardPage
{
  public static final String NAME = "snmpConfigWizardPage";

  private static final String EMPTY_STRING = "";

  /**
   * Placed in all four community fields when the loaded settings are enabled. The ...Changed
   * methods compare against it, so a field still holding exactly this text counts as not edited
   * and is not sent back.
   */
  private static final String PASSWORD_SEED = "~$ALTY_FI$KE_RULE$~";

  private static final String BLANK = "";

  private Button snmpEnableCB;
  private Text readOnlyComTB;
  private Text readOnlyConfirmComTB;
  private Text readWriteComTB;
  private Text readWriteConfirmComTB;
  private Text snmpPortTB;
  private TabFolder snmpTabFolder;
  private Combo authProtocolCombo;
  private Combo encAlgorithmCombo;

  /**
   * Port from the loaded settings. setEnableAllWidgets(false) writes it back into the port field,
   * so disabling drops any edited port.
   */
  private int initialPort;

  /**
   * Item lists for the two version 3 combos; createControl selects index 0 of each as the default.
   */
  private final String[] protocols = {"MD5", "SHA"};
  private final String[] algorithms = {"NONE", "DES", "AES128"};

  /**
   * Built as a CheckboxTableViewer whose rows carry Pair(id, label) data; the checked rows are the
   * version 3 users.
   */
  private TableViewer userTable;

  public SNMPConfigPage()
  {
    super(NAME);
  }

  @Override
  public void createControl(Composite parent)
  {
    setMessage(Messages.snmpDialogMessage);
    setTitle(Messages.snmpDialogTitle);
    Composite pageArea = new Composite(parent, SWT.NULL);
    pageArea.setLayout( new GridLayout(1, false) );
    pageArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    Composite snmpComp = new Composite(pageArea, SWT.NULL);
    snmpComp.setLayout( new GridLayout(1, false) );
    GridData groupData = new GridData( SWT.CENTER, SWT.CENTER, true, false);
    snmpComp.setLayoutData(groupData);

    Composite snmpEnableComp = new Composite(snmpComp, SWT.NULL);
    snmpEnableComp.setLayout( new GridLayout(2, false) );
    snmpEnableComp.setLayoutData(new GridData( SWT.NONE, SWT.CENTER, false, false));

    snmpEnableCB = new Button(snmpEnableComp, SWT.CHECK);
    snmpEnableCB.setLayoutData(new GridData(SWT.NONE, SWT.LEFT, true, false));
    // Mirrors the checkbox onto the other widgets, so unchecking also clears the communities and
    // resets the port.
    snmpEnableCB.addSelectionListener(new SelectionListener()
    {
      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {
      }

      @Override
      public void widgetSelected(SelectionEvent e)
      {
        if( snmpEnableCB.getSelection() )
        {
          setEnableAllWidgets(true);
        }
        else
        {
          setEnableAllWidgets(false);
        }
      }
    });

    Label enableSnmpLabel = new Label(snmpEnableComp, SWT.SHADOW_OUT);
    enableSnmpLabel.setLayoutData( new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    enableSnmpLabel.setText(Messages.enableSnmpAgentLabel);

    Composite tabComp = new Composite(snmpComp, SWT.NONE);
    tabComp.setLayout(new GridLayout(1, false) );
    tabComp.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, false, false));
    snmpTabFolder = new TabFolder(tabComp, SWT.NONE);

    Composite v1Comp = new Composite(snmpTabFolder, SWT.NULL);
    v1Comp.setLayout(new GridLayout(2, false));
    v1Comp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

    Label readOnlyComLabel = new Label(v1Comp, SWT.RIGHT);
    readOnlyComLabel.setText(Messages.snmpReadOnlyComLabel);
    readOnlyComLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

    readOnlyComTB = new Text(v1Comp, SWT.BORDER | SWT.PASSWORD);
    readOnlyComTB.setLayoutData( new GridData( SWT.FILL, SWT.LEFT, true, false));

    Label readOnlyConfirmComLabel = new Label(v1Comp, SWT.RIGHT);
    readOnlyConfirmComLabel.setText(Messages.snmpReadOnlyConfirmComLabel);
    readOnlyConfirmComLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

    readOnlyConfirmComTB = new Text(v1Comp, SWT.BORDER | SWT.PASSWORD);
    readOnlyConfirmComTB.setLayoutData( new GridData( SWT.FILL, SWT.LEFT, true, false));

    Label readWriteComLabel = new Label(v1Comp, SWT.RIGHT);
    readWriteComLabel.setText(Messages.snmpReadWriteComLabel);
    readWriteComLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

    readWriteComTB = new Text(v1Comp, SWT.BORDER | SWT.PASSWORD);
    readWriteComTB.setLayoutData( new GridData( SWT.FILL, SWT.LEFT, true, false));

    Label readWriteConfirmComLabel = new Label(v1Comp, SWT.RIGHT);
    readWriteConfirmComLabel.setText(Messages.snmpReadWriteConfirmComLabel);
    readWriteConfirmComLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

    readWriteConfirmComTB = new Text(v1Comp, SWT.BORDER | SWT.PASSWORD);
    readWriteConfirmComTB.setLayoutData( new GridData( SWT.FILL, SWT.LEFT, true, false));

    Label snmpPortLabel = new Label(v1Comp, SWT.RIGHT);
    snmpPortLabel.setText(Messages.snmpPortLabel);
    snmpPortLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

    snmpPortTB = new Text(v1Comp, SWT.BORDER);
    snmpPortTB.setLayoutData( new GridData( SWT.NONE, SWT.LEFT, true, false));

    TabItem v1Item = new TabItem(snmpTabFolder, SWT.NONE);
    v1Item.setText(Messages.snmpVersion1TabLabel);
    v1Item.setControl(v1Comp);

    Composite v3Comp = new Composite(snmpTabFolder, SWT.NULL);
    v3Comp.setLayout(new GridLayout(1, false));
    v3Comp.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, false, false) );

    Label selectLabel = new Label(v3Comp, SWT.RIGHT);
    selectLabel.setText(Messages.snmpUserSelectLabel);
    selectLabel.setLayoutData( new GridData( SWT.BEGINNING, SWT.CENTER, false, false) );

    // The checkbox variant is needed so TableItem.getChecked and setChecked work in
    // setInitialSettings and getCurrentSettings.
    userTable = CheckboxTableViewer.newCheckList(v3Comp, SWT.FULL_SELECTION | SWT.BORDER );
    userTable.getTable().setLayoutData( new GridData(SWT.FILL, SWT.FILL, true, true) );
    userTable.setLabelProvider(new UserLabelProvider() );
    userTable.setContentProvider(new UserContentProvider() );

    Composite authComp = new Composite(v3Comp, SWT.NULL);
    authComp.setLayout(new GridLayout(2, false));
    authComp.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, false, false) );

    Label authProtLabel = new Label(authComp, SWT.RIGHT);
    authProtLabel.setText(Messages.authProtocolLabel);
    authProtLabel.setLayoutData( new GridData( SWT.BEGINNING, SWT.CENTER, false, false) );

    authProtocolCombo = new Combo(authComp, SWT.DROP_DOWN | SWT.READ_ONLY);
    authProtocolCombo.setItems(protocols);
    authProtocolCombo.select(0);
    authProtocolCombo.setLayoutData( new GridData( SWT.NONE, SWT.LEFT, true, false) );

    Label encAlgorithmLabel = new Label(authComp, SWT.RIGHT);
    encAlgorithmLabel.setText(Messages.encAlgorithmLabel);
    encAlgorithmLabel.setLayoutData( new GridData( SWT.BEGINNING, SWT.CENTER, false, false) );

    encAlgorithmCombo = new Combo(authComp, SWT.DROP_DOWN | SWT.READ_ONLY);
    encAlgorithmCombo.setItems(algorithms);
    encAlgorithmCombo.select(0);
    encAlgorithmCombo.setLayoutData( new GridData( SWT.NONE, SWT.LEFT, true, false) );

    TabItem v3Item = new TabItem(snmpTabFolder, SWT.NONE);
    v3Item.setText(Messages.snmpVersion3TabLabel);
    v3Item.setControl(v3Comp);

    setControl(pageArea);
    WidgetUtils.addTabHighlighting(parent);
  }


  @Override
  public IWizardPage getPreviousPage()
  {
    // These page names must match pages registered in the owning wizard, since getPage returns
    // null for an unknown name.
    return this.getWizard().getPage("botSelectionPage");
  }

  @Override
  public IWizardPage getNextPage()
  {
    //validate data
    if( !isPageValid() )
    {
      // Returning this page keeps the wizard here after isPageValid has shown its error box.
      return this.getWizard().getPage(SNMPConfigPage.NAME);
    }
    else
    {
      return this.getWizard().getPage("botResultPage");
    }
  }

  /**
   * Must run after createControl, because it writes into the widgets that createControl creates.
   */
  public void setInitialSettings(NbSNMPSettings pSettings, List<NbUser> pUserList)
  {
    // Stored first because setEnableAllWidgets at the end of this method reads it.
    initialPort = pSettings.getPort();
    if( pSettings.isEnabled() )
    {
      // The real communities are not loaded. The marker text fills the fields so validation
      // passes, and getCurrentSettings skips fields left unchanged.
      readOnlyComTB.setText(PASSWORD_SEED);
      readOnlyConfirmComTB.setText(PASSWORD_SEED);
      readWriteComTB.setText(PASSWORD_SEED);
      readWriteConfirmComTB.setText(PASSWORD_SEED);
    }
    // A port of 0 or less leaves the field untouched. If the settings are disabled,
    // setEnableAllWidgets(false) still writes initialPort, for example "0", into it.
    if( pSettings.getPort() > 0)
    {
      snmpPortTB.setText(Integer.toString(pSettings.getPort()));
    }

    // Each user becomes a Pair of id and label, which the two providers below read.
    List<Pair<String, String>> users = new ArrayList<Pair<String, String>>();
    for(NbUser u : pUserList)
    {
      users.add(new Pair<String, String>(u.getId(), u.getLabel()));
    }
    userTable.setInput(users);

    String[] v3UserIds = pSettings.getV3Users();
    TableItem[] tableItems = userTable.getTable().getItems();
    // Checks every row whose Pair id equals a listed v3 user id; ids without a matching row are
    // ignored.
    for( String userId : v3UserIds )
    {
      for(int i = 0; i < tableItems.length; i++)
      {
        if( userId.equals(((Pair<?, ?>) tableItems[i].getData()).first) )
        {
          tableItems[i].setChecked(true);
        }
      }
    }

    // A read-only Combo only changes when the text matches one of its items, so an unknown digest
    // leaves index 0 (MD5) selected.
    if( pSettings.getV3MessageDigest() != null && !pSettings.getV3MessageDigest().isEmpty())
    {
      authProtocolCombo.setText(pSettings.getV3MessageDigest());
    }

    if( pSettings.getV3Encryption() != null && !pSettings.getV3Encryption().isEmpty())
    {
      encAlgorithmCombo.setText(pSettings.getV3Encryption());
    }

    // Example: disabled settings with port 161 end with blank communities, a port field of 161, an
    // unchecked box and all widgets disabled. setSelection does not fire the selection listener,
    // which is why the explicit call above is needed.
    setEnableAllWidgets(pSettings.isEnabled());
    snmpEnableCB.setSelection(pSettings.isEnabled());
  }

  /**
   * Expects isPageValid to have passed first: parseInt throws NumberFormatException for a blank or
   * non-numeric port.
   */
  public NbSNMPSettings getCurrentSettings()
  {
    NbSNMPSettings currentSettings = new NbSNMPSettings();

    // A community still equal to PASSWORD_SEED is left unset on the new object, so only edited
    // values are sent.
    if( hasReadOnlyComChanged() )
    {
      currentSettings.setReadCommunity(readOnlyComTB.getText().toCharArray());
    }

    if( hasReadWriteComChanged() )
    {
      currentSettings.setReadWriteCommunity(readWriteComTB.getText().toCharArray());
    }

    currentSettings.setPort(Integer.parseInt(snmpPortTB.getText()));

    // Collects the id (Pair.first) of each checked row, in table order.
    VaridListType idList = new VaridListType();
    TableItem[] tableItems = userTable.getTable().getItems();
    for(int i = 0; i < tableItems.length; i++)
    {
      if( tableItems[i].getChecked() )
      {
        idList.add(new VaridType((String) ((Pair<?, ?>) tableItems[i].getData()).first));
      }
    }
    currentSettings.setV3Users(idList);

    // Combo texts are stored as shown, for example "SHA" and "AES128".
    currentSettings.setV3MessageDigest(authProtocolCombo.getText());
    currentSettings.setV3Encryption(encAlgorithmCombo.getText());
    currentSettings.setEnabled(snmpEnableCB.getSelection());
    return currentSettings;
  }

  public boolean hasReadOnlyComChanged()
  {
    return !(readOnlyComTB.getText().equals(PASSWORD_SEED));
  }

  public boolean hasReadWriteComChanged()
  {
    return !(readWriteComTB.getText().equals(PASSWORD_SEED));
  }

  /**
   * Runs the checks in order and stops at the first failure, so each call shows at most one error
   * box. Blank communities are rejected only when SNMP is enabled. The confirm and port checks
   * always run; when SNMP is disabled they pass because the blanked fields match and the port
   * field holds initialPort.
   */
  public boolean isPageValid()
  {
    if( snmpEnableCB.getSelection() )
    {
      if( readOnlyComTB.getText().equals(BLANK) )
      {
        MessageBox messageBox = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
        messageBox.setText(Messages.infrastruxureCentral);
        messageBox.setMessage(Messages.readOnlyPasswordRequired);
        messageBox.open();
        return false;
      }

      if( readWriteComTB.getText().equals(BLANK) )
      {
        MessageBox messageBox = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
        messageBox.setText(Messages.infrastruxureCentral);
        messageBox.setMessage(Messages.readWritePasswordRequired);
        messageBox.open();
        return false;
      }
    }

    if( !readOnlyComTB.getText().equals( readOnlyConfirmComTB.getText() ) )
    {
      MessageBox messageBox = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
      messageBox.setText(Messages.infrastruxureCentral);
      messageBox.setMessage(Messages.readOnlyPasswordsDoNotMatch);
      messageBox.open();
      return false;
    }

    if( !readWriteComTB.getText().equals( readWriteConfirmComTB.getText() ) )
    {
      MessageBox messageBox = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
      messageBox.setText(Messages.infrastruxureCentral);
      messageBox.setMessage(Messages.readWritePasswordsDoNotMatch);
      messageBox.open();
      return false;
    }

    // A blank port gets the same conflict message as an unusable one.
    if( snmpPortTB.getText().equals(BLANK) || hasPortConflict(snmpPortTB.getText()) )
    {
      MessageBox messageBox = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
      messageBox.setText(Messages.infrastruxureCentral);
      messageBox.setMessage(Messages.snmpPortConflict);
      messageBox.open();
      return false;
    }

    return true;
  }

  /**
   * Returns true when the text is not a usable port. For example, "abc" and " 161" fail parseInt,
   * "0" and "70000" are out of range, "443" is in the refused list, and "161" returns false.
   */
  public boolean hasPortConflict(String pPort)
  {
    int port;
    try
    {
      port = Integer.parseInt(pPort);
    }
    catch(Exception e)
    {
      return true;
    }

    if (port < 1)
      return true;

    if (port > 65535)
      return true;
    
    // The listed ports are refused even though they lie within range.
    switch (port)
    {
      case 20:
      case 21:
      case 22:
      case 23:
      case 25:
      case 80:
      case 123:
      case 389:
      case 443:
        return true;
      default:
        return false;
    }
  }

  /**
   * Disabling the tab folder also makes the version 3 user table unusable, since the table has no
   * enable call of its own.
   */
  public void setEnableAllWidgets(boolean pBool)
  {
    readOnlyComTB.setEnabled(pBool);
    readOnlyConfirmComTB.setEnabled(pBool);
    readWriteComTB.setEnabled(pBool);
    readWriteConfirmComTB.setEnabled(pBool);
    snmpPortTB.setEnabled(pBool);
    snmpTabFolder.setEnabled(pBool);
    authProtocolCombo.setEnabled(pBool);
    encAlgorithmCombo.setEnabled(pBool);

    // Turning SNMP off discards typed or marker communities and any edited port. Turning it back
    // on does not restore them, so the communities must be typed again.
    if(!pBool)
    {
      readOnlyComTB.setText(BLANK);
      readOnlyConfirmComTB.setText(BLANK);
      readWriteComTB.setText(BLANK);
      readWriteConfirmComTB.setText(BLANK);
      snmpPortTB.setText(Integer.toString(initialPort));
    }
  }

  @Override
  public void setInitialFocus()
  {
    readOnlyComTB.setFocus();
  }

  /**
   * Shows each row's Pair.second, the user label; any other element shows as an empty string. It
   * supplies no images and keeps no listeners.
   */
  private static class UserLabelProvider implements ILabelProvider
  {
    @Override
    public Image getImage(Object pElement)
    {
      return null;
    }

    @Override
    public String getText(Object pElement)
    {
      String text = EMPTY_STRING;
      if( pElement instanceof Pair<?,?> )
      {
        text = (String) ((Pair<?, ?>) pElement).second;
      }
      return text;
    }

    @Override
    public void addListener(ILabelProviderListener pListener)
    {
    }

    @Override
    public void dispose()
    {
    }

    @Override
    public boolean isLabelProperty(Object pElement, String pProperty)
    {
      return false;
    }

    @Override
    public void removeListener(ILabelProviderListener pListener)
    {
    }
  }

  /**
   * Turns the List of Pairs given to setInput into an array of rows; any other input yields null.
   */
  private static class UserContentProvider implements IStructuredContentProvider
  {
    @Override
    public Object[] getElements(Object pInputElement)
    {
      if(pInputElement instanceof List<?>)
      { 
        return ((List<?>) pInputElement).toArray( new Pair[ ((List<?>) pInputElement ).size()] );
      }
      return null;
    }

    @Override
    public void dispose()
    {
    }

    @Override
    public void inputChanged(Viewer pViewer, Object pOldInput, Object pNewInput)
    {
    }
  }

}
