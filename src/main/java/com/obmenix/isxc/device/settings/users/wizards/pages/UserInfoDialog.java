/*
 * A modal JFace dialog for creating a user or editing an existing NbUser's display name, login id,
 * password and privilege set. Call setPrivList before open() so the privilege combo can be filled.
 * createDialogArea builds only the rows the user kind allows and pre-fills them. okPressed checks
 * the fields with pageIsValid, then builds a new or copied NbUser and records whether anything
 * differs. After the dialog closes, the caller reads getUserInfo and hasInfoChanged.
 */
package com.obmenix.isxc.device.settings.users.wizards.pages;

import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.netbotz.parser.variable.NbPrivSet;
import com.netbotz.parser.variable.NbUser;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class UserInfoDialog extends Dialog 
{
	//******************************************************
	// CONSTRUCTORS
	//******************************************************	
	public UserInfoDialog ( Shell parentShell, String pTitle, NbUser pUser )
	{
		super ( parentShell );
		// Application-modal, so open() blocks the caller until OK or Cancel closes the dialog.
		this.setShellStyle( SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL );
		this.dialogTitle = pTitle;
		this.userInfo = pUser;	
		this.infoChanged = false;
	}

	//******************************************************
	// METHODS
	//******************************************************	
	@Override
	protected void configureShell(Shell newShell) 
	{
		super.configureShell(newShell);
		// With a null title the shell keeps its default text.
		if (dialogTitle != null)
			newShell.setText(dialogTitle);
	}

	/**
	 * The rows built depend on the user: a guest gets no name, login or password rows, and an
	 * admin gets no privilege row. A null user (a new one) gets every row. Fields for rows that
	 * are not built stay null, and pageIsValid and the pre-fill steps rely on that.
	 */
	@Override
	protected Control createDialogArea(Composite parent)
	{
		dialogArea = new Composite( parent, SWT.NONE );
		dialogArea.setLayout( new GridLayout( 1, false ) );
		dialogArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Two-column grid, so each row is a right-aligned label followed by its input.
		userDataArea = new Composite( parent, SWT.NONE );
		userDataArea.setLayout( new GridLayout( 2, false ) );
		userDataArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		//if this is not the guest user
		if(	(userInfo == null) || !userInfo.isGuest() )
		{
			Label userDialogNameLabel = new Label ( userDataArea, SWT.READ_ONLY | SWT.RIGHT );
			userDialogNameLabel.setLayoutData( new GridData ( SWT.BEGINNING, SWT.CENTER, false, false ) );
			userDialogNameLabel.setText( Messages.nameLabel );
			nameTB = new Text ( userDataArea, SWT.BORDER );
			nameTB.setLayoutData(new GridData ( SWT.FILL, SWT.LEFT, true, false ) );

			Label userNameLabel = new Label ( userDataArea, SWT.READ_ONLY | SWT.RIGHT );
			userNameLabel.setLayoutData( new GridData ( SWT.BEGINNING, SWT.CENTER, false, false ) );
			userNameLabel.setText( Messages.userNameLabel );
			usernameTB = new Text ( userDataArea, SWT.BORDER );
			usernameTB.setLayoutData(new GridData ( SWT.FILL, SWT.LEFT, true, false ) );
			// The login id and both password fields are capped at MAX_AUTH_LENGTH characters.
			usernameTB.setTextLimit(MAX_AUTH_LENGTH);

			Label userPasswordLabel = new Label ( userDataArea, SWT.READ_ONLY | SWT.RIGHT );
			userPasswordLabel.setLayoutData( new GridData ( SWT.BEGINNING, SWT.CENTER, false, false ) );
			userPasswordLabel.setText( Messages.userPasswordLabel );
			passwordTB = new Text ( userDataArea, SWT.BORDER | SWT.PASSWORD );
			passwordTB.setLayoutData(new GridData ( SWT.FILL, SWT.LEFT, true, false ) );
			passwordTB.setTextLimit(MAX_AUTH_LENGTH);

			Label userVerifyPasswordLabel = new Label ( userDataArea, SWT.READ_ONLY | SWT.RIGHT );
			userVerifyPasswordLabel.setLayoutData( new GridData ( SWT.BEGINNING, SWT.CENTER, false, false ) );			
			userVerifyPasswordLabel.setText( Messages.userVerifyPasswordLabel );
			verifyPasswordTB = new Text ( userDataArea, SWT.BORDER | SWT.PASSWORD );
			verifyPasswordTB.setLayoutData(new GridData ( SWT.FILL, SWT.LEFT, true, false ) );			
			verifyPasswordTB.setTextLimit(MAX_AUTH_LENGTH);
		}
		
		if ((userInfo == null) || !userInfo.isAdmin())
		{
			userPrivSetLabel = new Label ( userDataArea, SWT.READ_ONLY | SWT.RIGHT );
			userPrivSetLabel.setLayoutData( new GridData ( SWT.BEGINNING, SWT.CENTER, false, false ) );			
			userPrivSetLabel.setText( Messages.userPrivSetColLabel );
			privSetCombo = new Combo ( userDataArea, SWT.BORDER | SWT.READ_ONLY );
			privSetCombo.setLayoutData( new GridData ( SWT.NONE, SWT.LEFT, true, false ) );
			// Index 0 is always the "none" entry, so option i of privOptions ends up at combo
			// index i + 1.
			privSetCombo.add(Messages.usersSevLabelNone);

			//populate combo with list of Permissions sets 
			if (this.privOptions != null)
			{
				for(NbPrivSet privOption: this.privOptions)
				{
					privSetCombo.add(privOption.getLabel());
				}

				privSetCombo.select(0);
				privSetCombo.setVisible(true);
				userPrivSetLabel.setVisible(true);
			}
			else
			{
				privSetCombo.setVisible(false);
				userPrivSetLabel.setVisible(false);
			}
		}
		
		if (userInfo != null && !userInfo.isGuest())
		{
			nameTB.setText( userInfo.getDisplayLabel() );
			usernameTB.setText( userInfo.getUserId() );
			// Both password fields get PASSWORD_SEED, not the real password, so passwordChanged
			// stays false until the user edits the field.
			passwordTB.setText( PASSWORD_SEED );
			verifyPasswordTB.setText( PASSWORD_SEED );
		}
			
		//set the privilege combo of every user that has one, the guest included
		if (userInfo != null && privSetCombo != null)
		{
			// An empty id, or no list, selects index 0, the "none" entry. A non-empty id that matches no
			// option also leaves index 0 selected from earlier.
			if ( privOptions != null && !userInfo.getPrivSetId().equals( EMPTY_STRING ))
			{
				for ( NbPrivSet pSet : privOptions )
				{
					if ( userInfo.getPrivSetId().equals( pSet.getId() ))
					{
						// On a read-only combo, setText selects the item whose label matches; the
						// loop stops at the first option whose id matches.
						privSetCombo.setText( pSet.getLabel() );
						break;
					}
				}
			}
			else
			{
				privSetCombo.select(0);
			}
		}
	    
		WidgetUtils.addTabHighlighting( parent );
		return dialogArea;
	}
    
    /**
     * If validation fails the method returns and the dialog stays open. Example: a user renamed
     * from "Ann" to "Anna" with the password left alone fails the label comparison, so infoChanged
     * becomes true, while the seed still in the field skips setPassword.
     */
    @Override
    protected void okPressed()
    {
    	if (pageIsValid())
    	{
        	//If the userInfo object has not yet been created
        	//create a new user
        	if (userInfo == null)
        	{
        		// A new user always counts as changed; its privilege id comes from mapping the
        		// combo label back to an option.
        		userInfo = new NbUser( usernameTB.getText(), getSelectedPrivId(), passwordTB.getText().toCharArray() );
        		userInfo.setLabel( nameTB.getText() );
        		infoChanged = true;
        	}
        	else
        	{
        		NbUser newUser = new NbUser( userInfo );
        		
        		//the guest user can only change its privilege set
        		if (!userInfo.isGuest())
        		{
	        		// The login id is trimmed before it is stored on the copy.
	        		newUser.setUserId( usernameTB.getText().trim() );
	        		newUser.setLabel( nameTB.getText() );
	        		
	        		//the admin users can't have permissions set at all
	        		if (!userInfo.isAdmin())
	        			newUser.setPrivSetId( getSelectedPrivId() );
	        		
	        		//only reset the password if the user actually changed it
	        		if (passwordChanged())
	        			newUser.setPassword( passwordTB.getText().toCharArray() );
	        		
	        		//check if the info has changed from the input info
	        		infoChanged = 	!userInfo.getLabel().equals( newUser.getLabel() ) ||
					        		!userInfo.getUserId().equals( newUser.getUserId() ) ||
					                passwordChanged() ||
								    !userInfo.getPrivSetId().equals( newUser.getPrivSetId() );
        		}
        		else
        		{
        			newUser.setPrivSetId( getSelectedPrivId() );
	        		
        			//use the label the user actually sees for the guest user
        			newUser.setLabel( userInfo.getDisplayLabel() );
        			
        			//update only the privilege set for this user if required
        			infoChanged = !userInfo.getPrivSetId().equals( newUser.getPrivSetId() );
        		}        		

        		// The copy keeps the id the user had before this edit next to any new id.
        		newUser.setOldUserId( userInfo.getUserId() );	
        		// After OK, getUserInfo returns this copy even when infoChanged is false.
        		userInfo = newUser;
        	}

        	super.okPressed();
    	}
    }
    
    /**
     * Maps the combo's visible label back to an id, returning the first option whose label
     * matches. The "none" entry, or an empty option list, gives the empty string.
     */
    protected String getSelectedPrivId()
    {
    	if ( privOptions != null )
    	{	    	
			for(NbPrivSet privOption: privOptions)
			{
				if ( privSetCombo.getText().equals( privOption.getLabel() ))
				{
					return privOption.getId();
				}
			}    	
    	}
    	return EMPTY_STRING;
    }

	//******************************************************
	// PUBLIC ACCESSORS
	//******************************************************
    public void setPrivList(List<NbPrivSet> pList) 
	{
		// Must be called before open(), because createDialogArea reads the list only once.
		privOptions = pList;
	}

	public void HideUserPasswordFields() 
	{
		// Hiding userDataArea also hides the privilege row, since it lives in the same composite;
		// this works only after createDialogArea has run.
		userDataArea.setVisible( false );
		dialogArea.layout();
	}
	
	public String getName() 
	{
		return nameTB.getText();
	}
	
	public String getUsername() 
	{
		return usernameTB.getText();
	}
	
	public String getPassword() 
	{
		return passwordTB.getText();
	}
    
	public boolean passwordChanged()
	{
		// For a new user the field starts empty, so any typed password counts as changed.
		if ( !passwordTB.getText().equals( PASSWORD_SEED ))
		{
			return true;
		}
		return false;
	}
	
	public void HidePrivOptions() 
	{
		// Requires the privilege row to exist, which is not the case for admin users.
		privSetCombo.setVisible( false );
		userPrivSetLabel.setVisible( false );
	}
	
	public NbUser getUserInfo()
	{
		return userInfo;
	}
	
	public boolean hasInfoChanged()
	{
		return infoChanged;
	}
    
	public boolean pageIsValid()
	{
		// Checks run in order and stop at the first failure, showing a single error box. Fields
		// that were never built (the guest case) are skipped.
		if (nameTB != null && nameTB.getText().equals( EMPTY_STRING ))
		{
			MessageBox messageBox = new MessageBox(new Shell(), SWT.ICON_ERROR |SWT.OK);
			messageBox.setText(Messages.infrastruxureCentral);
			messageBox.setMessage(Messages.userNameRequired);
			messageBox.open();
			return false;
		}
		else if (usernameTB != null && usernameTB.getText().equals( EMPTY_STRING ))
		{
			MessageBox messageBox = new MessageBox(new Shell(), SWT.ICON_ERROR |SWT.OK);
			messageBox.setText(Messages.infrastruxureCentral);
			messageBox.setMessage(Messages.userUserNameRequired);
			messageBox.open();
			return false;
		}
		else if (passwordTB != null && passwordTB.getText().equals( EMPTY_STRING ))
		{
			MessageBox messageBox = new MessageBox(new Shell(), SWT.ICON_ERROR |SWT.OK);
			messageBox.setText(Messages.infrastruxureCentral);
			messageBox.setMessage(Messages.userPasswordRequired);
			messageBox.open();
			return false;
		}
		else if (passwordTB != null && !passwordTB.getText().equals( verifyPasswordTB.getText() ))
		{
			MessageBox messageBox = new MessageBox(new Shell(), SWT.ICON_ERROR |SWT.OK);
			messageBox.setText(Messages.infrastruxureCentral);
			messageBox.setMessage(Messages.userPasswordsDoNotMatch);
			messageBox.open();
			return false;
		}	
		return true;
	}
	
	//******************************************************
	// PRIVATE CONSTANTS
	//******************************************************
	private static final String PASSWORD_SEED    = "~$ALTY_FI$KE_RULE$~";
	private static final String EMPTY_STRING     = "";
	/**
	 * Applied as the text limit of the login and both password fields.
	 */
	private static final int MAX_AUTH_LENGTH     = 32;
    
	//******************************************************
	// PRIVATE VARIABLES
	//******************************************************  
	private Text nameTB;
	private Text usernameTB;
	private Text passwordTB;
	private Text verifyPasswordTB;
	private Combo privSetCombo;
	
	/**
	 * The privilege sets offered in the combo, in display order, or null when none were supplied.
	 */
	private List<NbPrivSet> privOptions;

	private Composite userDataArea;
	private Label userPrivSetLabel;

	/**
	 * Starts as the user passed in (null for a new one) and is replaced by the built user when OK
	 * succeeds.
	 */
	private NbUser userInfo;
	private final String dialogTitle;
	
	private Composite dialogArea;
	
	/**
	 * Set only by okPressed; it stays false if the dialog is cancelled.
	 */
	private boolean infoChanged;
}
