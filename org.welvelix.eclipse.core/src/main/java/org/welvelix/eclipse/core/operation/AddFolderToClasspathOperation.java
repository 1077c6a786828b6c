package org.welvelix.eclipse.core.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * Puts the jar files of a folder on the build path of a Java project; entries that are already
 * there are not added twice.
 */
public class AddFolderToClasspathOperation extends WorkspaceModifyOperation {

	private IJavaProject mJavaProject;

	private IFolder mFolder;

	private boolean mExported;

	/**
	 * @param pJavaProject the project whose build path is changed
	 * @param pFolder the folder holding the jar files
	 * @param pExported whether the added entries are exported
	 */
	public AddFolderToClasspathOperation(IJavaProject pJavaProject, IFolder pFolder, boolean pExported) {
		mJavaProject = pJavaProject;
		mFolder = pFolder;
		mExported = pExported;
	}

	protected void execute(IProgressMonitor pMonitor) throws CoreException {
		if (pMonitor == null)
			pMonitor = new NullProgressMonitor();
		try {
			// Two units of work; one is reported after the folder scan.
			pMonitor.beginTask("", 2);
			// A missing folder returns without touching the build path; finally still calls done.
			if (!mFolder.exists()) {
				return;
			}
			// Copied into an ArrayList because Arrays.asList gives a fixed-size list that cannot
			// take new entries.
			List entries = new ArrayList(Arrays.asList(mJavaProject.getRawClasspath()));
			int before = entries.size();
			IResource[] members = mFolder.members();
			for (int i = 0; i < members.length; i++) {
				// Only files whose extension is jar in any case, e.g. LIB.JAR, are added;
				// subfolders are not searched.
				if (members[i].getType() == IResource.FILE && "jar".equalsIgnoreCase(members[i].getFileExtension())) {
					IClasspathEntry entry = JavaCore.newLibraryEntry(members[i].getFullPath(), null, null, mExported);
					// Duplicates are found by path only, so an existing entry for the same jar
					// keeps its own source and export settings.
					if (!containsPath(entries, entry))
						entries.add(entry);
				}
			}
			pMonitor.worked(1);
			// The build path is written only when at least one jar was new.
			if (entries.size() > before) {
				mJavaProject.setRawClasspath((IClasspathEntry[]) entries.toArray(new IClasspathEntry[entries.size()]), pMonitor);
			}
		} finally {
			pMonitor.done();
		}
	}

	private static boolean containsPath(List pEntries, IClasspathEntry pEntry) {
		for (int i = 0; i < pEntries.size(); i++) {
			if (((IClasspathEntry) pEntries.get(i)).getPath().equals(pEntry.getPath()))
				return true;
		}
		return false;
	}
}
