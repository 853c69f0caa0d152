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
 * NetbotzOrChildSelected Property tester class implementation.
 * 
 * Property tester for check whether a NetBotz appliance or one of its child pods is selected
 *******************************************************************/
public class IsNetbotzOrChildSelectedPropertyTester
    extends PropertyTester
{
    /**
     * Test whether currently selected Device is Appliance or not.
     * 
     * <UL>
     * <li>If selected device is Appliance then return <code>true</code>.
     * <li>If selected device is not Appliance then return <code>false</code>.
     * </UL>
     */
    @Override
    public boolean test( final Object receiver, final String property, final Object[] args, final Object expectedValue )
    {
        boolean enabled = false;
        final IWorkbenchWindow activeWWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if ( activeWWindow != null )
        {
            // receiver is a list containing the selected Device objects
            ISelection currentSelection = new StructuredSelection( (List) receiver );
            if ( currentSelection instanceof StructuredSelection )
            {
                enabled = isNetbotzApplianceSelected( currentSelection );
            }
        }
        return enabled;
    }

    /**
     * Returns true if any selected Device is a Bot or a Pod whose parent is not the server,
     * or if a device group containing devices is selected.
     * 
     * @param currentSelection the current selection
     * @return whether a NetBotz appliance or child pod is selected
     */
    @SuppressWarnings( "rawtypes" )
    protected boolean isNetbotzApplianceSelected( final ISelection currentSelection )
    {
        boolean result = false;

        // A selection that is empty or not structured gives false without touching the device
        // service.
        if ( ( currentSelection instanceof StructuredSelection ) && ( ( (StructuredSelection) currentSelection ).getFirstElement() != null ) )
        {
            StructuredSelection sselect = ( (StructuredSelection) currentSelection );
            Object firstElement = Platform.getAdapterManager().getAdapter( sselect.getFirstElement(), Device.class );
            // Fetched once, because both the Pod check and the group branch need it.
            IDeviceService deviceService = PlatformUI.getWorkbench().getService( IDeviceService.class );
            if ( firstElement instanceof Device )
            {
                List selectedNodes = sselect.toList();
                Device serverDev = null;
                for ( Object node : selectedNodes )
                {
                    serverDev = Platform.getAdapterManager().getAdapter( node, Device.class );
                    // Bot is tested first, so the server lookup runs only for Pods. A Pod counts
                    // only if its parent id differs from the server's id. For example, a Pod whose
                    // parent is the server is skipped, while a Pod under any other parent returns
                    // true.
                    if ( ( serverDev instanceof Bot ) || ( ( serverDev instanceof Pod ) && !( ( (Pod) serverDev ).getParentId().equals( deviceService.getServer().getId() ) ) ) )
                    {
                        result = true;
                        break;
                    }
                }
            }
            else if ( sselect.getFirstElement() instanceof DeviceGroup )
            {
                // As in the appliance tester, a non-empty group counts whatever kinds of devices
                // it holds.
                if ( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage() != null )
                {
                    final Collection<Device> selectedList = deviceService.getDeviceListFromCurrentSelection( sselect, true );
                    if ( selectedList != null && !selectedList.isEmpty() )
                    {
                        result = true;
                    }
                }
            }
        }

        return result;
    }
}
