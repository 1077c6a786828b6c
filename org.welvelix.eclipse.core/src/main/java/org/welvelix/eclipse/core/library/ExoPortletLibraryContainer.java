package org.welvelix.eclipse.core.library;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;

/**
 * The classpath container of one version of the portlet library: the jars that the library
 * providers declared for that version.
 */
public class ExoPortletLibraryContainer implements IClasspathContainer {

	/** The container path, the library id followed by the version */
	private IPath mPath;

	/** The description shown for the container */
	private String mDescription;

	/** The library entries of the container */
	private IClasspathEntry[] mClasspathEntries;

	/** The library version */
	private String mVersion;

	/**
	 * Creates a portlet library container.
	 * 
	 * @param pPath
	 *            the container path
	 * @param pDescription
	 *            the description of the container
	 * @param pClasspathEntries
	 *            the library entries of the container
	 * @param pVersion
	 *            the version of the library
	 */
	public ExoPortletLibraryContainer(IPath pPath, String pDescription, IClasspathEntry[] pClasspathEntries,
			String pVersion) {
		mPath = pPath;
		mDescription = pDescription;
		// The array is kept as given and returned by getClasspathEntries without copying.
		mClasspathEntries = pClasspathEntries;
		mVersion = pVersion;
	}

	public IClasspathEntry[] getClasspathEntries() {
		return mClasspathEntries;
	}

	public String getDescription() {
		return mDescription;
	}

	/**
	 * @return IClasspathContainer.K_APPLICATION, the library is part of the application.
	 */
	public int getKind() {
		// K_APPLICATION makes JDT treat the entries as application libraries, not as a JRE or
		// default system library.
		return K_APPLICATION;
	}

	public IPath getPath() {
		return mPath;
	}

	/**
	 * @return the version of the library, the last segment of the container path.
	 */
	public String getVersion() {
		// Stored separately from mPath; nothing here checks that the two agree.
		return mVersion;
	}
}
