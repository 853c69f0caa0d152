/* Stand-in for the host client's device service, answered from the in-memory server (Store). */
package host.stub;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.devices.Pod;
import com.obmenix.varlib.model.security.Permission;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class DeviceService implements IDeviceService {
	private final Store store = Store.get();

	@Override
	public List<Device> getDeviceListFromCurrentSelection(ISelection selection, boolean includeChildren) {
		Set<Device> result = new LinkedHashSet<Device>();
		if (selection instanceof IStructuredSelection) {
			for (Object element : ((IStructuredSelection) selection).toList()) {
				if (element instanceof Device) {
					result.add((Device) element);
				} else if (element instanceof DeviceGroup) {
					for (Bot bot : botsOf((DeviceGroup) element)) {
						result.add(bot);
						if (includeChildren) {
							result.addAll(store.pods(bot));
						}
					}
				}
			}
		}
		return new ArrayList<Device>(result);
	}

	private static List<Bot> botsOf(DeviceGroup group) {
		List<Bot> bots = new ArrayList<Bot>(group.getBots());
		for (DeviceGroup child : group.getChildren()) {
			bots.addAll(botsOf(child));
		}
		return bots;
	}

	/** A bot grants the permissions its "perms" attribute lists. */
	private static boolean hasAll(Device device, Permission... permissions) {
		Bot bot = Store.get().devices().get(device.getBotId()) instanceof Bot ? (Bot) Store.get().devices().get(device.getBotId()) : null;
		List<String> granted = Store.list(bot == null ? null : bot.attribute("perms"));
		for (Permission permission : permissions) {
			if (!granted.contains(permission.name())) {
				return false;
			}
		}
		return true;
	}

	@Override
	public Collection<Device> getAllBotzWithPerm(Permission... permissions) {
		List<Device> result = new ArrayList<Device>();
		for (Bot bot : store.bots()) {
			if (hasAll(bot, permissions)) {
				result.add(bot);
			}
		}
		return result;
	}

	@Override
	public Collection<Device> getAllDevicesWithPerm(Permission... permissions) {
		List<Device> result = new ArrayList<Device>();
		for (Device device : store.devices().values()) {
			if (hasAll(device, permissions)) {
				result.add(device);
			}
		}
		return result;
	}

	@Override
	public List<Bot> getAllBotz(boolean includeOffline) {
		List<Bot> bots = store.bots();
		bots.removeIf(bot -> !includeOffline && bot.getStatus().isOffline());
		return bots;
	}

	@Override
	public Collection<Bot> getBotzFromSelection(IStructuredSelection selection) {
		Set<Bot> bots = new LinkedHashSet<Bot>();
		for (Device device : getDeviceListFromCurrentSelection(selection, false)) {
			Bot bot = getParentBot(device);
			if (bot != null) {
				bots.add(bot);
			}
		}
		return new ArrayList<Bot>(bots);
	}

	@Override
	public Map<String, Device> getDeviceMap() {
		return store.devices();
	}

	@Override
	public Device getDevice(String id) {
		return store.devices().get(id);
	}

	@Override
	public Device getServer() {
		return store.getServer();
	}

	@Override
	public Bot getParentBot(Device device) {
		Device bot = device == null || device.getBotId() == null ? null : store.devices().get(device.getBotId());
		return bot instanceof Bot ? (Bot) bot : null;
	}

	@Override
	public List<Device> getChildren(Bot bot) {
		return new ArrayList<Device>(store.pods(bot));
	}

	@Override
	public boolean isRestCameraPod(Pod pod) {
		return pod.supportsRestCameraPolling();
	}

	@Override
	public Collection<Device> getDeviceListFromGroup(List<DeviceGroup> groups) {
		Set<Device> result = new LinkedHashSet<Device>();
		for (DeviceGroup group : groups) {
			result.addAll(botsOf(group));
		}
		return new ArrayList<Device>(result);
	}

	@Override
	public Collection<Device> getBotzAndChildren(DeviceGroup group) {
		List<Device> result = new ArrayList<Device>();
		for (Bot bot : botsOf(group)) {
			result.add(bot);
			result.addAll(store.pods(bot));
		}
		return result;
	}
}
