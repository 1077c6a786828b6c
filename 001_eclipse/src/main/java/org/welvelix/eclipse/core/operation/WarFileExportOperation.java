package org.welvelix.eclipse.core.operation;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.zip.ZipException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.welvelix.eclipse.core.common.IOverwriteQuery;
import org.welvelix.eclipse.core.warpackager.WarPackageData;
import org.welvelix.eclipse.core.warpackager.WarWriter;

/**
 * Operation to copy the members of a web app (as web <code>IResource</code>s) to a war.
 * 
 * This operation is used to export the contents of a Web folder.
 * 
 * An existing META-INF/MANIFEST.MF in the web folder is not written to the war
 * when the manifest is generated.
 */
public class WarFileExportOperation extends WorkspaceModifyOperation {

	public static final String CLASS_VERSION = "$Id: WarFileExportOperation.java,v 1.1 2004/04/19 03:45:48 devuser Exp $";

	private File mDeploymentFile;
	private IFolder mWebFolder;
	private IOverwriteQuery mOverwriteQuery;

	/**
	 * Constructor for WarFileExportOperation
	 */
	public WarFileExportOperation(IFolder pWebFolder, File pDeploymentFile, IOverwriteQuery pOverwriteQuery) {
		mDeploymentFile = pDeploymentFile;
		mWebFolder = pWebFolder;
		mOverwriteQuery = pOverwriteQuery;
	}

	/**
	 * Method execute is invoked when the operation is actually run.
	 */
	protected void execute(IProgressMonitor pProgressMonitor) throws CoreException, InvocationTargetException, InterruptedException {
		if (pProgressMonitor == null)
			pProgressMonitor = new NullProgressMonitor();

		WarWriter warWriter = null;
		try {
			// The deployment file becomes the war location, and the elements are the direct
			// members of the web folder.
			IPath warFile = new Path(mDeploymentFile.toString());
			WarPackageData warData = new WarPackageData();
			warData.setWarLocation(warFile);
			warData.setElements(mWebFolder.members());
			if (!preconditionsOK(warData))
				addError("JAR creation failed.", null);

			// Total work is the number of files found recursively under the web folder;
			// exportElement adds one unit per file it reaches.
			int totalWork = countSelectedElements(warData);
			pProgressMonitor.beginTask("", totalWork);

			warWriter = warData.createWarWriter(mOverwriteQuery);
			// The web folder's segment count is stripped from each file's full path, e.g.
			// /proj/WebContent (2 segments) turns /proj/WebContent/WEB-INF/web.xml into
			// WEB-INF/web.xml in the war.
			exportSelectedElements(warWriter, warData, mWebFolder.getFullPath().segmentCount(), pProgressMonitor);

		} finally {
			// The writer is closed even when exporting throws; a close failure is added to the
			// status rather than thrown.
			try {
				if (warWriter != null)
					warWriter.close();
			} catch (CoreException ex) {
				addToStatus(ex);
			}
			pProgressMonitor.done();
		}
	}

	/**
	 * Validates the data in the Web Archive package data object
	 */
	protected boolean preconditionsOK(WarPackageData pPackageData) {
		if (pPackageData.getElements() == null || pPackageData.getElements().length == 0) {
			addError("No resources selected", null);
			return false;
		}

		if (pPackageData.getWarLocation() == null) {
			addError("Invalid WAR location", null);
			return false;
		}

		// ensure that we have permission to overwrite the file
		File targetFile = pPackageData.getWarLocation().toFile();
		// An existing target is accepted only if it is writable; a target that does not exist
		// passes.
		if (targetFile.exists() && !targetFile.canWrite()) {
			addError("WAR file already exists and cannot be overwritten", null); //$NON-NLS-1$
			return false;
		}

		if (!pPackageData.isManifestAccessible()) {
			addError("Manifest does not exist", null);
			return false;
		}

		return true;
	}

	/**
	 * Write the currently selected elements to the zip file.
	 * 
	 * @throws InterruptedException
	 */
	protected void exportSelectedElements(WarWriter pWriter, WarPackageData pPackageData, int pLeadSegmentsToRemove, IProgressMonitor pProgressMonitor) throws InterruptedException {

		int n = pPackageData.getElements().length;
		for (int i = 0; i < n; i++)
			exportElement(pWriter, pPackageData, (IResource) pPackageData.getElements()[i], pLeadSegmentsToRemove, pProgressMonitor);
	}

	/**
	 * Export the passed resource to the zip file. Makes an entry for the
	 * resource if it is a file, otherwise exports the members of the container.
	 * 
	 * @param pResource
	 */
	protected void exportElement(WarWriter pWriter, WarPackageData pPackageData, IResource pResource, int pLeadSegmentsToRemove, IProgressMonitor pProgressMonitor) throws InterruptedException {
		// Inaccessible resources are skipped with a warning and consume no progress.
		if (!pResource.isAccessible()) {
			addWarning("Resource not found or not accessible: " + pResource.getFullPath(), null);
			return;
		} else if (pResource.getType() == IResource.FILE) // add the file to the WAR
		{
			// A file that is not local is fetched first; if that fails it is skipped with a
			// warning and no progress.
			if (!pResource.isLocal(IResource.DEPTH_ZERO))
				try {
					pResource.setLocal(true, IResource.DEPTH_ZERO, pProgressMonitor);
				} catch (CoreException ex) {
					addWarning("Resource could not be retrieved locally: " + pResource.getFullPath(), ex);
					return;
				}

			// remove the first segments of the source path so that the resources in the war start at the web directory
			IPath destinationPath = pResource.getFullPath().removeFirstSegments(pLeadSegmentsToRemove);
			exportResource(pWriter, pPackageData, pResource, destinationPath, pProgressMonitor);
			// Progress is counted and cancellation checked after every file, including a skipped
			// manifest.
			pProgressMonitor.worked(1);
			if (pProgressMonitor.isCanceled())
				throw new InterruptedException();
		}
		// add all members in a container to the WAR
		else {
			// Every non-file resource is treated as a container and recursed into.
			exportContainer(pWriter, pPackageData, pLeadSegmentsToRemove, (IContainer) pResource, pProgressMonitor);
		}
	}

	/**
	 * Report compile errors and warnings found on the file as warnings of this operation
	 */
	protected void reportPossibleCompileProblems(IFile file, boolean pHasErrors, boolean pHasWarnings) {
		if (pHasErrors) {
			addWarning("Exported with compile errors: " + file.getFullPath(), null);
		}
		if (pHasWarnings) {
			addWarning("Exported with compile warnings: " + file.getFullPath(), null);
		}
	}

	/**
	 * Answers the number of resources !!!under!!! webFolder
	 */
	protected int countSelectedElements(WarPackageData pWarPackage) {
		int count = 0;
		int n = pWarPackage.getElements().length;
		for (int i = 0; i < n; i++) {
			Object element = pWarPackage.getElements()[i];
			IResource resource = null;
			if (element instanceof IResource) {
				resource = (IResource) element;
				if (resource.getType() == IResource.FILE)
					count++;
				else if (resource instanceof IContainer)
					count += getTotalChildCount((IContainer) resource);
			}
		}
		return count;
	}

	/**
	 * Tries to obtain a reasonable generic error message for the operation.
	 */
	protected String getDefaultStatusErrorMessage() {
		return "Unexpected core error during deployment.";
	}

	/**
	 * Answers whether the resource carries a Java problem marker with error severity.
	 */
	private boolean hasCompileErrors(IResource pResource) throws CoreException {
		boolean result = false;
		// Java problem markers and their subtypes are searched on the resource and everything
		// below it.
		IMarker[] problemMarkers = pResource.findMarkers("org.eclipse.jdt.core.problem", true, IResource.DEPTH_INFINITE);
		for (int i = 0; i < problemMarkers.length; i++) {
			// A marker without a severity reads as -1 and so counts as neither an error nor a
			// warning.
			if (problemMarkers[i].getAttribute(IMarker.SEVERITY, -1) == IMarker.SEVERITY_ERROR) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Answers whether the resource carries a Java problem marker with warning severity.
	 */
	private boolean hasCompileWarnings(IResource pResource) throws CoreException {
		boolean result = false;
		IMarker[] problemMarkers = pResource.findMarkers("org.eclipse.jdt.core.problem", true, IResource.DEPTH_INFINITE);
		for (int i = 0; i < problemMarkers.length; i++) {
			if (problemMarkers[i].getAttribute(IMarker.SEVERITY, -1) == IMarker.SEVERITY_WARNING) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Export the resource.
	 */
	private void exportResource(WarWriter pWriter, WarPackageData pPackageData, IResource pResource, IPath pDestinationPath, IProgressMonitor pProgressMonitor) {
		// We must skip the existing manifest.
		if (pDestinationPath.toString().equals("META-INF/MANIFEST.MF")) {
			// The existing manifest is always left out of the war; the warning is given only when
			// a manifest is generated.
			if (pPackageData.isManifestGenerated()) {
				StringBuilder description = new StringBuilder();
				description.append(pResource.getFullPath());
				description.append(" was replaced by the generated MANIFEST.MF and is no longer in the WAR. "); //$NON-NLS-1$
				description.append("This release does not support the use of existing MANIFEST.MF while deploying. If "); //$NON-NLS-1$
				description.append("you don't want to see this message again. Please remove the META-INF/MANIFEST.MF file from your "); //$NON-NLS-1$
				description.append("web content directory."); //$NON-NLS-1$

				addWarning(description.toString(), null);
			}
			return;
		}

		try {
			pProgressMonitor.subTask("Deploying: " + pDestinationPath.toString()); //$NON-NLS-1$
			if (pResource instanceof IFile) {
				boolean hasErrors = hasCompileErrors(pResource);
				boolean hasWarnings = hasCompileWarnings(pResource);
				reportPossibleCompileProblems((IFile) pResource, hasErrors, hasWarnings);
			}
			// Only files reach here, since exportElement sends containers to exportContainer.
			pWriter.write((IFile) pResource, pDestinationPath);
		} catch (CoreException ex) {
			Throwable realEx = ex.getStatus().getException();
			// A ZipException for a duplicate entry becomes a warning so the export goes on; any
			// other failure is added to the status.
			if (realEx instanceof ZipException && realEx.getMessage() != null && realEx.getMessage().startsWith("duplicate entry:")) {
				addWarning(ex.getMessage(), realEx);
			} else {
				addToStatus(ex);
			}
		}
	}

	/**
	 * Add the children of the given container to the WAR.
	 */
	private void exportContainer(WarWriter pWriter, WarPackageData pPackageData, int pLeadSegmentsToRemove, IContainer pContainer, IProgressMonitor pProgressMonitor) throws InterruptedException {
		IResource[] children = null;
		try {
			children = pContainer.members();
		} catch (CoreException e) {
			// If a container's members cannot be read, its whole subtree is skipped with a
			// warning.
			addWarning("Error deploying " + pContainer.getFullPath(), e);
			return;
		}

		for (int i = 0; i < children.length; i++)
			exportElement(pWriter, pPackageData, children[i], pLeadSegmentsToRemove, pProgressMonitor);
	}

	/**
	 * Answers the number of resources !!!under!!! webFolder
	 */
	private int getTotalChildCount(IContainer pContainer) {
		int count = 0;
		IResource[] members = null;
		try {
			members = pContainer.members();
		} catch (CoreException ex) {
			// A container whose members cannot be read counts as 0, matching exportContainer,
			// which skips it.
			return 0;
		}
		for (int i = 0; i < members.length; i++) {
			// Every non-file member is treated as a container.
			if (members[i].getType() == IResource.FILE)
				count++;
			else
				count += getTotalChildCount((IContainer) members[i]);
		}
		return count;
	}
}
