package org.welvelix.eclipse.internal.ui.wizard;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.internal.ui.actions.WorkbenchRunnableAdapter;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;
import org.welvelix.eclipse.core.common.IOverwriteQuery;
import org.welvelix.eclipse.core.operation.ChangeWebFolderOperation;
import org.welvelix.eclipse.core.operation.helper.WebappProjectSettings;
import org.welvelix.eclipse.internal.ui.sample.SampleWebappInitializer;
import org.welvelix.eclipse.internal.ui.sample.SampleWebappProject;
import org.welvelix.eclipse.ui.ExoUIPlugin;
import org.welvelix.eclipse.ui.ExoUIPluginImages;

/**
 * <b>Function : </b>ChangeWebFolderWizard.java, provides a Wizard for web content folder modifications.
 */
public class ChangeWebFolderWizard extends Wizard {

  /** **************** CONSTANT ************************ */
  public static final String CLASS_VERSION = "$Id: ChangeWebFolderWizard.java,v 1.1 2004/04/19 03:37:24 devuser Exp $";
  /** ************** ATTRIBUTE *********************** */
  /** The first page of the wizard */
  private SelectWebFolderPage mWebFolderPage;
  /** Whether an error occurred while changing the web content folder */
  private boolean mFatalErrorOccurred = false;
  /** The project whose web content folder is changed. */
  private IProject mProject;
  /** New web content folder selected. */
  private IPath mWebFolder;

  /** ***************** METHOD ************************ */

  public ChangeWebFolderWizard() {
    setWindowTitle("Select a folder as the web content folder");
    setNeedsProgressMonitor(true);
    setDefaultPageImageDescriptor(ExoUIPluginImages.DESC_WIZBAN_CHANGE_WEB_FOLDER);
  }

  public void addPages() {
    super.addPages();
    mWebFolderPage = new SelectWebFolderPage("SelectWebFolderPage");
    mWebFolderPage.setTitle("Web Content Selection Page");
    mWebFolderPage
        .setDescription("Specify the new web content folder from the given list, or create a new one.");
    // The page receives mProject here, so init must be called before the pages are added.
    mWebFolderPage.init(mProject);
    mWebFolderPage
        .setSelectTitle("Select the new folder that contains the web content (jsp pages, WEB-INF directory, etc.):");
    mWebFolderPage.setGroupTitle("Web content folder selection");
    addPage(mWebFolderPage);
  }

  protected void finishPage(IProgressMonitor pMonitor) throws CoreException, InvocationTargetException,
      InterruptedException {
    try {
      // All 700 units are later handed to the operation's sub-monitor.
      pMonitor.beginTask("modifying web content folder : ", 700);

      IResource resource = mWebFolderPage.getResult();// Get information of the new folder to be selected
      // Stays null unless a folder other than the project itself is selected. Otherwise nothing
      // changes and mWebFolder keeps its previous value.
      IPath webpath = null;// Path of the new folder

      // If the new folder exists
      if (resource != null && !resource.getProjectRelativePath().isEmpty()) {
        webpath = resource.getProjectRelativePath();

        pMonitor.subTask("modifying web content folder");

        SampleWebappProject[] webapps = SampleWebappInitializer
            .getSampleWebappProjects("portlet-upgrade");
        // Only the first upgrade sample project is used
        WebappProjectSettings websettings = SampleWebappInitializer.getUpgradeWebappSettings(webapps[0],
            null, null, webpath);

        // Modify the web content folder of the project
        ChangeWebFolderOperation op = new ChangeWebFolderOperation(mProject, websettings,
            mWebFolderPage.getMakeDefaultBinaryOption(), mWebFolderPage.getAddJarsToClasspathOption(),
            new NoOverwriteQuery());
        // The operation consumes the whole 700-unit budget of this task.
        op.run(new SubProgressMonitor(pMonitor, 700));

        // Recorded only after the operation returns normally, so a change that threw is never
        // reported by getSelectedWebFolder.
        mWebFolder = webpath;
      }
    } finally {
      // Runs even when the operation throws, so the monitor is always closed.
      pMonitor.done();
    }
  }

  public boolean performFinish() {
    IWorkspaceRunnable op = new IWorkspaceRunnable() {
      public void run(IProgressMonitor monitor) throws CoreException, OperationCanceledException {
        try {
          // The runnable may throw only CoreException or unchecked exceptions. The cause of an
          // InvocationTargetException becomes an error status, and an interruption becomes a
          // cancellation.
          finishPage(monitor);
        } catch (InvocationTargetException eTarget) {
          Throwable e = eTarget.getTargetException();
          throw new CoreException(ExoUIPlugin.createErrorStatus(e.getMessage(), e));
        } catch (InterruptedException e) {
          throw new OperationCanceledException(e.getMessage());
        }
      }
    };

    // Run the web content folder change operation inside the wizard with progress information
    try {
      // fork=false runs the operation in the calling UI thread. cancelable=true lets the user
      // cancel it.
      getContainer().run(false, true, new WorkbenchRunnableAdapter(op));
      // If an error occurs during the web content folder change
    } catch (InvocationTargetException e) {
      handleException(e.getTargetException());
      // After a failure or cancel, canFinish reports false, which keeps Finish disabled.
      mFatalErrorOccurred = true;
      return false;
      // If the web content folder change operation was cancelled
    } catch (InterruptedException e) {
      mFatalErrorOccurred = true;
      return false;
    }

    mFatalErrorOccurred = false;
    return true;
  }

  public void init(IProject pSelectedProject) {
    mProject = pSelectedProject;
  }

  /**
   * Returns the new selected web content folder.
   */
  public IPath getSelectedWebFolder() {
    // Returns an empty path, never null, when no folder has been changed.
    return mWebFolder == null ? new Path("") : mWebFolder;
  }

  public boolean canFinish() {
    return super.canFinish() && !mFatalErrorOccurred;
  }

  protected void handleException(Throwable pTarget) {
    String title = "Error while changing web content folder";

    // Open the error dialog with the encountered exception
    if (pTarget instanceof CoreException) {
      // A CoreException already carries a status, so that status is logged and shown. Other
      // throwables are logged and shown with their toString text.
      IStatus status = ((CoreException) pTarget).getStatus();
      ExoUIPlugin.log(status);
      ErrorDialog.openError(getShell(), title, null, status);
    } else {
      ExoUIPlugin.logError(pTarget);
      MessageDialog.openError(getShell(), title, title + " : " + pTarget);
    }
  }

  protected class NoOverwriteQuery implements IOverwriteQuery {
    public String queryOverwrite(String file) {
      String[] returnCodes = {"YES", "NO", "ALL", "NOALL", "CANCEL"};
      // Index 3 selects "NOALL", so every query declines this and all later overwrites. The
      // "CANCEL" branch is never taken.
      int returnVal = 3;

      return returnVal < 0 ? "CANCEL" : returnCodes[returnVal];
    }
  }

}
