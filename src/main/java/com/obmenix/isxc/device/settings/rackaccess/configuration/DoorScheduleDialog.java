/*
 * A resizable modal dialog with a title area that edits one card's door schedule through an
 * AdvSchedulingComposite, plus two buttons that enable or disable every slot at once. The
 * constructor stores the incoming schedule string and loads the title image. create() fills the
 * title area, sizes the shell from its parent, and swaps in a warning when the schedule is mixed.
 * createDialogArea builds the editor from the stored string. getSchedule reads the result back
 * from that editor, so it needs createDialogArea to have run, since the field is null until then.
 */
package com.obmenix.isxc.device.settings.rackaccess.configuration;

import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.netbotz.parser.variable.NbRackAccessCard;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class DoorScheduleDialog extends TitleAreaDialog {

	private AdvSchedulingComposite advSchedulingComposite;
	private final String schedule;
	private final NbRackAccessCard currentCard;
	/**
	 * Not final because create() replaces it with the overlaid image, and close() disposes
	 * whichever image is current.
	 */
	private Image titleImage;
	/**
	 * When true, create() replaces the card-name message with a warning.
	 */
	private final boolean isMixed;

	public DoorScheduleDialog(Shell parentShell, String schedule, NbRackAccessCard currentCard,
			boolean isMixedSchedule) {
		super(parentShell);
		setShellStyle(SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL);
		this.schedule = schedule;
		this.currentCard = currentCard;
		// The dialog owns this image and frees it in close().
		titleImage = AbstractUIPlugin.imageDescriptorFromPlugin("com.obmenix.isxc.device.settings", "/resources/calendar.png").createImage();
		isMixed = isMixedSchedule;
	}

	@Override
	public void create() {
		super.create();
		
		setTitle(Messages.RackAccessConfigDoorSchedTitle);
		setMessage(NLS.bind(Messages.RackAccessConfigDoorSchedMessage, currentCard.getUserName()));

		// The field is reassigned so that close() disposes the overlaid image actually shown.
		titleImage = WidgetUtils.overlayOnTitleAreaImage(titleImage);
		setTitleImage(titleImage );
		
		// The dialog takes its parent's size and sits 10 pixels right and down from the parent's
		// corner; a parent at (100,50) puts the dialog at (110,60).
		getShell().setSize(getParentShell().getSize());
		getShell().setLocation(getParentShell().getLocation().x + 10, getParentShell().getLocation().y + 10);
		
		// This comes after the first setMessage so that the warning overrides the card-name
		// message.
		if (isMixed) {
			setMessage(Messages.RackAccessConfigDoorSchedMixedMessage, IMessageProvider.WARNING);
		}
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(), "com.obmenix.isxc.device.settings.DoorScheduleDialogContextId");
	}

	@Override
	public boolean close() {
		// The image is freed before the shell closes; the same dialog object is not expected to
		// open again with it.
		titleImage.dispose();
		return super.close();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.RackAccessConfigDoorSchedTitle);		
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite contents = new Composite(parent, SWT.NONE);
		contents.setLayout(new GridLayout(1, false));
		contents.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		// The stored schedule string seeds the editor; getSchedule later reads the edited value
		// back from it.
		advSchedulingComposite = new AdvSchedulingComposite(contents, schedule);
		advSchedulingComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		Composite buttonComp = new Composite(contents, SWT.NONE);
		// Two columns put the enable and disable buttons side by side.
		GridLayout gl= new GridLayout(2, false);
        gl.marginRight+= 2;
        buttonComp.setLayout(gl);
		buttonComp.setLayoutData(new GridData(GridData.FILL, SWT.DEFAULT, true, false));
		
		
		// Enable all button
		Button enableAll = new Button(buttonComp, SWT.NONE);
		enableAll.setLayoutData(new GridData(SWT.DEFAULT, SWT.DEFAULT));
		enableAll.setText(Messages.RackAccessConfigDoorSchedEnableAll);
		enableAll.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				advSchedulingComposite.enableAll();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				//nop
			}
		});
		// This replaces the GridData set above with the dialog's standard button sizing, so both
		// buttons match the dialog's other buttons.
		setButtonLayoutData(enableAll);
		
		
		// Disable all button
		Button disableAll = new Button(buttonComp, SWT.NONE);
		disableAll.setLayoutData(new GridData(SWT.DEFAULT, SWT.DEFAULT));
		disableAll.setText(Messages.RackAccessConfigDoorSchedDisableAll);
		disableAll.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				advSchedulingComposite.disableAll();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				//nop
			}
		});
		setButtonLayoutData(disableAll);
		
		
		
		return contents;
	}

	public String getSchedule() {
		return advSchedulingComposite.getSchedule();
	}
}
