package com.obmenix.isxc.device.settings.base.propertytesters;

import com.obmenix.isxc.device.model.device.camera.ICameraService;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.ui.PlatformUI;

/**
 * Enables contributions only when the camera service holds a non-empty cached list of REST
 * cameras.
 */
public class IsRestCameraDiscoveredPropertyTester extends PropertyTester
{
    public static final String ID = "com.obmenix.isxc.device.settings.base.propertyTesters.isRestCameraDiscovered";
    
    /**
     * Test whether NetbotzRemote Camera has been discovered or not. 
     * <UL>
     * <li> if the NetbotzRemote Camera is/are available return <code>true</code>. 
     * <li> if the NetbotzRemote Camera is/are not available return <code>false</code>.
     * </UL> 
     */
    @Override
    public boolean test( final Object receiver, final String property, final Object[] args, final Object expectedValue )
    {
        boolean result = false;
        ICameraService camService = PlatformUI.getWorkbench().getService( ICameraService.class );
        if ( camService != null )
        {
            if ( PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null )
            {
                // A null cache and an empty cache both give false. The cache is read twice, and
                // the null check short-circuits before isEmpty.
                result = ( ( camService.getRestCamerasCached() != null ) && !( camService.getRestCamerasCached().isEmpty() ) );
            }
        }
        return result;
    }
}
