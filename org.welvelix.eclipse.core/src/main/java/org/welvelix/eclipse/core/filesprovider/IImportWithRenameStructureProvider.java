package org.welvelix.eclipse.core.filesprovider;

import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.wizards.datatransfer.IImportStructureProvider;

/**
 * An import structure provider that can place the entries under a folder on other names in the
 * target project.
 */
public interface IImportWithRenameStructureProvider extends IImportStructureProvider {

	/**
	 * Entries under pRenameFrom are imported under pRenameTo.
	 */
	public void addRenameEntry(IPath pRenameFrom, IPath pRenameTo);
}
