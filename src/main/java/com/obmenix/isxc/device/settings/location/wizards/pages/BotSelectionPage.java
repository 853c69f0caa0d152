/*
 * Lists candidate bots in a checkbox table with their management-device location, and reports the
 * checked ones as the wizard's selection. Building the control fills the list. In context mode the
 * bots come from the wizard's preset devices; otherwise they are every bot the device service
 * returns for the bot-config permission. All of them go into the wizard's shared model, and their
 * settings load before any row is shown, because the location column reads from that model. The
 * page is complete when at least one row is checked, and the select-all box is kept in step with
 * the checks in both directions.
 */
package com.obmenix.isxc.device.settings.location.wizards.pages;

import com.obmenix.isxc.device.model.config.location.LocationConfigModel;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.device.settings.location.wizards.LocationConfigWizard;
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

public class BotSelectionPage extends ErrorMessagingWizardPage
{
	public static final String NAME = "botSelectionPage";

 	/**
 	 * Rows are Bot objects; getSelectedBotz reads the checked state straight from the table items.
 	 */
 	private CheckboxTableViewer botViewer;
	/**
	 * The wizard's shared model, set in initModel. The location column reads it, so it must be set
	 * before rows render.
	 */
	private LocationConfigModel locationModel;
	private final boolean singleSelectOnly = false;
	private Button selectAll;
	
	public BotSelectionPage()
	{
		super(NAME);
	}

	public void createControl(Composite parent)
	{
		setTitle(Messages.selectBotForLocationConfigTitle);
		setMessage(Messages.selectBotForLocationConfigMessage);

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(data);

		setPageComplete(false);
		botViewer = CheckboxTableViewer.newCheckList(composite, SWT.FULL_SELECTION | SWT.BORDER);
		botViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		botViewer.setContentProvider(new BotContentProvider());
		setupInfoColumns(botViewer);
		botViewer.getTable().setLinesVisible(true);
		botViewer.getTable().setHeaderVisible(true);
		botViewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event) 
			{
				// Completion is recomputed from scratch on each selection change: the page is
				// complete as soon as one checked item is found.
				TableItem[] items = botViewer.getTable().getItems();
				setPageComplete(false);
				for (int i = 0; i < items.length; i++)
				{
					if (items[i].getChecked()) 
					{
						setPageComplete(true);
						break;
					}
				}
				// Example: with 5 rows and 5 checked the box turns on; with 4 checked it turns
				// off. With no rows, 0 equals 0 and the box turns on.
				if (botViewer.getCheckedElements().length == botViewer.getTable().getItemCount())
				{
					selectAll.setSelection(true);
				}
				else
				{
					selectAll.setSelection(false);
				}
			}
		});
		// Created before initModel runs, because selectAllItems, which initModel calls in context
		// mode, sets this button.
		selectAll = new Button(composite, SWT.CHECK);
		selectAll.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		selectAll.setText(Messages.selectAll);
		selectAll.addSelectionListener(new SelectionListener()
		{
			
			public void widgetSelected(SelectionEvent e)
			{
				// Completion then follows the viewer's checked elements, so with an empty table
				// the page stays incomplete even with the box on.
				selectAllItems(selectAll.getSelection());
				if (botViewer.getCheckedElements().length > 0)
				{
					setPageComplete(true);
				}
				else
				{
					setPageComplete(false);
				}
			}
			
			public void widgetDefaultSelected(SelectionEvent e)
			{
				
			}
		});
		// Runs last, once the viewer and the select-all button exist, because it sets the input
		// and may check every row.
		initModel();
		setControl(composite);
	}
	
	/**
	 * Checks or unchecks every item directly on the table and copies that state into the
	 * select-all box. Example: true with 3 items completes the page, while true with 0 items, or
	 * false, leaves it incomplete.
	 */
	private void selectAllItems(boolean pBool)
	{
		TableItem[] items = botViewer.getTable().getItems();
		for (int i = 0; i < items.length; i++)
		{
			items[i].setChecked(pBool);
		}
		setPageComplete(pBool && items.length > 0);
		selectAll.setSelection(pBool);
	}
	
	private void initModel()
	{
		List<Device> devices = new ArrayList<Device>();
		List<Bot> botz = new ArrayList<Bot>();
		// The mode is read from the wizard here, so the wizard must set it before this page's
		// control is created.
		if (((LocationConfigWizard)this.getWizard()).isContextMode())
		{
			devices = ((LocationConfigWizard)this.getWizard()).getSelectedContextDevices();
			// Non-bot devices in the context selection are skipped, so the list can be shorter
			// than the selection.
			for (Device device:devices)
			{
				if (device instanceof Bot)
				{
					botz.add((Bot)device);
				}
			}
		}
		else
		{
			IDeviceService deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
			// Each returned device is taken as a Bot and listed.
			Collection<Device> botdevices = deviceService.getAllBotzWithPerm(Permission.PERM_BOT_CONFIG);
			for (Device device:botdevices)
			{
				botz.add((Bot)device);
			}
		}
		
		locationModel = ((LocationConfigWizard)this.getWizard()).getModel();
		// The model gets every candidate, not just the checked ones; the wizard narrows it before
		// the config page. Duplicates collapse in the HashSet, while the table still lists botz as
		// it is.
		locationModel.setSelectedBotz(new HashSet<Bot>(botz));
		
		IProgressService progress = PlatformUI.getWorkbench().getProgressService();
		try
		{
			// Blocks without a cancel option until the load ends. It must finish before setInput,
			// because the location column asks the model for each bot's location.
			progress.run(true, false, new IRunnableWithProgress()
			{
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
				{
					monitor.beginTask(Messages.loadingLocationSettings, IProgressMonitor.UNKNOWN);
					locationModel.getSettings(false);
					monitor.done();
				}
			});
		}
		catch (Exception e)
		{
			// Bots whose settings could not be read are not offered.
			MessageDialog.openError(getContainer().getShell(), Messages.infrastruxureCentral, Messages.settingsReadFailed);
			return;
		}
		
		// Reached only after a successful load.
		botViewer.setInput(botz);
		if (((LocationConfigWizard)this.getWizard()).isContextMode())
		{
			// In context mode every listed bot starts checked, so a page listing any is complete at once.
			selectAllItems(true);
		}
	}

	/**
	 * Builds a new set on each call from the table's current checks; the set is empty when nothing
	 * is checked.
	 */
	public Set<Bot> getSelectedBotz()
	{
		Set<Bot> retSet = new HashSet<Bot>();
		TableItem[] tableItems = botViewer.getTable().getItems();
		for (int i = 0; i < tableItems.length; i++)
		{
			if (tableItems[i].getChecked())
			{
				Bot bot = (Bot) tableItems[i].getData();
				retSet.add(bot);
			}
		}

		return retSet;
	}
	
	public LocationConfigModel getLocationModel()
	{
		return locationModel;
	}
	
	/**
	 * Always the config page, found by name; whether Next is enabled still depends on this page
	 * being complete.
	 */
	public IWizardPage getNextPage()
	{
		return getWizard().getPage("locationConfigWizardPage");
	}

	protected void setupInfoColumns(TableViewer viewer)
	{
		// The second column shows each bot's management-device location, taken from the shared
		// model.
		ColumnLabelProvider[] clps = new ColumnLabelProvider[] { new BotLabelProvider(), new DeviceLocationLabelProvider() };
		String[] titles = new String[] { Messages.botName, Messages.deviceLocation };
		int[] widths = new int[] { 300, 300 };
		AbstractInvertableViewerSorter[] sorters = new AbstractInvertableViewerSorter[] { new GenericTextSorter(clps[0]),
				new GenericTextSorter(clps[1]) };
		for (int i = 0; i < clps.length; i++)
		{
			ColumnLabelProvider columnLabelProvider = clps[i];
			String title = titles[i];

			final TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.LEFT);
			tvc.setLabelProvider(columnLabelProvider);
			tvc.getColumn().setText(title);
			tvc.getColumn().setWidth(widths[i]);

			TableSortSelectionListener tssl = new TableSortSelectionListener(viewer, tvc.getColumn(), sorters[i],
					SWT.DOWN, false);
			if (i == 0)
			{
				tssl.chooseColumnForSorting();
			}
		}
	}
	
	public void setInitialFocus()
	{
		botViewer.getControl().setFocus();
	}

	private static class BotLabelProvider extends ColumnLabelProvider
	{
		@Override
		public Image getImage(Object element)
		{
			return null;
		}

		@Override
		public String getText(Object element)
		{
			String text = "";

			if (element instanceof Bot)
			{
				text = DeviceHelper.getHostname(element);
			}

			return text;
		}

		/**
		 * Returning false means property changes never trigger a relabel; rows change only on
		 * refresh.
		 */
		@Override
		public boolean isLabelProperty(Object element, String property)
		{
			return false;
		}

		@Override
		public void dispose()
		{
		}
	}
	
	/**
	 * Non-static so it can read locationModel from the enclosing page.
	 */
	private class DeviceLocationLabelProvider extends ColumnLabelProvider
	{
		@Override
		public String getText(Object element)
		{
			String text = "";

			if (element instanceof Bot)
			{
				text = locationModel.getManagementDeviceLocationForBot((Bot) element);
			}

			return text;
		}
	}
	
	private static class BotContentProvider implements IStructuredContentProvider
	{

		public Object[] getElements(Object inputElement)
		{
			// Only a List is accepted, which matches the ArrayList that initModel sets as input.
			if (inputElement instanceof List<?>)
			{
				return (((List) inputElement).toArray(new Bot[((List) inputElement).size()]));
			}
			return null;
		}

		public void dispose()
		{
			// nothing
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
			// nothing
		}
	}
}
