package com.obmenix.isxc.device.settings.tests;

import host.stub.DeviceView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

/** Drives the live workbench from the test thread: every widget access runs on the UI thread. */
public final class Ui {
	private static final long TIMEOUT_MS = 20000;

	private Ui() {
	}

	public static Display display() {
		return PlatformUI.getWorkbench().getDisplay();
	}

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
			Thread.currentThread().interrupt();
		}
	}

	/** Shows the device view and selects the given devices or groups in it. */
	public static void selectInDeviceView(Object... elements) {
		run(() -> {
			try {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				DeviceView view = (DeviceView) page.showView(DeviceView.ID);
				page.activate(view);
				view.getViewer().setSelection(new StructuredSelection(elements), true);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** Executes a command as its menu entry does; it returns at once, since the command may open a modal dialog. */
	public static void execute(String commandId) {
		display().asyncExec(() -> {
			try {
				IHandlerService handlers = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getService(IHandlerService.class);
				handlers.executeCommand(commandId, null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** Waits for a visible shell with this title. */
	public static Shell shell(String title) {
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
	 * shell), then closes that box with the Escape key as a user would, and waits for the handler to end.
	 */
	public static void pressAndDismissMessageBox(Shell shell, String label) {
		waitUntil("an enabled button '" + label + "'", () -> button(shell, label) != null && button(shell, label).isEnabled());
		java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
		display().asyncExec(() -> {
			button(shell, label).notifyListeners(SWT.Selection, new Event());
			done.set(true);
		});
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (!done.get()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the message box after '" + label + "' did not close");
			}
			pause(300);
			for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
				Event key = new Event();
				key.type = type;
				key.keyCode = SWT.ESC;
				key.character = SWT.ESC;
				display().post(key);
			}
		}
	}

	public static Button button(Shell shell, String label) {
		for (Button button : all(shell, Button.class)) {
			if (plain(button.getText()).equals(label)) {
				return button;
			}
		}
		return null;
	}

	/** The page a wizard dialog shows now. */
	public static org.eclipse.jface.wizard.IWizardPage currentPage(Shell wizard) {
		return sync(() -> ((org.eclipse.jface.wizard.WizardDialog) wizard.getData()).getCurrentPage());
	}

	/** The text field that follows the label with this text. */
	public static Text textAfter(Shell shell, String label) {
		return sync(() -> {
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
		run(() -> text.setText(value));
	}

	/** The visible table of a window (the first one, or the one at this index). */
	public static Table table(Shell shell, int index) {
		return sync(() -> all(shell, Table.class).get(index));
	}

	/** The rows of a table, each as its cells' texts. */
	public static List<String[]> rows(Table table) {
		return sync(() -> {
			List<String[]> rows = new ArrayList<String[]>();
			for (TableItem item : table.getItems()) {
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
		run(() -> {
			for (TableItem item : table.getItems()) {
				if (item.getText(0).equals(firstCell)) {
					item.setChecked(checked);
					Event check = new Event();
					check.item = item;
					check.detail = SWT.CHECK;
					table.notifyListeners(SWT.Selection, check);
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

	/** Closes every dialog left open by a failed test, so that the next test starts clean. */
	public static void closeDialogs() {
		run(() -> {
			Shell main = PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null ? null
					: PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			for (Shell shell : display().getShells()) {
				if (shell != main && shell.getParent() != null && !shell.isDisposed()) {
					shell.close();
				}
			}
		});
	}

	/** Presses a button whose handler opens a modal dialog: returns at once, while the dialog is open. */
	public static void pressLater(Shell shell, String label) {
		waitUntil("an enabled button '" + label + "'", () -> button(shell, label) != null && button(shell, label).isEnabled());
		display().asyncExec(() -> button(shell, label).notifyListeners(SWT.Selection, new Event()));
	}

	/** Selects the tree item with this text, as a click does. */
	public static void selectTreeItem(org.eclipse.swt.widgets.Tree tree, String text) {
		run(() -> {
			List<org.eclipse.swt.widgets.TreeItem> items = new ArrayList<org.eclipse.swt.widgets.TreeItem>(List.of(tree.getItems()));
			for (int i = 0; i < items.size(); i++) {
				org.eclipse.swt.widgets.TreeItem item = items.get(i);
				if (item.getText().equals(text)) {
					tree.setSelection(item);
					Event select = new Event();
					select.item = item;
					tree.notifyListeners(SWT.Selection, select);
					return;
				}
				items.addAll(List.of(item.getItems()));
			}
			throw new AssertionError("no tree item '" + text + "'");
		});
	}

	/** Selects the table row whose first cell is this text, as a click does. */
	public static void selectRow(Table table, String firstCell) {
		run(() -> {
			for (TableItem item : table.getItems()) {
				if (item.getText(0).equals(firstCell)) {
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
}
