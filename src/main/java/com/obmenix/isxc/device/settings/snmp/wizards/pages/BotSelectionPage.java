/*
 * Shows bots in a check-box table so the user can pick which ones to configure for SNMP.
 * createControl builds the table and a Select All box, then initModel fills it from either the
 * wizard's selected context devices or every bot with config permission. initModel stores that
 * list in the wizard's shared SNMP model and loads its settings under a progress dialog before the
 * table gets its input, because two columns read agent state and port from that model. The page
 * counts as complete only while a row is checked, and getSelectedBotz reads those checks back.
 */
package com.obmenix.isxc.device.settings.snmp.wizards.pages;

import com.obmenix.isxc.device.model.config.snmp.SNMPConfigModel;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.device.settings.snmp.wizards.SNMPConfigWizard;
import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericTextSorter;
import com.obmenix.isxc.widgetutils.sorters.TableSortSelectionListener;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.security.Permission;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class BotSelectionPage extends ErrorMessagingWizardPage {

	public final static String NAME = "botSelectionPage";

	private CheckboxTableViewer botViewer;
	
	private SNMPConfigModel eModel;
	private final boolean singleSelectOnly = false;

	private Button selectAll;
	
	public BotSelectionPage() {
		super(NAME);
	}
	
	/**
	 * Create contents of the wizard.
	 * 
	 * @param parent
	 */
	public void createControl(Composite parent) {
		setTitle(Messages.selectBotForSNMPConfigTitle);
		setMessage(Messages.selectBotForSNMPConfigMessage);
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(data);
		// The page starts incomplete and becomes complete only once a check state appears in the
		// table.
		setPageComplete(false);
		
		int BOTZ_TABLE_STYLE = SWT.FULL_SELECTION | SWT.BORDER;
		
		botViewer = CheckboxTableViewer.newCheckList(composite, BOTZ_TABLE_STYLE);
		botViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		botViewer.setContentProvider(new BotContentProvider());
		setupInfoColumns(botViewer);
		botViewer.getTable().setLinesVisible(true);
		botViewer.getTable().setHeaderVisible(true);
		
		// On each selection change this scans the table items for any checked row to set
		// completeness. It also keeps Select All in step: checked when the checked count equals
		// the row count, so 0 of 0 also shows it checked.
		botViewer.addSelectionChangedListener(new ISelectionChangedListener(){

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				TableItem[] items = botViewer.getTable().getItems();
				setPageComplete(false);
				for (int i=0; i<items.length; i++){
					if (items[i].getChecked()){
						setPageComplete(true);
						break;
					}
				}
				//If all botz are selected, then check the select all button
				if (botViewer.getCheckedElements().length == botViewer.getTable().getItemCount()){
					selectAll.setSelection(true);
				} else {
					selectAll.setSelection(false);
				}
			}
			
		});
		
		// selectAll is assigned after the listener above that uses it, which is only reached once
		// events arrive.
		selectAll = new Button(composite,SWT.CHECK);
		selectAll.setLayoutData(new GridData(SWT.BEGINNING,SWT.CENTER,false,false));
		selectAll.setText(Messages.selectAll);
		selectAll.addSelectionListener(new SelectionListener(){
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {				
			}
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectAllItems(selectAll.getSelection());
				// Recomputes completeness from the real checked count, so checking Select All on
				// an empty table leaves the page incomplete.
				setPageComplete(botViewer.getCheckedElements().length != 0);
			}
			
		});
		
		initModel();
		setControl(composite);
	}
	
	/**
	 * Sets each row's check directly on its TableItem and marks the page complete only when
	 * checking a non-empty table. For example, true with 3 rows gives complete, true with 0 rows
	 * gives incomplete, and false always gives incomplete.
	 */
	private void selectAllItems(boolean checked){
		TableItem[] items = botViewer.getTable().getItems(); 
		for (int i=0; i<items.length; i++){
			items[i].setChecked(checked); 
		}		
		setPageComplete(checked && items.length > 0);
		selectAll.setSelection(checked);
	}
	
	private void initModel() {
		List<Device> devices = new ArrayList<Device>();
		List<Bot> botz = new ArrayList<Bot>(); 
		
		// In context mode only Bot instances among the selected devices are kept, and other device
		// types are dropped.
		if (((SNMPConfigWizard)getWizard()).isContextMode()){
			/* Get selected context devices and use those that are a bot. 
			 */
			devices = ((SNMPConfigWizard) getWizard()).getSelectedContextDevices();
			for (Device d : devices){
				if (d instanceof Bot){
					botz.add((Bot)d);
				} 
			}
		} else {
			IDeviceService deviceService = PlatformUI
					.getWorkbench().getService(IDeviceService.class);
	
			//Get List of botz with config perms
			Collection<Device> botdevices = deviceService
					.getAllBotzWithPerm(new Permission[] { Permission.PERM_BOT_CONFIG });
			// Each device from the service is cast to Bot, so a non-Bot entry would throw
			// ClassCastException here.
			for (Device d : botdevices)
				botz.add((Bot) d);
		}
		
		//Get model from wizard and put botz in model 
		eModel = ((SNMPConfigWizard) getWizard()).getModel();
		// The model receives every listed bot, not the user's checks, as a set, so duplicates
		// collapse.
		eModel.setSelectedBotz(new HashSet<Bot>(botz));

		// Progress Bar while SNMP settings are retrieved
		IProgressService progress = PlatformUI.getWorkbench()
				.getProgressService();
		try {
			// fork=true runs the load off the UI thread and cancelable=false hides Cancel. Any
			// exception thrown while loading is caught below.
			progress.run(true, false, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
					monitor.beginTask(Messages.loadingSNMPSettings,
							IProgressMonitor.UNKNOWN);
					//Get the settings
					eModel.getSettings();
					monitor.done();
				}
			});
		} catch (Exception e1) {
			// Unloaded settings are not offered: the table stays empty and the page incomplete.
			MessageDialog.openError(getShell(), Messages.infrastruxureCentral, Messages.settingsReadFailed);
			return;
		}
		
		// Display all botz to the user
		botViewer.setInput(botz);
		
		// In context mode every row starts checked, which makes the page complete whenever at
		// least one bot is listed.
		if (((SNMPConfigWizard) getWizard()).isContextMode()){
			selectAllItems(true);
		}
	}

	
	/** 
	 * @return Selected botz from botViewer
	 */
	public Set<Bot> getSelectedBotz(){
		// Built from the table items' check state and data rather than from the model, so it
		// reflects what is on screen. It is empty when nothing is checked.
		Set<Bot> retSet = new HashSet<Bot>();
		TableItem[] tableItems = botViewer.getTable().getItems();
		for (int i=0; i<tableItems.length; i++){
			if (tableItems[i].getChecked()){
				Bot bot = (Bot) tableItems[i].getData();
				retSet.add(bot);
			}
		}
		return retSet;
	}
	
	/**
	 * 
	 * @return current selected model
	 */
	public SNMPConfigModel getSNMPModel() {
		return this.eModel;
	}
	
	public IWizardPage getNextPage() {
		// Always goes to the page registered as snmpConfigWizardPage, whatever the wizard's page
		// order. If no page has that name, getPage gives null.
		return getWizard().getPage("snmpConfigWizardPage");
	}
	/** 
	 * @param viewer
	 */
	protected void setupInfoColumns(final TableViewer viewer) {
		// Label providers, titles, widths and sorters are parallel arrays read by the same index,
		// so all four must keep the same length and order.
		ColumnLabelProvider[] clps = new ColumnLabelProvider[] {
				new BotLabelProvider(),
				new LocationLabelProvider(),
				new SNMPAgentLabelProvider(),
				new SNMPPortLabelProvider() };
		String[] titles = new String[] { Messages.botName,
				Messages.deviceLocation,
				Messages.agentEnabledColLabel,
				Messages.snmpPortColLabel };
		int[] widths = new int[] { 150, 150, 150, 150 };
		// Each sorter orders rows by the text that its column's label provider produces.
		AbstractInvertableViewerSorter[] sorters = new AbstractInvertableViewerSorter[] {
				new GenericTextSorter(clps[0]),
				new GenericTextSorter(clps[1]),
				new GenericTextSorter(clps[2]),
				new GenericTextSorter(clps[3]) };
		// Assume the passed column label providers have a one to one mapping to
		// the
		// TableViewerColumns that need to be created
		for (int i = 0; i < clps.length; i++) {
			ColumnLabelProvider columnLabelProvider = clps[i];
			String title = titles[i];
			TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.LEFT);
			tvc.setLabelProvider(columnLabelProvider);
			tvc.getColumn().setText(title);
			tvc.getColumn().setWidth(widths[i]);

			// The listener is created for its effect on the column and is not kept. It takes the
			// botViewer field, which is the same viewer passed in by createControl.
			TableSortSelectionListener tssl = new TableSortSelectionListener(
					botViewer, tvc.getColumn(), sorters[i], SWT.DOWN, false);
			if (i == 0) {
				// The bot name column is chosen as the initial sort column.
				tssl.chooseColumnForSorting();
			}
		}
	}
	
	public void setInitialFocus() {
		this.botViewer.getControl().setFocus();
	}
	
	/**
	 * Gives a Bot's hostname and an empty string for anything else. Returning false from
	 * isLabelProperty means no property change forces a relabel.
	 */
	private static class BotLabelProvider extends ColumnLabelProvider {
		@Override
		public Image getImage(Object element) {
			return null;
		}

		@Override
		public String getText(Object element) {
			String text = "";
			if (element instanceof Bot)
				text = DeviceHelper.getHostname(element);
			return text;
		}

		@Override
		public void dispose() {

		}

		@Override
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}
	};
	
	/**
	 * Gives a Bot's location and an empty string for other elements.
	 */
	private static class LocationLabelProvider extends ColumnLabelProvider {

		@Override
		public String getText(Object element) {
			String text = "";
			if (element instanceof Bot)
				text = DeviceHelper.getLocation(element);
			return text;
		}
	};

	/**
	 * This provider is non-static because it reads eModel, so it must only be asked for labels
	 * after initModel has assigned that field.
	 */
	private class SNMPAgentLabelProvider extends ColumnLabelProvider {

		@Override
		public String getText(Object element) {
			String text = "";
			if (element instanceof Bot){
				if (eModel.getAgentEnabled((Bot)element)){
					text = Messages.snmpEnabled;
				} else {
					text = Messages.snmpDisabled;
				}
			}
			return text;
		}
	};
	/**
	 * Shows the port text exactly as the model returns it for the bot.
	 */
	private class SNMPPortLabelProvider extends ColumnLabelProvider {

		@Override
		public String getText(Object element) {
			String text = "";
			if (element instanceof Bot){
				text = eModel.getSNMPPort((Bot)element);	
			}
			return text;
		}
	};


	/**
	 * Turns a List input into a Bot array, so a non-Bot element would raise ArrayStoreException.
	 * Any other input type yields null.
	 */
	private static class BotContentProvider implements
			IStructuredContentProvider {

		@Override
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof List) {
				return ((List<?>) inputElement).toArray(new Bot[((List<?>) inputElement)
						.size()]);
			}
			return null;
		}

		@Override
		public void dispose() {

		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

		}

	}
}
