/*
 * Shows a flat, filterable and sortable table of camera entries, where plain camera pods appear as
 * themselves and REST camera pods are replaced by the individual REST cameras they hold, then
 * opens a preference dialog for the selected entry. The constructor builds the camera list from
 * the devices passed in; createDialogArea falls back to a lookup of every device the user may
 * configure when that list is empty. Every label provider accepts both Device and
 * SurveillanceRestCamera elements, since the list mixes the two. The configure button opens
 * different property pages depending on which of the two kinds is selected.
 */
package com.obmenix.isxc.device.settings.camera.dialogs;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.device.camera.ICameraService;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.device.settings.camera.propertypages.CameraCaptureDataPropertyPage;
import com.obmenix.isxc.device.settings.camera.propertypages.CameraImageSettingsPropertyPage;
import com.obmenix.isxc.device.settings.camera.propertypages.CameraMaskingPropertyPage;
import com.obmenix.isxc.device.settings.camera.propertypages.RestCameraCaptureDataPropertyPage;
import com.obmenix.isxc.device.settings.camera.propertypages.RestCameraMaskingPropertyPage;
import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.isxc.widgetutils.filters.TreeViewerPatternFilter;
import com.obmenix.isxc.widgetutils.sorters.GenericTextSorter;
import com.obmenix.isxc.widgetutils.sorters.TreeSortSelectionListener;
import com.obmenix.isxc.widgetutils.views.FilteredTreeWithFilter;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.Pod;
import com.obmenix.varlib.model.security.Permission;
import com.netbotz.parser.variable.NbCamera;
import com.netbotz.surveillance.model.SurveillanceRestCamera;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog to select cameras for configuration
 */
public class SelectCamerasForConfig extends TitleAreaDialog {

	// Device access
	private TreeViewer deviceViewer;
	/**
	 * Workbench device service fetched once in the constructor and read by getCameras and by the
	 * inner label providers.
	 */
	private final IDeviceService deviceModel;
	private Button configureCameraButton;
	/**
	 * Holds Pod and SurveillanceRestCamera objects side by side, hence the Object element type;
	 * never null after construction, only possibly empty.
	 */
	private final List<Object> cameras;
	private ICameraService cameraService;
	
	/**
	 * Passing null makes the dialog find its own cameras when the dialog area is created.
	 */
	public SelectCamerasForConfig(Shell parentShell) {
		this(parentShell, null);
	}
	
	/**
	 * Constructor
	 * @param parentShell parent shell
	 * @param cameras camera devices to show, or null to look them up
	 */
	public SelectCamerasForConfig(Shell parentShell, List<Device> cameras) {
		super(parentShell);
		// Keeps the parent shell's style bits and adds resizing and application modality.
		setShellStyle(parentShell.getStyle() | SWT.RESIZE | SWT.APPLICATION_MODAL);
		deviceModel = PlatformUI.getWorkbench().getService(IDeviceService.class);
		cameraService = PlatformUI.getWorkbench().getService(ICameraService.class);
		this.cameras = new ArrayList<Object>();
		// Every entry is cast to Pod, so callers must pass only Pod instances. For example, one
		// REST camera pod holding two cameras plus one plain camera pod yields three entries.
		if (cameras != null) {
			for (Device camera : cameras) {
				if (deviceModel.isRestCameraPod((Pod)camera)) {
					this.cameras.addAll(cameraService.getRestCamerasForPod((Pod)camera));
				} else {
					this.cameras.add(camera);
				}
			}
		}
	}

	@Override
	/**
	 * Set the title text.
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Fixed starting size; the shell style set in the constructor lets the user resize it
		// afterwards.
		newShell.setSize(650, 400);
		newShell.setText(Messages.cameraSettingsText);
	}
	
	@Override
	/**
	 * Creates the upper part of the dialog
	 */
	protected Control createDialogArea(Composite parent) {

		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.obmenix.isxc.device.settings.SelectCamerasForConfigContextId"); //$NON-NLS-1$
		
		// Set title and general info for the page.
		setHelpAvailable(true);
		setTitle(Messages.selectCameraTitle);
		setMessage(Messages.cameraSettingsDialogMessage);
		
		// Page area
		Composite pageArea = new Composite(parent, SWT.NONE);
		pageArea.setLayout(new GridLayout(1, false));
		pageArea.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		
		// Device viewer
		FilteredTreeWithFilter filteredTreeWithFilter = new FilteredTreeWithFilter(
				pageArea, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL, new TreeViewerPatternFilter());
		// The viewer comes from the filtered tree, so text typed into its filter box narrows the
		// rows shown.
		deviceViewer = filteredTreeWithFilter.getViewer();
		deviceViewer.getTree().setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		// The content provider only reads a Collection input and reports no children, so the tree
		// stays a flat list.
		deviceViewer.setContentProvider(new DeviceContentProvider());
		deviceViewer.getTree().setLinesVisible(true);
		deviceViewer.getTree().setHeaderVisible(true);

		// Enable 'configure cameras' button if any device selected
		deviceViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// This reads the button field when the event fires, so it relies on the button
				// created further down already existing by the time the user selects a row.
				configureCameraButton.setEnabled(!event.getSelection().isEmpty());
			}
		});

		// Columns and their label providers are created before setInput so rows render with text
		// from the start.
		setupUsersColumns();
		
		// if I was passed cameras.. Use those, otherwise attempt to get them.
		List<Object> cameraDevices = cameras;
		// An empty list covers both a null constructor argument and a passed list that expanded to
		// no cameras; either way a full lookup runs.
		if (cameras.isEmpty()) {
			cameraDevices = getCameras();
		} 

		deviceViewer.setInput(cameraDevices);
		
		// Configure camera button
		configureCameraButton = new Button(pageArea, SWT.PUSH);
		configureCameraButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		configureCameraButton.setText(Messages.configureCamera);
		// Starts disabled because no row is selected yet; the selection listener turns it on.
		configureCameraButton.setEnabled(false);
		configureCameraButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The preference dialog is modal, so focus goes back to the tree only after it
				// closes.
				configCamera();
				deviceViewer.getTree().setFocus();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Not used
			}
		});
		// Returns the composite built by the superclass, not pageArea.
		return super.createDialogArea(parent);
	}
	
	/**
	 * gets the list of camera devices.
	 * 
	 * @return camera pods and REST cameras
	 */
	private List<Object> getCameras() {
		List<Object> cameraDevices = new ArrayList<Object>();
		// add any pods (cameras) to the list.
		Collection<Device> devices = getDeviceList();
		for (Device device : devices) {
			// A pod is listed only if it has a camera and a parent bot can be found for it; REST
			// camera pods contribute each of their cameras instead of themselves.
			if (device instanceof Pod && ((Pod) device).hasCamera() && deviceModel.getParentBot(device) != null) { 
				if (deviceModel.isRestCameraPod((Pod)device)) {
					cameraDevices.addAll(cameraService.getRestCamerasForPod((Pod) device));
				} else {
					cameraDevices.add(device);
				}
			}
		}
		return cameraDevices;
	}

	protected Collection<Device> getDeviceList() {
		Collection<Device> result = new ArrayList<Device>();
		IDeviceService deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
		// Only devices carrying the bot configuration permission are returned; the empty list
		// created above is simply replaced.
		result = deviceService.getAllDevicesWithPerm(new Permission[] { Permission.PERM_BOT_CONFIG });
		
		return result;
	}
	
	/**
	 * Set up the viewer columns
	 */
	private void setupUsersColumns(){
		// The three arrays are matched by index. The loop runs over the label providers, so titles
		// and widths need at least as many entries as there are providers.
		ColumnLabelProvider[] clps = new ColumnLabelProvider[] {
				new BotLabelProvider(),
				new CameraLabelLabelProvider(),
				new DeviceNameLabelProvider(),
				new DeviceModelLabelProvider(),
				new DeviceLocationLabelProvider()
		};
		String[] titles = new String[] {
				Messages.parentDevice,
				Messages.cameraLabel,
				Messages.deviceHostname,
				Messages.deviceModel,
				Messages.deviceLocation,
		};
		int[] widths = new int[] { 200, 200, 100 ,100, 100, 100};
		for (int i = 0; i < clps.length; i++) {
			ColumnLabelProvider columnLabelProvider = clps[i];
			String title = titles[i];
			TreeViewerColumn tvc = new TreeViewerColumn(deviceViewer, SWT.LEFT);
			tvc.setLabelProvider(columnLabelProvider);
			tvc.getColumn().setText(title);
			tvc.getColumn().setWidth(widths[i]);
			// Each column sorts by the text of its own label provider; the first column is picked
			// as the starting sort column, using SWT.DOWN.
			TreeSortSelectionListener tssl = new TreeSortSelectionListener(deviceViewer, tvc.getColumn(), new GenericTextSorter(clps[i]), SWT.DOWN, false);
			if (i == 0) {
				tssl.chooseColumnForSorting();
			}
		}
	}

	/**
	 * Call the preference dialog box to set Camera settings.
	 */
	private void configCamera() {

		// Only the first selected element is configured. The button is enabled only while the
		// selection is non-empty, so this element is present.
		Object camera = ((StructuredSelection) deviceViewer.getSelection()).getFirstElement();
		
		// Preference Manager Workbench 
		PreferenceManager pm = new PreferenceManager();
		// determine if this is a rest camera
		if (camera instanceof SurveillanceRestCamera) {
			SurveillanceRestCamera survCamera = (SurveillanceRestCamera)camera;
			// Check for null
			if (survCamera.getSurveillanceCameraSettings() == null) {
				// A REST camera without surveillance settings gets an error box, and the method
				// returns before any preference dialog is built.
				MessageDialog.openError(PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell(),
						Messages.cameraErrorTitle, Messages.cameraErrorMessage);
				return;
			}
			RestCameraCaptureDataPropertyPage rccdpp = new RestCameraCaptureDataPropertyPage(survCamera);
			// The masking page needs both the owning pod and the camera itself.
			RestCameraMaskingPropertyPage rcmpp = new RestCameraMaskingPropertyPage(survCamera.getSurveillanceDevice().getPod(), survCamera);
			PreferenceNode restCaptureSettings = new PreferenceNode(Messages.cameraCaptureDataGroup, rccdpp);
			PreferenceNode restMaskingSettings = new PreferenceNode(Messages.motionSettingsLabel, rcmpp);
			// REST cameras always get the capture and motion pages, with no motion capability
			// check.
			pm.addToRoot(restCaptureSettings);
			pm.addToRoot(restMaskingSettings);		
		} else {
			// THESE ARE THE OTHER PROPERTY PAGES
			// The Preference Pages
			CameraImageSettingsPropertyPage cispp = new CameraImageSettingsPropertyPage((Pod)camera);
			CameraCaptureDataPropertyPage ccdp = new CameraCaptureDataPropertyPage((Pod)camera);
			
			// The Preference Nodes
			PreferenceNode imageSettings = new PreferenceNode(Messages.cameraImageSettingsGroup, cispp);	
			PreferenceNode captureDataSettings = new PreferenceNode(Messages.cameraCaptureDataGroup, ccdp);
			
			pm.addToRoot(captureDataSettings);
			pm.addToRoot(imageSettings);
			// Checking to make sure camera has the ability to make a motion mask.
			IDeviceService deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
			ICameraService cameraService = PlatformUI.getWorkbench().getService(ICameraService.class);
			// The motion settings come back as a map keyed by class; only the NbCamera entry is
			// used here, to decide whether motion masking is offered.
			Map<Class, Object> cameraSettingsMap = cameraService.getCameraMotionSettings(
					deviceService.getParentBot((Pod)camera), getEnclosureId((Pod)camera));
			NbCamera nbcamera = (NbCamera) cameraSettingsMap.get(NbCamera.class);
			// The masking page is added only when the camera reports motion support.
			if (nbcamera.getMotionCapabilities().isSupported()) {
				CameraMaskingPropertyPage cmpp = new CameraMaskingPropertyPage((Pod)camera);
				PreferenceNode maskSettings = new PreferenceNode(Messages.motionSettingsLabel, cmpp);
				pm.addToRoot(maskSettings);
			}
		}

		// construct new dialog object
		PreferenceDialog pd = new PreferenceDialog(PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell(), pm) {
			@Override
			// Set the new title bar
			protected void configureShell(Shell newShell) {
				super.configureShell(newShell);
				newShell.setText(Messages.cameraSettingsText);
			}
		};
		
		pd.open();
	}
	
	/**
	 * Get enclosure ID of pod
	 * @param cameraPod the camera pod
	 * @return encId
	 */
	private String getEnclosureId(Pod cameraPod) {
		String encId = ""; //$NON-NLS-1$
		encId = cameraPod.getId();
		// Strips the bot ID and one following character from the front of the pod ID. For example,
		// bot ID "B1" and pod ID "B1:cam0" give substring(3), which is "cam0". If the pod ID does
		// not start with the bot ID, it is returned unchanged.
		if (encId.startsWith(cameraPod.getBotId())) {
			encId = encId.substring(cameraPod.getBotId().length() + 1);
		}
		return encId;
	}


	/**
	 * Device viewer content provider
	 */
	private static class DeviceContentProvider implements ITreeContentProvider {

		/**
		 * Creates a new DeviceContentProvider.
		 */
		public DeviceContentProvider() {
		}

		@SuppressWarnings("rawtypes")
		@Override
		public Object[] getElements(Object inputElement) {
			// Any Collection input becomes an array of its elements; other inputs yield null.
			if (inputElement instanceof Collection) {
				return ((Collection) inputElement).toArray(new Object[((Collection) inputElement).size()]);
			}
			return null;
		}

		@Override
		public void dispose() {
			// Nothing to do
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// Nothing to do
		}

		/**
		 * Entries have no children, which keeps every row at the top level.
		 */
		@Override
		public Object[] getChildren(Object parentElement) {
			return null;
		}

		@Override
		public Object getParent(Object element) {
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			return false;
		}
	}
	
	/**
	 * Label provider for "Camera Label" column
	 */
	private class CameraLabelLabelProvider extends ColumnLabelProvider{
		@Override
		public String getText(Object element) {
			String text = "";
			if (element instanceof Device) {
				IDeviceService deviceService = PlatformUI
						.getWorkbench().getService(IDeviceService.class);
				// Device rows take their label from the camera motion settings, fetched again each
				// time a row is drawn; the element is cast to Pod.
				Map<Class, Object> cameraSettingsMap = cameraService
						.getCameraMotionSettings(
								deviceService.getParentBot((Pod) element),
								getEnclosureId((Pod) element));
				NbCamera nbcamera = (NbCamera) cameraSettingsMap
						.get(NbCamera.class);
				text = nbcamera.getLabel();
			} else if (element instanceof SurveillanceRestCamera) {
				text = ((SurveillanceRestCamera) element).getLabel();
			}
			return text;
		}
	}
	
	/**
	 * Label provider for "Device Name" column
	 */
	private static class DeviceNameLabelProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			String text = "";
			if (element instanceof Device) {
				text = DeviceHelper.getHostname((Device)element);
			}  else if (element instanceof SurveillanceRestCamera) {
				text = ((SurveillanceRestCamera)element).getSurveillanceDevice().getPod().getHostName();
			}
			return text;
		}
	}

	/**
	 * Label Provider for "Parent Device Name" column 
	 */
	private class BotLabelProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			String text = "";
			if (element instanceof Bot) {
				text = ((Bot) element).getLabel();
			} else if (element instanceof Device) {
				// Scans all bots for the one whose ID matches the device's bot ID. The server's
				// own bot gets a suffix, and if no bot matches the cell stays empty.
				List<Bot> botz = deviceModel.getAllBotz(true);
				for (Bot bot: botz){
					if (bot.getId().equals(((Device)element).getBotId())){
						if (bot.equals(deviceModel.getServer())) {
							text = DeviceHelper.getHostname(bot) + " (" + Messages.infrastruxureCentral + ")";
						} else {
							text = DeviceHelper.getHostname(bot);
						}
						break;
					}
				}
			} else if (element instanceof SurveillanceRestCamera) {
				// For REST cameras this column shows the label of the owning pod.
				text = ((SurveillanceRestCamera) element).getSurveillanceDevice().getPod().getLabel();
			}
			return text;
		}
	}

	/**
	 * Label Provider for "Device Location" column
	 */
	private static class DeviceLocationLabelProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			String text = "";
			if (element instanceof Device) {
				text = ((Device)element).getLocation().getGenericLocation();
			} else if (element instanceof SurveillanceRestCamera) {
				text = ((SurveillanceRestCamera) element).getSurveillanceDevice().getPod().getLocation().getGenericLocation();
			}
			return text;
		}
	}
	
	/**
	 * Label Provider for "Device Model" column 
	 */
	private class DeviceModelLabelProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			
			// get the model for a camera (which is the bot)
			if (element instanceof Pod) {
				// Pod is tested before Device because a pod shows its parent bot's model rather
				// than its own.
				return deviceModel.getParentBot(((Device)element)).getModel();
				// get the model for anything else.
			} else if (element instanceof Device) {
				return ((Device)element).getModel();
			} else if (element instanceof SurveillanceRestCamera) {
				return ((SurveillanceRestCamera) element).getSurveillanceDevice().getPod().getModel();
			}
			// Elements of any other type get a null label.
			return null;
		}
	}
}
