package org.welvelix.eclipse.tests.ui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Answers the dialogs that the code under test opens on the UI thread, as a user would. Every 50 ms
 * the open dialogs (progress dialogs aside) are looked at; each new one is recorded as its title and
 * label texts, then answered with the next queued answer: the label of the button to press, after
 * unchecking every check box when it starts with "!" (the buttons then disabled are recorded too,
 * by name).
 * A dialog with no answer queued, or without the button named, is closed by its window's close box.
 */
class DialogAnswerer {

	/** Title and texts of each dialog seen, in order. */
	final List<String> mShown = new ArrayList<String>();

	/**
	 * One answer is taken per new dialog, in queue order; an empty queue gives null, and the
	 * dialog is then closed.
	 */
	private final Deque<String> mAnswers = new ArrayDeque<String>();

	/**
	 * add is false for a shell already handled, so a dialog that stays open across several polls
	 * is answered only once.
	 */
	private final Set<Shell> mSeen = new HashSet<Shell>();

	/**
	 * Once set, the next poll returns without scheduling another, which ends the timer chain.
	 */
	private boolean mStopped;

	// The harness's setting for error dialogs, put back by stop
	private final boolean mAutomatedMode = ErrorDialog.AUTOMATED_MODE;

	DialogAnswerer() {
		// Error dialogs are shown like the others, rather than skipped as in automated runs
		ErrorDialog.AUTOMATED_MODE = false;
		// Must be built on the UI thread, since Display.getCurrent() is null elsewhere; timerExec
		// fires once, so poll schedules the next run itself.
		Display.getCurrent().timerExec(50, this::poll);
	}

	/** Queues the answers for the next dialogs. */
	DialogAnswerer answer(String... pAnswers) {
		mAnswers.addAll(Arrays.asList(pAnswers));
		return this;
	}

	/** The record of the last dialog seen, or null. */
	String last() {
		return mShown.isEmpty() ? null : mShown.get(mShown.size() - 1);
	}

	void stop() {
		mStopped = true;
		ErrorDialog.AUTOMATED_MODE = mAutomatedMode;
	}

	private void poll() {
		if (mStopped) {
			return;
		}
		for (Shell shell : Display.getCurrent().getShells()) {
			if (shell.isVisible() && shell.getData() instanceof Dialog && !(shell.getData() instanceof ProgressMonitorDialog)
					&& mSeen.add(shell)) {
				handle(shell);
			}
		}
		Display.getCurrent().timerExec(50, this::poll);
	}

	private void handle(Shell pShell) {
		StringBuilder record = new StringBuilder(pShell.getText());
		List<Button> buttons = new ArrayList<Button>();
		collect(pShell, record, buttons);
		String answer = mAnswers.poll();
		if (answer != null && answer.startsWith("!")) {
			answer = answer.substring(1);
			for (Button button : buttons) {
				if ((button.getStyle() & SWT.CHECK) != 0) {
					button.setSelection(false);
					// setSelection sends no Selection event, so the listeners are notified by
					// hand; without it the dialog would not react, for instance by disabling
					// buttons.
					button.notifyListeners(SWT.Selection, new Event());
				}
			}
			// Sorted, since the platform decides the order of the buttons
			Set<String> disabled = new TreeSet<String>();
			for (Button button : buttons) {
				if (!button.isEnabled()) {
					// Mnemonic markers are dropped, so "&No" is recorded as "No".
					disabled.add(button.getText().replace("&", ""));
				}
			}
			record.append("\ndisabled: ").append(String.join(" ", disabled));
		}
		mShown.add(record.toString());
		if (answer == null) {
			pShell.close();
			return;
		}
		for (Button button : buttons) {
			// Mnemonics and case are ignored, so the answer "yes" presses "&Yes".
			if (button.getText().replace("&", "").equalsIgnoreCase(answer)) {
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		// A wrong answer must not throw into the code under test; the record tells the test.
		mShown.add("no button " + answer);
		pShell.close();
	}

	private static void collect(Control pControl, StringBuilder pRecord, List<Button> pButtons) {
		// Empty labels, such as spacers, add no blank lines to the record.
		if (pControl instanceof Label && !((Label) pControl).getText().isEmpty()) {
			pRecord.append("\n").append(((Label) pControl).getText());
		}
		if (pControl instanceof Button) {
			pButtons.add((Button) pControl);
		}
		if (pControl instanceof Composite) {
			for (Control child : ((Composite) pControl).getChildren()) {
				collect(child, pRecord, pButtons);
			}
		}
	}
}
