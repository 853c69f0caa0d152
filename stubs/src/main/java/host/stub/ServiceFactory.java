/* Registers the stand-in host's workbench services (org.eclipse.ui.services in plugin.xml). */
package host.stub;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.device.ISeverityHelperService;
import com.obmenix.isxc.device.model.device.IUnitsService;
import com.obmenix.isxc.device.model.device.camera.ICameraService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.sensors.model.sensors.IDeviceSensorService;
import com.obmenix.isxc.sensors.model.sensors.ISensorHelperService;
import com.obmenix.isxc.settings.model.network.INetworkSettingsService;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

public class ServiceFactory extends AbstractServiceFactory {
	private static final Map<Class<?>, Object> SERVICES = new HashMap<Class<?>, Object>();

	static {
		SERVICES.put(IDeviceService.class, new DeviceService());
		SERVICES.put(ICameraService.class, new CameraService());
		SERVICES.put(IDeviceGroupService.class, new DeviceGroupService());
		SensorService sensors = new SensorService();
		SERVICES.put(IDeviceSensorService.class, sensors);
		SERVICES.put(ISensorHelperService.class, sensors);
		SERVICES.put(IUnitsService.class, sensors);
		SERVICES.put(ISeverityHelperService.class, sensors);
		SERVICES.put(INetworkSettingsService.class, new NetworkSettingsService());
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Object create(Class serviceInterface, IServiceLocator parentLocator, IServiceLocator locator) {
		return SERVICES.get(serviceInterface);
	}
}
