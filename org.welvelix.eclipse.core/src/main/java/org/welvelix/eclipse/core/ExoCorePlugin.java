/*
 * Keeps the running instance in a static field from construction until stop, and every static
 * logging helper goes through it, so a log call made before construction or after stop is silently
 * dropped. Error statuses carry the plug-in id with ERROR as both severity and code. Portlet
 * projects are recognised by the nature id, and their settings are kept in this plug-in's
 * project-scoped preference node.
 */
package org.welvelix.eclipse.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;
import org.osgi.service.prefs.Preferences;

/**
 * The activator of the core plug-in: logging, error statuses and access to the portlet projects
 * of the workspace.
 */
public class ExoCorePlugin extends Plugin {

	public static final String PLUGIN_ID = "org.welvelix.eclipse.core";

	public static final String PORTLET_NATURE_ID = PLUGIN_ID + ".portletnature";

	private static ExoCorePlugin sPlugin;

	public ExoCorePlugin() {
		// Publishes the instance so the static helpers can reach the plug-in log.
		sPlugin = this;
	}

	public void stop(BundleContext pContext) throws Exception {
		// Cleared first, so from here on log calls are ignored.
		sPlugin = null;
		super.stop(pContext);
	}

	public static ExoCorePlugin getDefault() {
		return sPlugin;
	}

	public static IStatus createErrorStatus(String pMessage, Throwable pException) {
		return new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, pMessage, pException);
	}

	public static void log(IStatus pStatus) {
		if (sPlugin != null) {
			sPlugin.getLog().log(pStatus);
		}
	}

	public static void logError(Throwable pException) {
		// Falls back to toString when there is no message, e.g. a bare NullPointerException is
		// logged as "java.lang.NullPointerException".
		logError(pException.getMessage() == null ? pException.toString() : pException.getMessage(), pException);
	}

	public static void logError(String pMessage, Throwable pException) {
		log(createErrorStatus(pMessage, pException));
	}

	/**
	 * Reads the portlet settings stored for the project (see SimplePortletProjectStoreOperation).
	 */
	public static IPortletProject createPortletProject(IProject pProject) throws CoreException {
		// A null project fails this check too and gives the message "the project is not
		// accessible: null".
		if (pProject == null || !pProject.isAccessible()) {
			throw new CoreException(createErrorStatus("the project is not accessible: " + pProject, null));
		}
		return new PortletProject(pProject);
	}

	/**
	 * @return the open projects of the workspace that have the portlet nature
	 */
	public static IProject[] getAllOpenPortletProjects(IProgressMonitor pMonitor) throws InterruptedException {
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		List result = new ArrayList();
		for (int i = 0; i < projects.length; i++) {
			// Cancellation is checked before each project, so a cancel takes effect at the next
			// project.
			if (pMonitor != null && pMonitor.isCanceled())
				throw new InterruptedException();
			try {
				if (projects[i].isOpen() && projects[i].hasNature(PORTLET_NATURE_ID))
					result.add(projects[i]);
			} catch (CoreException e) {
				// A project whose natures can not be read is logged and skipped; the scan goes on
				// with the rest.
				logError(e);
			}
		}
		return (IProject[]) result.toArray(new IProject[result.size()]);
	}

	/**
	 * @return the project-scoped preferences node of this plug-in for the project
	 */
	public static Preferences getProjectScopePreferences(IProject pProject) {
		// The same key names are used by PortletProject to read its settings from this node.
		return new ProjectScope(pProject).getNode(PLUGIN_ID);
	}
}
