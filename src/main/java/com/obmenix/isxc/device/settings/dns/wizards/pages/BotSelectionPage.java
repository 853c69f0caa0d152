/*
 * Shows the bots a DNS configuration can be applied to in a checkbox table and lets the user pick
 * the ones to change. The bots come from the wizard's selected context devices, filtered to bots,
 * or else from the device service, limited to bots with bot-config permission. Before the table is
 * filled, the shared DNSConfigModel loads their settings under a progress dialog, because the
 * domain and primary-server columns read from that model. The page is complete while at least one
 * row is checked, and a select-all checkbox is kept in step with the rows. getSelectedBotz reports
 * the checked rows, and the next page is always DNSConfigPage.
 */
package com.obmenix.isxc.device.settings.dns.wizards.pages;

import com.obmenix.isxc.device.model.config.dns.DNSConfigModel;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.device.settings.dns.wizards.DNSConfigWizard;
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
	 public static final String NAME   = "botSelectionPage";
	    private CheckboxTableViewer botViewer;
	    
	    /**
	     * Taken from the wizard in initModel and shared with the label providers and with later
	     * pages through getDNSModel, so it is null until createControl has run.
	     */
	    private DNSConfigModel dnsModel;
	    
	    private final boolean singleSelectOnly = false;
	    private Button selectAll;
	    
	    public BotSelectionPage()
	    {
	        super(BotSelectionPage.NAME);
	    }

	    @Override
	    public void createControl(Composite parent)
	    {
	     
	        setTitle(Messages.selectBotForDNSConfigTitle);
	        setMessage(Messages.selectBotForDNSConfigMessage);

	        Composite composite = new Composite(parent, SWT.NONE);
	        composite.setLayout(new GridLayout(1, false));
	        GridData data = new GridData(GridData.FILL, GridData.FILL, true, true);
	        composite.setLayoutData(data);

	        setPageComplete(false);
	        
	    		// Table columns are added afterwards by setupInfoColumns; rows only appear when
	    		// initModel calls setInput.
	    		botViewer = CheckboxTableViewer.newCheckList(composite, SWT.BORDER | SWT.FULL_SELECTION);
	    										// create the table viewer and GUI

	        /* Final GUI layout */
	        botViewer.getTable().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

	        /* Content provider */
	        botViewer.setContentProvider(new BotContentProvider());

	        /* Pane content */
	        this.setupInfoColumns(botViewer);

	        
	        final TableViewer tv = botViewer;
	        	        
	        /* Build the table widget */
	        tv.getTable().setLinesVisible(true);
	        tv.getTable().setHeaderVisible(true);

	        /* Event listeners and notifiers */
	        tv.addSelectionChangedListener(new ISelectionChangedListener()
	        {
	            @Override
	            public void selectionChanged(SelectionChangedEvent event)
	            {
	        				// Recomputes completion from the widget's own check states, so the
	        				// page is complete when any row is checked; for example, 2 of 3 rows
	        				// checked gives complete, and 0 of 3 gives incomplete.
	        				TableItem[] items = botViewer.getTable().getItems();
						    	setPageComplete(false);
						    	for(int i=0;i<items.length;i++) {
						    		if(items[i].getChecked()) {
						    			setPageComplete(true);
						    			break;
						    		}
						    	}
							    	
	        				// Select-all mirrors whether every row is checked: 3 of 3 sets it and
	        				// 2 of 3 clears it. With an empty table, 0 equals 0 and it is set.
	        				if(botViewer.getCheckedElements().length == botViewer.getTable().getItemCount()) {
	        					selectAll.setSelection(true);
	        				} else {
	        					selectAll.setSelection(false);
	        				}
	            }
	        });
	
	        // The button must exist before initModel runs, because initModel can call
	        // selectAllItems, which updates this button.
	        selectAll = new Button(composite, SWT.CHECK);
	        selectAll.setLayoutData(new GridData(SWT.BEGINNING, 
	        		SWT.CENTER, false, false));
	        selectAll.setText(Messages.selectAll);
	        selectAll.addSelectionListener(new SelectionListener() {

						@Override
						public void widgetDefaultSelected(SelectionEvent e) {
						}

						@Override
						public void widgetSelected(SelectionEvent e) {
							// Completion is read back from the viewer rather than from the button
							// state, so an empty table stays incomplete after select-all is
							// pressed.
							selectAllItems(selectAll.getSelection());
							setPageComplete(botViewer.getCheckedElements().length > 0);
						}
	        	
	        });
	        

					// Runs last, after the table, its columns and the select-all button are all in
					// place.
					initModel();	      

	        setControl(composite);
	    }
	    
	    private void initModel() {
				List<Device> devices = new ArrayList<Device>();
				// Every bot gathered here is later both given to the model and shown as a table
				// row.
				List<Bot> botz = new ArrayList<Bot>();
				
				if(((DNSConfigWizard) this.getWizard()).isContextMode()) {
					devices = ((DNSConfigWizard)this.getWizard()).getSelectedContextDevices();
					for(Device device : devices) {
						// Non-bot devices in the context selection are dropped silently.
						if(device instanceof Bot) {
							botz.add((Bot)device);
						}
					}
				} else {
					
					IDeviceService deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
					Collection<Device> botdevices = deviceService.getAllBotzWithPerm(new Permission[] { Permission.PERM_BOT_CONFIG });
					for(Device device : botdevices) {
						// The cast assumes the service returns only Bot instances; any other
						// device type would throw ClassCastException here.
						botz.add((Bot)device);
					}
				}
				
				dnsModel = ((DNSConfigWizard) this.getWizard()).getModel();
				// The model receives every listed bot, not just the ones the user will check, so
				// their settings can be read before the user chooses.
				dnsModel.setSelectedBotz(new HashSet<Bot>(botz));
					
			  IProgressService progress = PlatformUI.getWorkbench().getProgressService();
				try {
		  			// Runs in a separate thread (fork true) and cannot be cancelled (false); the
		  			// monitor has no total, because the amount of work is unknown.
		  			progress.run(true, false, new IRunnableWithProgress() {
		  	        		@Override
		  						public void run(IProgressMonitor monitor)
		  								throws InvocationTargetException, InterruptedException {
		  	        				monitor.beginTask(Messages.loadingDNSSettings,
		  	        						IProgressMonitor.UNKNOWN);
		  	        				dnsModel.getSettings();
		  	        				monitor.done();
		  						}
		  	        	});		
		  		} catch (Exception e1) {
		  			// Bots whose settings could not be read are not offered.
		  			MessageDialog.openError(getContainer().getShell(), Messages.infrastruxureCentral, Messages.settingsReadFailed);
		  			return;
		  		}
				
				// Runs only after the settings have loaded, so the DNS columns have model data
				// when the rows are labelled.
				botViewer.setInput(botz);
				if(((DNSConfigWizard)this.getWizard()).isContextMode()) {
					// In context mode, the user already picked the devices, so every row starts
					// checked and the page starts complete.
					this.selectAllItems(true);
				}
			
	    }
	    
	    /**
	     * Checks or unchecks every row directly. The page is complete when rows were checked; an
	     * empty table leaves it incomplete.
	     */
	    private void selectAllItems(boolean pBool) {
	    	TableItem[] items = botViewer.getTable().getItems();
	    	for(int i=0;i<items.length;i++) {
	    		items[i].setChecked(pBool);
	    	}
	    	setPageComplete(pBool && items.length > 0);
	    	selectAll.setSelection(pBool);
	    }
	    
	    /**
	     * Reads the check state and element data straight from the table items; the result is
	     * empty when nothing is checked, and a bot listed twice appears once.
	     */
	    public Set<Bot> getSelectedBotz() {
	    	Set<Bot> retSet = new HashSet<Bot>();
	    	TableItem[] tableItems = botViewer.getTable().getItems();
	    	for(int i=0;i<tableItems.length;i++) {
	    		if(tableItems[i].getChecked()) {
	    			Bot bot = (Bot)tableItems[i].getData();
	    			retSet.add(bot);
	    		}
	    	}
				return retSet;
	    }

	    @Override
	    public IWizardPage getNextPage()
	    {
	      // Ignores the selection, so page flow is governed only by page completion.
	      return getWizard().getPage(DNSConfigPage.NAME);
	    }
	    
	    public DNSConfigModel getDNSModel() {
	    	return dnsModel;
	    }

	    /**
	     * <p>Sets up the table columns</p>
	     * @param viewer The table viewer (shared).
	     */
	    protected void setupInfoColumns(TableViewer viewer)
	    {
	       // The four arrays below are parallel by column index and must stay the same length,
	       // since the loop walks clps and indexes the others with the same i.
	       ColumnLabelProvider [] clps = new ColumnLabelProvider[] {
	    		  new BotLabelProvider(),
	    		  new LocationLabelProvider(),
	    		  new DNSDomainLabelProvider(),
	    		  new PrimaryDNSServerLabelProvider()
	       };
	    		  
	    		  
	       String [] titles = {	  
	    		  Messages.botName,
	    		  Messages.deviceLocation,
	    		  Messages.dnsDomainColLabel,
	    		  Messages.dnsPrimaryColLabel
	       };

	       int [] widths = { 300, 150, 150, 150 };

	       // Each sorter wraps the same label provider as its column, so rows sort by the text
	       // shown in that column.
	       AbstractInvertableViewerSorter [] sorters = new AbstractInvertableViewerSorter[] {
	    		  new GenericTextSorter(clps[0]),
	    		  new GenericTextSorter(clps[1]),
	    		  new GenericTextSorter(clps[2]),
	    		  new GenericTextSorter(clps[3])
	        };

	       for (int i = 0; i < clps.length; i++)
	       {
	          ColumnLabelProvider columnLabelProvider = clps[i];
	          String title = titles[i];

	          TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.LEFT);
	    		  tvc.setLabelProvider(columnLabelProvider);
	    		  tvc.getColumn().setText(title);
	    		  tvc.getColumn().setWidth(widths[i]);

	          TableSortSelectionListener tssl =
	             new TableSortSelectionListener(botViewer,
	                                            tvc.getColumn(),
	                                            sorters[i],
	                                            SWT.DOWN,
	                                            false);

	           	// Makes the hostname column the initial sort column, sorting downward.
	           	if (i == 0)// bot name always first
	           	{
	           		tssl.chooseColumnForSorting();
	           	}
	        }
	    }
	    
	      public void setInitialFocus()
	      {
	         this.botViewer.getControl().setFocus();
	      }

	    
	    /**
	     * <p>BotLabelProvider is the label provider class for the Bot column</p>
	     */
	    private static class BotLabelProvider extends ColumnLabelProvider
	    {
	    	  public Image getImage(Object element)
	    	  {
	    	  	// A null image leaves the name column as text only.
	    	  	return null;
	    	  }

	    	  public String getText(Object element)
	    	  {
		    		String text = "";
		    	    
	    	    // Elements that are not bots get an empty label instead of an error.
	    	    if (element instanceof Bot)
	    	    {
	    	    		text = DeviceHelper.getHostname(element);
	    	    }
	    	    return text;
	    	  }

	    	  public void dispose()
	    	  {
	    	  }

	    	  public boolean isLabelProperty(Object element, String property)
	    	  {
	    	     // Returning false means no property change ever causes a row to be relabelled.
	    	     return false;
	    	  }	    	
	    }
	    /**
	     * <p>LocationLabelProvider is the label provider class for the location column</p>
	     */
	    private static class LocationLabelProvider extends ColumnLabelProvider
	    {
	    	  public String getText(Object element)
	    	  {
		    		String text = "";
		    	    
	    	    if (element instanceof Bot)
	    	    {
	    	    		text = DeviceHelper.getLocation(element);
	    	    }
	    	    return text;
	    	  }

	    }	
	    /**
	     * <p>PrimaryDNSServerLabelProvider is the label provider class for the primary DNS server column</p>
	     */
	    private class PrimaryDNSServerLabelProvider extends ColumnLabelProvider
	    {
	    	  public String getText(Object element)
	    	  {
	    	    String text = "";
	    	    if (element instanceof Bot)
	    	    {
	    	    	text = dnsModel.getPrimaryDNSServerForBot((Bot) element);
	    	    }
	    	    return text;
	    	  }	    	
	    }
	    /**
	     * <p>DNSDomainLabelProvider is the label provider class for the DNS domain column</p>
	     */
	    private class DNSDomainLabelProvider extends ColumnLabelProvider
	    {
	    	  public String getText(Object element)
	    	  {
	    	    String text = "";
	    	    if (element instanceof Bot)
	    	    {
	    	    		text = dnsModel.getDNSDomainForBot((Bot) element);
	    	    }
	    	    return text;
	    	  }	    	
	    }	    
	    
	    private static class BotContentProvider implements IStructuredContentProvider {

			   public Object[] getElements(Object inputElement) {
			      if (inputElement instanceof List)
			      {
			         // The typed array means the viewer gets Bot elements; input that is not a
			         // List yields null.
			         return ((List<?>)inputElement).toArray(new Bot[((List<?>)inputElement).size()]);
			      }
			      return null;
			   }

			   @Override
			   public void dispose()
			   {
			      //unused
			   }

			   @Override
			   public void inputChanged(Viewer viewer,
			                            Object          oldInput,
			                            Object          newInput)
			   {
			      //unused
			   }
	     	
	    }



}
