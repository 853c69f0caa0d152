/*
 * Lets the user check one or more bots from a list of string pairs: the first string of each pair
 * is a device-map key and the second is shown as the last backup time. setBotTimePairList loads
 * the rows unchecked. Label providers resolve each pair's first value through the device service's
 * map to show the bot's hostname and location. Completeness and the select-all box are recomputed
 * whenever the table selection changes or select-all is clicked. getSelectedBotz turns the checked
 * rows back into Bot objects for the result page, which follows this one.
 */
package com.obmenix.isxc.device.settings.backup_restore.wizards.pages;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericTextSorter;
import com.obmenix.isxc.widgetutils.sorters.TableSortSelectionListener;
import com.obmenix.varlib.model.devices.Bot;
import com.netbotz.util.Pair;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

public class BotSelectionPage extends ErrorMessagingWizardPage 
{
    public static final String NAME = "botSelectionPage"; //$NON-NLS-1$

    /**
     * Supplies the device map that turns a row's key string into a Bot. It is fetched from the
     * workbench in the constructor, so the workbench must be running when this page is built.
     */
    private final IDeviceService deviceModel;
    
    private CheckboxTableViewer botViewer;
    
    private final boolean SINGLE_SELECT_ONLY = false; // Only allow 1 bot to be selected.
    
    /**
     * Kept in step with the row checks by the table listener; it is null until createControl runs.
     */
    private Button selectAll;
    
    
    public BotSelectionPage ()
    {
        super( NAME );
        
        deviceModel = PlatformUI.getWorkbench().getService( IDeviceService.class );
    }

    public void createControl( Composite parent )
    {
        // create the composite to hold the widgets.
        setTitle( Messages.selectBotForBackupTitle );
        setMessage( Messages.selectBotForBackupMessage );
        Composite top = new Composite( parent, SWT.NONE );
        
        top.setLayout( new GridLayout( 1, false ) );
        GridData gd = new GridData( SWT.FILL, SWT.FILL, true, true );
        top.setLayoutData( gd );
        
        setPageComplete( false ); // Cannot move until user selects an option.
        
        // Create table viewer for showing bot list 
        int tableStyle = SWT.FULL_SELECTION | SWT.BORDER;
        
        // newCheckList gives each row a check box; getSelectedBotz returns the checked rows, not
        // the highlighted ones.
        botViewer = CheckboxTableViewer.newCheckList( top, tableStyle );
        botViewer.getTable().setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
        botViewer.setContentProvider( new BotContentProvider() );
        
        setupInfoColumns( botViewer );
        
        botViewer.getTable().setLinesVisible( true );
        botViewer.getTable().setHeaderVisible( true );
        
        // listener to check if this dialog is currently in a state where 
        // "next" or "finish" can be clicked.
        botViewer.addSelectionChangedListener(
         new ISelectionChangedListener(){

          public void selectionChanged( SelectionChangedEvent event )
          {
              // The code below allows for a multi select code
              // with checkbox-style selection.
              TableItem[] items = botViewer.getTable().getItems();
              
              // Completeness is reset first so the loop only has to find one checked row, and it
              // stops at the first one it finds.
              setPageComplete( false );
              
              for (int i = 0; i < items.length; i++) 
              {
                  if ( items[i].getChecked() ) 
                  {
                      setPageComplete( true );
                      break;
                  }
              }
              
              // Syncs select-all with the rows: with 3 rows all checked, 3 equals 3 and it turns
              // on; uncheck one and 2 differs from 3, so it turns off.
              if( botViewer.getCheckedElements().length == botViewer.getTable().getItemCount() )
              {
                  selectAll.setSelection( true );
              }
              else
              {   
                  selectAll.setSelection( false );
              }
          }});
        
        // adds a "select all" button - used for checking/unchecking 
        // all bots in the table.
        selectAll = new Button( top, SWT.CHECK );
        selectAll.setLayoutData( new GridData( SWT.BEGINNING, SWT.CENTER, false, false ) );
        selectAll.setText( Messages.selectAll );
        selectAll.addSelectionListener( new SelectionListener(){

            public void widgetDefaultSelected ( SelectionEvent e )
            {
            }

            // If the select all is clicked, all bots will become selected or unselected
            // based on whether select all is checked on or off.
            public void widgetSelected ( SelectionEvent e )
            {
                // selectAllItems sets completeness from the button state, and the next line then
                // recomputes it from the real checked count. For example, on an empty table
                // checking select-all first marks the page complete, then resets it to false
                // because no element is checked.
                selectAllItems( selectAll.getSelection() );
                setPageComplete( botViewer.getCheckedElements().length > 0 );
            }} );
        
        setControl( top ); 
    }
        
    /**
     * Unchecks or checks all items in the bots list, depending on the 
     * input arg.
     * @param selected
     *            boolean to determine whether or not the bot elements are
     *            selected.
     */
    public void selectAllItems( boolean selected )
    {
        TableItem[] items = botViewer.getTable().getItems();
        
        for (int i = 0; i < items.length; i++) 
        {
            items[i].setChecked( selected );
        }
        
        // Also updates completeness and the select-all box, so a call from outside the button
        // handler still leaves the page consistent.
        setPageComplete( selected );
        selectAll.setSelection( selected );
    }
    
    /**
     * Changes only the heading text; the rows and their check state are untouched.
     */
    public void setIsBackup( boolean isBackup )
    {
        if( isBackup )
        {
            setTitle( Messages.selectBotForBackupTitle );
            setMessage( Messages.selectBotForBackupMessage );
        }
        else
        {
            setTitle( Messages.selectBotForRestoreTitle );
            setMessage( Messages.selectBotForRestoreMessage );
        }
                    
    }
    
    /**
     * Must follow createControl. Select-all and completeness are reset before the new rows appear,
     * and every row is then unchecked, so a fresh list starts with nothing chosen. Only a List
     * produces rows, because the content provider returns null for any other collection.
     */
    public void setBotTimePairList( Collection<Pair<String, String> > botTimePairList )
    {
        selectAll.setSelection( false );
        setPageComplete( false );
        botViewer.setInput( botTimePairList );
        
        // Unselect all elements in the list.        
        TableItem[] items = botViewer.getTable().getItems();
        
        for (int i = 0; i < items.length; i++) 
        {
            items[i].setChecked( false );
        }
        
    }
    
    /**
     * Creates the UI table viewer columns and sets up all 
     * of the sorting listeners.
     * 
     * @param viewer The table viewer for the page
     */
    protected void setupInfoColumns( final TableViewer viewer )
    {
        // Parallel arrays: index i gives column i its label provider, header, width and sorter.
        // The loop runs over clps.length, so every array must keep that length.
        ColumnLabelProvider clps[] = { 
                new BotLabelProvider(),
                new LocationLabelProvider(),
                new LastBackupLabelProvider()
        };

        String titles[] = { 
                Messages.botName,
                Messages.deviceLocation,
                Messages.lastBackupTime
        };

        int widths[] = { 
                300,
                150,
                300
        };
        
        // Sort using default Text Sorter
        AbstractInvertableViewerSorter sorters[] = {
                new GenericTextSorter( clps[0] ),
                new GenericTextSorter( clps[1] ),
                new GenericTextSorter( clps[2] )
        };
        
        // Setup all table columns of the dialog.        
        for( int i = 0; i < clps.length; i++ )
        {
            ColumnLabelProvider columnLabelProvider = clps[i];
            String title = titles[i];

            TableViewerColumn tvc = new TableViewerColumn( viewer, SWT.LEFT );
            tvc.setLabelProvider( columnLabelProvider );

            tvc.getColumn().setText( title );
            tvc.getColumn().setWidth( widths[i] );
            
            // Uses the botViewer field rather than the viewer parameter; createControl assigns the
            // field first, so both refer to the same viewer.
            TableSortSelectionListener tssl = 
                new TableSortSelectionListener( botViewer, tvc.getColumn(), sorters[i], SWT.DOWN, false);
            
            // Sort by the first column.
            if( i == 0 )
            {
                tssl.chooseColumnForSorting();
            }
        } 
    }

    /**
     * Non-static because it needs deviceModel; the pair's first value is the map key of the Bot
     * whose hostname it shows.
     */
    private class BotLabelProvider extends ColumnLabelProvider
    {
        public String getText( Object element )
        {
            String text = ""; //$NON-NLS-1$
    
            if (element instanceof Pair)
            {
                // The entry stored under the pair's first value is cast to Bot, so the device map
                // must hold a Bot under every key listed.
                Bot bot = (Bot) deviceModel.getDeviceMap().get( ( (Pair) element ).first );
                text = DeviceHelper.getHostname( bot );
            }
             
            return text;
        }
    }
    
    private class LocationLabelProvider extends ColumnLabelProvider
    {
        public String getText( Object element )
        {
            String text = ""; //$NON-NLS-1$
    
            if (element instanceof Pair)
            {
                // Same lookup as the hostname column, but it shows the bot's location instead.
                Bot bot = (Bot) deviceModel.getDeviceMap().get( ( (Pair) element ).first );
                text = DeviceHelper.getLocation( bot );
            }
             
            return text;
        }
    }
    
    /**
     * Static because it needs no device lookup: it shows the pair's second value as it is, so that
     * value must be a String.
     */
    private static class LastBackupLabelProvider extends ColumnLabelProvider
    {
        public String getText( Object element )
        {
            String text = ""; //$NON-NLS-1$
    
            if (element instanceof Pair)
            {
                text = (String) ((Pair<?, ?>) element).second;
            }
             
            return text;
        }
    }
    
    private static class BotContentProvider implements IStructuredContentProvider
    {
        public Object [] getElements( Object inputElement )
        {
            if( inputElement instanceof List<?> )
            {
                // Elements must be Pairs, or toArray into a Pair[] throws ArrayStoreException;
                // input that is not a List yields null and so no rows.
                return ( (List<?>) inputElement ).toArray( new Pair[ ( (List<?>) inputElement).size() ] );
            }
            
            return null;
        }

        public void dispose()
        {
        }

        public void inputChanged( Viewer viewer, Object oldInput, Object newInput )
        {
        }
    }
    
    /**
     * Rebuilds the answer from the row check states on each call. getData holds the Pair that the
     * viewer bound to that row, and its first value is looked up in the device map. The set
     * collapses rows that resolve to the same Bot, and a key missing from the map adds null.
     */
    public Set<Bot> getSelectedBotz()
    {
        Set<Bot> retSet = new HashSet<Bot>();
        
        TableItem[] tableItems = botViewer.getTable().getItems();
        
        for (int i = 0; i < tableItems.length; i++)
        {
            if (tableItems[i].getChecked())
            {
                @SuppressWarnings("unchecked")
                Pair<String, String> botTimePair = (Pair<String, String>) tableItems[i].getData();
                retSet.add( (Bot) deviceModel.getDeviceMap().get( botTimePair.first ) );
            }
        }
        
        return retSet;  
    }
    
    @Override
    public IWizardPage getNextPage()
    {
        // Next always goes to the page the wizard registered under BotResultPage.NAME, and null
        // comes back if there is none.
        return this.getWizard().getPage( BotResultPage.NAME );
    }
    
    public void setInitialFocus()
    {
        botViewer.getControl().setFocus();
    }
    
}
