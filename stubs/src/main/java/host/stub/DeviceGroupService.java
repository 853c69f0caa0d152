/* Stand-in for the host client's device group service, answered from the in-memory server's group tree (Store). */
package host.stub;

import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;

import java.util.ArrayList;
import java.util.List;

public class DeviceGroupService implements IDeviceGroupService {
	private final Store store = Store.get();

	@Override
	public DeviceGroup getRoot() {
		return store.getRoot();
	}

	@Override
	public boolean isRoot(DeviceGroup group) {
		return group == store.getRoot();
	}

	@Override
	public String getRootLabel() {
		return store.getRoot().getLabel();
	}

	@Override
	public List<DeviceGroup> getChildGroups(DeviceGroup group) {
		return new ArrayList<DeviceGroup>(group.getChildren());
	}

	@Override
	public List<DeviceGroup> getAllUniqueGroupsContainingDevice(Device device, Device parentBot) {
		List<DeviceGroup> groups = new ArrayList<DeviceGroup>();
		collect(store.getRoot(), parentBot != null ? parentBot : device, groups);
		return groups;
	}

	private static void collect(DeviceGroup group, Device bot, List<DeviceGroup> groups) {
		if (group.getBots().contains(bot) && !groups.contains(group)) {
			groups.add(group);
		}
		for (DeviceGroup child : group.getChildren()) {
			collect(child, bot, groups);
		}
	}
}
