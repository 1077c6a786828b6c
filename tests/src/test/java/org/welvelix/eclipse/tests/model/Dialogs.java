package org.welvelix.eclipse.tests.model;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

/**
 * Drives the dialogs of the Portal Settings editor as a user does: opens them without blocking,
 * finds a field by the label before it and a button by its text, selects rows, and answers the
 * modal dialog a button opens.
 */
public class Dialogs {

	/**
	 * This needs an active workbench window, so callers run on the UI thread while one is open.
	 */
	public static Shell workbenchShell() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	public static WizardDialog open(IWizard pWizard) {
		return (WizardDialog) open(new WizardDialog(workbenchShell(), pWizard));
	}

	public static Window open(Window pWindow) {
		// With blocking, open would run the window's event loop until the window closed. Without
		// it, open returns at once and the test drives the window from the same thread.
		pWindow.setBlockOnOpen(false);
		pWindow.open();
		return pWindow;
	}

	/**
	 * @return the text field placed right after the label with this text
	 */
	public static Text text(Composite pParent, String pLabel) {
		// The label text must match exactly, including any trailing " : ". The Text must be the
		// very next sibling of the label. The first match in depth-first order wins.
		Control[] children = pParent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof Label && pLabel.equals(((Label) children[i]).getText())
					&& i + 1 < children.length && children[i + 1] instanceof Text) {
				return (Text) children[i + 1];
			}
			if (children[i] instanceof Composite) {
				Text text = text((Composite) children[i], pLabel);
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}

	public static Button button(Composite pParent, String pText) {
		Control[] children = pParent.getChildren();
		for (int i = 0; i < children.length; i++) {
			// Texts are compared as set on the button. A label from IDialogConstants, with its
			// mnemonic '&', therefore matches the button made from it.
			if (children[i] instanceof Button && pText.equals(((Button) children[i]).getText())) {
				return (Button) children[i];
			}
			if (children[i] instanceof Composite) {
				Button button = button((Composite) children[i], pText);
				if (button != null) {
					return button;
				}
			}
		}
		return null;
	}

	public static Button finishButton(Window pDialog) {
		return button(pDialog.getShell(), IDialogConstants.FINISH_LABEL);
	}

	/**
	 * Presses Finish, which a user can do only while it is enabled.
	 */
	public static void finish(Window pDialog) {
		// press fires even on a disabled button, so Finish is checked here the way a user would
		// meet it. The message reads the current page's error, which needs a WizardDialog.
		if (!finishButton(pDialog).isEnabled()) {
			throw new AssertionError("Finish is disabled: " + ((WizardDialog) pDialog).getCurrentPage().getErrorMessage());
		}
		press(finishButton(pDialog));
	}

	public static String error(WizardDialog pDialog) {
		return pDialog.getCurrentPage().getErrorMessage();
	}

	public static void press(Button pButton) {
		// This sends Selection straight to the listeners, without checking enabled state.
		pButton.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * The first tree or table under the parent.
	 */
	public static Composite rows(Composite pParent) {
		Control[] children = pParent.getChildren();
		for (int i = 0; i < children.length; i++) {
			// Tree and Table are themselves Composites, so they are matched before the search
			// descends into children.
			if (children[i] instanceof Tree || children[i] instanceof Table) {
				return (Composite) children[i];
			}
			if (children[i] instanceof Composite) {
				Composite rows = rows((Composite) children[i]);
				if (rows != null) {
					return rows;
				}
			}
		}
		return null;
	}

	/**
	 * The texts of the table's rows or of the tree's top-level rows.
	 */
	public static String texts(Composite pParent) {
		Composite rows = rows(pParent);
		Item[] items = rows instanceof Tree ? (Item[]) ((Tree) rows).getItems() : ((Table) rows).getItems();
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			// Rows are joined by commas with no spaces, as in "a,b,a".
			result.append(i > 0 ? "," : "").append(items[i].getText());
		}
		return result.toString();
	}

	/**
	 * Selects the first row showing this text, expanding tree rows on the way as a click on their
	 * twistie does, and tells the viewer as a click does.
	 */
	public static void select(Composite pParent, String pText) {
		Composite rows = rows(pParent);
		if (rows instanceof Table) {
			TableItem[] items = ((Table) rows).getItems();
			for (int i = 0; i < items.length; i++) {
				if (pText.equals(items[i].getText())) {
					selectRow(pParent, i);
					return;
				}
			}
			throw new AssertionError("no row shows " + pText);
		}
		Event event = new Event();
		event.item = find((Tree) rows, ((Tree) rows).getItems(), pText);
		if (event.item == null) {
			throw new AssertionError("no row shows " + pText);
		}
		((Tree) rows).setSelection((TreeItem) event.item);
		rows.notifyListeners(SWT.Selection, event);
	}

	public static void selectRow(Composite pParent, int pIndex) {
		Table table = (Table) rows(pParent);
		// Here too, setSelection alone does not tell the viewer, so a Selection event follows.
		table.setSelection(pIndex);
		Event event = new Event();
		event.item = table.getItem(pIndex);
		table.notifyListeners(SWT.Selection, event);
	}

	private static TreeItem find(Tree pTree, TreeItem[] pItems, String pText) {
		for (int i = 0; i < pItems.length; i++) {
			if (pText.equals(pItems[i].getText())) {
				return pItems[i];
			}
			if (pItems[i].getItemCount() > 0) {
				Event event = new Event();
				event.item = pItems[i];
				// setExpanded sends no Expand event. Listeners that fill child rows on Expand must
				// run before getItems is read below.
				pTree.notifyListeners(SWT.Expand, event);
				pItems[i].setExpanded(true);
				TreeItem found = find(pTree, pItems[i].getItems(), pText);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Presses the button; a window that it opens modally is handed to pAnswer from inside its
	 * event loop, then closed if pAnswer left it open.
	 * 
	 * @return the title of the window that opened, null when none did
	 */
	public static String pressAndAnswer(Button pButton, final Consumer<Window> pAnswer) {
		final Display display = pButton.getDisplay();
		// Shells open before the press are recorded so that the window the press opens can be told
		// apart.
		final Set before = new HashSet(Arrays.asList(display.getShells()));
		final String[] title = { null };
		final Throwable[] failure = { null };
		// This is queued before the press. When the button opens a blocking modal window, the
		// runnable runs inside that window's event loop.
		display.asyncExec(() -> {
			Shell[] shells = display.getShells();
			for (int i = 0; i < shells.length; i++) {
				// JFace Window keeps itself as its shell's data, which lets the window be found
				// from its shell.
				if (!before.contains(shells[i]) && shells[i].getData() instanceof Window) {
					Window window = (Window) shells[i].getData();
					title[0] = shells[i].getText();
					try {
						pAnswer.accept(window);
					} catch (Throwable e) {
						// The failure is kept rather than thrown, so the window still closes, its
						// modal loop ends and press returns. It is rethrown in the test's own
						// frame.
						failure[0] = e;
					}
					if (window.getShell() != null && !window.getShell().isDisposed()) {
						window.close();
					}
					// Only the first new window is answered.
					return;
				}
			}
		});
		press(pButton);
		// When no window opened, the queued runnable is still pending and runs here, finding
		// nothing, so title stays null.
		while (display.readAndDispatch()) {
			// let the answer run when no window opened
		}
		if (failure[0] != null) {
			throw new AssertionError(failure[0]);
		}
		return title[0];
	}
}
