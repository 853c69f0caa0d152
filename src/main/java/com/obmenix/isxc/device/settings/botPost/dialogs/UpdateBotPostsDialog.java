/*
 * Shows the device's current hostname and IP address read-only and offers a combo of candidate
 * server addresses. The combo holds the current values plus canonical names and addresses resolved
 * from the optional new hostname and IP address. Each edit of the combo text is checked for
 * blankness and allowed characters and recorded in an observable error list. The dialog observes
 * that list to show the error and to toggle the OK button. Pressing OK sends the trimmed combo
 * text to the server through a post alert request before the dialog closes.
 */
package com.obmenix.isxc.device.settings.botPost.dialogs;

import com.obmenix.isxc.device.model.config.postAlert.PostAlertDataRequester;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.widgetutils.ObservableErrorList;
import com.obmenix.isxc.widgetutils.WidgetUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class UpdateBotPostsDialog extends TitleAreaDialog implements Observer {

    /**
     * Matches letters, digits, hyphen, underscore and dot, zero or more times, so an empty string
     * matches and blankness needs its own check. For example "host name" fails because of the
     * space.
     */
    private static final String SERVER_FORMAT = "[0-9a-zA-Z\\-_.]*";
    private static final Pattern SERVER_FORMAT_PATTERN = Pattern.compile(SERVER_FORMAT);
    /**
     * Keys under which the two validation errors are added to and removed from the error list, so
     * each can be cleared on its own.
     */
    private static final String SERVERBLANK = "blankServer";
    private static final String SERVERINVALID = "invalidServer";
    private final String currentIPAddress;
    private String currentDNSName;
    private final String newIPAddress;
    private final String newHostname;
    private Combo chooseCombo;
    private final ObservableErrorList errorList = new ObservableErrorList();

    /**
     * @param parentShell
     *            A Shell object representing the parent dialog
     * 
     * @param currentIPAddress
     *            current IP address
     *
     * @param currentDNSName
     *            current DNS name
     * 
     * @param newIPAddress
     *            new IP address to be offered for the bot posts, may be null
     * 
     * @param newHostname
     *            new hostname to be offered for the bot posts, may be null
     */
    public UpdateBotPostsDialog(Shell parentShell, String currentIPAddress, String currentDNSName, String newIPAddress, String newHostname) {
        super(parentShell);
        this.setShellStyle(parentShell.getStyle() | SWT.RESIZE | SWT.APPLICATION_MODAL);
        this.currentIPAddress = currentIPAddress;
        this.currentDNSName = currentDNSName;
        this.newIPAddress = newIPAddress;
        this.newHostname = newHostname;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.updateBotPostsDialogTitle);
    }

    @Override
    public void create() {
        super.create();
        setTitle(Messages.updateBotPostsDialogTitle);
        setMessage(Messages.updateBotPostsMessage);
    }

    /**
     * Creates the dialog's contents
     *
     * @param parent
     *            the parent composite
     * 
     * @return Control The content area
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.obmenix.isxc.device.settings.UpdateBotPostsDialogContextId");
        this.setHelpAvailable(true);

        Composite content = new Composite(parent, SWT.NONE);
        content.setLayout(new GridLayout(2, false));
        content.setLayoutData(new GridData(GridData.FILL_BOTH));

        // current hostname related widgets
        Label hostnameLabel = new Label(content, SWT.NONE);
        hostnameLabel.setText(Messages.currentHostnameLabel);

        // Replaces the current DNS name with its canonical form for display and for the combo. If
        // resolution fails, the name given to the constructor is kept unchanged.
        try {
            InetAddress byName = InetAddress.getByName(this.currentDNSName);
            this.currentDNSName = byName.getCanonicalHostName();
        } catch (UnknownHostException e) {
        }

        hostnameLabel.setLayoutData(new GridData());

        Text hostnameText = new Text(content, SWT.BORDER | SWT.READ_ONLY);
        hostnameText.setText(this.currentDNSName);
        hostnameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        // current address related widgets
        Label ipAddressLabel = new Label(content, SWT.NONE);
        ipAddressLabel.setText(Messages.currentIPAddressLabel);
        ipAddressLabel.setLayoutData(new GridData());

        Text ipAddressText = new Text(content, SWT.BORDER | SWT.READ_ONLY);
        ipAddressText.setText(this.currentIPAddress);
        ipAddressText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        // choose address related widgets
        Label chooseLabel = new Label(content, SWT.NONE);
        chooseLabel.setText(Messages.selectNetworkAddressLabel);
        chooseLabel.setLayoutData(new GridData());

        this.chooseCombo = new Combo(content, SWT.NONE);
        this.chooseCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        // The first two items are always the current name and address, so the duplicate checks
        // below compare against them.
        this.chooseCombo.add(this.currentDNSName);
        this.chooseCombo.add(this.currentIPAddress);

        // A resolvable new hostname adds its canonical name, and selects it, only when that name
        // differs from the current name after both are trimmed. It adds the resolved address only
        // when no item already equals it. An unresolvable hostname adds nothing.
        if (this.newHostname != null) {
            String tryHostname = null;
            String tryAnotherIP = null;
            try {
                InetAddress byName = InetAddress.getByName(this.newHostname);
                tryHostname = byName.getCanonicalHostName();
                tryAnotherIP = byName.getHostAddress();
            } catch (UnknownHostException e) {
            }

            if (tryHostname != null && !tryHostname.trim().equals(this.currentDNSName.trim())) {
                this.chooseCombo.add(tryHostname);
                this.chooseCombo.setText(tryHostname);
            }
            if (tryAnotherIP != null) {
                boolean existsAlready = false;
                // don't add the resolved address if the combo already contains it
                String[] items = this.chooseCombo.getItems();
                for (String string : items) {
                    if (string.equals(tryAnotherIP)) {
                        existsAlready = true;
                    }
                }
                if (!existsAlready) {
                    this.chooseCombo.add(tryAnotherIP);
                }
            }
        }
        // The new IP address is reverse-resolved, and its canonical name is added and selected
        // unless an item already equals it. When resolution throws, tryIPAddress stays null, so
        // only the raw-address step below can add an item.
        if (this.newIPAddress != null) {
            String tryIPAddress = null;
            try {
                InetAddress byName = InetAddress.getByName(this.newIPAddress);
                tryIPAddress = byName.getCanonicalHostName();
            } catch (UnknownHostException e) {
            }

            boolean existsAlready = false;
            // check again if the massaged hostname matches any existing hostnames and don't add it if it does
            String[] items = this.chooseCombo.getItems();
            for (String string : items) {
                if (string.equals(tryIPAddress)) {
                    existsAlready = true;
                }
            }
            if (!existsAlready && tryIPAddress != null) {
                this.chooseCombo.add(tryIPAddress);
                this.chooseCombo.setText(tryIPAddress);
            }

            // only add the raw ip address if it differs from the current one
            if (!this.newIPAddress.equals(this.currentIPAddress)) {
                this.chooseCombo.add(this.newIPAddress);
            }
        }

        // This listener is registered before the OK button exists. Errors only reach postMessage
        // once createContents has attached the dialog as an observer of the error list.
        this.chooseCombo.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                checkServerFormat();
            }
        });

        WidgetUtils.addTabHighlighting(parent);

        return content;
    }

    @Override
    protected Control createContents(Composite parent) {
        // super.createContents builds the dialog area and the button bar, so the OK button that
        // postMessage toggles exists from here on. Registering the observer any earlier could let
        // an update call getButton before the button was created.
        Control control = super.createContents(parent);
        // validation
        this.errorList.addObserver(this);
        // If clearing the text fires the modify listener, the blank error passes through update
        // and disables OK. The next line clears only the message, so OK stays disabled until valid
        // text is entered.
        this.chooseCombo.setText(""); // initialize bound text field
        this.setErrorMessage(null); // reset message, otherwise it would show the error caused by the
                                    // text field init
        return control;
    }

    @Override
    protected void okPressed() {
        // Update bot posts
        PostAlertDataRequester req = new PostAlertDataRequester(ServerConnectionData.getInstance().getHost(), this.chooseCombo.getText().trim());
        // The request runs synchronously before closing, and super.okPressed closes the dialog
        // whatever the request's result.
        req.run();

        super.okPressed();
    }

    @Override
    public void update(Observable observable, Object arg) {
        // The error list calls this whenever it changes. Any remaining error, blank or invalid,
        // keeps OK disabled and shows the list's error message.
        if (this.errorList.getErrors().size() > 0) {
            this.postMessage(true, this.errorList.getErrorMessage());
        } else {
            this.postMessage(false, null);
        }
    }

    private void postMessage(boolean isError, String errorMessage) {
        if (isError) {
            this.getButton(IDialogConstants.OK_ID).setEnabled(false);
            this.setErrorMessage(errorMessage);
        } else {
            this.setErrorMessage(null);
            this.getButton(IDialogConstants.OK_ID).setEnabled(true);
        }
    }

    /**
     * Both checks run on every edit, so each key always reflects the current text. An empty entry
     * sets only the blank error, and "a b" sets only the invalid one.
     */
    private void checkServerFormat() {
        if (this.chooseCombo.getText().trim().isEmpty()) {
            this.errorList.addError(SERVERBLANK, Messages.blankHostnameErrorMessage);
        } else {
            this.errorList.removeError(SERVERBLANK);
        }
        if (!SERVER_FORMAT_PATTERN.matcher(this.chooseCombo.getText().trim()).matches()) {
            this.errorList.addError(SERVERINVALID, Messages.invalidHostnameErrorMessage);
        } else {
            this.errorList.removeError(SERVERINVALID);
        }
    }
}
