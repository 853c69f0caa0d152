/* Registers the stand-in host's workbench services (org.eclipse.ui.services in plugin.xml). */
package host.stub;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.device.camera.ICameraService;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

public class ServiceFactory extends AbstractServiceFactory {
	private static final DeviceService DEVICES = new DeviceService();
	private static final CameraService CAMERAS = new CameraService();

	@Override
	@SuppressWarnings("rawtypes")
	public Object create(Class serviceInterface, IServiceLocator parentLocator, IServiceLocator locator) {
		if (serviceInterface == IDeviceService.class) {
			return DEVICES;
		}
		if (serviceInterface == ICameraService.class) {
			return CAMERAS;
		}
		return null;
	}
}
