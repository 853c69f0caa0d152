/* Registers the stand-in host's workbench services (org.eclipse.ui.services in plugin.xml). */
package host.stub;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.device.camera.ICameraService;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

public class ServiceFactory extends AbstractServiceFactory {
	private static final Map<Class<?>, Object> SERVICES = new HashMap<Class<?>, Object>();

	static {
		SERVICES.put(IDeviceService.class, new DeviceService());
		SERVICES.put(ICameraService.class, new CameraService());
		SERVICES.put(com.obmenix.isxc.device.model.group.IDeviceGroupService.class, new DeviceGroupService());
		SensorService sensors = new SensorService();
		SERVICES.put(com.obmenix.isxc.sensors.model.sensors.IDeviceSensorService.class, sensors);
		SERVICES.put(com.obmenix.isxc.sensors.model.sensors.ISensorHelperService.class, sensors);
		SERVICES.put(com.obmenix.isxc.device.model.device.IUnitsService.class, sensors);
		SERVICES.put(com.obmenix.isxc.device.model.device.ISeverityHelperService.class, sensors);
		SERVICES.put(com.obmenix.isxc.settings.model.network.INetworkSettingsService.class, new NetworkSettingsService());
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Object create(Class serviceInterface, IServiceLocator parentLocator, IServiceLocator locator) {
		return SERVICES.get(serviceInterface);
	}
}
