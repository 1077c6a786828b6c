package org.welvelix.eclipse.core.library;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.JavaCore;
import org.welvelix.eclipse.internal.core.library.ExoPortletLibraryInitializer;

/**
 * Access to the portlet libraries for the user interface, through the classpath container
 * initializer registered for the portlet library container.
 */
public class ExoLibraryCenter {

	/**
	 * Looks the portlet library up in the registered initializer, so that the page and the build
	 * path share its libraries.
	 * 
	 * @param pContainerPath
	 *            the container path of the library
	 * @return the library matching the path (the newest one for an unknown version), or null if
	 *         no initializer is registered or the path is not a portlet library path.
	 */
	public static ExoPortletLibraryContainer getPortletLibrary(IPath pContainerPath) {
		// The cast holds only if the initializer registered for this container is an
		// ExoPortletLibraryInitializer; any other type throws ClassCastException.
		ExoPortletLibraryInitializer initializer = (ExoPortletLibraryInitializer) JavaCore
				.getClasspathContainerInitializer(ExoPortletLibraryInitializer.EXO_PORTLET_LIBRARY_PATH);
		if (initializer == null) {
			return null;
		}
		// Passes the full path on; matching it is up to the initializer.
		return initializer.getPortletLibrary(pContainerPath);
	}
}
