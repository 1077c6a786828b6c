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
@SuppressWarnings("restriction")
public class ChangeWebFolderWizard extends Wizard
{
   /** **************** CONSTANT ************************ */
   /** The Revision. */
   public static final String CLASS_VERSION = "$Id: ChangeWebFolderWizard.java,v 1.1 2004/04/19 03:37:24 jdoe Exp $";

   /** ************** ATTRIBUTE *********************** */
   /** Indicates that a fatal error occurred, when set to true the wizard cannot be completed. */
   private boolean mFatalErrorOccurred = false;

   /** Page to enable the user to select the web folder. */
   private SelectWebFolderPage mWebFolderPage;

   /** The selected project. */
   private IProject mProject;

   /** The newly selected web folder. */
   private IPath mWebFolder;

   /** ***************** METHOD ************************ */

   /**
    * Constructor for ChangeWebFolderWizard.
    */
   public ChangeWebFolderWizard()
   {
      super();
      setWindowTitle("Select a folder as the web content folder");
      setNeedsProgressMonitor(true);
      setDefaultPageImageDescriptor(ExoUIPluginImages.DESC_WIZBAN_CHANGE_WEB_FOLDER);
   }

   /* (non-Javadoc)
    * @see org.eclipse.jface.wizard.Wizard#addPages()
    */
   public void addPages()
   {
      super.addPages();

      mWebFolderPage = new SelectWebFolderPage("SelectWebFolderPage");
      mWebFolderPage.setTitle("Web Content Selection Page");
      mWebFolderPage.setDescription("Specify the new web content folder from the given list, or create a new one.");
      // init must have been called before addPages, since the page is built from whatever project
      // is set at this point; a null project reaches the page unchanged.
      mWebFolderPage.init(mProject);
      mWebFolderPage.setSelectTitle("Select the new folder that contains the web content (jsp pages, WEB-INF directory, etc.):");
      mWebFolderPage.setGroupTitle("Web content folder selection");
      addPage(mWebFolderPage);
   }

   /**
    * Actually finish the wizard based on the input from the pages.
    * 
    * @param pMonitor
    * @throws CoreException
    * @throws InvocationTargetException
    * @throws InterruptedException
    */
   protected void finishPage(IProgressMonitor pMonitor) throws CoreException, InvocationTargetException,
      InterruptedException
   {
      try
      {
         // The 700 work units are all handed to the sub-monitor for the operation below, so the
         // outer task only completes through it.
         pMonitor.beginTask("modifying web content folder : ", 700);

         // Get information of the new folder to be selected
         IResource resource = mWebFolderPage.getResult();
         // If the new folder exists
         if (resource != null)
         {
            // An empty project-relative path means the project root itself was chosen; nothing is
            // changed and mWebFolder stays unset.
            if (!resource.getProjectRelativePath().isEmpty())
            {
               // Path of the new folder
               IPath webpath = resource.getProjectRelativePath();

               pMonitor.subTask("modifying web content folder");

               // Only the first "portlet-upgrade" sample is used, to build the settings for the
               // new web path; an empty array would throw here.
               SampleWebappProject[] webapps = SampleWebappInitializer.getSampleWebappProjects("portlet-upgrade"); //$NON-NLS-1$
               WebappProjectSettings websettings =
                  SampleWebappInitializer.getUpgradeWebappSettings(
                     webapps[0],
                     null,
                     null,
                     webpath);

               // Modify the web content folder of the project
               final ChangeWebFolderOperation op =
                  new ChangeWebFolderOperation(
                     mProject,
                     websettings,
                     mWebFolderPage.getMakeDefaultBinaryOption(),
                     mWebFolderPage.getAddJarsToClasspathOption(),
                     new NoOverwriteQuery());
               // The operation consumes the whole 700-unit budget of this task.
               op.run(new SubProgressMonitor(pMonitor, 700));

               // Recorded only after the operation returns normally, so a failed or cancelled run
               // leaves the previous selection in place.
               mWebFolder = webpath;
            }
         }
      }
      finally
      {
         // done() runs even when the operation throws, so the progress display is always closed.
         pMonitor.done();
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see org.eclipse.jface.wizard.Wizard#performFinish()
    */
   public boolean performFinish()
   {

      IWorkspaceRunnable op = new IWorkspaceRunnable()
      {

         public void run(IProgressMonitor monitor) throws CoreException, OperationCanceledException
         {
            try
            {
               // The runnable may throw only CoreException or unchecked exceptions. The cause of an
               // InvocationTargetException becomes an error status, and an interruption becomes a
               // cancellation.
               finishPage(monitor);
            }
            catch (InvocationTargetException eTarget)
            {
               Throwable e = eTarget.getTargetException();
               throw new CoreException(ExoUIPlugin.createErrorStatus(e.getMessage(), e));
            }
            catch (InterruptedException e)
            {
               throw new OperationCanceledException(e.getMessage());
            }
         }
      };

      // Run the web content folder change operation inside the wizard with progress information
      try
      {
         // Runs in the UI thread (fork false) and can be cancelled; the adapter wraps the runnable
         // so workspace changes happen inside one batch.
         getContainer().run(false, true, new WorkbenchRunnableAdapter(op));
         mFatalErrorOccurred = false;
         return true;
      }
      catch (InvocationTargetException e)
      {
         // If an error occurs during the web content folder change
         handleException(e.getTargetException());
         // Once a run fails or is cancelled, canFinish returns false, so the user cannot finish
         // again with the same input.
         mFatalErrorOccurred = true;
      }
      catch (InterruptedException e)
      {
         // If the web content folder change operation was cancelled
         mFatalErrorOccurred = true;
      }
      return false;
   }

   /**
    * Sets the selected project.
    * 
    * @param pSelectedProject
    */
   public void init(IProject pSelectedProject)
   {
      mProject = pSelectedProject;
   }

   /**
    * Returns the selected web folder
    * 
    * @return IPath
    */
   public IPath getSelectedWebFolder()
   {
      // Callers get an empty path rather than null when no folder was changed.
      return mWebFolder == null ? new Path("") : mWebFolder; //$NON-NLS-1$
   }

   /** 
    * Overridded canFinish method that returns true when all pages are valid 
    * and previous operations did not fail. 
    * 
    * @see org.eclipse.jface.wizard.Wizard#canFinish()
    */
   public boolean canFinish()
   {
      return super.canFinish() && !mFatalErrorOccurred;
   }

   /**
    * Logs the given error and shows it to the user.
    * 
    * @param pTarget
    */
   protected void handleException(Throwable pTarget)
   {
      String title = "Error while changing web content folder";

      // Open the error dialog with the encountered exception
      if (pTarget instanceof CoreException)
      {
         IStatus status = ((CoreException) pTarget).getStatus();
         ExoUIPlugin.log(status);
         // CoreException already carries a status, so it is shown with its details; other
         // throwables only get their string form.
         ErrorDialog.openError(getShell(), title, null, status);
      }
      else
      {
         ExoUIPlugin.logError(pTarget);
         MessageDialog.openError(getShell(), title, title + " : " + pTarget);
      }
   }

   protected class NoOverwriteQuery implements IOverwriteQuery
   {

      /* (non-Javadoc)
       * @see org.welvelix.eclipse.core.common.IOverwriteQuery#queryOverwrite(java.lang.String)
       */
      public String queryOverwrite(String pathString)
      {
         String[] returnCodes = {"YES", "NO", "ALL", "NOALL", "CANCEL"};
         // Index 3 selects "NOALL", so every query declines this and all later overwrites. The
         // "CANCEL" branch is never taken.
         int returnVal = 3;
         return returnVal < 0 ? "CANCEL" : returnCodes[returnVal];
      }
   }
}
