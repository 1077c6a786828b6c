package org.welvelix.eclipse.core.filesprovider;

/**
 * The files of a project to import: the root element of a structure and the provider that walks
 * it.
 */
public class ProjectFilesProvider {

	private Object mSource;

	private IImportWithRenameStructureProvider mStructureProvider;

	/**
	 * @param pSource the root element of the structure to import
	 * @param pStructureProvider the provider that walks the structure
	 */
	public ProjectFilesProvider(Object pSource, IImportWithRenameStructureProvider pStructureProvider) {
		// Neither argument is checked; both are kept as given and returned unchanged by the
		// getters.
		mSource = pSource;
		mStructureProvider = pStructureProvider;
	}

	public Object getSource() {
		return mSource;
	}

	public IImportWithRenameStructureProvider getStructureProvider() {
		return mStructureProvider;
	}
}
