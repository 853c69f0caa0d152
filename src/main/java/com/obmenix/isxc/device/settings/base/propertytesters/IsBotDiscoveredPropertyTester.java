package com.obmenix.isxc.device.settings.base.propertytesters;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.modelupdate.IDeviceModelChangeObserver;
import com.obmenix.isxc.device.model.modelupdate.ModelChangeType;
import com.obmenix.varlib.model.devices.Device;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.ui.PlatformUI;

/********************************************************************
 * NXC host Property tester class implementation.
 * 
 * Property tester for check whether NXC has been discovered or not.
 *******************************************************************/
public class IsBotDiscoveredPropertyTester extends PropertyTester implements IDeviceModelChangeObserver
{
    /**
     * Returned by getId, so this observer is identified by the same string the tester is declared
     * under.
     */
    public static final String ID = "com.obmenix.isxc.device.settings.base.propertyTesters.isBotDiscovered";
    
    /**
     * Test whether NXC has been discovered or not. 
     * <UL>
     * <li> if the NXC is/are available return <code>true</code>. 
     * <li> if the NXC is/are not available return <code>false</code>.
     * </UL> 
     */
    @Override
    public boolean test( final Object receiver, final String property, final Object[] args, final Object expectedValue )
    {
        boolean result = false;
        // Stays false whenever the device service or an active workbench window is unavailable, so
        // the test never fails for lack of either.
        IDeviceService deviceService = PlatformUI.getWorkbench().getService( IDeviceService.class );        
        if ( deviceService != null )
        {
            if ( PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null )
            {
                // One known bot is enough to make the result true; the bots themselves are not
                // inspected.
                if( !( deviceService.getAllBotz( false ).isEmpty() ) )
                {
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public Set<ModelChangeType> getModelChangeTypes()
    {
        // Only bot additions and removals can change what test returns, so only these two change
        // types are observed.
        Set<ModelChangeType> modelChangeTypes = new HashSet<ModelChangeType>( 2 );
        modelChangeTypes.add( ModelChangeType.BOT_ADDED );
        modelChangeTypes.add( ModelChangeType.BOT_REMOVED );
        return modelChangeTypes;
    }

    @Override
    public String getId()
    {
        return ID;
    }

    @Override
    public boolean shouldForceEvaluation( final Map<String, Device> changedDevices )
    {
        // Always re-evaluate, since the test checks the device model
        return true;
    }
}
