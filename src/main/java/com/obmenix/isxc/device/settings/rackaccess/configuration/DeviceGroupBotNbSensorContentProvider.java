/*
 * Supplies tree children for a door-selection view: the model leads to the root group, groups to
 * their child groups and ERAS bots, bots to their enclosures, and enclosures to their doors. Each
 * branch of getChildren writes its list into the shared input field, calls dataChanged, and
 * returns filteredInput, so the filters apply to every level. Each call overwrites input, and the
 * results depend on that call order. The recursive filter lets a group or bot pass a filter when
 * any descendant passes it.
 */
package com.obmenix.isxc.device.settings.rackaccess.configuration;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.widgetutils.views.BaseCountableTreeContentProvider;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.netbotz.parser.variable.NbEnclosure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.IFilter;
import org.eclipse.ui.PlatformUI;

/**
 * content provider for NbSensor only knows about Bots and groups that
 * contain Bots
 */
public class DeviceGroupBotNbSensorContentProvider extends BaseCountableTreeContentProvider
{
	private final IDeviceGroupService groupService;
	private final IDeviceService deviceService;

	/**
	 * Not final because the ERASModel branch of getChildren replaces it with the model given as
	 * tree input.
	 */
	private ERASModel erasModel;
	
	/**
	 * Create an instance of DeviceGroupBotNbSensorContentProvider
	 */
	public DeviceGroupBotNbSensorContentProvider(ERASModel erasModel)
	{
		this.erasModel = erasModel;
		groupService = PlatformUI.getWorkbench().getService(IDeviceGroupService.class);
		deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
	}
	
	public Object[] getChildren(Object parentElement)
	{
		Object[] children = null;
		if (parentElement instanceof DeviceGroup)
		{
			List<Object> elements = new ArrayList<Object>();
			DeviceGroup currentGroup = (DeviceGroup)parentElement;

			/*
			 * Add groups to input
			 */
			List<DeviceGroup> groupList = groupService.getChildGroups(currentGroup);
			for (DeviceGroup dg : groupList)
			{
				// A child group is listed only when at least one device in it belongs to an ERAS
				// bot and is online. A bot is checked by its own id; any other device is checked
				// by its bot id.
				boolean containsBotERAS = false;
				Collection<Device> devicesInGroup = deviceService.getDeviceListFromGroup(Arrays.asList(dg));
				for (Device d : devicesInGroup)
				{
					String id;
					if (d instanceof Bot)
					{
						id = d.getId();
					}
					else
					{
						id = d.getBotId();
					}
					if(erasModel.isBotERAS(id) && d.getStatus().isOnline())
					{
						containsBotERAS = true;
						break;
					}
				}
				if (containsBotERAS)
				{
					elements.add(dg);
				}
			}
			
			/*
			 * Add devices to input. Only include devices that belong directly to this
			 * group and not any of the child groups
			 */
			Collection<Device> devicesInGroup = deviceService.getDeviceListFromGroup(Arrays.asList(currentGroup));
			for (Device device : devicesInGroup)
			{
				// A device is added only when one of its unique containing groups has the current
				// group's id. Of those devices, only ERAS bots are added.
				List<DeviceGroup> uniqueGroups = groupService.getAllUniqueGroupsContainingDevice(device, deviceService.getParentBot(device));
				for (DeviceGroup deviceGroup : uniqueGroups)
				{
					if (currentGroup.getId().equals(deviceGroup.getId()))
					{
						if(device instanceof Bot && erasModel.isBotERAS(device.getId()))
						{
							elements.add(device);
						}
					}
				}
			}
			
			input = elements;
			dataChanged();
			children = filteredInput.toArray();

		} 
		else if (parentElement instanceof Bot)
		{
			List<Object> elements = new ArrayList<Object>();

			Bot bot = (Bot)parentElement;
			List<NbEnclosure> enclosures = erasModel.getEnclosures(bot.getId());
			if (enclosures != null)
			{
				// The list returned by the model is sorted in place, then the base enclosure is
				// skipped.
				Collections.sort(enclosures);
				for (NbEnclosure nbEnclosure : enclosures)
				{
					String id = nbEnclosure.getId();
					if(!"nbBaseEnclosure".equals(id))
					{
						elements.add(nbEnclosure);
					}
				}
			}
			// An empty enclosure list becomes a null input rather than an empty one; the door
			// branch below does the same.
			input = elements.isEmpty() ? null : elements;
			dataChanged();
			children = filteredInput.toArray();
		} 

		else if (parentElement instanceof NbEnclosure)
		{
			List<Object> elements = new ArrayList<Object>();
			NbEnclosure enc = (NbEnclosure)parentElement;
			elements.addAll(erasModel.getDoorsForEnclosure(enc.getGuid()));
			input = elements.isEmpty() ? null : elements;
			dataChanged();
			children = filteredInput.toArray();
		} 

		else if (parentElement instanceof Object[])
		{
			/*
			 * Input is an array object
			 */
			List<Object> elements = new ArrayList<Object>();
			Object[] par = (Object[])parentElement;
			for (int i = 0; i < par.length; i++)
			{	
				Object object = par[i];
				// For a top-level array, bots are kept only when ERAS, other devices only when
				// their parent is not the server, and groups always.
				if (object instanceof Bot)
				{
					Bot b = (Bot)object;
					if(erasModel.isBotERAS(b.getId()))
					{
						elements.add(object);
					}
				}
				else if (object instanceof Device)
				{
					Device d = (Device)object;
					if (!d.getParentId().equals(deviceService.getServer().getId()))
					{
						elements.add(object);
					}
				}
				else if (object instanceof DeviceGroup)
				{
					elements.add(object);
				}
			}
			input = elements;
			dataChanged();
			children = filteredInput.toArray();
		} 
		
		else if (parentElement instanceof ERASModel)
		{
			erasModel = (ERASModel)parentElement;
			/*
			 * Input is the actual ERASModel object; get the root group as input
			 */
			DeviceGroup rootgroup = groupService.getRoot();
			List<Object> elements = new ArrayList<Object>();
			elements.add(rootgroup);
			input = elements;
			
			// let input to filteredInput and then back through the filters
			dataChanged();
			// The only child is the root group, after the filters have been applied.
			children = filteredInput.toArray();
		}
		return children;
	}
	
	/**
	 * An element passes when, for every filter, either the filter selects it or one of its
	 * children passes, checked recursively. A group's children here are the devices in the group
	 * plus its child groups. With no filters, everything passes.
	 */
	protected boolean filter(Object obj) {
		for (IFilter filter : filters.values()) {
			boolean childMatch = false;
			if (obj instanceof DeviceGroup) {
				// getBotzAndChildren is used here rather than the direct-only device list, so a
				// match anywhere among the group's devices counts.
				Collection<Device> devicesInGroup = deviceService.getBotzAndChildren((DeviceGroup)obj);
				List<DeviceGroup> groupList = groupService.getChildGroups((DeviceGroup)obj);
				for (Device o : devicesInGroup) {
					if (filter(o)) {
						childMatch = true;
						break;
					}
				}
				for (DeviceGroup o : groupList) {
					if (filter(o)) {
						childMatch = true;
						break;
					}
				}
			} else if (obj instanceof Bot) {
				Bot bot = (Bot)obj;
				Collection<Device> devicesOnBot= deviceService.getChildren(bot);
				for (Device o : devicesOnBot) {
					if (filter(o)) {
						childMatch = true;
						break;
					}
				}
			} else if (obj instanceof Object[]) {
				for (Object o : (Object[]) obj) {
					if (filter(o)) {
						childMatch = true;
						break;
					}
				}
			}
			// The element fails as soon as one filter rejects both it and all of its descendants.
			// The other filters are then not checked.
			if (!childMatch && !filter.select(obj)) {
				return false;
			}
		}
		return true;
	}

}
