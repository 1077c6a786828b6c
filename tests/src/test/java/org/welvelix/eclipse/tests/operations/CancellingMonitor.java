package org.welvelix.eclipse.tests.operations;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * A progress monitor that is cancelled as soon as a sub task starting with the given text begins, so
 * that a test can cancel an operation at one of its steps.
 */
class CancellingMonitor extends NullProgressMonitor {

	private final String mSubTask;

	CancellingMonitor(String pSubTask) {
		mSubTask = pSubTask;
	}

	/**
	 * A prefix match, so a sub task name carrying more text after the given one still cancels;
	 * every other sub task leaves the monitor as it is.
	 */
	public void subTask(String pName) {
		if (pName.startsWith(mSubTask)) {
			setCanceled(true);
		}
	}
}
