/*
 * Shows a tree of enclosures and sensors on the left and, for the selected node, a sortable
 * two-column table of its location fields on the right. Picking a tree node hands that node's data
 * object to the table. A double-click or the edit button opens a dialog, writes the result into
 * the node's LocationData in place, and rebuilds the table. setInitialSettings needs the viewers
 * that createControl builds, and getCurrentSettings later walks the same tree to gather every
 * non-root node's data object. The static row index is shared by every instance of the page.
 */
package com.obmenix.isxc.device.settings.location.wizards.pages;

import com.obmenix.isxc.device.model.config.location.LocationConfigModel;
import com.obmenix.isxc.device.model.config.location.LocationConfigModel.NBTreeNode;
import com.obmenix.isxc.device.settings.DirectResourceBundle;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericTextSorter;
import com.obmenix.isxc.widgetutils.sorters.TableSortSelectionListener;
import com.netbotz.parser.variable.LocationData;
import com.netbotz.parser.variable.NbEnclosure;
import com.netbotz.parser.variable.NbLocatable;
import com.netbotz.parser.variable.sensor.NbSensor;
import com.netbotz.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

public class LocationConfigPage extends ErrorMessagingWizardPage {
	public static final String NAME = "locationConfigWizardPage";
	private static final String EMPTY_STRING = "";
	/**
	 * Field id that is edited through the position combo instead of free text, and whose empty
	 * value is removed rather than stored.
	 */
	private static final String ENCLOSURERELLOC = "ENCLOSURERELLOC";
	/**
	 * Prepended to a field id to look up the field's display name in DirectResourceBundle.
	 */
	private static final String RESOURCE_PREFIX = "location.";
	private Composite pageArea;
	private Composite treeArea;
	private Composite dlgArea;
	private TreeViewer locTreeViewer;
	private TableViewer locDataViewer;
	/**
	 * Raw position keys, fetched once when the controls are built; OpenEditDialog tolerates null
	 * here.
	 */
	private String[] encPositions;
	/**
	 * Row to reselect after an edit rebuilds the table. It resets to 0 whenever a different tree
	 * node is loaded.
	 */
	private static int lastSelectedTableItemIndex = 0;
	
	/**
	 * Rebuilt from scratch on each getCurrentSettings call.
	 */
	List<NbLocatable> changedSettings;
	/**
	 * Set by setInitialSettings; it is the tree viewer's input, so it is neither shown nor
	 * collected.
	 */
	LocationConfigModel.NBTreeNode rootNode;

	public LocationConfigPage(){
		super(NAME);
		setPageComplete(true);
	}

	public void createControl(Composite parent){
		setMessage(Messages.locationDialogMessage);
		setTitle(Messages.locationDialogTitle);
		
		encPositions = LocationData.getEnclosurePositions();

		pageArea = new Composite(parent, SWT.NONE);
		pageArea.setLayout(new GridLayout(1, false));
		pageArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// The two children added below (tree area, then location area) become the left and right
		// panes, with a draggable divider between them.
		dlgArea = new SashForm(pageArea, SWT.HORIZONTAL);
		dlgArea.setLayout(new GridLayout(2, false));
		dlgArea.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, true));
		
		treeArea = new Composite(dlgArea, SWT.NONE);
		treeArea.setLayout(new GridLayout(1, false));
		treeArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label podsSensorsLabel = new Label(treeArea, SWT.READ_ONLY);
		podsSensorsLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		podsSensorsLabel.setText(Messages.locationPodsSensorsLabel);

		locTreeViewer = new TreeViewer(treeArea);
		locTreeViewer.setContentProvider(new NBTreeContentProvider());
		locTreeViewer.setLabelProvider(new NBTreeLabelProvider());
		locTreeViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// This listener uses locDataViewer, which is assigned further down; that works because the
		// tree has no input, and so no selection, until setInitialSettings runs.
		locTreeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				if (locTreeViewer.getTree().getSelection() != null && locTreeViewer.getTree().getSelection().length>0) {
					TreeItem selNode = locTreeViewer.getTree().getSelection()[0];
					if (selNode != null) {
						// The content provider only hands NBTreeNode instances to the tree, so
						// item data is always a node.
						NBTreeNode selectedNode = ((NBTreeNode)selNode.getData()); 
						locDataViewer.setInput(selectedNode.getDataObject());
						// Pre-selecting row 0 means an edit with no further click acts on the
						// first row of the newly loaded node.
						locDataViewer.getTable().select(0);
						lastSelectedTableItemIndex = 0;
						dlgArea.layout();		
					}	
				}			
			}
		});
						
		Composite locArea = new Composite(dlgArea, SWT.NONE);
		locArea.setLayout(new GridLayout(1, false));
		locArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label locationDataLabel = new Label(locArea, SWT.READ_ONLY);
		locationDataLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		locationDataLabel.setText(Messages.locationDataLabel);
		
		locDataViewer = new TableViewer(locArea, SWT.BORDER | SWT.FULL_SELECTION);
		locDataViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));	
		locDataViewer.setContentProvider(new LocationDataContentProvider());
		setupInfoColumns(locDataViewer);
		locDataViewer.getTable().setLinesVisible(true);
		locDataViewer.getTable().setHeaderVisible(true);
		
		// The index is kept so OpenEditDialog can reselect the same row after setInput replaces
		// every row.
		locDataViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				if (locDataViewer.getTable().getSelectionCount() > 0) {
					lastSelectedTableItemIndex = locDataViewer.getTable().getSelectionIndex();								
				}				
			}
		});
		
		locDataViewer.addDoubleClickListener(new IDoubleClickListener() {

		    public void doubleClick(DoubleClickEvent event) {
		         OpenEditDialog();
		    }
		});
		
		Button editBtn = new Button(locArea, SWT.PUSH);
		editBtn.setText(Messages.locationEditBtnText);
		editBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				OpenEditDialog();
			}
		});

		setControl(pageArea);
	}
	

	/**
	 * Navigation goes to fixed pages by name rather than following the wizard's page order.
	 */
	public IWizardPage getPreviousPage() {
		return getWizard().getPage("botSelectionPage");
	}

	public IWizardPage getNextPage() {
		return getWizard().getPage("botResultPage");
	}
	
	/**
	 * Must run after createControl. A null tree is ignored and leaves the current contents in
	 * place.
	 */
	public void setInitialSettings(NBTreeNode pLocTree){
		if (pLocTree != null) {
			rootNode = pLocTree;
			locTreeViewer.getTree().removeAll();
			locTreeViewer.setInput(pLocTree);
			locTreeViewer.expandAll();
			
			// The root needs at least one child, since SWT's getItem rejects an out-of-range
			// index.
			TreeItem selNode = locTreeViewer.getTree().getItem(0);
			// A programmatic setSelection sends no selection event, so the table is loaded by hand
			// below instead of through the listener.
			locTreeViewer.getTree().setSelection(selNode);

			if (selNode != null) {
				NBTreeNode selectedNode = ((NBTreeNode)selNode.getData()); 
				locDataViewer.setInput(selectedNode.getDataObject());	
				locDataViewer.getTable().select(0);
				lastSelectedTableItemIndex = 0;
			}	
			dlgArea.layout();	
		}
	}
	
	/**
	 * Returns every non-root node's data object, edited or not, because edits were already applied
	 * in place on those objects.
	 */
	public List<NbLocatable> getCurrentSettings(){
		changedSettings = new ArrayList<NbLocatable>();
		getChangedLocations(rootNode);
		return changedSettings;
	}
	
	/**
	 * Post-order walk: children are added before their parent. For root → enclosure E → sensors
	 * S1, S2 the list becomes [S1, S2, E].
	 */
	public void getChangedLocations(NBTreeNode pNode) {
		if (pNode.getChildren() != null) {
			for (NBTreeNode cNode : pNode.getChildren()) {
				getChangedLocations(cNode);
			}
		}
		// Only the root has no parent, so it is the one node left out.
		if (pNode.getParent() != null) {
			changedSettings.add((NbLocatable)pNode.getDataObject());
		}
	}
  
	/**
	 * Assumes both a table row and a tree item are selected, because both getSelection()[0] calls
	 * index without a check.
	 */
	protected void OpenEditDialog() {
		@SuppressWarnings("unchecked")
		Pair<String, String> selVal = (Pair<String, String>) locDataViewer.getTable().getSelection()[0].getData();
		// This is the shown text, possibly translated or a fallback message, not the raw stored
		// value.
		String originalValue = selVal.second;
		String newValue = EMPTY_STRING;
		boolean isChanged = false;
		
		if (selVal.first.equals(ENCLOSURERELLOC)) {
			List<Pair<String, String>> pOptions = new ArrayList<Pair<String, String>>();
			// The "none" entry carries an empty key, so picking it clears the position.
			pOptions.add(new Pair<String, String>(EMPTY_STRING, Messages.locationNone));
			if (encPositions != null) {
				for (int i = 0; i < encPositions.length; i++) {
					// Each option pairs a raw position key with its translated label; the combo
					// shows the label.
					pOptions.add(new Pair<String, String>(encPositions[i], DirectResourceBundle.getStringDirect(encPositions[i])));
				}
			}
			// The combo is preselected by display text; a blank cell selects the "none" label.
			String selectedValue = Messages.locationNone;
			if (!originalValue.equals(EMPTY_STRING)) {
				selectedValue = originalValue;
			}
			
			PositionDialog posDlg = new PositionDialog(pageArea.getShell(), Messages.locationEditTitle, DirectResourceBundle.getStringDirect(RESOURCE_PREFIX+selVal.first), pOptions, selectedValue);
			if (posDlg.open() == IDialogConstants.OK_ID) {
				String sel = posDlg.getSelectedPosition(); 
				if (sel.equals(Messages.locationNone)) {
					sel = EMPTY_STRING;			
				}
				if (!originalValue.equals(sel)) {
					isChanged = true;
					// newValue is the raw key of the chosen option, not its label.
					newValue = posDlg.getSelectedPosition();
				}										
			}
		} else {
			InputDialog getDataDlg = null;
			// The validator is null, so any text is accepted. InputDialog reports null from
			// getValue when cancelled, which the check below treats as no change.
			getDataDlg = new InputDialog(Display.getDefault().getActiveShell(), Messages.locationEditTitle,
					DirectResourceBundle.getStringDirect(RESOURCE_PREFIX+selVal.first), originalValue, null);
			getDataDlg.open();
			if ((getDataDlg.getValue() != null) && (!getDataDlg.getValue().equals(originalValue))) {
				isChanged = true;
				newValue = getDataDlg.getValue();
			}
		}
					
		if (isChanged) {
			setPageComplete(true);
			// The edit is written to whatever tree node is selected now. Mutating its LocationData
			// in place is what makes getCurrentSettings pick it up.
			TreeItem selNode = locTreeViewer.getTree().getSelection()[0];
			if (selNode != null) {
				NBTreeNode selectedNode = ((NBTreeNode)selNode.getData());
				LocationData locData = ((NbLocatable)selectedNode.getDataObject()).getLocationData();
				// Clearing the enclosure position deletes the key, so the table then shows the
				// fallback text for a missing value.
				if (selVal.first.equals(ENCLOSURERELLOC) && newValue.equals(EMPTY_STRING)) {
					locData.removeValue(selVal.first);	
				} else {
					locData.setValue(selVal.first, newValue);					
				}
				// Resetting the input rebuilds every row from LocationData, so the new value or
				// its fallback appears and the column sort applies again.
				locDataViewer.setInput(selectedNode.getDataObject());
				
				// Restores the remembered row. If the table now has fewer rows, it falls back to
				// row 0.
				if(lastSelectedTableItemIndex < locDataViewer.getTable().getItemCount()) {
					locDataViewer.getTable().setSelection(lastSelectedTableItemIndex);					
				} else {
					lastSelectedTableItemIndex = 0;
					locDataViewer.getTable().setSelection(lastSelectedTableItemIndex);
				}
				dlgArea.layout();			
			}		
		}
		
		// Focus returns to the table whether or not anything changed.
		locDataViewer.getTable().setFocus();
	}
	
	public void setInitialFocus(){
		locTreeViewer.getControl().setFocus();
	}
	
	/**
	 * Enclosure and sensor nodes show their display label; any other element shows an empty
	 * string. No icons are drawn.
	 */
	public static class NBTreeLabelProvider extends LabelProvider {
		@Override
		public Image getImage(Object element) {
			return null;
		}
		@Override
		public String getText(Object element) {
			if (element instanceof NBTreeNode) {
				Object nbData = ((NBTreeNode)element).getDataObject();
				
				if (nbData instanceof NbEnclosure) {
					return ((NbEnclosure)nbData).getDisplayLabel();					
				} else if (nbData instanceof NbSensor) {
					return ((NbSensor)nbData).getDisplayLabel();					
				}	
			}
			return EMPTY_STRING;
		}	
	}
	
	/**
	 * Adapts NBTreeNode to the tree. getElements returns the input's children, so the root node
	 * itself never appears as an item.
	 */
	public static class NBTreeContentProvider implements ITreeContentProvider {
		private final Object[] EMPTY_ARRAY = new Object[0];
		protected TreeViewer viewer;
		
		@Override
		public void dispose() { }

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			this.viewer = (TreeViewer)viewer;
		}
		
		@Override
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof NBTreeNode) {
				NBTreeNode node = (NBTreeNode)parentElement;
				if (node.getChildren() != null)
					return node.getChildren().toArray();
			}
			
			// A leaf, a node with null children, or a foreign element yields an empty array, which
			// makes hasChildren false.
			return EMPTY_ARRAY;
		}

		@Override
		public Object getParent(Object element) {
			if (element instanceof NBTreeNode)
				return ((NBTreeNode)element).getParent();
			
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			return getChildren(element).length > 0;
		}

		@Override
		public Object[] getElements(Object inputElement) {						
			return getChildren(inputElement);
		}
	}
	
	/**
	 * Builds a name column and a value column, 200 pixels each. Each column sorts through a
	 * GenericTextSorter over its own label provider, and the name column is chosen as the initial
	 * sort column.
	 */
	protected void setupInfoColumns(TableViewer viewer) {
		final ColumnLabelProvider[] clps = { new LocationDataLabelProvider(), new LocationDataValueLabelProvider() };
		final String[] titles = { Messages.locationColName, Messages.locationValueColName };
		final int[] widths = { 200, 200 };
		final AbstractInvertableViewerSorter sorters[] = { new GenericTextSorter(clps[0]), new GenericTextSorter(clps[1]) };
		
		for (int i = 0; i < clps.length; i++) {
			ColumnLabelProvider l = clps[i];
			String title = titles[i];
			TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.LEFT);
			tvc.setLabelProvider(l);
			tvc.getColumn().setText(title);
			tvc.getColumn().setWidth(widths[i]);
			// The listener is not kept in a field; it is only given the viewer, column, sorter and
			// SWT.DOWN direction.
			TableSortSelectionListener tssl = new TableSortSelectionListener(viewer, tvc.getColumn(), sorters[i], SWT.DOWN, false);
			if (i == 0) {
				tssl.chooseColumnForSorting();
			}			
		}	
	}
	
	/**
	 * Name column: the field id from the pair's first element is turned into a localized name
	 * using the same prefix as the page.
	 */
	private static class LocationDataLabelProvider extends ColumnLabelProvider {
		private static final String RESOURCE_PREFIX = "location.";
		public Image getImage(Object element) {
			return null;
		}
		public String getText(Object element) {
			String text = EMPTY_STRING;
			if(element instanceof Pair<?, ?>) {
				text = DirectResourceBundle.getStringDirect(RESOURCE_PREFIX + ((Pair<String,?>) element).first.toString()); 
			}
			return text;
		}
		public void dispose() {
		}
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}	
	}
	
	/**
	 * Value column: shows the pair's second element, or an empty string when it is null.
	 */
	private static class LocationDataValueLabelProvider extends ColumnLabelProvider {
		public Image getImage(Object element) {
			return null;
		}
		public String getText(Object element) {
			String text = EMPTY_STRING;
			if (element != null && element instanceof Pair<?, ?> && ((Pair<String,?>) element).second != null) {
				text = ((Pair<String,?>) element).second.toString();
			} 			
			return text;
		}
		public void dispose() {
		}
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}
	}
	
	/**
	 * Turns a locatable item's LocationData into one (field id, text) row per known field. A
	 * missing or empty value shows "same as appliance" for a non-base enclosure and "same as pod"
	 * for anything that is not an enclosure. A base enclosure matches neither switch case, so its
	 * empty values stay blank. A set enclosure position is translated through the resource bundle;
	 * other fields show their raw value.
	 */
	private static class LocationDataContentProvider implements IStructuredContentProvider {
		public static final int TYPE_ENCLOSURE = 0;
		public static final int TYPE_SENSOR = 1;
		public static final int TYPE_BASE_ENCLOSURE = 2;
		
		public static final String TYPE_ENCLOSURE_LOCATION = "ENCLOSURERELLOC";
		
		public Object[] getElements(Object inputElement) {
			// get object type
			int objType;
			if (inputElement instanceof NbEnclosure) {
				objType = TYPE_ENCLOSURE;
				if (((NbEnclosure)inputElement).isBaseEnclosure()){
					objType = TYPE_BASE_ENCLOSURE;					
				}
			} else {
				objType = TYPE_SENSOR;
			}

			// Any input that is not an NbLocatable fails this cast. A null LocationData gives null
			// rows.
			LocationData input = ((NbLocatable)inputElement).getLocationData();
			if (input != null) {
				List<Pair<String, String>> fieldList = new ArrayList<Pair<String, String>>();
				LocationData.Field[] fields = LocationData.getFields();
				
				for (int i=0;i<LocationData.getFields().length;i++) {
					String val = EMPTY_STRING;
					if((input.getValue(fields[i].getId()) == null) || input.getValue(fields[i].getId()).isEmpty()) {
						switch (objType) {
							case TYPE_ENCLOSURE:
								val = Messages.locationSameAsAppliance;
								break;
							case TYPE_SENSOR:
								val = Messages.locationSameAsPod;
								break;
						}
					} else {
						if (fields[i].getId().toString().equals(TYPE_ENCLOSURE_LOCATION)) {
							val = DirectResourceBundle.getStringDirect(input.getValue(fields[i].getId())); 
						} else {
							val = input.getValue(fields[i].getId());
						}
					}
					
					@SuppressWarnings("unchecked")
					Pair<String, String> fPair = new Pair<String, String>((String) fields[i].getId(), val); 
					fieldList.add(fPair);
				}
				
				return fieldList.toArray();
			} else {
				return null;				
			}
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}	
	}
	
	/**
	 * Modal, resizable dialog holding a read-only combo of (key, label) options. It tracks the
	 * chosen label while open and maps it back to a key afterwards.
	 */
	public static class PositionDialog extends Dialog {
		private ComboViewer posCombo;
		
		private List<Pair<String, String>> posOptions;
		private String selOption;
		
		private Composite dlgDataArea;
		private Composite dialogArea;
		private String title;
		private String msg;

		public PositionDialog(Shell parentShell, String pTitle, String pMessage, List<Pair<String, String>> pOptions, String pSelectedOption) {
			super(parentShell);
			// The dialog's style is the parent shell's style plus resizing and application
			// modality.
			setShellStyle(parentShell.getStyle() | SWT.RESIZE | SWT.APPLICATION_MODAL);
			
			this.title = pTitle;
			this.msg = pMessage;
			this.posOptions = pOptions;
			this.selOption = pSelectedOption;
		}
		
		protected void configureShell(Shell newShell) {
		    super.configureShell(newShell);
		    if (title != null)
		        newShell.setText(title);
		}
		
		protected Control createDialogArea(Composite parent) {
			dialogArea = new Composite(parent, SWT.NONE);
			dialogArea.setLayout(new GridLayout(1, false));
			dialogArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			// Built on parent, as a sibling of the returned dialogArea composite rather than
			// inside it.
			dlgDataArea = new Composite(parent, SWT.NONE);
			dlgDataArea.setLayout(new GridLayout(1, false));
			dlgDataArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			Label userDialogNameLabel = new Label(dlgDataArea, SWT.RIGHT | SWT.SHADOW_OUT);
			userDialogNameLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));		
			userDialogNameLabel.setText(msg);
			
			posCombo = new ComboViewer(dlgDataArea,  SWT.READ_ONLY | SWT.DROP_DOWN);
			posCombo.getCombo().setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));		
		    
		    posCombo.setLabelProvider(new PositionComboLabelProvider());		 
		    posCombo.setContentProvider(new PositionComboContentProvider());
		    // Sorts the caller's list in place by label, ignoring case, so the "none" entry moves
		    // to wherever its label sorts.
		    Collections.sort(posOptions, new PairComparator());
		    posCombo.setInput(posOptions);
		    
		    // Preselection is by label. On a read-only SWT combo, text that matches no item leaves
		    // the combo without a selection.
		    posCombo.getCombo().setText(selOption);
		    
		    return dialogArea;
		}
		
		protected void okPressed() {
			// The combo text is read before super.okPressed closes the dialog and disposes its
			// widgets.
			selOption = posCombo.getCombo().getText();
			super.okPressed();
		}
		
		/**
		 * Returns the key of the first option whose label equals the chosen text, or an empty
		 * string if none matches. With duplicate labels, the first in sorted order wins.
		 */
		protected String getSelectedPosition() {
			for(Pair<String,String> pStr : posOptions) {
				if ((pStr.second).equals(selOption)) {
					return pStr.first;
				}
			}	
			return EMPTY_STRING;
		}
	}

	private static class PositionComboContentProvider implements
			IStructuredContentProvider {
	
		public void dispose() {
		}

		/**
		 * Only a List input yields items; any other input gives null.
		 */
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof List<?>) {
				return ((List<?>) inputElement).toArray();
			}
			return null;
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}
	
	private static class PositionComboLabelProvider implements ILabelProvider {
		public Image getImage(Object element) {
			return null;
		}
		/**
		 * Shows the pair's label; a null label fails on toString.
		 */
		public String getText(Object element) {
			String text = EMPTY_STRING;
			if(element instanceof Pair<?, ?>) {
				text = ((Pair<?, String>)element).second.toString();
			}
			return text;
		}
		public void addListener(ILabelProviderListener listener) {
		}
		public void dispose() {
		}
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}
		public void removeListener(ILabelProviderListener listener) {
		}
	}
	
	/**
	 * Orders pairs by upper-cased label, so "beta" sorts after "Alpha". A null label throws.
	 */
	public static class PairComparator implements Comparator<Object> {
		public int compare (Object aPair, Object anotherPair) {
			String str1 = ((Pair<?, String>) aPair).second.toUpperCase();
			String str2 = ((Pair<?, String>) anotherPair).second.toUpperCase();
			return str1.compareTo(str2);
		}
	}
}
