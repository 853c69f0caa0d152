/*
 * Lists the Bots that a clock configuration can be sent to, showing each one's location, NTP flag
 * and current date and time, and lets the user check which ones to use. createControl builds the
 * checkbox table and a Select all box, then calls initModel to fill them. initModel takes bots
 * either from the wizard's context selection or from the device service for the config permission.
 * It then has the wizard's ClockConfigModel load their settings under a progress dialog, and only
 * after that gives the table its input. The page is complete while at least one row is checked,
 * and getSelectedBotz returns the checked Bots.
 */
package com.obmenix.isxc.device.settings.clock.wizards.pages;

import com.obmenix.isxc.device.model.config.clock.ClockConfigModel;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.device.settings.clock.wizards.ClockConfigWizard;
import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericTextSorter;
import com.obmenix.isxc.widgetutils.sorters.TableSortSelectionListener;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.security.Permission;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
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

/**
 * Show the available bot devices and all their clock config informations 
 *
 */
public class BotSelectionPage extends ErrorMessagingWizardPage {

	public static final String NAME = "botSelectionPage";

	private CheckboxTableViewer botViewer;
	
	/**
	 * Shared with the wizard: initModel takes it from ClockConfigWizard.getModel, and the NTP and
	 * date-time columns read it on every repaint.
	 */
	private ClockConfigModel clockModel;
	
	@SuppressWarnings("unused")
	private final boolean singleSelectOnly = false;

	/**
	 * Shows whether every row is checked; the selection listener and selectAllItems keep it in
	 * step.
	 */
	private Button selectAll;
	
	public BotSelectionPage() {
		super(NAME);
	}
	
	@Override	
	public void createControl(Composite parent) {
		setTitle(Messages.selectBotForClockConfigTitle);
		setMessage(Messages.selectBotForClockConfigMessage);
		
		// Create top level composite
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(data);
		
		// no meat at this time
		setPageComplete(false);
		
		botViewer = CheckboxTableViewer.newCheckList(composite, SWT.BORDER
				| SWT.FULL_SELECTION);
		botViewer.getTable().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true));
		botViewer.setContentProvider(new BotContentProvider());
		setupInfoColumns(botViewer);
		
		// Fine tune the look of the table
		botViewer.getTable().setLinesVisible(true);
		botViewer.getTable().setHeaderVisible(true);
		
		// The listener is registered before selectAll is created. This works because the handler
		// only reads selectAll when an event fires, which is after createControl has finished.
		botViewer.addSelectionChangedListener(new ISelectionChangedListener() {			
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				TableItem[] items = botViewer.getTable().getItems();
				// Completeness is cleared and then set again at the first checked row, so the page
				// is complete exactly when at least one row is checked.
				setPageComplete(false);
				for (int i=0; i<items.length; i++) {
					if (items[i].getChecked()) {
						setPageComplete(true);
						break;
					}
				}
				// An empty table gives 0 == 0, so Select all shows as checked even when there are
				// no rows.
				if ( botViewer.getCheckedElements().length == botViewer.getTable().getItemCount() ) {	
					selectAll.setSelection(true);
				} else {
					selectAll.setSelection(false);
				}
			}
		});	
		
		selectAll = new Button(composite, SWT.CHECK);
		selectAll.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		selectAll.setText( Messages.selectAll );
		
		selectAll.addSelectionListener(new SelectionListener() {
			
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectAllItems( selectAll.getSelection() );
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
						
		// This call must come after the table and selectAll exist, because initModel sets the
		// input and may call selectAllItems. It also needs getWizard to return a
		// ClockConfigWizard.
		initModel();
		setControl(composite);		
	}
	
	/**
	 * Sets every TableItem's checked state directly, then recomputes completeness from the checked
	 * elements. With no rows, passing true still leaves the page incomplete.
	 */
	private void selectAllItems(boolean bool){
		TableItem[] items = botViewer.getTable().getItems();
		for (int i=0; i<items.length; i++) items[i].setChecked(bool);
		setPageComplete( botViewer.getCheckedElements().length > 0);
		selectAll.setSelection(bool);
	}

	/*
	 * Setup the model which should contain the list of devices and their existing clock
	 * configurations.
	 */
	private void initModel() {
		List<Device> devices = new ArrayList<Device>();
		List<Bot> botz = new ArrayList<Bot>();
		
		
		// The cast assumes this page belongs to a ClockConfigWizard; any other wizard makes it
		// throw ClassCastException.
		if(((ClockConfigWizard)getWizard()).isContextMode()){
			devices = ((ClockConfigWizard) getWizard()).getSelectedContextDevices();
			// Context devices that are not Bots are skipped, so the table can hold fewer rows than
			// the selection.
			for( Device device : devices) {
				if(device instanceof Bot)
					botz.add((Bot)device);
			}
		} else {
			// get all bot devices
			IDeviceService deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
	        Collection<Device> botdevices = deviceService.getAllBotzWithPerm(new Permission[] {Permission.PERM_BOT_CONFIG});		
	        // Each Device returned is cast to Bot; the service is asked only for Botz that hold
	        // PERM_BOT_CONFIG.
	        for (Device device : botdevices) {
	        	botz.add((Bot)device);
	        }
		}

		clockModel = ((ClockConfigWizard)getWizard()).getModel();
        // Every listed bot is handed to the model before loading, so settings are fetched for the
        // whole list, not only for the bots the user later checks.
        clockModel.setSelectedBotz(new HashSet<Bot>(botz));

        // get the existing settings from all the bots of interest
        IProgressService progress = PlatformUI.getWorkbench().getProgressService();
        // Any exception from the load is swallowed, so the table is still filled with the bots
        // when loading the settings fails.
        try{
        	// Passing fork as true runs getSettings off the UI thread, and cancelable as false
        	// gives the user no way to stop it. run returns only after the runnable ends, so the
        	// input set below sees the loaded settings.
        	progress.run(true, false, new IRunnableWithProgress() {
        		public void run(IProgressMonitor monitor){
        			monitor.beginTask(Messages.loadingClockSettings, IProgressMonitor.UNKNOWN);
        			clockModel.getSettings();
        			monitor.done();
        		}
        	});
        } catch(Exception ex) {
        	// errors while loading the settings are ignored
        }
		// The input is set only after the model is loaded, so the first paint of the clock columns
		// already has data.
		botViewer.setInput(botz);
		// In context mode every row starts checked, which also makes the page complete when there
		// is at least one Bot.
		if (((ClockConfigWizard)getWizard()).isContextMode())
			selectAllItems(true);
	}

	/**
	 * Get the {@link Set} of currently checked {@link Bot}s.
	 *
	 * @return the checked bots
	 */
	public Set<Bot> getSelectedBotz() {
		// The set is built fresh on each call from the TableItems' checked state and data, and is
		// empty when nothing is checked.
		Set<Bot> retSet = new HashSet<Bot>();
		TableItem[] tableItems = botViewer.getTable().getItems();
		for (int i = 0; i < tableItems.length; i++) {
			if (tableItems[i].getChecked()) {
				Bot bot = (Bot)tableItems[i].getData();
				retSet.add(bot);
			}
		}
		return retSet;
	}

	/**
	 * Looks the next page up by name; JFace's getPage returns null when the wizard has no page
	 * with that name.
	 */
	@Override
	public IWizardPage getNextPage() {
		// obtain the page of interest
		return getWizard().getPage("clockConfigWizardPage");
	}

	public ClockConfigModel getClockModel() {
		return clockModel;
	}

	/*
	 * ContentProvider to display the available {@link Bot}s
	 */
	private static class BotContentProvider implements IStructuredContentProvider {
		@Override
		public Object[] getElements(Object inputElement) {
			// Only a List input is accepted; initModel always passes an ArrayList, and any other
			// input yields null.
			if (inputElement instanceof List<?>) {	
			    return ((List<?>) inputElement).toArray(new Bot[((List<?>) inputElement).size()]);
			}
			
			return null;
		}

		@Override
		public void dispose() {
			// Nothing to dispose
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}
	
	// Add bots, locations an NTP and config time
	protected void setupInfoColumns(TableViewer viewer) {
		// Four parallel arrays are indexed together, so the provider, title, width and sorter must
		// line up for each column.
		ColumnLabelProvider[] clps = new ColumnLabelProvider[] {
				new BotLabelProvider(), new LocationLabelProvider(), new ClockNTPEnabledLabelProvider(), new ClockDateTimeLabelProvider() 
		};
		String[] titles = new String[]{Messages.botName, Messages.deviceLocation, Messages.clockNTPEnabledLabel, Messages.clockDateTimeLabel};
		int[] widths = new int[] {300, 150, 150, 150};
		AbstractInvertableViewerSorter[] sorters = new AbstractInvertableViewerSorter[] {
				new GenericTextSorter(clps[0]), new GenericTextSorter(clps[1]), new GenericTextSorter(clps[2]), new GenericTextSorter(clps[3])
		};
		for (int i = 0; i < clps.length; i++) {
			final ColumnLabelProvider columnLabelProvider = clps[i];
			final String title = titles[i];
			TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.LEFT);
			tvc.setLabelProvider(columnLabelProvider);
			tvc.getColumn().setText(title);
			tvc.getColumn().setWidth(widths[i]);
			// The listener uses the botViewer field, not the parameter; createControl passes that
			// same viewer.
			TableSortSelectionListener tssl = new TableSortSelectionListener(
					botViewer, tvc.getColumn(), sorters[i], SWT.DOWN, false);

			// Only the Bot name column is picked as the starting sort column.
			if (i == 0) {
				tssl.chooseColumnForSorting();
			}					
		}		
	}
	
	/*
	 * LabelProvider to display the column(s) pertaining solely to the Bot object
	 */
	private static class BotLabelProvider extends ColumnLabelProvider {
		
		@Override
		public Image getImage(Object element) {
		
			return null;
		}
		
		@Override
		public String getText(Object element) {
			String text = "";
			if (element instanceof Bot) {
				text = DeviceHelper.getHostname(element);
			}
			return text;
		}
		
		@Override
		public void dispose() {
			// nothing to dispose
		}
		
		@Override
		public boolean isLabelProperty(Object element, String property) {
			// Returning false means no property change ever forces this column's label to be
			// recomputed.
			return false;
		}
	}

	/*
	 * LabelProvider to display the location of the Bot object
	 */
	private static class LocationLabelProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			String text = "";
			if (element instanceof Bot) {
				text = DeviceHelper.getLocation(element);
			}
			return text;
		}
	}

	/*
	 * LabelProvider to display whether NTP is enabled in the clock configuration of the
	 * Bot object.
	 */
	private class ClockNTPEnabledLabelProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			String text = "";
			if (element instanceof Bot) {
				// Relies on clockModel, which initModel assigns before the viewer gets its input.
				text = clockModel.getNTPEnabledForBot((Bot) element);
			}
			return text;
		}
	}

	/*
	 * LabelProvider to display the current date and time of the Bot object.
	 */
	private class ClockDateTimeLabelProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			String text = "";
			if (element instanceof Bot) {
				// Has the same clockModel dependency as the NTP column; the text is whatever the
				// model reports at paint time and does not tick as a live clock.
				text = clockModel.getCurrentDateTimeForBot((Bot) element);				
			}
			return text;
		}
	}
	
	@Override
	public void setInitialFocus() {
		botViewer.getControl().setFocus();
	}	
}
