/*
 * Builds the first wizard page: a checkbox table of bots with host name, location and user count,
 * plus a select-all box. When the page is built, it asks the owning UsersConfigWizard for
 * candidates. In context mode these are the Bot instances among the preselected devices; otherwise
 * they are every bot the device service reports with bot-configuration permission. It stores them
 * in the shared model, loads the settings under a progress dialog, and then fills the table. The
 * wizard reads the checked rows through getSelectedBotz when leaving the page. The page is
 * complete exactly when at least one row is checked.
 */
package com.obmenix.isxc.device.settings.users.wizards.pages;

import com.obmenix.isxc.device.model.config.users.UsersConfigModel;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.device.settings.users.wizards.UsersConfigWizard;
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
	public static final String NAME = "botSelectionPage";

	private CheckboxTableViewer botViewer;
	private UsersConfigModel eModel;
	/**
	 * Always false, so createControl always builds the checkbox table and the select-all button.
	 */
	private final boolean singleSelectOnly = false;
	private Button selectAll;

	public BotSelectionPage() {
		super(NAME);
	}

	public void createControl(Composite parent) {
		setTitle(Messages.selectUsersConfigTitle);
		setMessage(Messages.selectUsersConfigMessage);

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(data);

		// Starts incomplete; checking any row enables Next.
		setPageComplete(false);

		// if multi, do this
		if (!singleSelectOnly) {
			botViewer = CheckboxTableViewer.newCheckList(composite, SWT.FULL_SELECTION
					| SWT.BORDER);
			botViewer.getTable().setLayoutData(
					new GridData(SWT.FILL, SWT.FILL, true, true));
			botViewer.setContentProvider(new BotContentProvider());
			setupInfoColumns(botViewer);
			botViewer.getTable().setLinesVisible(true);
			botViewer.getTable().setHeaderVisible(true);

			// Recomputes completeness on each selection change and keeps the select-all box in
			// step. For example, with 3 rows and all 3 checked the box is set; with 2 checked it
			// is cleared.
			botViewer.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					TableItem[] items = botViewer.getTable().getItems();
					setPageComplete(false);
					for (int i = 0; i < items.length; i++) {
						if (items[i].getChecked()) {
							setPageComplete(true);
							break;
						}
					}
					if (botViewer.getCheckedElements().length == botViewer
							.getTable().getItemCount()) {
						selectAll.setSelection(true);
					} else {
						selectAll.setSelection(false);
					}
				}
			});

			// Created after the listener above is registered, but that listener only reads it when
			// an event fires, by which time it exists.
			selectAll = new Button(composite, SWT.CHECK);
			selectAll.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
					false));
			selectAll.setText(Messages.selectAll);

			selectAll.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
				}

				public void widgetSelected(SelectionEvent e) {
					selectAllItems(selectAll.getSelection());
					// Overrides the true set by selectAllItems when the table is empty, so
					// selecting all on zero rows still leaves the page incomplete.
					setPageComplete(botViewer.getCheckedElements().length > 0);
				}
			});
		}

		// Runs after the viewer exists because it sets the viewer's input; it also needs
		// getWizard(), which is already set while the controls are created.
		initModel();

		setControl(composite);
	}

	/**
	 * Checks or unchecks the items directly and sets completeness from the flag alone, without
	 * looking at how many rows exist.
	 */
	private void selectAllItems(boolean pBool) {
		TableItem[] items = botViewer.getTable().getItems();
		for (int i = 0; i < items.length; i++) {
			items[i].setChecked(pBool);
		}
		setPageComplete(pBool);
		selectAll.setSelection(pBool);

	}

	private void initModel() {
		List<Device> devices = new ArrayList<Device>();
		List<Bot> botz = new ArrayList<Bot>();

		// In context mode, devices that are not Bot instances are silently skipped.
		if (((UsersConfigWizard) getWizard()).isContextMode()) {
			devices = ((UsersConfigWizard) getWizard()).getSelectedContextDevices();
			for (Device device : devices) {
				if (device instanceof Bot)
					botz.add((Bot) device);
			}
		} else {
			IDeviceService deviceService = PlatformUI
					.getWorkbench().getService(IDeviceService.class);
			Collection<Device> botdevices = deviceService
					.getAllBotzWithPerm(new Permission[] { Permission.PERM_BOT_CONFIG });
			for (Device device : botdevices) {
				// The cast assumes every device the service returns here is a Bot.
				botz.add((Bot) device);
			}
		}
		eModel = ((UsersConfigWizard) getWizard()).getModel();
		// The model starts with every candidate bot as its selection; the wizard later replaces
		// this with only the checked ones.
		eModel.setSelectedBotz(new HashSet<Bot>(botz));

		IProgressService progress = PlatformUI.getWorkbench()
				.getProgressService();
		try {
			// Runs in a forked thread that cannot be cancelled, and run returns only after
			// getSettings has finished.
			progress.run(true, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {

					monitor.beginTask(
							Messages.loadingUserSettings,
							IProgressMonitor.UNKNOWN);

					eModel.getSettings();

					monitor.done();
				}

			});
		} catch (Exception pE) {
			// Without the settings no bot is offered, so the page stays incomplete.
			MessageDialog.openError(getShell(), Messages.infrastruxureCentral, Messages.settingsReadFailed);
			return;
		}

		// Given a List, because BotContentProvider returns no elements for any other input type.
		botViewer.setInput(botz);
		
		// Context mode checks every row at once, so the page is already complete when it opens.
		if(((UsersConfigWizard) getWizard()).isContextMode()) {
			// we always select all in context mode.
			selectAllItems(true);
		}
	}

	// return all Bots that are checked
	public Set<Bot> getSelectedBotz() {
		// A new set is built from the checked table items on every call, so it always reflects the
		// current checkboxes.
		Set<Bot> retSet = new HashSet<Bot>();
		TableItem[] tableItems = botViewer.getTable().getItems();
		for (int i = 0; i < tableItems.length; i++) {
			if (tableItems[i].getChecked()) {
				Bot bot = (Bot) tableItems[i].getData();
				retSet.add(bot);
			}
		}
		return retSet;
	}

	public UsersConfigModel getUsersModel() {
		return eModel;
	}

	/**
	 * The next page is always the configuration page, whatever is checked.
	 */
	public IWizardPage getNextPage() {
		return getWizard().getPage("usersConfigWizardPage");//$NON-NLS-1$
	}

	@SuppressWarnings("unchecked")
	protected void setupInfoColumns(TableViewer viewer) {
		
		ColumnLabelProvider[] clps = { new BotLabelProvider(),
				new LocationLabelProvider(),
				new UserCountLabelProvider() };
		String[] titles = { Messages.botName, Messages.deviceLocation,
				Messages.userCountColLabel };
		int[] widths = { 150, 150, 300 };
		AbstractInvertableViewerSorter[] sorters = {
				new GenericTextSorter(clps[0]), new GenericTextSorter(clps[1]),
 				new GenericTextSorter(clps[2]) };

		// use all the information above to construct the columns:
		for (int i = 0; i < clps.length; i++) {
			ColumnLabelProvider columnLabelProvider = clps[i];
			String title = titles[i];
			TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.LEFT);
			tvc.setLabelProvider(columnLabelProvider);
			tvc.getColumn().setText(title);
			tvc.getColumn().setWidth(widths[i]);
			// Each column sorts by its displayed text, and the bot-name column is chosen as the
			// initial sort.
			TableSortSelectionListener tssl = new TableSortSelectionListener(
					botViewer, tvc.getColumn(), sorters[i], SWT.DOWN, false);
			// always sort by Bots initially
			if (i == 0) {
				tssl.chooseColumnForSorting();
			}
		}
		
		
	}

	public void setInitialFocus() {
		// set the focus to the table.
		botViewer.getControl().setFocus();
	}

	private static class BotLabelProvider extends ColumnLabelProvider {

		public Image getImage(Object element) {
			return null;
		}

		public String getText(Object element) {
			String text = "";
			if (element instanceof Bot) {
				text = DeviceHelper.getHostname(element);
			}
			return text;
		}

		public void dispose() {
		}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

	}

	private static class LocationLabelProvider extends ColumnLabelProvider {

		public String getText(Object element) {
			String text = "";
			if (element instanceof Bot) {
				text = DeviceHelper.getLocation(element);
			}
			return text;
		}

	}

	/**
	 * Non-static because it reads the model that initModel stored in this page.
	 */
	private class UserCountLabelProvider extends ColumnLabelProvider {

		public String getText(Object element) {
			String text = "";
			if (element instanceof Bot) {
				// The count returned by the model is turned into text by string concatenation.
				text += eModel.getUserCountForBot((Bot) element);
			}
			return text;
		}

	}

	private static class BotContentProvider implements
			IStructuredContentProvider {

		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof List<?>)
				return ((List<Bot>) inputElement).toArray(new Bot[((List<Bot>) inputElement)
						.size()]);
			else
				return null;
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

}
