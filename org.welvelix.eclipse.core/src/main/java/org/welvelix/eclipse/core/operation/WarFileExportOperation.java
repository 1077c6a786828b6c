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
 * This class is responsible for creating Java web deployment JAR files.  The
 * APIs are similar to the JarFileExportOperation.
 *
 * Operation to copy the members of a web app (as web <code>IResource</code>s) to a war.
 * 
 * This operation is used to export the contents of a Web folder.
 * 
 * An existing META-INF/MANIFEST.MF in the web folder is not written to the war
 * when the manifest is generated.
 *
 * @see JarFileExportOperation
 */
public class WarFileExportOperation extends WorkspaceModifyOperation {
  public static final String CLASS_VERSION = "$Id: WarFileExportOperation.java,v 1.1 2004/04/19 03:45:48 devuser Exp $"; //$NON-NLS-1$
  
  private File mDeploymentFile;
  private IFolder mWebFolder;
  private IOverwriteQuery mOverwriteQuery;
  
  
  /**
   * Constructor for web deployment JAR file creations.
   * @param pWebFolder - the web folder resource that will be deployed
   * @param pDeploymentFile - the file where deployment will be saved
   * @param pOverwriteQuery - the overwrite query
   */
  public WarFileExportOperation(IFolder pWebFolder,
                                File pDeploymentFile,
                                IOverwriteQuery pOverwriteQuery
                                ) {
    mDeploymentFile = pDeploymentFile;
    mWebFolder = pWebFolder;
    mOverwriteQuery = pOverwriteQuery;
  }
  
  
  /**
   * Method execute is invoked when the operation is actually run.
   * @see WorkspaceModifyOperation#execute(IProgressMonitor)
   */
  protected void execute(IProgressMonitor pMonitor)
		  throws CoreException, InvocationTargetException, InterruptedException {
    if (pMonitor == null) {
      pMonitor = new NullProgressMonitor();
    }
      
	  WarWriter warWriter = null;
    try {
      /**
       * Create the web archive
       */
      // The deployment file becomes the war location, and the elements are the direct
      // members of the web folder.
      final IPath warFile = new Path(mDeploymentFile.toString());
      final WarPackageData warData = new WarPackageData();
      warData.setWarLocation(warFile);
      warData.setElements(mWebFolder.members());
			if (! preconditionsOK(warData)) {
        addError("JAR creation failed.", null); //$NON-NLS-1$
        return;
      }
			// Counts the leaf files only. exportElement reports one unit per exported file, so the
			// progress bar fills as files are written.
			int totalWork= countSelectedElements(warData);
			
			pMonitor.beginTask("", totalWork); //$NON-NLS-1$
			
			warWriter = warData.createWarWriter(mOverwriteQuery);
			// The web folder's own segments are stripped from each path. For example, /Proj/web
			// has 2 segments, so /Proj/web/WEB-INF/web.xml is stored as WEB-INF/web.xml at the
			// archive root.
			exportSelectedElements(warWriter, warData, mWebFolder.getFullPath().segmentCount(), pMonitor);
    } finally {
      // A failing close is caught and recorded in the status. It therefore never replaces an
      // exception already leaving the try block.
      try {
        if (warWriter != null) {
          /*
           * This method may throw an exception; it is added to the
           * operation status.
           */
          warWriter.close();
        }
			} catch(CoreException ex) {
				addToStatus(ex);
			}

      // Reached on success, failure and cancellation alike, so the monitor is always finished.
      pMonitor.done();
    }
  }
  
  
  /**
   * Ensure that all the user-specified parameters to the operation are valid.
   * Any invalid parameters will add an error to the operation's status list.
   * 
   * @param pPackageData informations part of the war
   * @return true if OK to continue, false otherwise
   */
  protected boolean preconditionsOK(WarPackageData pPackageData) {
    // The checks stop at the first failure, so at most one error is added per call.
    if (pPackageData.getElements() == null || pPackageData.getElements().length == 0) {
      addError("No resources selected", null); //$NON-NLS-1$
			return false;
    }
    if (pPackageData.getWarLocation() == null) {
      addError("Invalid WAR location", null); //$NON-NLS-1$
      return false;
    } else {
      // ensure that we have permission to overwrite the file
      File targetFile = pPackageData.getWarLocation().toFile();
      // A target that does not exist yet passes this check; an existing one only has to be
      // writable.
      if (targetFile.exists() && !targetFile.canWrite()) {
        addError("WAR file already exists and cannot be overwritten", null); //$NON-NLS-1$
        return false;
			}
    }
    if (! pPackageData.isManifestAccessible()) {
      addError("Manifest does not exist", null); //$NON-NLS-1$
      return false;
    }
    return true;
  }
  
  
  /**
   * Export resources in the selected elements in the web folder. 
	 * @param pWriter the web archive writer
	 * @param pPackageData the resources and elements to save in the web archive
	 * @param pLeadSegmentsToRemove number of segments to remove
	 * @param pMonitor the progress monitor
	 * @throws InterruptedException
   */
	protected void exportSelectedElements(WarWriter pWriter,
																				WarPackageData pPackageData,
																				int pLeadSegmentsToRemove,
																				IProgressMonitor pMonitor) throws InterruptedException {
		int n = pPackageData.getElements().length;
    for (int i = 0; i < n; i++) {
      // The elements come from IFolder.members(), so each one is an IResource.
      exportElement(pWriter, pPackageData, (IResource)pPackageData.getElements()[i], pLeadSegmentsToRemove, pMonitor);
    }
  }
  
  
  /**
   * Export specified resource in the root folder.  If the complete name of the
   * given resource is /LANProjectA/this/that, this method will create a jar
   * file containing the /this/that/* resources at the root folder
   * Export the passed resource to the zip file. Makes an entry for the
   * resource if it is a file, otherwise exports the members of the container.
   * @param pWriter - the web archive writer
   * @param pPackageData - the resources and elements to save in the web archive
   * @param pResource - the specified resource
   * @param pLeadSegmentsToRemove - complete name segments to remove
   * @param pMonitor - the progress monitor
   */
  protected void exportElement(WarWriter pWriter,
															 WarPackageData pPackageData,
															 IResource pResource, 
															 int pLeadSegmentsToRemove, 
															 IProgressMonitor pMonitor) throws InterruptedException {
    // An inaccessible resource is skipped with a warning and the export goes on with the next one.
    // Inaccessible resources are skipped with a warning and consume no progress.
    if (!pResource.isAccessible()) {
      addWarning("Resource not found or not accessible: " + pResource.getFullPath(), null);//$NON-NLS-1$
			return;
    } 
		// add the file to the WAR
		if (pResource.getType() == IResource.FILE) {
      // A file that is not local is fetched first. If that fails, the file is skipped and no
      // progress is reported for it.
      if (! pResource.isLocal(IResource.DEPTH_ZERO)) {
        try {
          pResource.setLocal(true , IResource.DEPTH_ZERO, pMonitor);
        } catch (CoreException ex) {
          addWarning("Resource could not be retrieved locally: " + pResource.getFullPath(), ex);//$NON-NLS-1$
					return;
        }
      }
			// remove the first segments of the source path so that the resources in the war start at the web directory
			IPath destinationPath= pResource.getFullPath().removeFirstSegments(pLeadSegmentsToRemove);
			exportResource(pWriter, pPackageData, pResource, destinationPath, pMonitor);
				
			// Progress is counted and cancellation checked after every file, including a skipped
			// manifest.
			pMonitor.worked(1);
			// Cancellation is checked only after a whole file, so a file being written is always
			// finished.
			if (pMonitor.isCanceled()) {
				throw new InterruptedException();
			}

    } else {
      // add all members in a container to the WAR
			// Anything that is not a file is treated as a container. Recursion keeps the same
			// lead-segment count, so paths stay relative to the web folder.
			exportContainer(pWriter, pPackageData, pLeadSegmentsToRemove, (IContainer)pResource, pMonitor);
    }
  }
  
  
  /**
   * Report a warning if the class file has compile problems or warnings.
   * 
   * @param file  the class file
   * @param pHasErrors  has compile errors
   * @param pHasWarnings  has compile warnings
   */
  protected void reportPossibleCompileProblems(IFile file, boolean pHasErrors, boolean pHasWarnings) {
    if (pHasErrors) {
      addWarning("Exported with compile errors: " + file.getFullPath(), null);//$NON-NLS-1$
    }
    if (pHasWarnings) {
      addWarning("Exported with compile warnings: " + file.getFullPath(), null);//$NON-NLS-1$
    }
  }
  
  
  /**
   * Returns the number of leaf elements of the selected resources.
   * 
   * @param pWarPackage - the web archive package's data
   * @return int  the number of leaf elements of the selected resources.
   */
  protected int countSelectedElements(WarPackageData pWarPackage) {
	  int count= 0;
	  int n = pWarPackage.getElements().length;
	  for (int i = 0; i < n; i++) {
		  Object element = pWarPackage.getElements()[i];
		  IResource resource = null;
		  // Files count 1 and containers count all files below them; other element types count
		  // nothing.
		  if (element instanceof IResource) {
			  resource = (IResource) element;
			  if (resource.getType() == IResource.FILE) {
				  count++;
			  } else if (resource instanceof IContainer) {
				  count += getTotalChildCount((IContainer) resource);
			  }
		  }
	  }
	  return count;
  }
  
  
  /**
   * Tries to obtain a reasonable generic error message for the operation.
   * @see WorkspaceModifyOperation#getDefaultStatusErrorMessage()
   */
  protected String getDefaultStatusErrorMessage() {
    return "Unexpected core error during deployment.";//$NON-NLS-1$
  }
  
  
  /**
   * Hook used to determine if a compiled class file has any problem errors attached to it.
   * 
   * @param pResource - resource that might have compile errors
   * @return <code>true</code> if resource has compile errors
   * @exception CoreException if an error occurs
   */
  private boolean hasCompileErrors(IResource pResource) throws CoreException {
      // Java problem markers and their subtypes are searched on the resource and everything
      // below it.
      IMarker[] problemMarkers = pResource.findMarkers("org.eclipse.jdt.core.problem", true, IResource.DEPTH_INFINITE); //$NON-NLS-1$
      for (int i= 0; i < problemMarkers.length; i++) {
          // A marker without a severity reads as -1 and so counts as neither an error nor a
          // warning.
          if (problemMarkers[i].getAttribute(IMarker.SEVERITY, -1) == IMarker.SEVERITY_ERROR)
              return true;
      }
      return  false;
  }
  
 
  /**
   * Method hasCompileWarnings.
   * Answers whether the resource carries a Java problem marker with warning severity.
   * @param pResource
   * @return boolean
   */
  private boolean hasCompileWarnings(IResource pResource) throws CoreException {
      IMarker[] problemMarkers = pResource.findMarkers("org.eclipse.jdt.core.problem", true, IResource.DEPTH_INFINITE); //$NON-NLS-1$
      for (int i= 0; i < problemMarkers.length; i++) {
          if (problemMarkers[i].getAttribute(IMarker.SEVERITY, -1) == IMarker.SEVERITY_WARNING)
              return true;
      }
      return false;
  }

  
  /**
   * Method exportResource.
   * Export the resource.
   * @param pWriter
   * @param pPackageData
   * @param pResource
   * @param pDestinationPath
   * @param pMonitor
   */
  private void exportResource(WarWriter pWriter,
  														WarPackageData pPackageData,
                              IResource pResource,
                              IPath pDestinationPath,
                              IProgressMonitor pMonitor) {
	  // We must skip the existing manifest.
	  // A META-INF/MANIFEST.MF found in the web folder is never written to the archive. The
	  // warning is given only when a manifest is generated.
	  if (pDestinationPath.toString().equals("META-INF/MANIFEST.MF")) { //$NON-NLS-1$
		  if (pPackageData.isManifestGenerated()) {
		  	addWarning(pResource.getFullPath() + " was replaced by the generated MANIFEST.MF and is no longer in the WAR. " + //$NON-NLS-1$
					"This release does not support the use of existing MANIFEST.MF while deploying. If " + //$NON-NLS-1$
					"you don't want to see this message again. Please remove the META-INF/MANIFEST.MF file from your " + //$NON-NLS-1$
					"web content directory." , //$NON-NLS-1$
					null);
		  }
		  return;
	  }
	
	  try {
		  pMonitor.subTask("Deploying: " + pDestinationPath.toString()); //$NON-NLS-1$
		  /* now add the file */
		  if (pResource instanceof IFile) {
			  // Compile problems only produce warnings; the file is still written.
			  boolean hasErrors = hasCompileErrors(pResource);
			  boolean hasWarnings = hasCompileWarnings(pResource);
        reportPossibleCompileProblems((IFile)pResource, hasErrors, hasWarnings);
		  }
      // Only files reach here, since exportElement sends containers to exportContainer.
      pWriter.write((IFile)pResource, pDestinationPath);
	  } catch (CoreException ex) {
		  Throwable realEx = ex.getStatus().getException();
		  // A duplicate zip entry is downgraded to a warning. Any other core error is recorded,
		  // and the export continues with the next resource.
		  if (realEx instanceof ZipException && realEx.getMessage() != null && realEx.getMessage().startsWith("duplicate entry:")) //$NON-NLS-1$
			  addWarning(ex.getMessage(), realEx);
		  else
			  addToStatus(ex);
	  }
  }
  
  
	/**
	 * Method exportContainer.
	 * Add the children of the given container to the WAR.
	 * @param pWriter
	 * @param pPackageData
	 * @param pLeadSegmentsToRemove
	 * @param pContainer
	 * @param pMonitor
	 * @throws InterruptedException
	 */
	private void exportContainer(WarWriter pWriter,
															 WarPackageData pPackageData, 
															 int pLeadSegmentsToRemove, 
															 IContainer pContainer, 
															 IProgressMonitor pMonitor) throws InterruptedException {
		IResource[] children= null;
		try {
			children= pContainer.members();
		} catch (CoreException e) {
			// If a container's members cannot be read, its whole subtree is skipped with a
			// warning.
			addWarning("Error deploying " + pContainer.getFullPath(), e);
			return;
		}
	
		for (int i= 0; i < children.length; i++) {
			exportElement(pWriter, pPackageData, children[i], pLeadSegmentsToRemove, pMonitor);
		}
	}
  
  
  /**
   * Method getTotalChildCount.
   * Answers the number of resources !!!under!!! webFolder
   * @param pContainer
   * @return int
   */
  private int getTotalChildCount(IContainer pContainer) {
		try {
			IResource[] members= pContainer.members();
			int count= 0;
			for (int i= 0; i < members.length; i++) {
				// Every non-file member is treated as a container.
				if (members[i].getType() == IResource.FILE) {
					count++;
				} else {
					count += getTotalChildCount((IContainer) members[i]);
				}
			}	
			return count;
		} catch(CoreException ex) {
			// An unreadable container adds nothing to the total, which matches exportContainer
			// skipping it.
			return 0;
		}
  }
}
