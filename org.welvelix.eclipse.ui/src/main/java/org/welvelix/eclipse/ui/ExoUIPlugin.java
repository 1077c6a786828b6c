/*
 * Keeps the single running instance in a static field that the constructor sets and stop clears,
 * and sends every static logging call through that instance as an error status under this
 * plug-in's id.
 */
package org.welvelix.eclipse.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the UI plug-in: its preference store, logging and error statuses.
 */
public class ExoUIPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "org.welvelix.eclipse.ui";

	private static ExoUIPlugin sPlugin;

	public ExoUIPlugin() {
		sPlugin = this;
	}

	public void stop(BundleContext pContext) throws Exception {
		sPlugin = null;
		super.stop(pContext);
	}

	public static ExoUIPlugin getDefault() {
		return sPlugin;
	}

	public static IStatus createErrorStatus(String pMessage, Throwable pException) {
		return new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, pMessage, pException);
	}

	public static void log(IStatus pStatus) {
		// Before the plug-in is constructed or after it has stopped there is no log, so the status
		// is dropped without notice.
		if (sPlugin != null) {
			sPlugin.getLog().log(pStatus);
		}
	}

	public static void logError(Throwable pException) {
		// An exception without a message, such as a bare NullPointerException, is logged under its
		// toString, which names the exception class.
		logError(pException.getMessage() == null ? pException.toString() : pException.getMessage(), pException);
	}

	public static void logError(String pMessage, Throwable pException) {
		log(createErrorStatus(pMessage, pException));
	}
}
