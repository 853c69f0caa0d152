/*
 * Offers the wizard's first choice, backup or restore, as two radio buttons in a centred group.
 * createControl must run before isBackup or setInitialFocus, because both read a button that it
 * creates. The page always hands on to the page that the wizard registered under
 * BotSelectionPage's name, whichever option is picked.
 */
package com.obmenix.isxc.device.settings.backup_restore.wizards.pages;

import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class BackupOrRestorePage extends ErrorMessagingWizardPage 
{
    public static final String NAME = "backupOrRestorePage"; //$NON-NLS-1$
    
    private Button backupButton;
    private Button restoreButton;

    public BackupOrRestorePage ()
    {
        super( NAME );
    }

    public void createControl( Composite parent )
    {
        // Set title and message.        
        setTitle( Messages.backupOrRestoreTitle );
        setMessage( Messages.backupOrRestoreMessage );

        // Setup layout for this page
        Composite top = new Composite( parent, SWT.NONE );
        top.setLayout( new GridLayout( 1, false ) );
        
        // Create radio buttons that let the user choose between 
        // backup and restore.
        GridData gd = new GridData( SWT.FILL, SWT.FILL, true, true );
        top.setLayoutData( gd );
        
        // SWT radio buttons that share a parent are mutually exclusive, so checking one button in
        // this group unchecks the other.
        Group backupOrRestoreGroup = new Group( top, SWT.NONE );
        backupOrRestoreGroup.setLayout( new GridLayout( 1, false ) );
        backupOrRestoreGroup.setLayoutData( new GridData( SWT.CENTER, SWT.CENTER, true, true ) );
        
        // Add ability to backup
        {
            backupButton = new Button (backupOrRestoreGroup, SWT.RADIO);
            backupButton.setLayoutData( new GridData( SWT.BEGINNING, SWT.CENTER, false, false ) );
            backupButton.setText( Messages.backup );
        }
        
        // Add ability to restore.
        {
            restoreButton = new Button (backupOrRestoreGroup, SWT.RADIO);
            restoreButton.setLayoutData( new GridData( SWT.BEGINNING, SWT.CENTER, false, false ) );
            restoreButton.setText( Messages.restore );
        }
        
        setControl( top ); 
    }
    
    /**
     * Reads only the backup button, so it returns false both when restore is chosen and when
     * neither button has been clicked yet.
     */
    public boolean isBackup()
    {
        return backupButton.getSelection();
    }
    
    @Override
    public IWizardPage getNextPage()
    {
        // Looks the page up by name through the wizard, so the wizard must have added a page named
        // BotSelectionPage.NAME or this returns null.
        return this.getWizard().getPage( BotSelectionPage.NAME );
    }
    
    public void setInitialFocus()
    {
        backupButton.setFocus();
    }
}
