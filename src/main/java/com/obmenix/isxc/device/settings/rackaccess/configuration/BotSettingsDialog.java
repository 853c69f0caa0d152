/*
 * Edits the card type and auto-lock timeout held in an ERASModel and writes them back to the model
 * in okPressed. The layout depends on whether the model covers more than one bot: one bot gets a
 * plain spinner, while several bots get a checkbox that must be ticked before the shared timeout
 * can change, plus a stack showing either the spinner or a multiple-values label. create then
 * widens the shell to fit the second line of the header message.
 */
package com.obmenix.isxc.device.settings.rackaccess.configuration;

import com.obmenix.isxc.device.settings.Messages;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog for rack access configuration of bot settings that are not directly
 * associated with the card table.
 */
public class BotSettingsDialog extends TitleAreaDialog {

	private final ERASModel erasModel;

	private Spinner autolock;

	private ComboViewer cv;
	private Button multipleAutolockCheckbox;
	/**
	 * Set in createDialogArea and read again in okPressed, so the dialog area must exist before OK
	 * is handled.
	 */
	private boolean isMultiple;

	public BotSettingsDialog(Shell shell, ERASModel erasModel) {
		super(shell);
		this.erasModel = erasModel;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		isMultiple = (erasModel.getAllBotIds().size() > 1);
		// Three columns in both modes: with several bots the first column holds the spacer and the
		// override checkbox; with one bot the combo spans two columns and the timeout row is
		// label, spinner and seconds.
		int numcols=isMultiple?3:3;

		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(numcols, false));
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Label l;

		if (isMultiple) {
			Label spacer = new Label(comp, SWT.NONE);
			spacer.setLayoutData(new GridData());
		}

		l= new Label(comp, SWT.NONE);
		l.setLayoutData(new GridData());
		l.setText(Messages.RackAccessConfigCardType);

		cv = new ComboViewer(comp);
		int colspan = isMultiple?1:2;
		cv.getControl().setLayoutData(new GridData(SWT.DEFAULT,SWT.DEFAULT,false,false,colspan,1));
		cv.setContentProvider(new ArrayContentProvider());
		cv.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object o) {
				// Integer elements show their card type label; any other element gets a null
				// label.
				if (o instanceof Integer) {
					return erasModel.getCardTypeLabel(((Integer)o).intValue());
				}
				return null;
			}
		});
		cv.setInput(erasModel.getAllCardSupportedCardTypes());
		cv.setSelection(new StructuredSelection(erasModel.getCardType()));

		// The card type can be changed only while the model has no cards and no unregistered
		// cards.
		boolean enabled = erasModel.getAllCards().isEmpty() &&
				erasModel.getUnregisteredCardsNumber()<=0;
		cv.getControl().setEnabled(enabled);

		if (isMultiple) {
			multipleAutolockCheckbox = new Button(comp, SWT.CHECK);
			multipleAutolockCheckbox.setLayoutData(new GridData());

			l= new Label(comp, SWT.NONE);
			l.setLayoutData(new GridData());
			l.setText(Messages.RackAccessConfigAutoLockTimeOut);

			// Two pages share one cell: page0 holds the disabled multiple-values label, page1 the
			// spinner and seconds label; topControl picks the visible one.
			final Composite stacked = new Composite(comp, SWT.NONE);
			stacked.setLayoutData(new GridData());

			final StackLayout sl = new StackLayout();
			sl.marginHeight=0;
			sl.marginWidth=0;
			stacked.setLayout(sl);

			final Composite page0 = new Composite(stacked, SWT.NONE);
			page0.setLayout(new RowLayout());
			Label mul=new Label(page0, SWT.NONE);
			mul.setText(Messages.RackAccessConfigMultilpeValues);
			mul.pack();
			mul.setEnabled(false);

			Composite page1 = new Composite(stacked, SWT.NONE);
			page1.setLayout(new RowLayout());
			autolock = new Spinner(page1, SWT.BORDER);
			autolock.setMinimum(erasModel.getAutoLockMin());
			autolock.setMaximum(erasModel.getAutoLockMax());
			autolock.setSelection(erasModel.getAutoLock());
			autolock.pack();
			Label seconds=new Label(page1, SWT.NONE);
			seconds.setText(Messages.RackAccessConfigseconds);
			seconds.setLayoutData(new RowData());

			multipleAutolockCheckbox.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}

				@Override
				public void widgetSelected(SelectionEvent e) {
					// Ticked shows an editable spinner; unticked shows a disabled spinner when all
					// bots share one timeout, otherwise the multiple-values page.
					if (multipleAutolockCheckbox.getSelection()) {
						sl.topControl=page1;
						autolock.setEnabled(true);
					}
					else {
						if (erasModel.areAllAutoLockValuesSame()) {
							sl.topControl=page1;
							autolock.setEnabled(false);
						}
						else {
							sl.topControl=page0;
							autolock.setEnabled(false);
						}
					}
					// StackLayout swaps the visible page only on a new layout pass, so this is
					// needed after changing topControl.
					stacked.layout();
				}
			});

			// The checkbox starts cleared, so the initial page matches the listener's unticked
			// case.
			if (erasModel.areAllAutoLockValuesSame()) {
				sl.topControl=page1;
				autolock.setEnabled(false);
			}
			else {
				sl.topControl=page0;
			}
		}
		else {
			l= new Label(comp, SWT.NONE);
			l.setLayoutData(new GridData());
			l.setText(Messages.RackAccessConfigAutoLockTimeOut);

			autolock = new Spinner(comp, SWT.BORDER);
			autolock.setMinimum(erasModel.getAutoLockMin());
			autolock.setMaximum(erasModel.getAutoLockMax());
			autolock.setSelection(erasModel.getAutoLock());
			Label seconds=new Label(comp, SWT.NONE);
			seconds.setText(Messages.RackAccessConfigseconds);
			seconds.setLayoutData(new GridData());
		}
		return comp;
	}

	@Override
	public void create() {
		super.create();
		setTitle(Messages.RackAccessConfigBotSettingsTitle);
		setMessage(Messages.RackAccessConfigBotSettingsMessage);
		//Doing this so I get the size of the string that will fill the longest line of the help dialog so I can make the dialog appropriately wide
		String m = Messages.RackAccessConfigBotSettingsMessage;
		// Width is 600 unless the message has a second line; then it is that line's pixel width
		// plus 120. The GC is disposed right after measuring, and the height stays as created.
		String [] splits = m.split("\n");
		int width = 600;
		if (splits.length >= 2) {
			String s = splits[1];
			GC gc = new GC(Display.getDefault());
			Point ex = gc.textExtent(s);
			gc.dispose();
			// give width to allow for icon width, buttons, dialog borders
			width = ex.x + 120;
		}
		getShell().setSize(width,getShell().getSize().y);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(),
			"com.obmenix.isxc.device.settings.BotSettingsDialogContextId");
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.RackAccessConfigBotSettingsTitle);
	}
	
	@Override
	protected void setShellStyle(int newShellStyle) {
	    // Adds SWT.RESIZE to whatever style the base dialog requests, so the shell can be resized.
	    super.setShellStyle(newShellStyle | SWT.RESIZE);
	}	

	@Override
	public void okPressed() {
		// The card type is always written from the combo's first selected element, even when the
		// combo was disabled and unchanged.
		StructuredSelection ss = (StructuredSelection)cv.getSelection();
		erasModel.setCardType((Integer)ss.getFirstElement());
		// With several bots the timeout is written only when the override checkbox is ticked; with
		// one bot it is always written.
		if ((isMultiple && multipleAutolockCheckbox.getSelection()) || !isMultiple) {
			erasModel.setAutolockTimeout(autolock.getSelection());
		}
		super.okPressed();
	}
}
