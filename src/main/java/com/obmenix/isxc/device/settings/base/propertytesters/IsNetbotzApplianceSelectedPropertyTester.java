package com.obmenix.isxc.device.settings.base.propertytesters;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/********************************************************************
 * NetbotzApplianceSelected Property tester class implementation.
 * 
 * Property tester for check whether a NetBotz appliance is selected
 *******************************************************************/
public class IsNetbotzApplianceSelectedPropertyTester extends PropertyTester
{
    /**
     * Test whether currently selected Device is Appliance or not.
     * 
     * <UL>
     * <li>If selected device is Appliance then return <code>true</code>.
     * <li>If selected device is not Appliance then return <code>false</code>.
     *</UL>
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
     * Returns true if any selected Device is a Bot, or if a device group containing devices is selected. 
     * 
     * @param currentSelection the current selection
     * @return whether a NetBotz appliance is selected
     */
    @SuppressWarnings( "rawtypes" )
    protected boolean isNetbotzApplianceSelected( final ISelection currentSelection )
    {
        boolean result = false;

        // The first element alone picks the branch. If it adapts to Device, the whole selection is
        // scanned for a Bot. If it is a DeviceGroup, the device service is asked instead.
        if ( currentSelection instanceof StructuredSelection )
        {
            if ( ( (StructuredSelection) currentSelection ).getFirstElement() != null )
            {
                StructuredSelection sselect = ( (StructuredSelection) currentSelection );
                // Adapting means objects that only adapt to Device also count. A group that
                // appears after a device is never treated as a group.
                Object firstElement = Platform.getAdapterManager().getAdapter( sselect.getFirstElement(), Device.class );
                if ( firstElement instanceof Device )
                {
                    List selectedNodes = sselect.toList();
                    Device serverDev = null;
                    for ( Object node : selectedNodes )
                    {
                        // An element that does not adapt yields null, fails the Bot check and is
                        // skipped. The scan stops at the first Bot, so [Pod, Bot, Pod] returns
                        // true on the second element.
                        serverDev = Platform.getAdapterManager().getAdapter( node, Device.class );
                        if ( serverDev instanceof Bot )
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
                        // Get the Service interface for NXC
                        IDeviceService deviceService = PlatformUI.getWorkbench().getService( IDeviceService.class );
                        
                        // Here any device at all under the group counts, not only Bots. A null or
                        // empty list leaves the result false.
                        final Collection<Device> selectedList = deviceService.getDeviceListFromCurrentSelection( sselect, true );
                        if ( selectedList != null && !selectedList.isEmpty() )
                        {
                            result = true;
                        }
                    }
                }
            }
        }

        return result;
    }
}
