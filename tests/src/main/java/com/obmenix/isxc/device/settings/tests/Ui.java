/*
 * Helpers that let a test on a non-UI thread drive and inspect the workbench as a user would. sync
 * and run carry each widget access to the UI thread and wait for it; waitUntil polls a condition
 * there until it holds or the timeout passes. Actions that may open a modal dialog are posted with
 * asyncExec so the test thread is not blocked, and the test then waits for the dialog's shell by
 * title. Native message boxes, which are not SWT shells, are answered from a GLib timer that fires
 * while the box runs its own loop. Controls are found by walking the visible widget tree in order,
 * so hidden pages and tabs never match.
 */
package com.obmenix.isxc.device.settings.tests;

import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.varlib.model.devices.Device;

import host.stub.DeviceView;
import host.stub.Store;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.Callback;
import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

/** Drives the live workbench from the test thread: every widget access runs on the UI thread. */
public final class Ui {
	/**
	 * Shared limit, in milliseconds, for waitUntil and for waiting on a message box.
	 */
	private static final long TIMEOUT_MS = 20000;
	/** The dialog buttons' labels, as a user reads them. */
	public static final String OK = IDialogConstants.OK_LABEL.replace("&", "").trim();
	/**
	 * The & mnemonic marker is stripped so these compare equal to button texts passed through
	 * plain().
	 */
	public static final String CANCEL = IDialogConstants.CANCEL_LABEL.replace("&", "").trim();
	public static final String BACK = IDialogConstants.BACK_LABEL.replace("&", "").trim();
	public static final String NEXT = IDialogConstants.NEXT_LABEL.replace("&", "").trim();
	public static final String FINISH = IDialogConstants.FINISH_LABEL.replace("&", "").trim();

	private Ui() {
	}

	public static Display display() {
		return PlatformUI.getWorkbench().getDisplay();
	}

	/**
	 * syncExec blocks the caller until the call has run on the UI thread; an Exception it throws
	 * is captured and rethrown on the caller's thread wrapped in a RuntimeException, and a null
	 * result comes back as null.
	 */
	public static <T> T sync(Callable<T> call) {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> failure = new AtomicReference<Exception>();
		display().syncExec(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw new RuntimeException(failure.get());
		}
		return result.get();
	}

	public static void run(Runnable action) {
		sync(() -> {
			action.run();
			return null;
		});
	}

	/** Waits until the condition, checked on the UI thread, holds. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		// The condition is checked at least once, then polled every 50 ms; it fails with an
		// AssertionError only after a check has failed past the deadline.
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (!sync(() -> condition.getAsBoolean())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			pause(50);
		}
	}

	public static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// The interrupt flag is restored so callers can still see it; the sleep is simply cut
			// short.
			Thread.currentThread().interrupt();
		}
	}

	/** Waits until a wizard's result page lists that many bots, every one Complete. */
	public static void waitForComplete(Shell wizard, int bots) {
		// The table is first checked to exist, since table() would throw while the result page is
		// not yet shown. Column 1 is the status, so with bots = 2 exactly two rows must both read
		// statusComplete.
		waitUntil(bots + " bots complete", () -> !all(wizard, Table.class).isEmpty() && rows(table(wizard, 0)).size() == bots
				&& rows(table(wizard, 0)).stream().allMatch(row -> Messages.statusComplete.equals(row[1])));
	}

	/** A device of the stand-in server, by id. */
	public static Device device(String id) {
		return Store.get().devices().get(id);
	}

	/** Shows the device view and selects the given devices or groups in it. */
	public static void selectInDeviceView(Object... elements) {
		// showView opens the view if needed; the selection is set with reveal so the rows are also
		// scrolled into sight.
		run(() -> {
			try {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				DeviceView view = (DeviceView) page.showView(DeviceView.ID);
				page.activate(view);
				((StructuredViewer) view.getSite().getSelectionProvider()).setSelection(new StructuredSelection(elements), true);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** Shows the device view's context menu for its selection, as a right-click does, and gives its entries. */
	public static List<String> deviceViewMenu() {
		return sync(() -> labels(deviceViewMenuControl()));
	}

	/**
	 * Chooses an entry of the device view's context menu, as a click does: the menu hides, then the entry is
	 * selected. It returns at once, since the entry may open a modal dialog.
	 */
	public static void chooseInDeviceViewMenu(String label) {
		// The Show event lets the menu's contributions fill it before its items are read. Hide and
		// Selection are posted with asyncExec so run returns before the handler opens a modal
		// dialog; every item with the label gets its own posting.
		run(() -> {
			Menu menu = deviceViewMenuControl();
			menu.notifyListeners(SWT.Show, new Event());
			for (MenuItem item : menu.getItems()) {
				if (label.equals(item.getText())) {
					display().asyncExec(() -> {
						menu.notifyListeners(SWT.Hide, new Event());
						item.notifyListeners(SWT.Selection, new Event());
					});
				}
			}
		});
	}

	/** Shows a menu of the main menu bar, as a click on it does, and gives its entries. */
	public static List<String> mainMenu(String label) {
		return sync(() -> {
			for (MenuItem item : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getMenuBar().getItems()) {
				// Menu bar texts carry & mnemonics, which are removed before comparing.
				if (label.equals(item.getText().replace("&", ""))) {
					return labels(item.getMenu());
				}
			}
			throw new AssertionError("no main menu " + label);
		});
	}

	private static Menu deviceViewMenuControl() {
		// The view must already be open, as selectInDeviceView leaves it, or findView gives no
		// view to read the menu from.
		IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(DeviceView.ID);
		return ((StructuredViewer) view.getSite().getSelectionProvider()).getControl().getMenu();
	}

	/** The entries a menu shows: it is shown, read and hidden again. */
	private static List<String> labels(Menu menu) {
		// Show fills dynamic entries; separators have empty text and are skipped.
		menu.notifyListeners(SWT.Show, new Event());
		List<String> labels = new ArrayList<String>();
		for (MenuItem item : menu.getItems()) {
			if (!item.getText().isEmpty()) {
				labels.add(item.getText());
			}
		}
		menu.notifyListeners(SWT.Hide, new Event());
		return labels;
	}

	/** Executes a command as its menu entry does; it returns at once, since the command may open a modal dialog. */
	public static void execute(String commandId) {
		executeWith(commandId, Collections.emptyMap());
	}

	/** Waits for a visible shell with this title. */
	public static Shell shell(String title) {
		// The first visible shell with the title is kept; the wait fails after the timeout if none
		// appears.
		AtomicReference<Shell> found = new AtomicReference<Shell>();
		waitUntil("a window titled '" + title + "'", () -> {
			for (Shell shell : display().getShells()) {
				if (shell.isVisible() && title.equals(shell.getText())) {
					found.set(shell);
					return true;
				}
			}
			return false;
		});
		return found.get();
	}

	/** Whether a visible shell with this title is open. */
	public static boolean isOpen(String title) {
		return sync(() -> {
			for (Shell shell : display().getShells()) {
				if (shell.isVisible() && title.equals(shell.getText())) {
					return true;
				}
			}
			return false;
		});
	}

	/** The visible widgets of a type below a composite, in tree order. */
	public static <W extends Control> List<W> all(Composite root, Class<W> type) {
		// Depth-first in child order; an invisible control is skipped together with everything
		// below it, so the index of a widget counts only what is on screen now.
		List<W> found = new ArrayList<W>();
		for (Control child : root.getChildren()) {
			if (!child.isVisible()) {
				continue;
			}
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(all((Composite) child, type));
			}
		}
		return found;
	}

	private static String plain(String text) {
		return text.replace("&", "").trim();
	}

	/** Presses the enabled button with this text (mnemonics ignored). */
	public static void press(Shell shell, String label) {
		// notifyListeners does not change a check or radio button's state, so the selection is
		// flipped first as a click would. run waits until the listeners return, so a button that
		// opens a modal dialog needs click instead.
		waitUntil("an enabled button '" + label + "'", () -> button(shell, label) != null && button(shell, label).isEnabled());
		run(() -> {
			Button button = button(shell, label);
			if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
				button.setSelection(!button.getSelection());
			}
			button.notifyListeners(SWT.Selection, new Event());
		});
	}

	/**
	 * Presses a button whose handler opens a native message box (SWT MessageBox, which is no SWT
	 * shell), then closes that box through its GTK "close" signal, and waits for the handler to end.
	 */
	public static void pressAndDismissMessageBox(Shell shell, String label) {
		pressAndAnswerMessageBox(shell, label, 0);
	}

	/**
	 * Runs an action that opens a native message box (SWT MessageBox: a GTK dialog, no SWT shell), answers
	 * the box through its GTK "response" signal with a button's id (SWT.OK, SWT.YES, SWT.NO, SWT.CANCEL;
	 * 0 closes it through its "close" signal instead), and waits
	 * until the action has returned. Tells whether a box opened.
	 */
	public static boolean answerMessageBoxOf(Runnable action, int answer) {
		return answerMessageBoxOf(action, answer, null);
	}

	/** As answerMessageBoxOf, but returns as soon as a window titled next is open, when the action goes on to open one. */
	public static boolean answerMessageBoxOf(Runnable action, int answer, String next) {
		// The action is posted rather than run synchronously, because the message box's own loop
		// would hold a syncExec until the box closed.
		AtomicBoolean done = new AtomicBoolean();
		display().asyncExec(() -> {
			action.run();
			done.set(true);
		});
		BoxAnswer boxAnswer = new BoxAnswer(answer);
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		// The loop ends when the timer has answered a box or the action has finished without
		// opening one.
		while (!boxAnswer.answered && !done.get()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no message box opened");
			}
			pause(100);
		}
		// Even after the answer, the action may still be running its handler; with next set, a
		// window by that title opening also ends the wait.
		waitUntil("the message box's caller to return", () -> done.get() || next != null && isOpen(next));
		run(() -> {
			// tick returned 0 after answering, which already ends the GLib source, so the source
			// is removed here only when no box was answered.
			if (!boxAnswer.answered) {
				OS.g_source_remove(boxAnswer.source);
			}
			boxAnswer.callback.dispose();
		});
		return boxAnswer.answered;
	}

	/**
	 * Answers the native message box from a GLib timer: while the box runs its own GTK loop, SWT's
	 * queue of runnables is not served, but GLib sources are.
	 */
	private static final class BoxAnswer {
		private final int answer;
		/**
		 * Binds the tick method, taking one argument, to a native function address that GLib can
		 * call.
		 */
		private final Callback callback = new Callback(this, "tick", 1);
		private final int source;
		private volatile boolean answered;

		BoxAnswer(int answer) {
			this.answer = answer;
			// GLib calls tick every 100 ms with data 0 until it returns 0.
			source = OS.g_timeout_add(100, callback.getAddress(), 0);
		}

		/** Called by GLib on the UI thread; returns 0 to stop being called. */
		@SuppressWarnings("unused")
		long tick(long data) {
			// Returning 1 keeps the timer polling until a box shows; returning 0 ends it.
			if (answered) {
				return 0;
			}
			long box = nativeMessageBox();
			if (box == 0) {
				return 1;
			}
			answered = true;
			if (answer == 0) {
				// Close answers the box as the window's close button would; otherwise the response
				// signal carries the button id.
				OS.g_signal_emit_by_name(box, Converter.javaStringToCString("close"));
			} else {
				OS.g_signal_emit_by_name(box, Converter.javaStringToCString("response"), answer);
			}
			return 0;
		}
	}

	/** The open native message box, 0 when there is none. */
	private static long nativeMessageBox() {
		// Every visible GtkMessageDialog among the toplevels is matched, and the last one in the
		// list is returned. The list itself is freed, not the windows in it.
		long list = GTK.gtk_window_list_toplevels();
		long box = 0;
		for (long item = list; item != 0; item = OS.g_list_next(item)) {
			long window = OS.g_list_data(item);
			if (GTK.gtk_widget_get_visible(window)
					&& "GtkMessageDialog".equals(Converter.cCharPtrToJavaString(OS.G_OBJECT_TYPE_NAME(window), false))) {
				box = window;
			}
		}
		OS.g_list_free(list);
		return box;
	}

	/**
	 * The first visible button in tree order whose text, without &, equals the label; null when
	 * there is none.
	 */
	public static Button button(Shell shell, String label) {
		for (Button button : all(shell, Button.class)) {
			if (plain(button.getText()).equals(label)) {
				return button;
			}
		}
		return null;
	}

	/** The page a wizard dialog shows now. */
	public static IWizardPage currentPage(Shell wizard) {
		// A JFace window stores itself as its shell's data, which is how the dialog is reached
		// from the shell.
		return sync(() -> ((WizardDialog) wizard.getData()).getCurrentPage());
	}

	/** The text field that follows the label with this text. */
	public static Text textAfter(Shell shell, String label) {
		return sync(() -> {
			// The field need not be a sibling of the label: it is the first visible Text anywhere
			// after the first matching label in tree order. Both texts are compared without & and
			// surrounding spaces.
			List<Control> controls = all(shell, Control.class);
			for (int i = 0; i < controls.size(); i++) {
				if (controls.get(i) instanceof Label && plain(((Label) controls.get(i)).getText()).equals(plain(label))) {
					for (int j = i + 1; j < controls.size(); j++) {
						if (controls.get(j) instanceof Text) {
							return (Text) controls.get(j);
						}
					}
				}
			}
			throw new AssertionError("no text field after '" + label + "'");
		});
	}

	/** Types into a text field as a user does: the field gets the text and its Modify listeners run. */
	public static void type(Text text, String value) {
		// setText fires the field's Modify listeners as typing would, though not key events.
		run(() -> text.setText(value));
	}

	/** The visible table of a window (the first one, or the one at this index). */
	public static Table table(Shell shell, int index) {
		// Only visible tables are counted, so the index refers to the page and tab shown now.
		return sync(() -> all(shell, Table.class).get(index));
	}

	/** The rows of a table, each as its cells' texts. */
	public static List<String[]> rows(Table table) {
		return sync(() -> {
			List<String[]> rows = new ArrayList<String[]>();
			for (TableItem item : table.getItems()) {
				// A table with no columns still holds text in cell 0, so at least one cell is
				// read; with 0 columns a row has 1 cell.
				String[] cells = new String[Math.max(1, table.getColumnCount())];
				for (int i = 0; i < cells.length; i++) {
					cells[i] = item.getText(i);
				}
				rows.add(cells);
			}
			return rows;
		});
	}

	/** The first cells of the rows. */
	public static List<String> firstCells(Table table) {
		List<String> cells = new ArrayList<String>();
		for (String[] row : rows(table)) {
			cells.add(row[0]);
		}
		return cells;
	}

	/** Checks (or unchecks) the row whose first cell is this text, and selects it as a click does. */
	public static void check(Table table, String firstCell, boolean checked) {
		// setChecked fires no event, so a Selection with detail CHECK is sent as a click on the
		// box would, then select sends a plain row selection.
		run(() -> {
			for (TableItem item : table.getItems()) {
				if (item.getText(0).equals(firstCell)) {
					item.setChecked(checked);
					Event check = new Event();
					check.item = item;
					check.detail = SWT.CHECK;
					table.notifyListeners(SWT.Selection, check);
				}
			}
		});
		select(table, firstCell);
	}

	/** Closes every dialog left open by a failed test, so that the next test starts clean. */
	public static void closeDialogs() {
		run(() -> {
			// There may be no active window; the main shell and shells without a parent are left
			// open, so only dialogs are closed.
			Shell main = PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null ? null
					: PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			for (Shell shell : display().getShells()) {
				if (shell != main && shell.getParent() != null && !shell.isDisposed()) {
					shell.close();
				}
			}
		});
	}

	/**
	 * Runs an action while the stand-in server cannot be reached, waits for the error box it must open, checks
	 * that the box tells the message and closes it; the server is reachable again afterwards in any case.
	 */
	public static void whileUnreachable(String message, Runnable action) {
		// Reachability is restored in the finally block even when the action or an assertion
		// fails.
		Store.get().setReachable(false);
		try {
			action.run();
			Shell error = shell(Messages.infrastruxureCentral);
			// The message must equal the text of some label of the box exactly.
			if (!sync(() -> all(error, Label.class).stream().anyMatch(label -> message.equals(label.getText())))) {
				throw new AssertionError("the error box does not tell '" + message + "'");
			}
			press(error, OK);
			// Waiting for disposal ensures the box is gone before the next step looks for shells.
			waitUntil("the error box closed", () -> error.isDisposed());
		} finally {
			Store.get().setReachable(true);
		}
	}

	/** Executes a command whose handler opens a native message box, and closes that box through its "close" signal. */
	public static void executeAndDismissMessageBox(String commandId) {
		// The window is reactivated first so the handler does not take a closed dialog as its
		// active shell.
		activateWorkbenchWindow();
		answerMessageBoxOf(() -> executeNow(commandId, Collections.emptyMap()), 0);
	}

	/** Executes a command with parameters (id to value) as a menu entry that carries them does; returns at once. */
	public static void executeWith(String commandId, Map<String, String> parameters) {
		activateWorkbenchWindow();
		// Posted so this returns before a modal dialog the command opens would block the caller.
		display().asyncExec(() -> executeNow(commandId, parameters));
	}

	private static void executeNow(String commandId, Map<String, String> parameters) {
		try {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			// Runs on the UI thread; a failure is rethrown as a RuntimeException inside the posted
			// runnable, not on the test thread.
			Command command = window.getService(ICommandService.class).getCommand(commandId);
			window.getService(IHandlerService.class).executeCommand(
					ParameterizedCommand.generateCommand(command, parameters), null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Makes the workbench window the active shell again, as the window manager does when a dialog closes
	 * (under a bare Xvfb nothing may), so that the next handler's active shell is not a closed dialog.
	 */
	public static void activateWorkbenchWindow() {
		// forceActive only asks for activation, so the active shell is then polled until it is the
		// window.
		run(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().forceActive());
		waitUntil("the workbench window is active",
				() -> display().getActiveShell() == PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		// Handlers learn the active shell from Activate events only: one that came while a closing dialog was
		// still active leaves them that dialog, so the window tells its activation again.
		run(() -> {
			Shell window = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			if (PlatformUI.getWorkbench().getService(IHandlerService.class).getCurrentState().getVariable(ISources.ACTIVE_SHELL_NAME) != window) {
				window.notifyListeners(SWT.Activate, new Event());
			}
		});
	}

	/**
	 * Executes a command as its entry in the device view's context menu does: the handler sees the
	 * view's selection as the active menu selection, in the window's shell. Returns at once.
	 */
	public static void executeFromContextMenu(String commandId) {
		activateWorkbenchWindow();
		// The context starts from the handler service's current state with the window's selection
		// as its default variable; the menu selection and shell are set explicitly, as a
		// context-menu click would set them.
		display().asyncExec(() -> {
			try {
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				IHandlerService handlers = window.getService(IHandlerService.class);
				ICommandService commands = window.getService(ICommandService.class);
				Object selection = window.getSelectionService().getSelection();
				EvaluationContext context = new EvaluationContext(handlers.getCurrentState(), selection);
				context.addVariable(ISources.ACTIVE_MENU_SELECTION_NAME, selection);
				context.addVariable(ISources.ACTIVE_SHELL_NAME, window.getShell());
				handlers.executeCommandInContext(new ParameterizedCommand(commands.getCommand(commandId), null), null, context);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** Presses the enabled button with this text without waiting for what it opens (a modal dialog). */
	public static void click(Shell shell, String label) {
		waitUntil("an enabled button '" + label + "'", () -> button(shell, label) != null && button(shell, label).isEnabled());
		// The button is looked up again on the UI thread, and the Selection is posted so this
		// returns before the handler runs.
		display().asyncExec(() -> button(shell, label).notifyListeners(SWT.Selection, new Event()));
	}

	/** Selects the tree row with this text, as a click does. */
	public static void selectTreeItem(Shell shell, String text) {
		run(() -> {
			// The first tree holding a row with the text is used; later trees are not searched.
			for (Tree tree : all(shell, Tree.class)) {
				TreeItem item = find(tree.getItems(), text);
				if (item != null) {
					tree.setSelection(item);
					Event select = new Event();
					select.item = item;
					tree.notifyListeners(SWT.Selection, select);
					return;
				}
			}
			throw new AssertionError("no tree row '" + text + "'");
		});
	}

	private static TreeItem find(TreeItem[] items, String text) {
		for (TreeItem item : items) {
			// Depth-first through all items, including rows under collapsed parents.
			TreeItem found = text.equals(item.getText()) ? item : find(item.getItems(), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Selects the table row whose first cell is this text, as a click does. */
	public static void select(Table table, String firstCell) {
		run(() -> {
			for (TableItem item : table.getItems()) {
				if (item.getText(0).equals(firstCell)) {
					// setSelection fires no event, so a Selection naming the item is sent as a
					// click would; the first matching row wins.
					table.setSelection(item);
					Event select = new Event();
					select.item = item;
					table.notifyListeners(SWT.Selection, select);
					return;
				}
			}
			throw new AssertionError("no row '" + firstCell + "'");
		});
	}

	/** Activates the hyperlink with this text (Enter on it) without waiting for what it opens. */
	public static void clickLink(Shell shell, String text) {
		waitUntil("a link '" + text + "'", () -> link(shell, text) != null);
		// Enter is sent as a KeyDown with both character and keyCode set; the key handler is not
		// waited for.
		display().asyncExec(() -> {
			Event enter = new Event();
			enter.character = '\r';
			enter.keyCode = SWT.CR;
			link(shell, text).notifyListeners(SWT.KeyDown, enter);
		});
	}

	/** A forms hyperlink with this text (found by its text, as the test bundle does not see the forms classes). */
	private static Control link(Shell shell, String text) {
		for (Control control : all(shell, Control.class)) {
			try {
				// Any control whose class name ends in .Hyperlink counts, and its getText is
				// called by reflection.
				if (control.getClass().getName().endsWith(".Hyperlink") && text.equals(control.getClass().getMethod("getText").invoke(control))) {
					return control;
				}
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		}
		return null;
	}

	/** Presses the dialog's help button ("?") as a user does, once the focus is in the dialog. */
	public static void pressHelp(Shell shell) {
		// The help button acts on the focused dialog, so focus inside this shell is awaited first.
		waitUntil("the focus in the dialog", () -> display().getFocusControl() != null && display().getFocusControl().getShell() == shell);
		run(() -> {
			for (ToolBar bar : all(shell, ToolBar.class)) {
				for (ToolItem item : bar.getItems()) {
					// The help item is found by its JFace tooltip text; a matching item is
					// selected and its listeners run.
					if (JFaceResources.getString("helpToolTip").equals(item.getToolTipText())) {
						item.setSelection(true);
						item.notifyListeners(SWT.Selection, new Event());
					}
				}
			}
		});
	}

	/** The text of the forms texts in a window (the help tray's), as a screen reader reads it. */
	public static String formTexts(Shell shell) {
		return sync(() -> {
			StringBuilder text = new StringBuilder();
			for (Control control : all(shell, Control.class)) {
				// The text is read from the private model field's getAccessibleText by reflection,
				// and the texts of all FormText controls are joined in tree order.
				if (control.getClass().getName().equals("org.eclipse.ui.forms.widgets.FormText")) {
					Field field = control.getClass().getDeclaredField("model");
					field.setAccessible(true);
					Object model = field.get(control);
					text.append(model.getClass().getMethod("getAccessibleText").invoke(model));
				}
			}
			return text.toString();
		});
	}

	/** Presses a button whose handler opens a native message box, and answers the box (see answerMessageBoxOf). */
	public static boolean pressAndAnswerMessageBox(Shell shell, String label, int answer) {
		return pressAndAnswerMessageBox(shell, label, answer, null);
	}

	public static boolean pressAndAnswerMessageBox(Shell shell, String label, int answer, String next) {
		// The button is found again on the UI thread when the press is run, since the lookup here
		// only proves it is there and enabled.
		waitUntil("an enabled button '" + label + "'", () -> button(shell, label) != null && button(shell, label).isEnabled());
		return answerMessageBoxOf(() -> button(shell, label).notifyListeners(SWT.Selection, new Event()), answer, next);
	}
}
