/*
 * Enables a command when the selection passed in as the receiver holds at least one device that
 * adapts to a Pod supporting REST camera polling. The test method wraps the receiver list in a
 * StructuredSelection and, only while a workbench window is active, hands it to isRestBotSelected.
 * That helper adapts each element to Device and stops at the first match.
 */
package com.obmenix.isxc.device.settings.base.propertytesters;

import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.Pod;

import java.util.List;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/********************************************************************
 * PropertyTester implementation for check whether the selected device is NetbotzRemote or not.
 * 
 * PropertyTester returns true if device is NetbotzRemote, false if device is not NetbotzRemote.
 *******************************************************************/
public class IsRestBotSelectedPropertyTester extends PropertyTester
{
    /**
     * The receiver must be a List of selected objects; with no active workbench window the result
     * is false without looking at it.
     */
    @Override
    public boolean test( final Object receiver, final String property, final Object[] args, final Object expectedValue )
    {
        boolean enabled = false;
        final IWorkbenchWindow activeWWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if ( activeWWindow != null )
        {
            ISelection currentSelection = new StructuredSelection( (List) receiver );
            if ( currentSelection instanceof StructuredSelection )
            {
                enabled = isRestBotSelected( currentSelection );
            }
        }
        return enabled;
    }

    /**
     * Returns true if any selected Device is a Pod that supports REST camera polling.
     * 
     * @param currentSelection the current selection
     * @return whether a RestBot is selected
     */
    @SuppressWarnings( "rawtypes" )
    private boolean isRestBotSelected( final ISelection currentSelection )
    {
        boolean result = false;

        // An empty selection has a null first element, so it yields false before any adapting is
        // done.
        if ( ( currentSelection instanceof StructuredSelection ) && ( ( (StructuredSelection) currentSelection ).getFirstElement() != null ) )
        {
            StructuredSelection sselect = ( (StructuredSelection) currentSelection );
            Object firstElement = Platform.getAdapterManager().getAdapter( sselect.getFirstElement(), Device.class );
            // Only the first element decides whether the list is scanned: for [group, REST-capable
            // pod], the group does not adapt to Device, so the result is false.
            if ( firstElement instanceof Device )
            {
                List selectedNodes = sselect.toList();
                Device serverDev = null;
                for ( Object node : selectedNodes )
                {
                    serverDev = Platform.getAdapterManager().getAdapter( node, Device.class );
                    // An element that adapts to nothing gives null and fails instanceof, so it is
                    // skipped; [plain device, REST-capable pod] returns true at the second
                    // element.
                    if ( serverDev instanceof Pod && ( (Pod) serverDev ).supportsRestCameraPolling() )
                    {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }
}
