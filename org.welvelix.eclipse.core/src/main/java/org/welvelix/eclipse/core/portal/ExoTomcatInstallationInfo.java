/*
 * Describes an installation rooted at one directory, holding the directory and a JDK version
 * string fixed at construction, and derives library and portal webapp locations by appending fixed
 * relative paths to that directory.
 */
package org.welvelix.eclipse.core.portal;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.welvelix.eclipse.core.exoservices.IWelveLixInstallationInfo;

public class ExoTomcatInstallationInfo implements IWelveLixInstallationInfo {
	private String mInstallationDirectory;

	private String mJDKVersion;

	public ExoTomcatInstallationInfo(String pInstallationDirectory,
			String pJDKVersion) {
		mInstallationDirectory = pInstallationDirectory;
		mJDKVersion = pJDKVersion;
	}

	/**
	 * @see org.welvelix.eclipse.core.exoservices.IWelveLixInstallationInfo#getInstallationDirectory()
	 */
	public String getInstallationDirectory() {
		return mInstallationDirectory;
	}

	/**
	 * @see org.welvelix.eclipse.core.exoservices.IWelveLixInstallationInfo#getJDKVersion()
	 */
	public String getJDKVersion() {
		return mJDKVersion;
	}

	/**
	 * @see org.welvelix.eclipse.core.exoservices.IWelveLixInstallationInfo#getLibraryFolders()
	 */
	public List getLibraryFolders() {
		List list = new ArrayList();
		// The only folder reported is common/lib under the installation directory.
		list.add(mInstallationDirectory + "/common/lib");
		return list;
	}

	/**
	 * @see org.welvelix.eclipse.core.exoservices.IWelveLixInstallationInfo#getPortalWebappFolder()
	 */
	public String getPortalWebappFolder() {
		String folder = mInstallationDirectory + "/webapps/portal";
		File file = new File(folder);
		// If toURL fails, the plain path string is kept.
		try {
			folder = file.toURL().toString();
		} catch (MalformedURLException e) {
		}
		// When the exploded portal folder is missing, falls back to a jar URL into portal.war
		// ending in "!", for example jar:file:/opt/x/webapps/portal.war!.
		if (!file.exists()) {
			folder = "jar:" + new File(mInstallationDirectory + "/webapps/portal.war").toURI() + "!";
		}

		return folder;
	}
}
