package com.obmenix.isxc.device.settings.users.wizards.pages;

import com.obmenix.isxc.device.model.config.users.BotUserData;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.device.ui.utils.SeverityHelper;
import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericTextSorter;
import com.obmenix.isxc.widgetutils.sorters.TableSortSelectionListener;
import com.obmenix.varlib.model.devices.Severity;
import com.netbotz.parser.variable.NbAlertProfile;
import com.netbotz.parser.variable.NbPrivSet;
import com.netbotz.parser.variable.NbUser;
import com.netbotz.parser.variable.NbUserSecurity;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

/**
 *
 *         Wizard page that configures users and the login failure alert
 *         settings of the selected bots.
 */
public class UsersConfigPage extends ErrorMessagingWizardPage {

    /**
     * The name and id of this Wizard Page.
     */
    public static final String NAME = "usersConfigWizardPage";

    /**
     * TableViewer for the user information.
     */
    private TableViewer userViewer;

    /**
     * Adds a new user into the bot list.
     */
    private Button addButton;

    /**
     * Modifies a user's information.
     */
    private Button editButton;

    /**
     * Removes a user from the bot list.
     */
    private Button deleteButton;

    /**
     * Which severity level to trigger if a user has a failed login.
     */
    private Combo severityCombo;

    /**
     * Which alert profile to execute if a user has a failed login.
     */
    private Combo profileCombo;

    /**
     * The initial user data shown on this page.
     */
    private BotUserData initialUserData;

    /**
     * Whether or not a change was made to the user list or alert settings.
     */
    private boolean changesMade = false;

    /**
     * The main composite container that fills out the full wizard size.
     */
    private Composite pageArea;

    /**
     * The composite container that holds the user table.
     */
    private Composite userListComp;

    /**
     * The composite container that holds the add/edit/delete buttons.
     */
    private Composite buttonComp;

    /**
     * The group wrapping the user table and the button composite.
     */
    private Group userListGroup;

    /**
     * Any users that were added or edited through this control.
     */
    private final List<NbUser> editedUsers = new ArrayList<NbUser>();

    /**
     * Any users that were deleted through this control.
     */
    private final List<NbUser> deletedUsers = new ArrayList<NbUser>();

    /**
     * The list of users in memory, kept current as users are added,
     * edited and deleted.
     */
    private List<NbUser> workingUserList = new ArrayList<NbUser>();

    /**
     * The number of selected Bots.
     */
    private int numSelectedBotz;

    /**
     * Used to accurately identify users created from the wizard.
     */
    private static final String INITIAL_ID = "nbUser_*";

    /**
     * Creates the page, does nothing else.
     */
    public UsersConfigPage() {
        super(NAME);
        // The page starts incomplete and becomes complete only after some change is made; nothing
        // here sets it back to false.
        setPageComplete(false);
        numSelectedBotz = 0;
    }

    @Override
    public void createControl(final Composite parent) {
        // Describes the meaning of the contents of the page
        setMessage(Messages.usersDialogMessage);
        // Brief message header
        setTitle(Messages.usersDialogTitle);

        // Set up the general containers
        pageArea = new Composite(parent, SWT.NONE);
        pageArea.setLayout(new GridLayout(1, false));
        pageArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Ok, now begin working on the User List Table
        userListGroup = new Group(pageArea, SWT.NONE);
        userListGroup.setLayout(new GridLayout(1, false));
        userListGroup.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, true));
        userListGroup.setText(Messages.usersGroupLabel);

        userListComp = new Composite(userListGroup, SWT.NONE);
        userListComp.setLayout(new GridLayout(1, false));
        GridData groupData = new GridData(SWT.FILL, SWT.CENTER, false, false);
        // A fixed height keeps the group from growing with the user count; the table's vertical
        // scroll bar covers longer lists.
        groupData.heightHint = 100;
        userListComp.setLayoutData(groupData);

        // Create the table with its contents as well as corresponding behavior
        userViewer = new TableViewer(userListComp, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
        userViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Assign a provider the responsibility to return the content elements
        userViewer.setContentProvider(new UserContentProvider());

        // Create table columns
        setupInfoColumns(userViewer);

        // Do some table styling
        userViewer.getTable().setLinesVisible(true);
        userViewer.getTable().setHeaderVisible(true);

        // Add a listener to switch button editable/deletable depending on selection
        userViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            // Edit is blocked for read-only users and delete for users marked no-delete, so a user
            // can be editable but not deletable or the reverse.
            public void selectionChanged(final SelectionChangedEvent event) {
                TableItem[] selection = userViewer.getTable().getSelection();
                NbUser selectedUser = selection.length > 0 ? (NbUser) selection[0].getData() : null;

                // Only allow click if a user is selected and it is not read only
                editButton.setEnabled(selectedUser != null && !selectedUser.isReadOnly());
                // Only allow click if a user is selected and it may be deleted
                deleteButton.setEnabled(selectedUser != null && !selectedUser.isNoDelete());
            }
        });

        // Put in the add/delete/update buttons
        buttonComp = new Composite(userListGroup, SWT.SINGLE);
        buttonComp.setLayout(new GridLayout(3, false));
        buttonComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

        // Add user button
        addButton = new Button(buttonComp, SWT.PUSH);
        addButton.setText(Messages.usersAddBtnLabel);
        addButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(final SelectionEvent e) {
                // Launch the user info dialog
                UserInfoDialog uInfoDlg = new UserInfoDialog(pageArea.getShell(),
                        Messages.addUserInfoTitle, null);
                uInfoDlg.setPrivList(getPrivSetOptions());

                // The returned user is added to both lists, so it is shown and also saved as a new
                // user.
                if (uInfoDlg.open() == Window.OK) {
                    changesMade = true;
                    setPageComplete(true);

                    workingUserList.add(uInfoDlg.getUserInfo());

                    // Track the new user so that it gets saved
                    editedUsers.add(uInfoDlg.getUserInfo());

                    // Setting the input again rebuilds all rows from the working list, and the
                    // layout calls make the table and group resize to the new contents.
                    userViewer.setInput(workingUserList);
                    userViewer.getTable().layout();
                    userListComp.layout();
                    userListGroup.layout();
                }
            }
        });

        // Edits an existing user
        editButton = new Button(buttonComp, SWT.PUSH);
        editButton.setText(Messages.usersEditBtnLabel);
        editButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(final SelectionEvent e) {
                // Get the name of the item that was selected
                NbUser selectedUser = (NbUser) userViewer.getTable().getSelection()[0].getData();

                UserInfoDialog uInfoDlg = new UserInfoDialog(
                        pageArea.getShell(), Messages.editUserInfoTitle, selectedUser);
                uInfoDlg.setPrivList(getPrivSetOptions());

                if (uInfoDlg.open() == Window.OK) {
                    if (uInfoDlg.hasInfoChanged() && uInfoDlg.getUserInfo() != null) {
                        // Only the visible row at the selected index is replaced here; the
                        // tracking lists are updated separately below.
                        userViewer.replace(uInfoDlg.getUserInfo(),
                                userViewer.getTable().getSelectionIndex());
                        userViewer.getTable().layout();
                        userListComp.layout();
                        userListGroup.layout();

                        List<NbUser> tempList = new ArrayList<NbUser>();

                        // Remove any existing edit requests that modify this
                        for (NbUser user : editedUsers) {
                            // A pending entry is dropped only when both it and the selected user
                            // still carry INITIAL_ID and share user id and label, so a user added
                            // in this wizard and then edited is saved once, with its latest
                            // values. Edits of existing users are not filtered, so several edits
                            // of the same existing user each stay in the list.
                            if (INITIAL_ID.equals(user.getId())
                                    && INITIAL_ID.equals(selectedUser.getId())
                                    && user.getUserId().equals(selectedUser.getUserId())
                                    && user.getLabel().equals(selectedUser.getLabel())) {
                                // Do nothing, got rid of the extra edit
                            } else {
                                tempList.add(user);
                            }
                        }

                        editedUsers.clear();
                        editedUsers.addAll(tempList);

                        // Appended after the filtering, so the dialog's result is always the last
                        // entry for this user.
                        editedUsers.add(uInfoDlg.getUserInfo());

                        // If we are not editing a new user, replace it in the working list
                        if (!INITIAL_ID.equals(selectedUser.getId())) {
                            workingUserList.remove(selectedUser);
                            workingUserList.add(uInfoDlg.getUserInfo());
                        }

                        changesMade = true;
                        setPageComplete(true);
                    }
                }
            }
        });
        editButton.setEnabled(false);

        // Deletes an existing users
        deleteButton = new Button(buttonComp, SWT.PUSH);
        deleteButton.setText(Messages.usersDeleteBtnLabel);
        deleteButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(final SelectionEvent e) {
                // Show a confirmation message box
                MessageBox confirmMsgBox = new MessageBox(new Shell(),
                        SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL);
                confirmMsgBox.setText(Messages.infrastruxureCentral);
                confirmMsgBox.setMessage(Messages.deleteUserConfirmMessage);

                int retVal = confirmMsgBox.open();

                if (retVal == SWT.OK) {
                    // The index is used again below, so it is only valid while the selection stays
                    // the same between these calls.
                    TableItem tItem = userViewer.getTable().getItem(userViewer.getTable()
                            .getSelectionIndex());

                    // Add as a record to delete
                    deletedUsers.add((NbUser) tItem.getData());
                    editedUsers.remove(tItem.getData());
                    workingUserList.remove(tItem.getData());

                    // The row is removed from the table widget directly rather than by rebuilding
                    // the viewer input.
                    userViewer.getTable().remove(userViewer.getTable().getSelectionIndex());
                    // The buttons follow the row selected now, if any.
                    userViewer.setSelection(userViewer.getSelection());
                    userViewer.getTable().layout();
                    userListComp.layout();
                    userListGroup.layout();

                    changesMade = true;
                    setPageComplete(true);
                }
            }
        });
        deleteButton.setEnabled(false);

        // Put in the security settings section
        Group alertComp = new Group(pageArea, SWT.NONE);
        alertComp.setLayout(new GridLayout(2, false));
        alertComp.setLayoutData(new GridData(SWT.NONE, SWT.CENTER, false, false));
        alertComp.setText(Messages.alertsGroupLabel);

        Label severityLabel = new Label(alertComp, SWT.RIGHT | SWT.READ_ONLY);
        severityLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        severityLabel.setText(Messages.usersServerityLabel);
        severityCombo = new Combo(alertComp, SWT.BORDER | SWT.READ_ONLY);
        severityCombo.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false));

        // Item order is fixed: 0 none, 1 info, 2 warn, 3 error, 4 critical, 5 fail.
        // setInitialSettings and getSeveritySelection depend on these indexes.
        severityCombo.add(Messages.usersSevLabelNone);
        severityCombo.add(SeverityHelper.getText(Severity.INFO));
        severityCombo.add(SeverityHelper.getText(Severity.WARN));
        severityCombo.add(SeverityHelper.getText(Severity.ERROR));
        severityCombo.add(SeverityHelper.getText(Severity.CRITICAL));
        severityCombo.add(SeverityHelper.getText(Severity.FAIL));

        severityCombo.select(0);
        severityCombo.addSelectionListener(new SelectionListener() {

            // Both default selection and normal selection count as a change, so any pick, even the
            // current value again, enables Next.
            public void widgetDefaultSelected(final SelectionEvent e) {
                changesMade = true;
                setPageComplete(true);
            }

            public void widgetSelected(final SelectionEvent e) {
                changesMade = true;
                setPageComplete(true);
            }

        });

        Label profileLabel = new Label(alertComp, SWT.RIGHT | SWT.READ_ONLY);
        profileLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        profileLabel.setText(Messages.usersAlertProfileLabel);
        profileCombo = new Combo(alertComp, SWT.BORDER | SWT.READ_ONLY);
        profileCombo.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false));
        profileCombo.addSelectionListener(new SelectionListener() {

            public void widgetDefaultSelected(final SelectionEvent e) {
                changesMade = true;
                setPageComplete(true);
            }

            public void widgetSelected(final SelectionEvent e) {
                changesMade = true;
                setPageComplete(true);
            }
        });

        setControl(pageArea);
    }

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.jface.wizard.WizardPage#getPreviousPage()
     */
    @Override
    public IWizardPage getPreviousPage() {
        // Page names must match those registered by the wizard, or the lookup finds no page.
        return getWizard().getPage("botSelectionPage");
    }

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.jface.wizard.WizardPage#getNextPage()
     */
    @Override
    public IWizardPage getNextPage() {

        // isPageValid shows an error box as a side effect, so each Next press with no changes pops
        // the dialog and then stays on this page.
        if (!isPageValid()) {
            // Force the user to review
            return getWizard().getPage(UsersConfigPage.NAME);
        } else {
            return getWizard().getPage("botResultPage");
        }
    }

    /**
     *
     * @param pSettings
     *            Set the initial settings to be displayed
     *            on this wizard page.
     */
    public void setInitialSettings(final BotUserData pSettings) {
        // Requires createControl to have run, since the viewer and combos are used directly, and
        // pSettings must not be null.
        initialUserData = pSettings;
        // The viewer input and the working list both come from getUsers(), so later add and delete
        // calls change whatever list that returns.
        userViewer.setInput(pSettings.getUsers());
        workingUserList = pSettings.getUsers();
        profileCombo.removeAll();
        // Without security settings the whole alert block is skipped: profiles are not listed, the
        // severity combo keeps its previous selection, and the page is not re-laid out.
        if (pSettings.getUserSecurity() != null) {
            // add profiles to dropdown
            if (pSettings.getProfiles() != null) {
                for (NbAlertProfile aPro : pSettings.getProfiles()) {
                    profileCombo.add(aPro.getLabel());
                    // The profile whose id equals the saved login failure profile becomes the
                    // shown text; if no id matches, the combo shows no profile.
                    if (pSettings.getUserSecurity().getLoginFailureProfile().equals(aPro.getId())) {
                        profileCombo.setText(aPro.getLabel());
                    }
                }
            }
            // Each branch selects the combo index matching the item order built in createControl;
            // any other severity falls back to index 0, "none".
            if (pSettings.getUserSecurity().getLoginFailureSeverity().equals(Severity.NONE)) {
                severityCombo.select(0);
            } else if (pSettings.getUserSecurity().getLoginFailureSeverity().equals(Severity.INFO)) {
                severityCombo.select(1);
            } else if (pSettings.getUserSecurity().getLoginFailureSeverity().equals(Severity.WARN)) {
                severityCombo.select(2);
            } else if (pSettings.getUserSecurity().getLoginFailureSeverity()
                    .equals(Severity.ERROR)) {
                severityCombo.select(3);
            } else if (pSettings.getUserSecurity().getLoginFailureSeverity().equals(
                    Severity.CRITICAL)) {
                severityCombo.select(4);
            } else if (pSettings.getUserSecurity().getLoginFailureSeverity().equals(Severity.FAIL)) {
                severityCombo.select(5);
            } else {
                severityCombo.select(0);
            }

            // Security profile cannot be edited when multiple bots are selected
            profileCombo.setEnabled(true);

            // numSelectedBotz is read only at this moment, so setNumberOfSelectedBotz must be
            // called before this method for the limit to apply.
            if (numSelectedBotz > 1) {
                profileCombo.setEnabled(false);
            }

            userListGroup.pack();
            userListGroup.layout();

            pageArea.pack();
            pageArea.layout();
        }
    }

    /**
     * @return the editedUsers
     */
    public List<NbUser> getEditedUsers() {
        return editedUsers;
    }

    /**
     * @return the deletedUsers
     */
    public List<NbUser> getDeletedUsers() {
        return deletedUsers;
    }

    /**
     *
     * @return the current security settings as selected by the user.
     */
    public NbUserSecurity getSecuritySettings() {
        // Maps the shown label back to an id. If two profiles share a label, the last one wins; if
        // nothing matches, the stored profile id is left unchanged.
        if (initialUserData.getProfiles() != null) {
            for (NbAlertProfile aPro : initialUserData.getProfiles()) {
                if (profileCombo.getText().equals(aPro.getLabel())) {
                    initialUserData.getUserSecurity().setLoginFailureProfile(aPro.getId());
                }
            }
        }
        // This changes and returns the security object held by the initial data, not a copy;
        // setInitialSettings must have been called first.
        initialUserData.getUserSecurity().setLoginFailureSeverity(getSeveritySelection());
        return initialUserData.getUserSecurity();
    }

    /**
     *
     * @return the current severity selection state for user login alerts.
     */
    private Severity getSeveritySelection() {
        // Must mirror the item order added in createControl; index 0, and -1 when nothing is
        // selected, both give NONE.
        int sevSelection = severityCombo.getSelectionIndex();
        Severity returnSeverity;

        if (sevSelection == 1) {
            returnSeverity = Severity.INFO;
        } else if (sevSelection == 2) {
            returnSeverity = Severity.WARN;
        } else if (sevSelection == 3) {
            returnSeverity = Severity.ERROR;
        } else if (sevSelection == 4) {
            returnSeverity = Severity.CRITICAL;
        } else if (sevSelection == 5) {
            returnSeverity = Severity.FAIL;
        } else {
            returnSeverity = Severity.NONE;
        }

        return returnSeverity;
    }

    /**
     * Warns the user if no changes were made on this page.
     *
     * @return whether any changes were made.
     */
    public boolean isPageValid() {
        if (!changesMade) {
            MessageBox messageBox = new MessageBox(new Shell(), SWT.OK | SWT.ICON_ERROR);
            messageBox.setText(Messages.infrastruxureCentral);
            messageBox.setMessage(Messages.userNoChangesMade);
            messageBox.open();

            return false;
        }

        return true;
    }

    /**
     *
     * @param pNum Set the number of selected Bots.
     */
    public void setNumberOfSelectedBotz(final int pNum) {
        numSelectedBotz = pNum;
    }

    /**
     *
     * @return the collection of privilege sets.
     */
    public List<NbPrivSet> getPrivSetOptions() {
        return initialUserData.getPrivSets();
    }

    /**
     * Creates the columns and their associated logic for sorting by said columns.
     *
     * @param viewer
     *            the viewer with which to associate the table columns
     */
    protected void setupInfoColumns(final TableViewer viewer) {
        // These four arrays are parallel and indexed by column; all must have the same length as
        // clps.
        final ColumnLabelProvider[] clps =
                new ColumnLabelProvider[] {
                        new NameLabelProvider(),
                        new UserNameLabelProvider(),
                        new PrivilegeSetLabelProvider() };
        final String[] titles =
                new String[] {
                        Messages.userGeneralNameColLabel,
                        Messages.userNameColLabel,
                        Messages.userPrivSetColLabel };
        final int[] widths = new int[] { 200, 200, 200, };
        final AbstractInvertableViewerSorter[] sorters =
                new AbstractInvertableViewerSorter[] {
                        new GenericTextSorter(clps[0]),
                        new GenericTextSorter(clps[1]),
                        new GenericTextSorter(clps[2]) };

        TableViewerColumn tvc;
        for (int i = 0; i < clps.length; i++) {
            ColumnLabelProvider columnLabelProvider = clps[i];
            String title = titles[i];
            tvc = new TableViewerColumn(viewer, SWT.LEFT);
            tvc.setLabelProvider(columnLabelProvider);
            tvc.getColumn().setText(title);
            tvc.getColumn().setWidth(widths[i]);

            TableSortSelectionListener tssl =
                    new TableSortSelectionListener(
                            userViewer, tvc.getColumn(),
                            sorters[i], SWT.DOWN, false);
            // Only the first column, the display name, is set as the initial sort, in descending
            // (SWT.DOWN) order.
            if (i == 0) {
                tssl.chooseColumnForSorting();
            }
        }
    }

    public void setInitialFocus() {
        userViewer.getControl().setFocus();
    }

    /**
     * Label provider for the display name of the user.
     *
     */
    private static class NameLabelProvider extends ColumnLabelProvider {

        /*
         * (non-Javadoc)
         * @see
         * org.eclipse.jface.viewers.LabelProvider#getImage(java.lang.Object)
         */
        @Override
        public Image getImage(final Object element) {
            // No image will be assigned to any cells in the tablecolumn
            return null;
        }

        /*
         * (non-Javadoc)
         * @see
         * org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
         */
        @Override
        public String getText(final Object element) {
            // Starts empty so that non-user elements give an empty cell.
            String text = "";
            if (element instanceof NbUser) {
                text += ((NbUser) element).getDisplayLabel();
            }

            return text;
        }

        /*
         * (non-Javadoc)
         * @see
         * org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
         */
        public void dispose() {
            // Not implemented
        }

        /*
         * (non-Javadoc)
         * @see
         * org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.
         * lang.Object, java.lang.String)
         */
        public boolean isLabelProperty(final Object element, final String property) {
            // None of the columns depend on any other value to propagate updates
            return false;
        }
    }

    /**
     * Label provider for the user name of the user.
     *
     */
    private static class UserNameLabelProvider extends ColumnLabelProvider {

        /*
         * (non-Javadoc)
         * @see
         * org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
         */
        @Override
        public String getText(final Object element) {
            String text = "";
            if (element instanceof NbUser) {
                text += ((NbUser) element).getUserId();
            }

            return text;
        }
    }

    /**
     * Label provider for the related privilege sets.
     */
    private class PrivilegeSetLabelProvider extends ColumnLabelProvider {

        /*
         * (non-Javadoc)
         * @see
         * org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
         */
        @Override
        public String getText(final Object element) {
            String text = "";
            if (element instanceof NbUser) {
                // Concatenation turns a null id into the text "null". The id is shown as is unless
                // a privilege set with that id is found, and then its label replaces it.
                text += ((NbUser) element).getPrivSetId();

                // This class is not static because it reads initialUserData, which stays null
                // until setInitialSettings is called; until then raw ids are shown.
                if (initialUserData != null && initialUserData.getPrivSets() != null) {
                    for (NbPrivSet pSet : initialUserData.getPrivSets()) {
                        if (text.equals(pSet.getId())) {
                            text = pSet.getLabel();
                            break;
                        }
                    }
                }
            }

            return text;
        }
    }

    /**
     * Provides the users of the viewer input as table elements.
     *
     * <p>
     * The provider accepts as valid input a {@link java.util.List} of
     * {@link com.netbotz.parser.variable.NbUser} objects.
     * </p>
     */
    private static class UserContentProvider implements IStructuredContentProvider {

        /**
         * Simply casts the inputElement to a List of
         * {@link com.netbotz.parser.variable.NbUser} objects and
         * returns them as elements down to this provider.
         *
         * @see
         * org.eclipse.jface.viewers.IStructuredContentProvider#getElements(
         * java.lang.Object)
         */
        @SuppressWarnings("unchecked")
        public Object[] getElements(final Object inputElement) {

            // Only a List input gives rows; any other input returns null.
            if (inputElement instanceof List) {
                return ((List<NbUser>) inputElement)
                        .toArray(new NbUser[((List<NbUser>) inputElement).size()]);
            }

            return null;
        }

        /**
         * @see org.eclipse.jface.viewers.IContentProvider#dispose()
         */
        public void dispose() {
            // Not implemented
        }

        /**
         * @see
         * org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse
         * .jface.viewers.Viewer, Object, Object)
         */
        public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
            // Not implemented
        }
    }
}
