/*
 * Stand-in for the host client's device view: a tree of device groups, their bots and the bots'
 * pods. It is the window's selection provider and registers its context menu for contributions; its
 * "Properties..." entry opens the plug-in's capture property page on a selected camera pod, as the client does.
 */
package host.stub;

import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.devices.Pod;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.part.ViewPart;

public class DeviceView extends ViewPart {
	public static final String ID = "host.stub.deviceView";
	private static final String CAPTURE_PAGE = "com.obmenix.isxc.device.settings.camera.captureDataPropertyPage";

	private TreeViewer viewer;

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.BORDER);
		viewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				return ((DeviceGroup) input).getChildren().toArray();
			}

			@Override
			public Object[] getChildren(Object parent) {
				if (parent instanceof DeviceGroup) {
					List<Object> children = new ArrayList<Object>(((DeviceGroup) parent).getChildren());
					children.addAll(((DeviceGroup) parent).getBots());
					return children.toArray();
				}
				return parent instanceof Bot ? Store.get().pods((Bot) parent).toArray() : new Object[0];
			}

			@Override
			public Object getParent(Object element) {
				return null;
			}

			@Override
			public boolean hasChildren(Object element) {
				return getChildren(element).length > 0;
			}
		});
		viewer.setLabelProvider(new LabelProvider());
		viewer.setInput(Store.get().getRoot());
		viewer.expandAll();
		getSite().setSelectionProvider(viewer);
		MenuManager menu = new MenuManager();
		menu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		Action properties = new Action("Properties...") {
			@Override
			public void run() {
				try {
					// The client compiles against the plug-in; this stand-in, built before it, loads the class.
					IAdaptable element = (IAdaptable) Platform.getBundle("com.obmenix.isxc.device.settings")
							.loadClass("com.obmenix.isxc.device.settings.camera.adaptable.CameraSettingsPropertyPageAdapatable")
							.getDeclaredConstructor().newInstance();
					PreferencesUtil.createPropertyDialogOn(getSite().getShell(), element, CAPTURE_PAGE,
							new String[] { CAPTURE_PAGE }, viewer.getStructuredSelection().getFirstElement()).open();
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		};
		menu.add(properties);
		menu.addMenuListener(shown -> properties.setEnabled(viewer.getStructuredSelection().size() == 1
				&& viewer.getStructuredSelection().getFirstElement() instanceof Pod
				&& ((Pod) viewer.getStructuredSelection().getFirstElement()).hasCamera()));
		viewer.getControl().setMenu(menu.createContextMenu(viewer.getControl()));
		getSite().registerContextMenu(menu, viewer);
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}
}
