/*
 * Shows the rack access cards the model reports as unregistered and lets the user register one,
 * remove one, or remove all of them. Each choice is staged in one of two pending lists and the
 * card's row is hidden from the table. Nothing reaches the model until OK: okPressed applies the
 * removals, then the registrations, then calls unregisterDone, so Cancel leaves the model
 * untouched. Registering first asks the model whether the card ID is allowed, then opens the
 * add/edit card dialog to build the registered card.
 */
package com.obmenix.isxc.device.settings.rackaccess.configuration;

import com.obmenix.isxc.device.settings.Messages;
import com.netbotz.parser.variable.NbRackAccessCard;
import com.netbotz.parser.variable.NbRackAccessUnregisteredCard;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * This class represents the Unregistered Rack Access Card list page.
 */
public class UnregisteredCardDialog extends TitleAreaDialog {

    /** The table viewer for list of rack access cards. */
    private TableViewer tableviewer;

    /** The single erasModel to be saved and committed. */
    private final ERASModel erasModel;

    /** The unregistered cards. */
    private Collection<NbRackAccessUnregisteredCard> unregisteredCards;

    /** The cards to unregister. */
    private Collection<NbRackAccessUnregisteredCard> cardsToUnregister;

    /** The cards to register. */
    private Collection<NbRackAccessCard> cardsToRegister;

    /**
     * Constructor.
     * @param parentShell the parent shell
     * @param model the model that will be modified
     */
    protected UnregisteredCardDialog(Shell parentShell, ERASModel model) {
        super(parentShell);
        // Reuses the parent shell's style bits and adds SWT.RESIZE, so the user can resize the
        // dialog from its fixed 600 by 600 starting size.
        setShellStyle(parentShell.getStyle() | SWT.RESIZE);

        // The model is kept for the dialog's whole life, and the staged changes are applied to it
        // in okPressed.
        this.erasModel = model;
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        // Two-column grid: the table on the left takes the spare space, and the button column on
        // the right keeps its natural size.
        Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayout(new GridLayout(2, false));
        comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Composite tableComp = new Composite(comp, SWT.NONE);
        GridLayout gl = new GridLayout();
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        tableComp.setLayout(gl);
        tableComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // FULL_SELECTION is set without MULTI, so at most one row can be selected, and the
        // handlers read only the first selected element.
        tableviewer = new TableViewer(tableComp, SWT.BORDER | SWT.FULL_SELECTION);
        // Columns are added before setInput, so each row gets its cells from the label providers
        // when it is created.
        setupColumns();
        tableviewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        tableviewer.setContentProvider(new ArrayContentProvider());
        tableviewer.getTable().setHeaderVisible(true);

        // The table shows this collection directly, and viewer.remove later hides rows without
        // removing them from the collection.
        unregisteredCards = erasModel.getUnregisteredCards();
        cardsToUnregister = new ArrayList<NbRackAccessUnregisteredCard>();
        cardsToRegister = new ArrayList<NbRackAccessCard>();
        tableviewer.setInput(unregisteredCards);

        // Preselects the first card in iteration order so Register and Remove work without a
        // click; with an empty list there is no selection, and both handlers then do nothing.
        if (!unregisteredCards.isEmpty()) {
            tableviewer.setSelection(new StructuredSelection(unregisteredCards.toArray()[0]));
        }

        addButtons(comp);
        return comp;
    }

    private void addButtons(Composite parent) {
        Composite comp = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout();
        gl.marginHeight = 0;
        comp.setLayout(gl);
        comp.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

        Button register = new Button(comp, SWT.PUSH);
        register.setText(Messages.RackAccessConfigRegister);
        register.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, false, false));

        register.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                StructuredSelection ss = (StructuredSelection) tableviewer.getSelection();

                if (!ss.isEmpty()) {
                    NbRackAccessUnregisteredCard ucard = (NbRackAccessUnregisteredCard) ss.getFirstElement();

                    // canRegisterCard returns ERASModel.NO_ERROR when the ID may be registered;
                    // any other code goes to handleErrorResponse and nothing is staged.
                    int response = erasModel.canRegisterCard(ucard.getCardId());
                    if (response == ERASModel.NO_ERROR) {
                        AddEditRackAccessCardDialog addcard =
                                new AddEditRackAccessCardDialog(getShell(), ucard.getCardId(), erasModel);

                        // Dupe checking against the unregistered list is turned off for this
                        // dialog, since the ID passed in was taken from that list.
                        addcard.setCheckUnregisteredCardListForDupes(false);
                        // Only OK from the add dialog stages the card and hides its row; Cancel
                        // leaves the row in the table.
                        if (addcard.open() == AddEditRackAccessCardDialog.OK) {
                            NbRackAccessCard card = addcard.getCard();
                            cardsToRegister.add(card);
                            tableviewer.remove(ucard);
                        }
                    }
                    else {
                        RackAccessConfigurationDialog.handleErrorResponse(response);
                    }
                }
            }
        });

        Button remove = new Button(comp, SWT.PUSH);
        remove.setText(Messages.RackAccessConfigRemove);
        remove.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, false, false));

        remove.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Confirmation is asked before the selection is checked, so with nothing selected
                // the user still sees the prompt, but nothing is staged.
                if (MessageDialog.openConfirm(getShell(), Messages.removeCardconfirmationTitle,
                        Messages.removeCardConfirmationMessage)) {
                    StructuredSelection ss = (StructuredSelection) tableviewer.getSelection();

                    if (!ss.isEmpty()) {
                        NbRackAccessUnregisteredCard ucard = (NbRackAccessUnregisteredCard) ss.getFirstElement();
                        cardsToUnregister.add(ucard);
                        tableviewer.remove(ucard);
                    }
                }
            }
        });

        Button removeAll = new Button(comp, SWT.PUSH);
        removeAll.setText(Messages.RackAccessConfigRemoveAll);
        removeAll.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, false, false));

        removeAll.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (MessageDialog.openConfirm(getShell(), Messages.removeCardconfirmationTitle,
                        Messages.removeAllCardConfirmationMessage)) {
                    // Walks the whole collection read when the dialog area was built, not only the
                    // rows still visible, since viewer.remove leaves that collection unchanged.
                    for (NbRackAccessUnregisteredCard ucard : unregisteredCards) {
                        cardsToUnregister.add(ucard);
                        tableviewer.remove(ucard);
                    }
                }
            }
        });
    }

    @Override
    public void create() {
        super.create();
        setTitle(Messages.RackAccessConfigUnregTitle);
        setMessage(Messages.RackAccessConfigUnregMessage);
        // Offsets the dialog 10 pixels right and down from the parent shell's top-left corner;
        // this runs after super.create, so it replaces the default placement.
        Point l = getParentShell().getLocation();
        getShell().setLocation(l.x + 10, l.y + 10);
    }

    /**
     * Create the columns.
     */
    private void setupColumns() {
        TableViewerColumn column = new TableViewerColumn(tableviewer, SWT.LEFT);
        column.setLabelProvider(new CardIdLabelProvider());
        column.getColumn().setText(Messages.RackAccessConfigCardIDColumn);
        // The card ID column is fixed in place, while the timestamp column can be dragged; both
        // start 200 pixels wide.
        column.getColumn().setMoveable(false);
        column.getColumn().setWidth(200);

        column = new TableViewerColumn(tableviewer, SWT.LEFT);
        column.setLabelProvider(new TimeStampLabelProvider());
        column.getColumn().setText(Messages.RackAccessConfigTimestamp);
        column.getColumn().setMoveable(true);
        column.getColumn().setWidth(200);
    }

    @Override
    public void okPressed() {
        // Removals are applied before registrations, and unregisterDone is called only after both
        // lists are processed; super.okPressed then closes the dialog with OK.
        for (NbRackAccessUnregisteredCard uc : cardsToUnregister) {
            erasModel.removeUnregisteredCard(uc);
        }

        for (NbRackAccessCard uc : cardsToRegister) {
            erasModel.registerCard(uc);
        }

        erasModel.unregisterDone();
        super.okPressed();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.RackAccessConfigUnregTitle);
    }

    @Override
    protected Point getInitialSize() {
        // Fixed starting size of 600 by 600 pixels, used instead of the computed preferred size.
        return new Point(600, 600);
    }
}
