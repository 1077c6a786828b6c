package org.welvelix.eclipse.core.filesprovider;

import org.eclipse.ui.wizards.datatransfer.IImportStructureProvider;

/**
 * Provides files to import into a project: the source element to import from and the structure
 * provider that reads it (see ProjectCreateOperation#importFiles).
 */
public class ProjectFilesProvider {

	private Object mSource;

	private IImportStructureProvider mStructureProvider;

	public ProjectFilesProvider(Object pSource, IImportStructureProvider pStructureProvider) {
		mSource = pSource;
		mStructureProvider = pStructureProvider;
	}

	public Object getSource() {
		return mSource;
	}

	public IImportStructureProvider getStructureProvider() {
		return mStructureProvider;
	}
}
