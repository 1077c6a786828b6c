package org.welvelix.eclipse.core.filesprovider;

import org.eclipse.core.runtime.IPath;

/**
 * The files of a Java project to import, with the folders they keep their sources, classes and
 * libraries in (relative to the structure's root, each may be null).
 */
public class JavaProjectFilesProvider extends ProjectFilesProvider {

	private IPath mSourceFolder;

	private IPath mBinaryFolder;

	private IPath mLibraryFolder;

	/**
	 * The folders are stored as given, with no checks or defaults, and the getters return the same
	 * objects, so callers handle null themselves.
	 */
	public JavaProjectFilesProvider(Object pSource, IImportWithRenameStructureProvider pStructureProvider,
			IPath pSourceFolder, IPath pBinaryFolder, IPath pLibraryFolder) {
		super(pSource, pStructureProvider);
		mSourceFolder = pSourceFolder;
		mBinaryFolder = pBinaryFolder;
		mLibraryFolder = pLibraryFolder;
	}

	public IPath getSourceFolder() {
		return mSourceFolder;
	}

	public IPath getBinaryFolder() {
		return mBinaryFolder;
	}

	public IPath getLibraryFolder() {
		return mLibraryFolder;
	}
}
