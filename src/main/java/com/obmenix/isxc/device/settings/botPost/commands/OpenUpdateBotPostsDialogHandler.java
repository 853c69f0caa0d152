/*
 * Handles a command by reading an optional new IP address and hostname from the command
 * parameters. It then fetches the device's current hostname and eth0 address from the workbench's
 * network settings service and opens the bot post update dialog with all four values.
 */
package com.obmenix.isxc.device.settings.botPost.commands;

import com.obmenix.isxc.device.settings.botPost.dialogs.UpdateBotPostsDialog;
import com.obmenix.isxc.settings.model.network.INetworkSettingsService;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Opens the dialog that lets the user update bot posts with a new network address.
 * @see com.obmenix.isxc.device.settings.botPost.dialogs.UpdateBotPostsDialog 
 *
 */
public class OpenUpdateBotPostsDialogHandler extends AbstractHandler {

    /**
     * Keys into the event's parameter map. They are declared as Object but hold strings, so
     * lookups match parameters registered under these exact names.
     */
    private static final Object IP_ADDRESS_PARAM = "IP_ADDRESS_PARAM";
    private static final Object HOSTNAME_PARAM = "HOSTNAME_PARAM";

    /**
     * The constructor.
     */
    public OpenUpdateBotPostsDialogHandler() {
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // get the parameters
        String newIPAddress = (String) event.getParameters().get(IP_ADDRESS_PARAM);
        // Either value is null when the command ran without that parameter, and the dialog accepts
        // null for both.
        String newHostname = (String) event.getParameters().get(HOSTNAME_PARAM);

        INetworkSettingsService networkService = PlatformUI.getWorkbench().getService(INetworkSettingsService.class);
        String hostname = networkService.getHostname();
        String ipAddress = networkService.getIfCfg("eth0").getIpAddress();

        UpdateBotPostsDialog dialog = new UpdateBotPostsDialog(HandlerUtil.getActiveShell(event), ipAddress, hostname, newIPAddress, newHostname);
        // The value that open() returns becomes the command's result.
        return dialog.open();
    }
}
