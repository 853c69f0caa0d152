package com.obmenix.isxc.device.settings.base.propertytesters;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.devices.Pod;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/********************************************************************
 * NonNetbotzOrChildSelected Property tester class implementation.
 * 
 * Property tester for check whether a device that is neither a NetBotz appliance nor one of its child pods is selected
 *******************************************************************/
public class IsNonNetbotzOrChildSelectedPropertyTester extends PropertyTester
{
    /**
     * Test whether currently selected Device is a non-Appliance device or not.
     * 
     * <UL>
     * <li>If a selected device is not an Appliance or child of one then return <code>true</code>.
     * <li>Otherwise return <code>false</code>.
     * </UL>
     */
    @Override
    public boolean test( final Object receiver, final String property, final Object[] args, final Object expectedValue )
    {
        // This is not the negation of the NetBotz-or-child tester. A selection of a Bot plus a
        // plain Device makes both testers true.
        boolean enabled = false;
        final IWorkbenchWindow activeWWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if ( activeWWindow != null )
        {
            // receiver is a list containing the selected Device objects
            ISelection currentSelection = new StructuredSelection( (List) receiver );
            if ( currentSelection instanceof StructuredSelection )
            {
                enabled = isNonNetbotzApplianceSelected( currentSelection );
            }
        }
        return enabled;
    }

    /**
     * Returns true if any selected Device (or any device of a selected group) is neither a Bot
     * nor a Pod whose parent is not the server.
     * 
     * @param currentSelection the current selection
     * @return whether a non-NetBotz device is selected
     */
    @SuppressWarnings( "rawtypes" )
    protected boolean isNonNetbotzApplianceSelected( final ISelection currentSelection )
    {
        boolean result = false;

        if ( ( currentSelection instanceof StructuredSelection ) && ( ( (StructuredSelection) currentSelection ).getFirstElement() != null ) )
        {
            StructuredSelection sselect = ( (StructuredSelection) currentSelection );
            Object firstElement = Platform.getAdapterManager().getAdapter( sselect.getFirstElement(), Device.class );
            IDeviceService deviceService = PlatformUI.getWorkbench().getService( IDeviceService.class );
            // The branch is chosen only by the first element, exactly as in the other selection
            // testers.
            if ( firstElement instanceof Device )
            {
                List selectedNodes = sselect.toList();
                Device serverDev = null;
                for ( Object node : selectedNodes )
                {
                    // A node that does not adapt gives null. Null is neither a Bot nor a Pod, so
                    // such a node counts as non-NetBotz and makes the result true.
                    serverDev = Platform.getAdapterManager().getAdapter( node, Device.class );
                    // Bots and Pods not parented by the server are NetBotz or children and are
                    // passed over. The first device that is anything else ends the scan with true.
                    // For example, [Bot, Pod under server] returns true on the Pod.
                    if ( ( serverDev instanceof Bot ) || ( ( serverDev instanceof Pod ) && !( ( (Pod) serverDev ).getParentId().equals( deviceService.getServer().getId() ) ) ) )
                    {
                        continue;
                    }
                    else
                    {
                        result = true;
                        break;
                    }
                }
            }
            else if ( sselect.getFirstElement() instanceof DeviceGroup )
            {
                if ( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage() != null )
                {
                    // Unlike the other testers' group branch, each device in the group is
                    // classified here rather than the list just being checked for emptiness. An
                    // empty list leaves false.
                    final Collection<Device> selectedList = deviceService.getDeviceListFromCurrentSelection( sselect, false );
                    for ( Device serverDevice : selectedList )
                    {
                        // Same classification as in the direct-selection loop above; both must be
                        // changed together.
                        if ( ( serverDevice instanceof Bot ) || ( ( serverDevice instanceof Pod ) && !( ( (Pod) serverDevice ).getParentId().equals( deviceService.getServer().getId() ) ) ) )
                        {
                            continue;
                        }
                        else
                        {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }
}
