/*
 * Supplies the text, image and font for each row of a tree holding device groups, devices, rack
 * enclosures, door sensors and sensors. Both getText and getImage pick a branch by the element's
 * type. Group and device rows use helper label providers built once in the constructor, and
 * workbench services supply the root label and sensor data. Enclosures and doors are mapped back
 * to a device or Sensor through the ERASModel and the device service, so each row's image matches
 * the device list.
 */
package com.obmenix.isxc.device.settings.rackaccess.configuration;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.device.IUnitsService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.device.ui.views.labelproviders.GroupListLabelProvider;
import com.obmenix.isxc.device.ui.views.labelproviders.HostnameLabelProvider;
import com.obmenix.isxc.device.ui.views.labelproviders.LabelLabelProvider;
import com.obmenix.isxc.device.ui.views.labelproviders.ModelLabelProvider;
import com.obmenix.isxc.device.ui.views.labelproviders.TypeLabelProvider;
import com.obmenix.isxc.sensors.model.sensors.ISensorHelperService;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.sensors.Sensor;
import com.netbotz.parser.variable.NbEnclosure;
import com.netbotz.parser.variable.sensor.NbDoorSensor;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;

/**
 * This class provides the label text and images for hierarchy of device groups,
 * device and sensors.
 */
public class DoorLabelProvider extends ColumnLabelProvider

{
	private final ISensorHelperService sensorHelperService;
	private final TypeLabelProvider deviceTypeLabelProvider;
	private final ModelLabelProvider modelLabelProvider;
	private final HostnameLabelProvider hostnameLabelProvider;
	private final GroupListLabelProvider groupListLabelProvider;
	private final LabelLabelProvider labellabelProvider;
	// used to get the root text
	private final IDeviceGroupService groupService;
	/**
	 * Built with the workbench units service, and supplies the value shown after a sensor's name.
	 */
	private final SensorValueLabelProvider sensorValueLabelProvider;
	private final IDeviceService deviceService;
	private final ERASModel erasModel;

	/**
	 * Create an instance of DoorLabelProvider
	 */
	public DoorLabelProvider(ERASModel erasModel, ICurrentCardCallback currentCardCallback)

	{
		super();
		groupService = PlatformUI.getWorkbench().getService(IDeviceGroupService.class);
		sensorHelperService = PlatformUI.getWorkbench().getService(ISensorHelperService.class);
		IUnitsService unitService = PlatformUI.getWorkbench().getService(IUnitsService.class);
		deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);

		deviceTypeLabelProvider = new TypeLabelProvider();
		deviceTypeLabelProvider.setUseImageDecoration(false);

		groupListLabelProvider = new GroupListLabelProvider();
		// Since we do not have columns, we need to turn off the group
		// decoration which
		// normally shows the device group name to which a device belongs
		groupListLabelProvider.setUseDecoration(false);

		modelLabelProvider = new ModelLabelProvider();
		labellabelProvider = new LabelLabelProvider();
		hostnameLabelProvider = new HostnameLabelProvider();
		sensorValueLabelProvider = new SensorValueLabelProvider(unitService);
		this.erasModel = erasModel;
	}

	/*
	 * @see org.eclipse.jface.viewers.ColumnLabelProvider#getImage(java.lang.Object)
	 */
	public Image getImage(Object element)
	{
		// Stays null for element types not handled below, so such rows show no image.
		Image result = null;

		if (element instanceof DeviceGroup)
		{
			result = groupListLabelProvider.getImage(element);
		}
		else if (element instanceof Device)
		{
			// don't decorate device's image
			result = deviceTypeLabelProvider.getImage(element);
		}
		else if (element instanceof NbDoorSensor)
		{
			NbDoorSensor door = (NbDoorSensor) element;
			// The door's icon comes from the Sensor that the model maps to this NbDoorSensor.
			Sensor s = erasModel.getSensorFromNbDoorSensor(door);
			return sensorHelperService.getImage(s, null, false);
		}
		else if (element instanceof NbEnclosure)
		{
			NbEnclosure enc = (NbEnclosure) element;
			// The enclosure's guid is used as a device id, and that device's type icon is shown.
			Device dev = deviceService.getDevice(enc.getGuid());
			result = deviceTypeLabelProvider.getImage(dev);
		}
		else if (element instanceof Sensor)
		{
			return sensorHelperService.getImage((Sensor) element, null, false);
		}

		return result;
	}

	/*
	 * @see org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object element)
	{
		String result = null;

		if (element instanceof DeviceGroup)
		{
			DeviceGroup group = (DeviceGroup) element;

			// use groupService to lookup "root" name
			if (groupService.isRoot(group))
			{
				// The root group's label comes from the group service, not from the group object.
				result = groupService.getRootLabel();
			}
			else
			{
				result = group.getLabel();
			}
		}
		else if (element instanceof Device)
		{
			// Device rows read as "label - hostname".
			result = labellabelProvider.getText(element) + " - " + hostnameLabelProvider.getText(element);
		}
		else if (element instanceof Sensor)
		{
			// Sensor rows read as "name - current value", with the value formatted by
			// sensorValueLabelProvider.
			result = sensorHelperService.getSensorName(element) + " - " + sensorValueLabelProvider.getText(element);
		}
		else if (element instanceof NbEnclosure)
		{
			NbEnclosure enc = (NbEnclosure) element;
			result = enc.getDisplayLabel();
		}
		else if (element instanceof NbDoorSensor)
		{
			NbDoorSensor door = (NbDoorSensor) element;
			result = door.getDisplayLabel();
		}
		return result;
	}

	public Font getFont(Object element)
	{
		// Devices in maintenance mode are drawn in the italic form of the default JFace font;
		// every other element uses the inherited font.
		if (element instanceof Device && (((Device) element).getMaintenanceMode() == true))
		{
			return JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT);
		}
		else
		{
			return super.getFont(element);
		}
	}

	@Override
	public void addListener(ILabelProviderListener listener)
	{
	}

	@Override
	public boolean isLabelProperty(Object element, String property)
	{
		// Returning false means a viewer update for a changed property never re-labels a row by
		// itself.
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener)
	{
	}

	/**
	 * Now that this provider is being discarded, make sure that we also dispose
	 * of the delegate providers we instantiated
	 */
	public void dispose()
	{
		// Only the group, type and model delegates are disposed here.
		groupListLabelProvider.dispose();
		deviceTypeLabelProvider.dispose();
		modelLabelProvider.dispose();
	}
}
