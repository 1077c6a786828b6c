package org.welvelix.eclipse.core.exoservices;

import java.util.List;

/**
 * Describes an installation of the portal server: where it lives, the JDK it runs on and where
 * ServicesInspector finds the configuration files of its services.
 */
public interface IWelveLixInstallationInfo {

	/**
	 * @return the installation directory, as the user gave it
	 */
	public String getInstallationDirectory();

	/**
	 * @return the version of the JDK the installation runs on, for example "1.4" or "1.5"
	 */
	public String getJDKVersion();

	/**
	 * @return the folders (String paths) holding the jars whose configuration files are scanned
	 */
	public List getLibraryFolders();

	/**
	 * @return the URL, as a String without a trailing "/WEB-INF", of the portal webapp
	 */
	public String getPortalWebappFolder();
}
