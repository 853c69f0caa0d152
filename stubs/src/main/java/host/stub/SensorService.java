/*
 * Stand-in for the host client's sensor services (device sensors, sensor display, units, severities),
 * answered from the in-memory server: a pod's sensors are the data file's door records
 * door.<botId>_<sensorId>.label/enclosure/state/severity whose enclosure is the pod.
 */
package host.stub;

import com.obmenix.isxc.device.model.device.ISeverityHelperService;
import com.obmenix.isxc.device.model.device.IUnitsService;
import com.obmenix.isxc.sensors.model.sensors.IDeviceSensorService;
import com.obmenix.isxc.sensors.model.sensors.ISensorHelperService;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.Pod;
import com.obmenix.varlib.model.devices.Severity;
import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.sensors.SensorCalculationContext;
import com.obmenix.varlib.model.sensors.SensorValueCalculator;
import com.obmenix.varlib.model.sensors.UserSensorFormatRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class SensorService implements IDeviceSensorService, ISensorHelperService, IUnitsService, ISeverityHelperService {
	private final SensorValueCalculator calculator = new SensorValueCalculator() {
	};

	@Override
	public Collection<Sensor> getSensorsDirect(List<Device> devices) {
		List<Sensor> sensors = new ArrayList<Sensor>();
		for (Device device : devices) {
			if (!(device instanceof Pod)) {
				continue;
			}
			Pod pod = (Pod) device;
			for (Map.Entry<String, Map<String, String>> door : Store.get().records("door", pod.getBotId()).entrySet()) {
				Map<String, String> fields = door.getValue();
				if (pod.getEncId().equals(fields.get("enclosure"))) {
					sensors.add(new Sensor(pod.getBotId() + "_" + door.getKey(), fields.get("label"), fields.getOrDefault("state", ""),
							Severity.valueOf(fields.getOrDefault("severity", "NONE"))));
				}
			}
		}
		return sensors;
	}

	@Override
	public Image getImage(Sensor sensor, Object state, boolean decorated) {
		return sensor == null ? null : PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
	}

	@Override
	public String getSensorName(Object sensor) {
		return sensor instanceof Sensor ? ((Sensor) sensor).getLabel() : String.valueOf(sensor);
	}

	@Override
	public UserSensorFormatRequest getUserSensorFormatRequest(Sensor sensor) {
		return new UserSensorFormatRequest();
	}

	@Override
	public SensorCalculationContext getSensorCalculationContext(Sensor sensor) {
		return new SensorCalculationContext();
	}

	@Override
	public SensorValueCalculator getSensorValueCalculator() {
		return calculator;
	}

	@Override
	public boolean isBadSeverity(Severity severity) {
		return severity.compareTo(Severity.ERROR) >= 0;
	}

	@Override
	public boolean isWarning(Severity severity) {
		return severity == Severity.WARN;
	}
}
