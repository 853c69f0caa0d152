/*
 * Collects the ID, user name, description and an access checkbox for one rack access card, and on
 * OK packs them into a new NbRackAccessCard that callers read back through getCard. The
 * constructors choose the mode: no preset ID gives a free add, a preset cardId locks the ID field,
 * and a current card switches to edit mode with every field prefilled and the ID locked. The ID
 * field follows the ERASModel's card type mask, and a verify listener rewrites each keystroke so
 * the text keeps the mask's length and separator. Validation on OK goes through
 * ERASModel.canAddCard and RackAccessConfigurationDialog.handleErrorResponse.
 */
package com.obmenix.isxc.device.settings.rackaccess.configuration;

import com.obmenix.isxc.device.settings.Messages;
import com.netbotz.parser.datatype.StructType;
import com.netbotz.parser.variable.NbRackAccessCard;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Shows a dialog for adding and editing a card to an ERAS
 */
public class AddEditRackAccessCardDialog extends TrayDialog {
	private Text idText, userText, descText;
	/**
	 * Built in okPressed from the field values and returned by getCard; null until OK is first
	 * pressed.
	 */
	private NbRackAccessCard card;
	private String cardId=null;
	private ERASModel erasModel;
	private NbRackAccessCard currentCard;
	private boolean isEdit=false;
	private Button authSwipeButton;
	private boolean checkUnregisteredCardListForDupes=true;

	public AddEditRackAccessCardDialog(Shell parentShell, ERASModel erasModel) {
		this(parentShell, null, erasModel);
	}
	public AddEditRackAccessCardDialog(Shell parentShell, String cardId, ERASModel erasModel) {
		super(parentShell);
		this.cardId = cardId;
		this.erasModel = erasModel;
	}
	public AddEditRackAccessCardDialog(Shell shell, ERASModel erasModel, NbRackAccessCard currentCard) {
		super(shell);
		this.erasModel = erasModel;
		this.currentCard = currentCard;
		isEdit=true;
	}

	@Override
	public void create() {
		super.create();
		Point l = getParentShell().getLocation();
		// Offsets the dialog 10 pixels right and down from the parent shell's location.
		getShell().setLocation(l.x+10,l.y+10);
		
		if (isEdit)
			PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(), 
				"com.obmenix.isxc.device.settings.EditRackAccessCardDialogContextId");
		else
			PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(), 
				"com.obmenix.isxc.device.settings.AddRackAccessCardDialogContextId");
	}

	
	/**
	 * Read only in okPressed, where it is passed to canAddCard, so it must be set before the user
	 * presses OK; defaults to true.
	 */
	public void setCheckUnregisteredCardListForDupes(boolean check) {
		checkUnregisteredCardListForDupes = check;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite cardSettings = new Composite(parent, SWT.NONE);
		cardSettings.setLayout(new GridLayout(2, false));
		cardSettings.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label spacer=new Label(cardSettings, SWT.NONE);
		spacer.setLayoutData(new GridData());
		
		Label title=new Label(cardSettings, SWT.NONE);
		title.setLayoutData(new GridData(SWT.FILL,SWT.DEFAULT,true,false,1,1));
		if (isEdit)
			title.setText(Messages.RackAccessConfigEditMessage);
		else
			title.setText(Messages.RackAccessConfigAddMessage);


		Label idLabel=new Label(cardSettings, SWT.NONE);
		idLabel.setText(Messages.RackAccessConfigCardId);
		idLabel.setLayoutData(new GridData());

		idText = new Text(cardSettings, SWT.BORDER);
		idText.setLayoutData(new GridData(SWT.FILL,SWT.DEFAULT,true,false));
		if (cardId!=null) {
			idText.setText(cardId);
			idText.setEnabled(false);
		}
		else if (isEdit) {
			idText.setText(currentCard.getId());
			idText.setEnabled(false);
		}

		// The mask uses # for each digit; defaultText turns every # into 0, so a mask such as
		// ##-## gives 00-00, both as the blank ID and as the template the verify listener edits.
		final String mask = erasModel.getCardTypeMask(erasModel.getCardType());
		final String defaultText = mask.replaceAll("#", "0");
		// Only a fresh add starts from the zeroed template; a preset or edited ID keeps its own
		// text.
		if (cardId==null && currentCard==null)
			idText.setText(defaultText);
		idText.setTextLimit(mask.length());

		// keeps the card id text in the format of the card type mask
		final char sepChar='-';
		// First '-' in the mask, or -1 when there is none, in which case no position counts as the
		// separator.
		final int sepIndex = mask.indexOf(sepChar);
		final String regex = mask.replaceAll("#", "[0-9]");
		idText.addVerifyListener(new VerifyListener() {
			private final Pattern p = Pattern.compile(regex);
			// Set while the listener inserts its own text, so the nested verify events from insert
			// pass through with doit left true.
			boolean ignore=false;

			public void verifyText(VerifyEvent e) {
				if (ignore) 
					return;
				// Every user edit is vetoed; the listener applies the change itself through
				// insert, or drops it when it would break the mask.
				e.doit=false;
				if (e.start > mask.length() || e.end > mask.length()+1)
					return;
				StringBuilder b = new StringBuilder(e.text);
				// Backspace refills each removed position with 0, or '-' at the separator, so the
				// length never shrinks. Removing only the separator zeroes the digit before it:
				// with ##-## and 12-34, removing index 2 inserts 0- at index 1, giving 10-34 with
				// the caret at 1.
				if (e.character == '\b') {
					for (int i=e.start; i<e.end; i++) {
						if (i==sepIndex) {
							if (e.start+1==e.end) {
								b.append(new char[] {'0','-'});
								e.start--;
							}
							else
								b.append('-');
						}
						else
							b.append('0');
					}
					idText.setSelection(e.start,e.start+b.length());
					ignore=true;
					idText.insert(b.toString());
					ignore=false;
					if (e.start==sepIndex)
						e.start--;
					idText.setSelection(e.start, e.start);
				}
				else {
					// Typed or pasted characters are laid over a zeroed copy of the template from
					// e.start, stepping past the separator; a typed '-' landing on the separator
					// is consumed there. Text running past the mask's end is dropped.
					String newMask = new String(defaultText);
					StringBuffer newText=new StringBuffer(newMask);
					char [] chars = e.text.toCharArray();
					int index=e.start-1;
					for (int i=0; i<e.text.length(); i++) {
						++index;
						if (index==sepIndex) {
							if (chars[i]=='-')
								continue;
							++index;
						}
						if (index>=newText.length())
							return;
						newText.setCharAt(index, chars[i]);
					}
					
					// The whole rebuilt text must match the mask pattern, so any non-digit outside
					// the separator drops the edit; on a match the range is overwritten, not
					// inserted. With 12-34 and the caret at 2, typing 5 gives index 3 and replaces
					// -3 with -5, yielding 12-54.
					Matcher m = p.matcher(newText);
					if (m.lookingAt()) {
						idText.setSelection(e.start, index+1);
						ignore=true;
						idText.insert(newText.substring(e.start,index+1));
						ignore=false;
					}
				}
			}
		});

		Label userLabel=new Label(cardSettings, SWT.RIGHT);
		userLabel.setText(Messages.RackAccessConfigUserName);
		userLabel.setLayoutData(new GridData());

		userText = new Text(cardSettings, SWT.BORDER);
		// User name is capped at 32 characters here and the description at 64 below.
		userText.setTextLimit(32);
		userText.setLayoutData(new GridData(SWT.FILL,SWT.DEFAULT,true,false));
		userText.setText("");
		if (currentCard != null) {
			userText.setText(currentCard.getUserName());
		}



		Label descLabel=new Label(cardSettings, SWT.NONE);
		descLabel.setText(Messages.RackAccessConfigDescription);
		descLabel.setLayoutData(new GridData());

		descText = new Text(cardSettings, SWT.BORDER);
		descText.setTextLimit(64);
		descText.setLayoutData(new GridData(SWT.FILL,SWT.DEFAULT,true,false));
		if (currentCard!=null) {
			descText.setText(currentCard.getDescription());
		}



		spacer=new Label(cardSettings, SWT.NONE);
		spacer.setLayoutData(new GridData());

		authSwipeButton = new Button(cardSettings, SWT.CHECK);
		authSwipeButton.setLayoutData(new GridData());
		authSwipeButton.setText(Messages.RackAccessConfigAuthSwipeReq);
		if (currentCard != null) {
			// Only an access value of 3000 ticks the checkbox; a non-numeric string throws
			// NumberFormatException here.
			int access = Integer.parseInt(currentCard.getAccess());
			if (access == 3000)
				authSwipeButton.setSelection(true);
			else
				authSwipeButton.setSelection(false);
		}

		return cardSettings;
	}

	public NbRackAccessCard getCard() {
		return this.card;
	}

	@Override
	protected void okPressed() {
		// The card is rebuilt on every OK press, including presses that then fail validation; a
		// ticked checkbox stores 3000, otherwise 1000.
		StructType cardStruct=new StructType();
		cardStruct.putString("nbCardId",idText.getText());
		cardStruct.putString("nbUsername",userText.getText());
		cardStruct.putString("nbDesc",descText.getText());
		long access = authSwipeButton.getSelection()? 3000 : 1000;
		cardStruct.putUInt32("nbAccessPrivilege",access);

		card = new NbRackAccessCard(cardStruct);
		// validate the card
		int response = erasModel.canAddCard(card.getId(), checkUnregisteredCardListForDupes);
		// An empty user name always keeps the dialog open; edit mode then closes whatever
		// canAddCard answered, and add mode closes only on NO_ERROR.
		if (userText.getText().isEmpty()) {
			MessageDialog.openError(getShell(),
					Messages.RackAccessConfigUserNameReqTitle,
					Messages.RackAccessConfigUserNameReqMessage);
		}
		else if (isEdit) {
			super.okPressed();
		}
		else if (response==ERASModel.NO_ERROR) {
			super.okPressed();
		}
		else {
			// this throws an error message dialog for certain response values
			RackAccessConfigurationDialog.handleErrorResponse(response);
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		if (isEdit)
			newShell.setText(Messages.RackAccessConfigEditTitle);
		else
			newShell.setText(Messages.RackAccessConfigAddTitle);
	}
}
