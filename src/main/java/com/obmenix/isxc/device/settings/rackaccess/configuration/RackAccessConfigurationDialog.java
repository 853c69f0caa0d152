/*
 * Shows a resizable title-area dialog for editing rack access cards on the selected devices. Only
 * bots that ERASModel accepts and that are online are kept, and every edit stays in one ERASModel
 * until Apply or OK pushes it to the bots. The left pane of a sash lists the cards in a sortable
 * table, or shows a placeholder when there are none; selecting a card makes it current. The right
 * pane shows that card's details and a door tree whose label providers read the current card
 * through ICurrentCardCallback. Buttons, context-menu actions and child dialogs change the model
 * and set changeMade, which enables Apply, while the model reports card changes back through the
 * IERASModelListener methods that refresh the views. The widgets are built from whatever the model
 * holds when open runs, so loadData runs first; without a card type, open shows the bot settings
 * dialog over a non-blocking window.
 */
package com.obmenix.isxc.device.settings.rackaccess.configuration;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.logging.Logger;
import com.obmenix.isxc.widgetutils.comparators.DeviceGroupComparator;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericTextSorter;
import com.obmenix.isxc.widgetutils.sorters.TableSortSelectionListener;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.ibm.icu.text.MessageFormat;
import com.netbotz.parser.variable.NbEnclosure;
import com.netbotz.parser.variable.NbRackAccessCard;
import com.netbotz.parser.variable.NbRackAccessUnregisteredCard;
import com.netbotz.parser.variable.sensor.NbDoorSensor;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class RackAccessConfigurationDialog extends TitleAreaDialog implements ICurrentCardCallback, IERASModelListener {
	/**
	 * Bots this dialog works on; the constructor removes every bot that ERASModel does not report
	 * as rack access or whose status is offline, so loadData and the card-type checks only see the
	 * remaining ones.
	 */
	private Collection<Bot> botList;
	/**
	 * Holds all card, door and schedule edits in memory until pushSettings sends them to the bots;
	 * the constructor registers this dialog as its listener.
	 */
	private final ERASModel erasModel = new ERASModel();
	private TableViewer cardViewer;
	private Composite contents;
	/**
	 * Card whose details and door schedules are shown; the door tree label providers read it
	 * through getCurrentCard, and it is null while the card table has no selection.
	 */
	private NbRackAccessCard currentCard;
	private TreeViewer doorViewer;
	private Label descText;
	private Label userText;
	private Group cardSettings;
	private Composite detailsComposite;
	private Composite masterComposite;
	/**
	 * Selection passed to the constructor; it becomes the door tree's input and its first element
	 * is selected there initially, so the tree shows the chosen groups and bots as given rather
	 * than the filtered bot list.
	 */
	private final StructuredSelection baseSelection;
	private Button add;
	private Button remove;
    private Button copy;
	private Button edit;
	private SashForm sashForm;
	private Label authSwipeButton;
	private Composite unlicensedComp;

	private final IDeviceService deviceService;

	private Label unregisteredLabel;

	private Hyperlink link;

	private Button applyButton;

	/**
	 * Set by every action that changes the model and cleared only after a successful Apply;
	 * updateApplyButton mirrors it onto the Apply button.
	 */
	private boolean changeMade = false;

	/**
	 * True when at least one bot removed by the constructor was offline, even if other bots
	 * stayed; hasComm reports its negation.
	 */
	private boolean offline = false;

	private Composite noCardComposite;

	private Composite cardComposite;

	/**
	 * Switches the master pane between the card table and the no-card message; updateMaster picks
	 * the top control from the card count.
	 */
	private StackLayout stackedlayout;

	private Composite stacked;
	
	/**
	 * Created once per dialog instance for the no-card message and disposed in close.
	 */
	private final Image infoImage = AbstractUIPlugin.imageDescriptorFromPlugin("com.obmenix.isxc.device.settings", "resources/info16.png").createImage(); //$NON-NLS-1$ //$NON-NLS-2$

	public RackAccessConfigurationDialog(Shell parentShell, StructuredSelection sel) {
		super(parentShell);
		
		// Adds resize to the parent's style bits so the dialog can be resized.
		setShellStyle(parentShell.getStyle() | SWT.RESIZE);
		
		deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
        
		if (sel == null) {
			// no selection
			botList = deviceService.getAllBotz(false);
		} else {
			botList = deviceService.getBotzFromSelection(sel);
		}
		
		// An explicit Iterator is used so bots can be removed while walking the collection;
		// removing inside a for-each loop breaks on the standard collections.
		Iterator<Bot> iter = botList.iterator();
		while (iter.hasNext()) {
			Bot b = iter.next();
			// A bot is dropped if it is not rack access or is offline, but only the offline case
			// sets the flag, so a non-rack-access bot never affects hasComm.
			if (!erasModel.isBotERAS(b.getId()) || b.getStatus().isOffline()) {
				iter.remove();
				if (b.getStatus().isOffline()) {
					offline = true;
				}
			}
		}
		
		this.baseSelection = sel;
		
		erasModel.addListener(this);
	}

	/**
	 * Progress totals one unit per bot plus a final one, so three bots give four units. Each bot
	 * is loaded through its own one-element list so cancellation can be checked between bots; a
	 * cancel returns before the final unit, leaving the later bots unloaded.
	 */
	public void loadData(IProgressMonitor monitor) {
		monitor.beginTask(Messages.RackAccessConfigLoadingMessage, botList.size()+1);
		for (Bot b:botList) {
			erasModel.initData(Arrays.asList(b));
			monitor.worked(1);
			if (monitor.isCanceled()) {
				return;
			}
		}
		monitor.worked(1);
	}
	
	/**
	 * True when at least one rack access bot survived the constructor filter.
	 */
	public boolean anyRackBotsFound() {
		return !botList.isEmpty();
	}
	
	public boolean hasComm() {
		return !offline;
	}

	
	/**
	 * Uses -1 as "no type seen yet" and compares every later bot with the first bot's type; types
	 * 2, 2, 3 give false, types 2, 2 give true, and an empty bot list gives true.
	 */
	public boolean areAllSameCardType() {
		boolean same = true;
		int cardType = -1;
		for (Bot b:botList) {
			int t = erasModel.getCardType(b.getId());
			if (cardType == -1) {
				cardType = t;
			} else if (t != cardType) {
				same = false;
			}
		}
		
		return same;
	}
	
	/**
	 * Collects the distinct card types and returns true only when they are exactly NO_CARD_TYPE
	 * plus one other type; {NO_CARD_TYPE, 2} gives true, while {2} alone or {NO_CARD_TYPE, 2, 3}
	 * give false.
	 */
	public boolean areAllSameCardTypeOrNone() {
		boolean sameornone = false;
		
		Set<Integer> set = new HashSet<Integer>();
		for (Bot b:botList) {
			int t = erasModel.getCardType(b.getId());
			set.add(t);
		}
		
		if (set.contains(ERASModel.NO_CARD_TYPE) && set.size() == 2) {
			sameornone = true;
		}
		
		return sameornone;
	}

	@Override
	public void create() {
		// super.create builds the shell and dialog area first, so the title, message and size
		// below are applied to widgets that already exist.
		super.create();
		setTitle(Messages.RackAccessConfigTitle);
		// indicate which card type we are dealing with
		final StringBuilder sb = new StringBuilder();
		// The message names the model's card type and appends an extra note when no type is set;
		// handleBotSettingsDialog rebuilds the same text after the settings change.
		String t = Messages.RackAccessConfigMessage2;
		sb.append(NLS.bind(t, erasModel.getCardTypeLabel()));
		if (!erasModel.isCardTypeSet()) {
			sb.append(Messages.RackAccessConfigMessageExtraNote);
		}
		setMessage(sb.toString());
		// Fixed initial size that replaces the size computed from the contents.
		getShell().setSize(1000, 700);
		// Links the shell to its help context so the workbench help system opens the matching
		// topic.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(), "com.obmenix.isxc.device.settings.RackAccessConfigurationDialogContextId"); //$NON-NLS-1$
	}

	@Override
	public int open() {
		// retval stays OK on the non-blocking path because super.open returns at once there, and
		// the dialog's outcome is decided later by its own buttons.
		int retval = Window.OK;
		boolean isBlocking = true;
		// without a card type the bot settings dialog is shown on top, non-blocking
		if (!erasModel.isCardTypeSet()) {
			isBlocking = false;
		}
		
		if (isBlocking) {
			retval = super.open();
		} else {
			// Non-blocking so super.open returns right away and the bot settings dialog can open
			// as a modal child over the now-visible dialog; OK there applies the new card type and
			// marks a change.
			setBlockOnOpen(false);
			super.open();
			BotSettingsDialog bsd = new BotSettingsDialog(getShell(), erasModel);
			if (bsd.open() == BotSettingsDialog.OK) {
				handleBotSettingsDialog();
			}
		}
		
		return retval;
	}

	
	@Override
	public boolean close() {
		// The image belongs to this instance, so it is released when the dialog closes, before
		// super.close disposes the widgets that show it.
		if (infoImage != null) {
			infoImage.dispose();
		}
		
		return super.close();
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.RackAccessConfigTitle);
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		// Two columns so the rows that span both, the unregistered-card row and the bot settings
		// link, stretch across the full width above and below the sash.
		contents = new Composite(parent, SWT.NONE);
		contents.setLayout(new GridLayout(2, false));
		contents.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Runs first so the unregistered-card row, when it is built, sits at the top of the grid.
		createShowUnlicensed();
		
		sashForm = new SashForm(contents, SWT.SMOOTH | SWT.HORIZONTAL);
		sashForm.setLayout(new GridLayout(2, false));
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// SashForm lays out its children in creation order, so master must be created before
		// details for the 35/65 weights to give the card table the narrower left pane.
		createMaster();
		createDetails();
		sashForm.setWeights(new int[] {35, 65});
		
		createBotSettings();

		// update uses both viewers and the master buttons, so it runs only after every pane
		// exists.
		update();
		
		// select first row of rack access card table
		Object elementZero = cardViewer.getElementAt(0);
		// Selecting the first row fires the card table's selection listener, which makes that card
		// current and fills the details pane.
		if (elementZero != null) {
			cardViewer.setSelection(new StructuredSelection(elementZero));
		}
		
		return contents;
	}
	
	protected void createButtonsForButtonBar(Composite parent) {

		// Apply uses the YES id so it is not handled as OK; its own listener pushes without
		// closing, and it starts disabled because changeMade is false.
		applyButton = createButton(parent, IDialogConstants.YES_ID, Messages.RackAccessConfigApply, false);
		applyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// pushSettings returns false on an unregistered-card conflict or a failed write,
				// which leaves changeMade set so the user can try again.
				if (pushSettings()) {
					// since data was successfully pushed to the bots, reset the changeMade flag
					changeMade = false;
					updateApplyButton();
				}
			}
		});

		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);

		updateApplyButton();
	}
	
	private void update() {
		updateMaster();
		updateDetails();
	}

	/**
	 * Enables or disables the control and then every descendant recursively, because disabling a
	 * Composite alone leaves its children looking enabled.
	 */
	private void setEnablementAll(Control con, boolean enabled) {
		con.setEnabled(enabled);
		
		if (con instanceof Composite) {
			Composite comp = (Composite)con;
			Control[] children = comp.getChildren();
			for (Control control : children) {
				setEnablementAll(control, enabled);
			}
		}
	}
	
	/**
	 * Builds a row spanning both columns under the sash, with a hyperlink that opens the bot
	 * settings dialog on the shared model.
	 */
	private void createBotSettings() {
		Composite comp = new Composite(contents, SWT.NONE);
        comp.setLayout(new GridLayout(3, false));
		comp.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false, 2, 1));

		FormToolkit toolkit = new FormToolkit(contents.getDisplay());
		Hyperlink link = toolkit.createHyperlink(comp, Messages.RackAccessConfigBotSettings, SWT.NONE);
		link.setBackground(comp.getBackground());
		link.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				BotSettingsDialog bsd = new BotSettingsDialog(getShell(), erasModel);
				if (BotSettingsDialog.OK == bsd.open()) {
					handleBotSettingsDialog();
				}
			}
		});
	}
	
	/**
	 * Refreshes the master pane because a new card type can enable or disable it, then rebuilds
	 * the title message and marks a change so Apply becomes available.
	 */
	private void handleBotSettingsDialog() {
		updateMaster();
		final StringBuilder sb = new StringBuilder();
		String t = Messages.RackAccessConfigMessage2;
		sb.append(NLS.bind(t, erasModel.getCardTypeLabel()));
		if (!erasModel.isCardTypeSet()) {
			sb.append(Messages.RackAccessConfigMessageExtraNote);
		}
		setMessage(sb.toString());
		changeMade = true;
		updateApplyButton();
	}
	

	/**
	 * Builds the right-hand pane: a group with the current card's fields, the door tree for that
	 * card's schedules, and Enable, Disable and Edit buttons that act on the tree selection.
	 */
	private void createDetails() {
		detailsComposite = new Composite(sashForm, SWT.NONE);
		detailsComposite.setLayout(new GridLayout());
		detailsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		cardSettings = new Group(detailsComposite, SWT.NONE);
		GridLayout gl = new GridLayout(4, false);
		cardSettings.setLayout(gl);
		cardSettings.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));

		StringBuilder sb = new StringBuilder();
		sb.append(Messages.RackAccessConfigCardId);
		// createMaster runs first and may already have made the first card current, so the fields
		// are filled once here; later changes go through updateDetails.
		if (currentCard != null) {
			sb.append(currentCard.getId());
		}
		cardSettings.setText(sb.toString());

		
		Label userLabel = new Label(cardSettings, SWT.NONE);
		userLabel.setText(Messages.RackAccessConfigUserName);
		userLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		userText = new Label(cardSettings, SWT.READ_ONLY | SWT.WRAP);
		userText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		if (currentCard != null) {
			userText.setText(currentCard.getUserName());
		}
		
		// Shown only when isAuthRequired holds for the current card; updateDetails toggles it
		// again on each card selection.
		authSwipeButton = new Label(cardSettings, SWT.CHECK);
		authSwipeButton.setLayoutData(new GridData(SWT.DEFAULT, SWT.DEFAULT, false, false, 1, 1));
		authSwipeButton.setText(Messages.RackAccessConfigAuthSwipeReq);
		if (currentCard != null) {
			authSwipeButton.setVisible(isAuthRequired(currentCard));
		}

		Label descLabel = new Label(cardSettings, SWT.NONE);
		descLabel.setText(Messages.RackAccessConfigDescription);
		descLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		descText = new Label(cardSettings, SWT.READ_ONLY | SWT.WRAP);
		descText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));
		if (currentCard != null) {
			descText.setText(currentCard.getDescription());
		}
		
		// The read-only labels take the group's background so they blend into it.
		userText.setBackground(cardSettings.getBackground());
		descText.setBackground(cardSettings.getBackground());

		final Composite rackComposite = new Composite(detailsComposite, SWT.NONE);
		rackComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		gl = new GridLayout(1, false);
		gl.marginHeight = 0;
		gl.marginWidth= 0;
		rackComposite.setLayout(gl);

		// Multi-selection lets Enable, Disable and Edit act on several doors, enclosures, bots or
		// groups at once.
		doorViewer = new TreeViewer(rackComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		doorViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The content provider reads the model to expand groups and bots down to their door
		// sensors.
		doorViewer.setContentProvider(new DeviceGroupBotNbSensorContentProvider(erasModel));
        doorViewer.getTree().setHeaderVisible(true);
        setupDoorColumns(doorViewer);
        // expandAll runs before the comparator is set, and setting the comparator refreshes the
        // viewer, so the expanded tree is then shown in sorted order.
        doorViewer.setInput(baseSelection.toArray());
        doorViewer.expandAll();
        doorViewer.setComparator(new DeviceGroupComparator());
        if (!baseSelection.isEmpty()) {
        	doorViewer.setSelection(new StructuredSelection(baseSelection.toList().get(0)));
        }
		doorViewer.getTree().setLinesVisible(false);
        setupContextMenu();

		// Double-clicking a tree row edits schedules for the current tree selection, the same as
		// the Edit button.
		doorViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				doEdit();
			}
		});

		final Composite treebuttonComposite = new Composite(rackComposite, SWT.NONE);
		treebuttonComposite.setLayoutData(new GridData(SWT.RIGHT, SWT.DEFAULT, true, false, 1, 1));
		
		RowLayout rl = new RowLayout();
		rl.wrap = true;
		
		// All three buttons share the width of the widest label so they line up.
		int buttonWidth = calcButtonWidth(Messages.RackAccessConfigEnable,
				Messages.RackAccessConfigDisable, Messages.RackAccessConfigEditAccess);
		
		treebuttonComposite.setLayout(rl);
		
		Button enableButton = new Button(treebuttonComposite, SWT.PUSH);
		enableButton.setLayoutData(new RowData(buttonWidth, SWT.DEFAULT));
		enableButton.setText(Messages.RackAccessConfigEnable);
		enableButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				// Each click creates a fresh action and runs it against the tree selection at that
				// moment.
				new EnableAction().run();
			}
		});
		Button disableButton = new Button(treebuttonComposite, SWT.PUSH);
		disableButton.setLayoutData(new RowData(buttonWidth, SWT.DEFAULT));
		disableButton.setText(Messages.RackAccessConfigDisable);
		disableButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				new DisableAction().run();
			}
		});
		
		Button editButton = new Button(treebuttonComposite, SWT.PUSH);
		editButton.setLayoutData(new RowData(buttonWidth, SWT.DEFAULT));
		editButton.setText(Messages.RackAccessConfigEditAccess);
		editButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				new EditAction().run();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	/**
	 * setRemoveAllWhenShown clears the menu before each showing and the listener adds fresh
	 * actions, so each action's isEnabled is checked against the selection at the moment the menu
	 * opens.
	 */
	private void setupContextMenu() {
		MenuManager menuMgr = new MenuManager(); 
		menuMgr.setRemoveAllWhenShown(true); 
		menuMgr.addMenuListener(new IMenuListener() { 
			public void menuAboutToShow(IMenuManager manager) {
				manager.add(new EnableAction());
				manager.add(new DisableAction());
				manager.add(new EditAction());
				manager.add(new Separator());
				manager.add(new ExpandAllAction());
				manager.add(new CollapseAllAction());
				manager.add(new Separator());
				manager.add(new SelectAllDoorsAction());
				manager.add(new SelectAllDoor1Action());
				manager.add(new SelectAllDoor2Action());
			} 
		});

		Menu createContextMenu = menuMgr.createContextMenu(doorViewer.getControl());
		doorViewer.getControl().setMenu(createContextMenu);
	}

	/**
	 * Resolves each selected element to door sensors. A door is taken as is, an enclosure or bot
	 * contributes the model's doors for its GUID or id, a device group is resolved to its bots
	 * first, and other element types add nothing. Results go into an ArrayList, so a door reached
	 * through two selected elements, such as a bot and one of its own doors, appears twice.
	 */
	protected Collection<NbDoorSensor> getAllDoorsFromSelection(
			StructuredSelection ss) {
		Collection<NbDoorSensor> doors = new ArrayList<NbDoorSensor>();
		for (Object o : ss.toList()) {
			if (o instanceof NbDoorSensor) {
				doors.add((NbDoorSensor)o);
			} else if (o instanceof NbEnclosure) {
				doors.addAll(erasModel.getDoorsForEnclosure(((NbEnclosure)o).getGuid()));
			} else if (o instanceof Bot) {
				doors.addAll(erasModel.getDoorsForBot(((Bot)o).getId()));
			} else if (o instanceof DeviceGroup) {
				Collection<Bot> bortz = deviceService.getBotzFromSelection(new StructuredSelection(o));
				for (Bot bot : bortz) {
					doors.addAll(erasModel.getDoorsForBot(bot.getId()));
				}
			}
		}
		
		return doors;
	}

	/**
	 * Both columns get this dialog as the callback, so they render text for whichever card is
	 * current when the tree refreshes.
	 */
	private void setupDoorColumns(TreeViewer doorViewer) {
		final TreeViewerColumn doorColumn = new TreeViewerColumn(doorViewer, SWT.LEFT);
		doorColumn.setLabelProvider(new DoorLabelProvider(erasModel, this));
		doorColumn.getColumn().setText(Messages.RackAccessConfigDoor);
        doorColumn.getColumn().setMoveable(true);
        doorColumn.getColumn().setWidth(400);

		final TreeViewerColumn schduleColumn = new TreeViewerColumn(doorViewer, SWT.LEFT);
		schduleColumn.setLabelProvider(new DoorScheduleLabelProvider(erasModel, this));
		schduleColumn.getColumn().setText(Messages.RackAccessConfigSchedule);
		schduleColumn.getColumn().setMoveable(true);
		schduleColumn.getColumn().setWidth(200);
	}

	
	/**
	 * Builds the left pane: a stack holding the card table and a no-card message, with the Add,
	 * Edit, Remove and Copy buttons below it.
	 */
	private void createMaster() {
		masterComposite = new Composite(sashForm, SWT.NONE);
		masterComposite.setLayout(new GridLayout(1, false));
		masterComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Both children share one cell; StackLayout shows only topControl, which updateMaster
		// flips between them.
		stacked = new Composite(masterComposite, SWT.NONE);
		stacked.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		stackedlayout = new StackLayout();
		stackedlayout.marginHeight = 0;
		stackedlayout.marginWidth = 0;
		stacked.setLayout(stackedlayout);
		
		cardComposite = new Composite(stacked, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		cardComposite.setLayout(gl);
		cardComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		noCardComposite = new Composite(stacked, SWT.BORDER);
		noCardComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		noCardComposite.setLayout(new GridLayout(1, false));
		noCardComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		// INHERIT_FORCE makes the children draw on the same white background.
		noCardComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		
		Composite together = new Composite(noCardComposite, SWT.NONE);
		together.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
		together.setLayout(new GridLayout(2, false));
		
		Label l = new Label(together, SWT.NONE);
		l.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		l.setLayoutData(new GridData());
		l.setImage(infoImage);

		l = new Label(together, SWT.NONE);
		l.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		l.setLayoutData(new GridData());
		l.setFont(JFaceResources.getBannerFont());
		l.setText(Messages.RackAccessConfigAddCardSuggestion);
		
		stackedlayout.topControl = cardComposite;

		cardViewer = new TableViewer(cardComposite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		cardViewer.getTable().setLinesVisible(false);
		// The filterator gets the column label providers in setupTextFilterator, which reads them
		// from the table and so must run after setupCardColumns has created the columns.
		final ColumnTextFilterator<NbRackAccessCard> filterator = new ColumnTextFilterator<NbRackAccessCard>();
		
		final ArrayContentProvider contentProvider = new ArrayContentProvider();
		cardViewer.setContentProvider(contentProvider);
		cardViewer.getTable().setHeaderVisible(true);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		cardViewer.getTable().setLayoutData(gd);
		cardViewer.getTable().setLinesVisible(true);
		cardViewer.getTable().setHeaderVisible(true);
		setupCardColumns(cardViewer);
		setupTextFilterator(filterator);

		// The first card becomes current here, before the selection listener is attached, so
		// createDetails can already fill its fields.
		Collection<NbRackAccessCard> allcards = erasModel.getAllCards();
		cardViewer.setInput(allcards);
		if (!allcards.isEmpty()) {
			setCurrentCard((new ArrayList<NbRackAccessCard>(allcards)).get(0));
		}

        // An empty selection yields a null first element, which clears the current card and
        // empties the details pane.
        cardViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				setCurrentCard((NbRackAccessCard)((StructuredSelection)event.getSelection()).getFirstElement());
				updateDetails();
			}
        });
        
		cardViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				doCardEdit();
			}
		});

		Composite buttonComp = new Composite(masterComposite, SWT.NONE);
		RowLayout rl = new RowLayout();
		rl.marginWidth = 0;
		rl.marginHeight = 0;
		rl.wrap = true;
		buttonComp.setLayout(rl);
		gd = new GridData(SWT.FILL, SWT.DEFAULT, true, false);
		buttonComp.setLayoutData(gd);

		int buttonWidth = calcButtonWidth(Messages.RackAccessConfigAdd,
				Messages.RackAccessConfigEdit, Messages.RackAccessConfigCopy,
				Messages.RackAccessConfigRemove);
		
		add = new Button(buttonComp, SWT.PUSH);
		add.setLayoutData(new RowData(buttonWidth, SWT.DEFAULT));
		add.setText(Messages.RackAccessConfigAdd);
		add.addSelectionListener(new SelectionListener() {
			// The limit is checked before the add dialog opens; when the card count exceeds
			// MAX_CARDS a warning is shown and nothing is added.
			public void widgetSelected(SelectionEvent e) {
				// 0 = ok, 4 = too many cards
				int response = ERASModel.NO_ERROR;
				if (erasModel.getAllCards().size() > ERASModel.MAX_CARDS) {
					response = ERASModel.ERROR_TOO_MANY_CARDS;
					handleErrorResponse(response);
				}
				if (response == ERASModel.NO_ERROR) {
					final AddEditRackAccessCardDialog addcard = new AddEditRackAccessCardDialog(getShell(), erasModel);
					if (addcard.open() == AddEditRackAccessCardDialog.OK) {
						final NbRackAccessCard card = addcard.getCard();
						// After the model takes the card, the change is flagged and the new card
						// is selected, which through the selection listener makes it current.
						erasModel.addCard(card);
						changeMade = true;
						updateApplyButton();
						cardViewer.setSelection(new StructuredSelection(card));
					}
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		edit = new Button(buttonComp, SWT.PUSH);
		edit.setLayoutData(new RowData(buttonWidth, SWT.DEFAULT));
		edit.setText(Messages.RackAccessConfigEdit);
		edit.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				doCardEdit();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		
		remove = new Button(buttonComp, SWT.PUSH);
		remove.setLayoutData(new RowData(buttonWidth, SWT.DEFAULT));
		remove.setText(Messages.RackAccessConfigRemove);
		remove.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				if (getCurrentCard() != null
						&& MessageDialog.openConfirm(getShell(),
								Messages.removeCardconfirmationTitle,
								Messages.removeCardConfirmationMessage)) {

					// save the index of the one just prior to the selection
					// that is the one that should be set next
					NbRackAccessCard cc = getCurrentCard();
					// Removing the card in row 3 selects row 2 afterwards, and removing the card
					// in row 0 selects whatever is then row 0.
					int indexof = 0;
					for (int i=0;i<cardViewer.getTable().getItemCount();i++) {
						TableItem ti = cardViewer.getTable().getItem(i);
						if (ti.getData().equals(cc)) {
							indexof = Math.max(i-1, 0);
							break;
						}
					}
					
					// The index was found beforehand because the card's row no longer exists after
					// this call.
					erasModel.removeCard(cc);

					// set selection back after refresh
					if (cardViewer.getTable().getItemCount() > 0) {
						Object first = cardViewer.getElementAt(indexof);
						cardViewer.setSelection(new StructuredSelection(first));
					}
					
					changeMade = true;
					updateApplyButton();
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		copy = new Button(buttonComp, SWT.PUSH);
		copy.setLayoutData(new RowData(buttonWidth, SWT.DEFAULT));
		copy.setText(Messages.RackAccessConfigCopy);
		copy.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Opens a dialog to pick target cards, then has the model copy from the current
				// card to them, taking the auth-swipe setting from the source only when the dialog
				// asks for it; the table input is reset to show the result.
				final CopyRackAccessCardDialog copycard = new CopyRackAccessCardDialog(getShell(), currentCard, erasModel);
				if (copycard.open() == CopyRackAccessCardDialog.OK) {
					Collection<NbRackAccessCard> cards = copycard.getCards();
					erasModel.copyCards(currentCard, cards, copycard.useAuthSwipeFromSrcCard());
					Collection<NbRackAccessCard> allcards = erasModel.getAllCards();
					cardViewer.setInput(allcards);
					changeMade = true;
					updateApplyButton();
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	private void setCurrentCard(NbRackAccessCard card) {
		currentCard = card;
	}

	/**
	 * Details are enabled only while a card row is selected; the door tree is refreshed because
	 * its labels depend on the current card.
	 */
	private void updateDetails() {
		ISelection sel = cardViewer.getSelection();
		setEnablementAll(detailsComposite, !sel.isEmpty());

		doorViewer.refresh();
		if (currentCard != null) {
			cardSettings.setText(Messages.RackAccessConfigCardId+currentCard.getId());
			userText.setText(currentCard.getUserName());
			descText.setText(currentCard.getDescription());
			authSwipeButton.setVisible(isAuthRequired(currentCard));
		} else {
			// With no current card the text fields are cleared and the auth indicator is hidden.
			userText.setText(""); //$NON-NLS-1$
			descText.setText(""); //$NON-NLS-1$
			authSwipeButton.setVisible(false);
		}
		detailsComposite.layout();

	}

	/**
	 * Parses the card's access string as an int and compares it with 3000; a non-numeric string
	 * throws NumberFormatException.
	 */
	private boolean isAuthRequired(NbRackAccessCard card) {
		return Integer.parseInt(card.getAccess()) == 3000;
	}

	
	/**
	 * Without a card type the whole master pane is disabled and the stack is left as it is.
	 * Otherwise Edit and Remove need at least one card and Copy needs at least two, so a copy has
	 * a source and another card to copy to.
	 */
	private void updateMaster() {
		setEnablementAll(masterComposite, erasModel.isCardTypeSet());
		if (erasModel.isCardTypeSet()) {
			edit.setEnabled(!erasModel.getAllCards().isEmpty());
			remove.setEnabled(!erasModel.getAllCards().isEmpty());
			copy.setEnabled(erasModel.getAllCards().size() > 1);

			// display a message if no rack access cards are present
			if (erasModel.getAllCards().isEmpty()) {
				stackedlayout.topControl = noCardComposite;
			} else {
				stackedlayout.topControl = cardComposite;
			}
			stacked.layout();
		}
	}
	
	/**
	 * The row is built only when unregistered cards exist at creation. The fields
	 * unregisteredLabel and link are assigned only here, and setUnregisteredText depends on them.
	 */
	private void createShowUnlicensed() {
		// Cards are read once here; the listener below and unregisteredCardsChanged update the row
		// later.
		Collection<NbRackAccessUnregisteredCard> cards = erasModel.getUnregisteredCards();
		if (!cards.isEmpty()) {

			unlicensedComp = new Composite(contents, SWT.NONE);
			unlicensedComp.setLayout(new GridLayout(2, false));
			unlicensedComp.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false, 2, 1));

			unregisteredLabel = new Label(unlicensedComp, SWT.NONE);
			unregisteredLabel.setLayoutData(new GridData());
			FormToolkit toolkit = new FormToolkit(contents.getDisplay());
			link = toolkit.createHyperlink(unlicensedComp, "", SWT.NONE); //$NON-NLS-1$
			setUnregisteredText();
			link.setBackground(unlicensedComp.getBackground());
			link.addHyperlinkListener(new HyperlinkAdapter() {
				@Override
				public void linkActivated(HyperlinkEvent e) {
					UnregisteredCardDialog ud = new UnregisteredCardDialog(getShell(), erasModel);
					if (ud.open() == UnregisteredCardDialog.OK) {
						// When the dialog resolves every unregistered card, the row is removed and
						// the change is flagged; otherwise only the count text is refreshed.
						if (erasModel.getUnregisteredCards().isEmpty()) {
							unlicensedComp.dispose();
							contents.layout();
							changeMade = true;
							updateApplyButton();
						} else {
							setUnregisteredText();
							contents.layout();
						}
					}
				}
			});
		}
		
	}

	/**
	 * The count fills the label pattern twice, as a number and in words through getNumbersAsWords,
	 * and also fills the link text.
	 */
	private void setUnregisteredText() {
		int number = erasModel.getUnregisteredCardsNumber();
		String ns = getNumbersAsWords(number);
		final String txt = MessageFormat.format(Messages.unregisteredCardsMessage, number, ns);
		unregisteredLabel.setText(txt);
		link.setText(MessageFormat.format(Messages.showUnregisteredCards, number));
	}
	
	/**
	 * Formats the number through the numbersAsWords message pattern, so the wording comes entirely
	 * from that message.
	 */
	public String getNumbersAsWords(int number) {
		return MessageFormat.format(Messages.numbersAsWords, number);
	}

	/**
	 * Collects one label provider per existing column, in column order, so the filterator can
	 * match text as each column displays it.
	 */
	private void setupTextFilterator(ColumnTextFilterator<NbRackAccessCard> filterator) {
		int colcount = cardViewer.getTable().getColumnCount();
		
		List<ColumnLabelProvider> providers = new ArrayList<ColumnLabelProvider>(colcount);
		for (int i=0;i<colcount;i++) {
			ColumnLabelProvider lp = (ColumnLabelProvider)cardViewer.getLabelProvider(i);
			providers.add(lp);
		}
		filterator.setLabelProviders(providers);
	}


	/**
	 * Builds the two visible columns, card id and user name; each column takes its label provider,
	 * title, weight and sorter from the arrays at the same index.
	 */
	private void setupCardColumns(TableViewer viewer) {
		// label providers
		final ColumnLabelProvider[] clps = new ColumnLabelProvider[] {
				new CardIdLabelProvider(), 
				new NameLabelProvider(),
		};
		
		final String[] titles = new String[] {
				Messages.RackAccessConfigCardIDColumn,
				Messages.RackAccessConfigUserNameColumn,
		};

		final int[] widths = new int[] {
				31,
				69,
		};

		final AbstractInvertableViewerSorter[] sorters = new AbstractInvertableViewerSorter[] {
				new GenericTextSorter(new CardIdLabelProvider()),
				new GenericTextSorter(new NameLabelProvider()),
				new GenericTextSorter(new DescriptionLabelProvider()),
		};
		
		TableLayout layout = new TableLayout();
		
		for (int i=0;i<clps.length;i++) {
			// Weights 31 and 69 split the width about one third to two thirds, each column has a
			// 75 pixel minimum, and columns can be resized.
			layout.addColumnData(new ColumnWeightData(widths[i], 75, true));
		}
		
		viewer.getTable().setLayout(layout);
		viewer.getTable().layout();

		// tell the viewer where to find the data strings for columns
		for (int i=0;i<clps.length;i++) {
			ColumnLabelProvider columnLabelProvider = clps[i];
			String title = titles[i];
			
			TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.LEFT);
			tvc.setLabelProvider(columnLabelProvider);
			tvc.getColumn().setText(title);
			// Clicking a column header sorts the table by that column's text; the first column is
			// chosen as the initial sort.
			TableSortSelectionListener tssl = new TableSortSelectionListener(viewer, tvc.getColumn(), sorters[i], SWT.DOWN, false);
			if (i==0) {
				tssl.chooseColumnForSorting();
			}
		}
	}
	
	@Override
	public void okPressed() {
		if (pushSettings()) {
			super.okPressed();
		}
	}
	
	
	// return true if push was successful; return false if there was a problem
	private boolean pushSettings() {
		boolean unregisteredCardProblem = false;

		// A non-null result is the id of a card that conflicts with the unregistered cards; the
		// push is skipped and the id is shown in a warning.
		String uncardId = erasModel.checkRegisteredVsUnregistered();
		if (uncardId == null) {
			ProgressMonitorDialog pmd = new ProgressMonitorDialog(getShell());
			try {
				// Runs the push in a forked thread under a progress dialog that cannot be
				// cancelled; an exception thrown by the model arrives wrapped in
				// InvocationTargetException.
				pmd.run(true, false, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						erasModel.pushToBots(monitor);
					}
				});
			} catch (InvocationTargetException e) {
				Logger.getInstance().logError(null, e);
				MessageDialog.openError(getShell(), Messages.infrastruxureCentral, Messages.settingsWriteFailed);
				return false;
			} catch (InterruptedException e) {
				Logger.getInstance().logError(null, e);
				MessageDialog.openError(getShell(), Messages.infrastruxureCentral, Messages.settingsWriteFailed);
				return false;
			}
		} else {
			unregisteredCardProblem  = true;
			MessageDialog.openWarning(getShell(),
					Messages.RackAccessConfigUnregisteredCardProblemTitle,
					NLS.bind(Messages.RackAccessConfigUnregisteredCardProblemMessage, uncardId));
		}
		return !unregisteredCardProblem;
	}
	
	/**
	 * Returns the card description, or null for any other element; it backs the description
	 * sorter.
	 */
	public static class DescriptionLabelProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			String result = null;
			if (element instanceof NbRackAccessCard) {
				NbRackAccessCard card = (NbRackAccessCard)element;
				result = card.getDescription();
			}
			return result;
		}
	}

	@Override
	public NbRackAccessCard getCurrentCard() {
		return currentCard;
	}

	@Override
	public void schedulesChanged(String uid) {
		if (getCurrentCard() != null && getCurrentCard().getId().equals(uid)) {
			doorViewer.refresh();
		}
	}

	@Override
	public void userAdded(String uid) {
		cardViewer.setInput(erasModel.getAllCards());
		updateMaster();
	}

	@Override
	public void userChanged(String uid) {
		// A changed card keeps its row, so refreshing the labels and the details is enough.
		cardViewer.refresh();
		updateDetails();
	}

	@Override
	public void userRemoved(String uid) {
		cardViewer.setInput(erasModel.getAllCards());
		updateMaster();
	}

	@Override
	public void unregisteredCardsChanged() {
		Collection<NbRackAccessUnregisteredCard> cards = erasModel.getUnregisteredCards();
		if (cards.isEmpty()) {
			unlicensedComp.dispose();
		}
		contents.layout();
	}
	
	/**
	 * Asks the model whether more cards are registered than allowed.
	 */
	public boolean tooManyCards() {
		return erasModel.tooManyRegisteredCards();
	}
	
	public void changeNoneCardTypeToOther() {
		erasModel.changeNoneCardTypeToOther();
	}

	public String getCardType() {
		return erasModel.getCardTypeLabel();
	}

	/**
	 * Expands the whole subtree below the first selected tree element; Enable, Disable and doEdit
	 * also run it to show their results.
	 */
	private class ExpandAllAction extends Action {
		public ExpandAllAction() {
			setText(Messages.RackAccessConfigExpand);
		}
		
		public void run() {
			StructuredSelection sel = (StructuredSelection)doorViewer.getSelection();
			doorViewer.expandToLevel(sel.getFirstElement(), AbstractTreeViewer.ALL_LEVELS);
		}
		
		/**
		 * Enabled only for exactly one selected element that is not a door, since doors have no
		 * children to expand.
		 */
		public boolean isEnabled() {
			StructuredSelection sel = (StructuredSelection)doorViewer.getSelection();
			Object first = sel.getFirstElement();
			boolean enabled = !(first instanceof NbDoorSensor) && sel.size() == 1;
			return enabled;
		}
	}
	
	/**
	 * Collapses the subtree below the first selected element, under the same enablement rule as
	 * expanding.
	 */
	private class CollapseAllAction extends Action {
		public CollapseAllAction() {
			setText(Messages.RackAccessConfigCollapse);
		}
		
		public void run() {
			StructuredSelection sel = (StructuredSelection)doorViewer.getSelection();
			// Collapses every level below the first selected element.
			doorViewer.collapseToLevel(sel.getFirstElement(), AbstractTreeViewer.ALL_LEVELS);
		}
		
		public boolean isEnabled() {
			StructuredSelection sel = (StructuredSelection)doorViewer.getSelection();
			Object first = sel.getFirstElement();
			boolean enabled = !(first instanceof NbDoorSensor) && sel.size() == 1;
			return enabled;
		}
	}

	/**
	 * Expands the first selected element and replaces the tree selection with its front doors
	 * followed by its back doors.
	 */
	private class SelectAllDoorsAction extends Action {
		public SelectAllDoorsAction() {
			setText(Messages.RackAccessConfigSelectAllDoors);
		}
		
		public void run() {
			StructuredSelection sel = (StructuredSelection)doorViewer.getSelection();
			doorViewer.expandToLevel(sel.getFirstElement(), AbstractTreeViewer.ALL_LEVELS);
			List<NbDoorSensor> doorz = erasModel.getFrontDoorsFromSelection(sel.getFirstElement());
			doorz.addAll(erasModel.getBackDoorsFromSelection(sel.getFirstElement()));
			doorViewer.setSelection(new StructuredSelection(doorz));
		}
		
		public boolean isEnabled() {
			StructuredSelection sel = (StructuredSelection)doorViewer.getSelection();
			Object first = sel.getFirstElement();
			boolean enabled = !(first instanceof NbDoorSensor) && sel.size() == 1;
			return enabled;
		}
	}
	
	/**
	 * Like selecting all doors, but the new selection holds only the front doors of the first
	 * selected element.
	 */
	private class SelectAllDoor1Action extends Action {
		public SelectAllDoor1Action() {
			setText(Messages.RackAccessConfigSelectAllDoor1);
		}
		
		public void run() {
			StructuredSelection sel = (StructuredSelection)doorViewer.getSelection();
			doorViewer.expandToLevel(sel.getFirstElement(), AbstractTreeViewer.ALL_LEVELS);
			List<NbDoorSensor> doorz = erasModel.getFrontDoorsFromSelection(sel.getFirstElement());
			doorViewer.setSelection(new StructuredSelection(doorz));
		}
		
		public boolean isEnabled() {
			StructuredSelection sel = (StructuredSelection)doorViewer.getSelection();
			Object first = sel.getFirstElement();
			boolean enabled = !(first instanceof NbDoorSensor) && sel.size() == 1;
			return enabled;
		}
	}
	
	/**
	 * Like selecting all doors, but the new selection holds only the back doors of the first
	 * selected element.
	 */
	private class SelectAllDoor2Action extends Action {
		public SelectAllDoor2Action() {
			setText(Messages.RackAccessConfigSelectAllDoor2);
		}
		
		public void run() {
			StructuredSelection sel = (StructuredSelection)doorViewer.getSelection();
			doorViewer.expandToLevel(sel.getFirstElement(), AbstractTreeViewer.ALL_LEVELS);
			List<NbDoorSensor> doorz = erasModel.getBackDoorsFromSelection(sel.getFirstElement());
			doorViewer.setSelection(new StructuredSelection(doorz));
		}
		
		public boolean isEnabled() {
			StructuredSelection sel = (StructuredSelection)doorViewer.getSelection();
			Object first = sel.getFirstElement();
			boolean enabled = !(first instanceof NbDoorSensor) && sel.size() == 1;
			return enabled;
		}
	}
	
	
	/**
	 * Calls enableDoors for the current card on every door the tree selection resolves to, then
	 * expands the first selected element and flags a change.
	 */
	private class EnableAction extends Action {
		public EnableAction() {
			setText(Messages.RackAccessConfigEnable);
		}
		
		public void run() {
			final NbRackAccessCard card = getCurrentCard();
			final StructuredSelection ss = (StructuredSelection)doorViewer.getSelection();
			Collection<NbDoorSensor> doors = getAllDoorsFromSelection(ss);
			erasModel.enableDoors(doors, card);

			new ExpandAllAction().run();
			
			changeMade = true;
			updateApplyButton();
		}
		
		/**
		 * Always enabled, unlike the navigation actions, which need a single non-door element.
		 */
		public boolean isEnabled() {
			boolean enabled = true;
			return enabled;
		}
	}
	
	/**
	 * Calls disableDoors for the current card on every door the tree selection resolves to, then
	 * expands the first selected element and flags a change.
	 */
	private class DisableAction extends Action {
		public DisableAction() {
			setText(Messages.RackAccessConfigDisable);
		}
		
		public void run() {
			final NbRackAccessCard card = getCurrentCard();
			final StructuredSelection ss = (StructuredSelection)doorViewer.getSelection();
			Collection<NbDoorSensor> doors = getAllDoorsFromSelection(ss);
			erasModel.disableDoors(doors, card);
			new ExpandAllAction().run();

			changeMade = true;
			updateApplyButton();
		}
		
		public boolean isEnabled() {
			boolean enabled = true;
			return enabled;
		}
	}
	
	/**
	 * edit action
	 */
	private class EditAction extends Action {
		public EditAction() {
			setText(Messages.RackAccessConfigEdit);
		}
		
		public void run() {
			doEdit();
		}
		
		public boolean isEnabled() {
			boolean enabled = true;
			return enabled;
		}
	}
	
	/**
	 * Does nothing without a current card. A single selected door opens its own schedule directly;
	 * otherwise all doors under the selection are gathered, and if their schedules differ the
	 * dialog opens in mixed mode with the default none schedule. Doors with schedules A, A, B stop
	 * at the third door and are marked mixed, while an empty door list passes a null schedule.
	 */
	private void doEdit() {
		final NbRackAccessCard card = getCurrentCard();
		
		if (card != null) {
			final StructuredSelection ss = (StructuredSelection)doorViewer.getSelection();
			
			if (ss.size() == 1 && ss.getFirstElement() instanceof NbDoorSensor) {
				NbDoorSensor door = (NbDoorSensor)ss.getFirstElement();
				String schedule = erasModel.getScheduleForDoorForCard(card.getId(), door);
				final DoorScheduleDialog dialog = new DoorScheduleDialog(getShell(), schedule, currentCard, false);
				if (dialog.open() == DoorScheduleDialog.OK) {
					String newSched = dialog.getSchedule();
					erasModel.saveSchedule(newSched, door, card);
					changeMade = true;
					updateApplyButton();
				}
			} else {
				boolean isMixed = false;
				Collection<NbDoorSensor> doors = getAllDoorsFromSelection(ss);
				String schedule = null;
				for (NbDoorSensor door : doors) {
					String s = erasModel.getScheduleForDoorForCard(card.getId(), door);
					if (schedule == null) {
						schedule = s;
					} else {
						if (!s.equals(schedule)) {
							// differing schedules: show the mixed state
							schedule = ERASModel.DEFAULT_NONE_SCHEDULE;
							isMixed = true;
							break;
						}
					}
				}
				
				final DoorScheduleDialog dialog = new DoorScheduleDialog(getShell(), schedule, currentCard, isMixed);
				if (dialog.open() == DoorScheduleDialog.OK) {
					String newSched = dialog.getSchedule();
					erasModel.saveSchedule(newSched, doors, card);
					changeMade = true;
					updateApplyButton();
				}
			}
			// Runs even when the dialog was cancelled, expanding the selection and refreshing the
			// tree so the schedules on show match the model.
			new ExpandAllAction().run();
			doorViewer.refresh();
		}
	}
	
	/**
	 * Edits the current card through the model and flags a change; the model's userChanged
	 * callback refreshes the table and details.
	 */
	private void doCardEdit() {
		final AddEditRackAccessCardDialog editcard = new AddEditRackAccessCardDialog(getShell(), erasModel, currentCard);
		if (editcard.open() == AddEditRackAccessCardDialog.OK) {
			final NbRackAccessCard card = editcard.getCard();
			erasModel.editCard(card);
			changeMade = true;
			updateApplyButton();
		}
	}
	
	/**
	 * Width is the widest label's pixel extent plus two average character widths of padding, so a
	 * widest label of 60 pixels with an average character width of 7 gives 74. The GC is disposed
	 * before returning.
	 */
	private int calcButtonWidth(String... buttonNames) {
		int maxWidth = Integer.MIN_VALUE;
		final GC gc = new GC(Display.getDefault());
		for (int i=0; i< buttonNames.length;i++) {
			String string = buttonNames[i];
			maxWidth = Math.max(gc.stringExtent(string).x, maxWidth);
		}							
		maxWidth += gc.getFontMetrics().getAverageCharWidth()*2;
		gc.dispose();
		return maxWidth;
	}

	
	/**
	 * Runs only after createButtonsForButtonBar has created the Apply button, which every caller
	 * here comes after.
	 */
	private void updateApplyButton() {
		applyButton.setEnabled(changeMade);
	}

	/**
	 * Static, so the card dialogs can report errors without this instance; it uses the active
	 * shell, and any other response code shows nothing.
	 */
	public static void handleErrorResponse(int response) {
		// 4 = too many cards, 2 = card already exists
		if (response == ERASModel.ERROR_TOO_MANY_CARDS) {
			final String title = Messages.RackAccessConfigTooManyCardsTitle;
			final String message = Messages.RackAccessConfigTooManyToAddCardsMessage;
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), title, NLS.bind(message, Integer.valueOf(ERASModel.MAX_CARDS)));
		} else if (response == ERASModel.ERROR_UNUNIQUE_CARD) {
			final String title = Messages.RackAccessConfigCardExistsTitle;
			final String message = Messages.RackAccessConfigCardExistsMessage;
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), title, message);
		}
	}
	
	/**
	 * Passes through the model's list of bots that had communication problems.
	 */
	public Collection<String> getCommProblemBots() {
		return erasModel.getCommProblemBots();
	}

}
