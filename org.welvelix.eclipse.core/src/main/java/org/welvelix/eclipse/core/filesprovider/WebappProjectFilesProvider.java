package org.welvelix.eclipse.core.filesprovider;

import org.eclipse.core.runtime.IPath;

/**
 * The files of a web application project to import; its classes and libraries are in
 * WEB-INF/classes and WEB-INF/lib of its web folder.
 */
public class WebappProjectFilesProvider extends JavaProjectFilesProvider {

	private IPath mWebFolder;

	public WebappProjectFilesProvider(Object pSource, IImportWithRenameStructureProvider pStructureProvider,
			IPath pSourceFolder, IPath pWebFolder) {
		// pWebFolder must not be null, since both derived folders are built from it. Example:
		// "web" gives "web/WEB-INF/classes" and "web/WEB-INF/lib".
		super(pSource, pStructureProvider, pSourceFolder, pWebFolder.append("WEB-INF").append("classes"),
				pWebFolder.append("WEB-INF").append("lib"));
		mWebFolder = pWebFolder;
	}

	public IPath getWebFolder() {
		return mWebFolder;
	}
}
