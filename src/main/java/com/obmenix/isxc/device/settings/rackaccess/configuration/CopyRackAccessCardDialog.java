/*
 * Shows the source card's id and user name, a checklist of every other card from the model, an
 * include-auth checkbox and a select-all checkbox. Pressing OK copies the checked cards and the
 * include-auth choice into fields, which callers read through getCards and useAuthSwipeFromSrcCard
 * after the dialog closes. Every check change, every select-all click and the first display go
 * through updateSelectAll. That method keeps the select-all box, its toggle flag and the OK
 * button's enabled state in step with the checked rows.
 */
package com.obmenix.isxc.device.settings.rackaccess.configuration;

import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericTextSorter;
import com.obmenix.isxc.widgetutils.sorters.TableSortSelectionListener;
import com.netbotz.parser.variable.NbRackAccessCard;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

/**
 *	 
 * This class is used As Dialog for CopyRackAccessCards
 * 
 */
public class CopyRackAccessCardDialog extends TitleAreaDialog
{
	private final ERASModel erasModel;
	private final NbRackAccessCard currentCard;
	private CheckboxTableViewer tableviewer;
	/**
	 * Stays null until okPressed runs, so getCards returns null after a cancel.
	 */
	private ArrayList<NbRackAccessCard> checkedCards ;
	private final SelectAllSelectionListener selectAllSelectionListener = new SelectAllSelectionListener();
	/**
	 * The check value the next select-all click applies to every row; updateSelectAll keeps it
	 * opposite to the box's shown state.
	 */
	private boolean selectAllFlag;
	private Button selectAll;
	private Button includeAuth;
	/**
	 * Captured in okPressed because the checkbox widget is disposed once the dialog closes.
	 */
	private boolean useAuthSwipe;
	
	protected CopyRackAccessCardDialog(Shell parentShell, NbRackAccessCard currentCard, ERASModel erasModel)
	{
		super(parentShell);
		this.currentCard = currentCard;
		this.erasModel = erasModel;
	}

	/*
	 * @see org.eclipse.jface.dialogs.TitleAreaDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent)
	{
		
		Composite cardSettings = new Composite(parent, SWT.NONE);
		cardSettings.setLayout(new GridLayout(1, false));
		cardSettings.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Group srcGroup = new Group(cardSettings, SWT.NONE);
		srcGroup.setText(Messages.RackAccessConfigSourceCard);
		srcGroup.setLayout(new GridLayout(2, false));
		srcGroup.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, false, false));
		
		Label cn = new Label(srcGroup, SWT.NONE);
		cn.setText(Messages.RackAccessConfigCardId);

		Label cardNumber = new Label(srcGroup, SWT.NONE);
		cardNumber.setText(currentCard.getId());
		
		Label un = new Label(srcGroup, SWT.NONE);
		un.setText(Messages.RackAccessConfigUserName);
		
		Label userName = new Label(srcGroup, SWT.NONE);
		userName.setText(currentCard.getUserName());
		
		includeAuth = new Button(cardSettings, SWT.CHECK);
		includeAuth.setLayoutData(new GridData(SWT.DEFAULT, SWT.DEFAULT, false, false, 3, 1));
		includeAuth.setText(Messages.RackAccessConfigIncludeAuth);
	
		tableviewer = CheckboxTableViewer.newCheckList(cardSettings, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		tableviewer.getTable().setLayoutData(gd);
		tableviewer.getTable().setLinesVisible(true);
		tableviewer.getTable().setHeaderVisible(true);
		setupCardColumns(tableviewer);
		tableviewer.setContentProvider(new ArrayContentProvider());
		Collection<NbRackAccessCard> allcards = erasModel.getAllCards();
		// Copying the model's collection lets the source card be removed from the list without
		// changing the model; remove drops only the first equal element.
		Collection<NbRackAccessCard> minusOne = new ArrayList<NbRackAccessCard>(allcards);
		minusOne.remove(currentCard);
		tableviewer.setInput(minusOne);
		tableviewer.addCheckStateListener(new CheckStateListener());

		selectAll = new Button(cardSettings, SWT.CHECK);
		selectAll.setText(Messages.RackAccessConfigSelectAll);
		selectAll.setLayoutData(new GridData());
		selectAll.addSelectionListener(selectAllSelectionListener);
		return cardSettings;
	}

	@Override
	protected Control createContents(Composite parent) {
		Control c = super.createContents(parent);
		// The OK button exists only after super.createContents builds the button bar, so this is
		// the earliest point to disable it when nothing is checked.
		updateSelectAll();
		return c;
	}
	
	public void create()
	{
		super.create();
		setTitle(Messages.RackAccessConfigCopyCardTitle);
		setMessage(NLS.bind(Messages.RackAccessConfigCopyCardMessage,currentCard.getUserName()));
		// The shell is sized to 500 by 500 pixels and placed 10 pixels right of and below the
		// parent shell's top-left corner.
		getShell().setSize(500, 500);
		// pop-up near parent/active shell
		Point l = getParentShell().getLocation();
		getShell().setLocation(l.x+10,l.y+10);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(), "com.obmenix.isxc.device.settings.CopyRackAccessCardDialogContextId");
	}
	
	/**
	 * Sets up the columns for the card table
	 * @param viewer
	 */
	private void setupCardColumns(TableViewer viewer)
	{
		ColumnLabelProvider[] clps = new ColumnLabelProvider[2];
		clps[0] = new CardIdLabelProvider();
		clps[1] = new NameLabelProvider();
		String[] titles = {	Messages.RackAccessConfigCardIDColumn, 
							Messages.RackAccessConfigUserNameColumn
						  };
		int[] widths = {90, 200};
		// Each sorter gets its own label provider of the same type as its column, so rows sort by
		// the same text the column shows.
		AbstractInvertableViewerSorter[] sorters = {new GenericTextSorter(new CardIdLabelProvider()), new GenericTextSorter(new NameLabelProvider())};
		final TableLayout layout = new TableLayout();
		for (int i = 0; i < clps.length; i++)
		{
			// The widths act as relative weights, 90 to 200, so the user-name column gets about
			// twice the spare width; each column keeps at least 100 pixels and can be resized.
			layout.addColumnData(new ColumnWeightData(widths[i], 100, true));
		}
		viewer.getTable().setLayout(layout);
		// now we need to lay the table out with the new table layout
		viewer.getTable().layout();

		for (int i = 0; i < clps.length; i++)
		{
			ColumnLabelProvider columnLabelProvider = clps[i];
			String title = titles[i];
			TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.LEFT);
			tvc.setLabelProvider(columnLabelProvider);
			tvc.getColumn().setText(title);
			// SWT.DOWN sets the starting sort direction; only column 0 is made the active sort
			// column, so the table opens sorted by card id.
			TableSortSelectionListener tssl = new TableSortSelectionListener(viewer, tvc.getColumn(), sorters[i],
				SWT.DOWN, false);
			if (i == 0)
			{//sort by the first column initially
				tssl.chooseColumnForSorting();
			}
		}
	}
	
	/*
	 * @see org.eclipse.jface.dialogs.TitleAreaDialog#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(Messages.RackAccessConfigCopyCardTitle);
	}

	@Override
	protected int getShellStyle()
	{
		return super.getShellStyle() | SWT.RESIZE;
	}
	
	public Collection<NbRackAccessCard> getCards()
	{
		return checkedCards;
	}
	
	public void okPressed()
	{
		checkedCards = new ArrayList<NbRackAccessCard>();
		// The viewer's input holds only NbRackAccessCard objects, so each checked element casts to
		// that type.
		Object[] checked = tableviewer.getCheckedElements();
		for (int i = 0; i < checked.length; i++)
		{
			NbRackAccessCard card = (NbRackAccessCard)checked[i];
			checkedCards.add(card);
		}
		// This is read before super.okPressed, which closes the dialog and disposes its widgets.
		useAuthSwipe = includeAuth.getSelection();
		super.okPressed();
	}

	/*
	 * Listeners
	 */
	private class CheckStateListener implements ICheckStateListener
	{
		public void checkStateChanged(CheckStateChangedEvent event)
		{
			updateSelectAll();
		}
	}

	private void updateSelectAll() 
	{
		// The OK button is enabled only when at least one row is checked. With an empty table or
		// no checks, select-all is cleared and the flag is set so the next click checks every row.
		if (tableviewer.getCheckedElements().length > 0 && tableviewer.getTable().getItemCount() > 0)
		{
			// With 5 rows all checked, the box shows checked and the flag becomes false, so the
			// next click clears all. With 3 of 5 checked, the box shows unchecked and the flag
			// becomes true, so the next click checks all.
			if (tableviewer.getCheckedElements().length == tableviewer.getTable().getItemCount())
			{
				selectAllFlag = false;
				selectAll.setSelection(true);
			} 
			else
			{
				selectAllFlag = true;
				selectAll.setSelection(false);					
			}
			// make sure button is enabled
			Button ok = getButton(IDialogConstants.OK_ID);
			ok.setEnabled(true);
		}
		else
		{
			selectAllFlag = true;
			selectAll.setSelection(false);				
			// make sure button is disabled
			Button ok = getButton(IDialogConstants.OK_ID);
			ok.setEnabled(false);
		}
	}

	private class SelectAllSelectionListener extends SelectionAdapter
	{
		public void widgetSelected(SelectionEvent e)
		{
			TableItem[] items = tableviewer.getTable().getItems();
			for (int i = 0; i < items.length; i++)
			{
				// Setting TableItem checks from code fires no check-state event, which is why
				// updateSelectAll is called explicitly afterwards.
				items[i].setChecked(selectAllFlag);
			}
			updateSelectAll();
		}
	}
	
	public boolean useAuthSwipeFromSrcCard()
	{
		return useAuthSwipe;
	}
}
