package org.welvelix.eclipse.core.operation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.welvelix.eclipse.core.common.IOverwriteQuery;
import org.welvelix.eclipse.core.runtime.IExoProjectRuntimeProperties;

/**
 * Deploys the web folder of a portlet project to its deployment location, either exploded (the
 * files of the web folder copied into the deployment directory, for example /opt/webapps/portal)
 * or packaged (a war of the web folder, /opt/webapps/portal.war, written by
 * WarFileExportOperation), according to the deployment option of the project. An existing file is
 * replaced only when the overwrite query allows it.
 */
public class DeployWebappOperation extends WorkspaceModifyOperation {

  private IProject mProject;

  // The web folder, as a full workspace path such as /myproject/web
  private IPath mWebFolder;

  // The deployment directory joined with the context root
  private File mDeploymentFile;

  // DEPLOYMENT_OPTION_EXPLODED or DEPLOYMENT_OPTION_PACKAGED
  private int mDeploymentOption;

  private IOverwriteQuery mOverwriteQuery;

  /**
   * Creates the operation.
   * 
   * @param pProject the portlet project to deploy
   * @param pWebFolder the full workspace path of its web folder
   * @param pDeploymentFile the deployment directory joined with the context root; the exploded
   *        folder, or the war with ".war" added to its name
   * @param pDeploymentOption one of the IExoProjectRuntimeProperties deployment options; any value
   *        other than packaged deploys exploded
   * @param pOverwriteQuery asked before an existing file is replaced
   */
  public DeployWebappOperation(IProject pProject, IPath pWebFolder, File pDeploymentFile,
      int pDeploymentOption, IOverwriteQuery pOverwriteQuery) {
    mProject = pProject;
    mWebFolder = pWebFolder;
    mDeploymentFile = pDeploymentFile;
    mDeploymentOption = pDeploymentOption;
    mOverwriteQuery = pOverwriteQuery;
  }

  /**
   * Deploys the web folder exploded or packaged. Problems with single files are collected in the
   * status; a cancelled overwrite query stops the deployment as a cancellation.
   * 
   * @see WorkspaceModifyOperation#execute(IProgressMonitor)
   */
  protected void execute(IProgressMonitor pMonitor) throws CoreException,
      InvocationTargetException, InterruptedException {
    if (pMonitor == null) {
      pMonitor = new NullProgressMonitor();
    }

    // getFolder needs a full workspace path of at least two segments, the project name and one
    // folder, or the path is rejected.
    IFolder webFolder = mProject.getWorkspace().getRoot().getFolder(mWebFolder);

    if (mDeploymentOption == IExoProjectRuntimeProperties.DEPLOYMENT_OPTION_PACKAGED) {
      // ".war" is appended to the whole path string, so a context root such as portal.v2 becomes
      // portal.v2.war.
      File warFile = new File(mDeploymentFile.getPath() + ".war");
      WarFileExportOperation op = new WarFileExportOperation(webFolder, warFile, mOverwriteQuery);
      // The whole monitor goes to the export; on this branch this method neither begins nor ends
      // it.
      op.run(pMonitor);
      // The warnings and errors of the export become those of the deployment.
      if (!op.getStatus().isOK()) {
        addToStatus(op.getStatus());
      }
      return;
    }

    try {
      // The file count is not known in advance. Each file that reaches the copy reports one tick.
      pMonitor.beginTask("Deploying " + mProject.getName(), IProgressMonitor.UNKNOWN);
      copyContainer(webFolder, mDeploymentFile, pMonitor);
    } finally {
      pMonitor.done();
    }
  }

  /**
   * Copies the members of the container into the given directory, which is created if needed.
   */
  private void copyContainer(IContainer pContainer, File pDirectory, IProgressMonitor pMonitor)
      throws CoreException, InterruptedException {
    // The result of mkdirs is not checked. If the directory cannot be made, each copy below fails
    // and is reported as an error.
    pDirectory.mkdirs();
    // members() throws a CoreException when the container does not exist in the workspace, which
    // ends the deployment.
    IResource[] members = pContainer.members();
    for (int i = 0; i < members.length; i++) {
      File target = new File(pDirectory, members[i].getName());
      // Anything that is not a file is treated as a container and copied recursively.
      if (members[i].getType() == IResource.FILE) {
        copyFile((IFile) members[i], target, pMonitor);
      } else {
        copyContainer((IContainer) members[i], target, pMonitor);
      }
    }
  }

  /**
   * Copies one file, asking the overwrite query first when the target exists: YES and ALL replace
   * it, CANCEL stops the deployment, any other answer leaves the target as it is.
   */
  private void copyFile(IFile pFile, File pTarget, IProgressMonitor pMonitor)
      throws CoreException, InterruptedException {
    if (pTarget.exists()) {
      // This method keeps no memory of an ALL answer, so the query is asked for every existing
      // target.
      String answer = mOverwriteQuery.queryOverwrite(pTarget.getPath());
      if (IOverwriteQuery.CANCEL.equals(answer)) {
        // Files already copied stay in place when the deployment is cancelled.
        throw new InterruptedException();
      }
      if (!IOverwriteQuery.YES.equals(answer) && !IOverwriteQuery.ALL.equals(answer)) {
        return;
      }
    }

    pMonitor.subTask("Deploying: " + pFile.getProjectRelativePath());
    // With force set, the contents are read even when the workspace is out of sync with the file
    // system. A CoreException here ends the whole deployment, not just this file.
    InputStream contents = pFile.getContents(true);
    try {
      try {
        // REPLACE_EXISTING is needed because the target may still exist after a YES or ALL answer.
        Files.copy(contents, pTarget.toPath(), StandardCopyOption.REPLACE_EXISTING);
      } finally {
        contents.close();
      }
    } catch (IOException e) {
      // The file is reported and the deployment goes on with the next one.
      addError("Could not deploy " + pFile.getFullPath() + " to " + pTarget, e);
    }
    // The tick is reported even when the copy failed. Cancellation is seen only after a file is
    // finished.
    pMonitor.worked(1);
    if (pMonitor.isCanceled()) {
      throw new InterruptedException();
    }
  }
}
