/*
 * Deploys the project behind the current selection as a web application. run resolves and
 * validates the project, its web content folder, deployment directory and context root. It then
 * updates web.xml, starts an incremental build and hands the copy to DeployWebappOperation inside
 * a cancelable progress dialog. Each validator reports its own error, opens the project's property
 * dialog for correction and returns null, which makes run stop without deploying. The window from
 * init and the selection from selectionChanged are the state every step reads, so both must be set
 * before run.
 */
package org.welvelix.eclipse.ui.action;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.actions.BuildAction;
import org.eclipse.ui.dialogs.PropertyDialogAction;
import org.welvelix.eclipse.core.ExoCorePlugin;
import org.welvelix.eclipse.core.IPortletProject;
import org.welvelix.eclipse.core.operation.DeployWebappOperation;
import org.welvelix.eclipse.core.runtime.IExoProjectRuntimeProperties;
import org.welvelix.eclipse.ui.ExoUIPlugin;
import org.welvelix.eclipse.ui.common.DeploymentOverwriteQuery;
import org.welvelix.eclipse.ui.dialog.ProblemDialog;

/**
 * Deploys the selected portletapp project to its deployment directory.
 * 
 * @see IWorkbenchWindowActionDelegate
 */
public class DeployPortletappActionDelegate implements IWorkbenchWindowActionDelegate
{
   public static final String CLASS_VERSION = "$Id: DeployPortletappActionDelegate.java,v 1.1 2004/04/19 03:37:26 devuser Exp $";
   
   /**
    * Set by init; supplies the shell for every dialog and the build action, and the page for the
    * active-editor lookup.
    */
   private IWorkbenchWindow mWindow;
   /**
    * Latest workbench selection from selectionChanged, read by getSelectedProject at run time; it
    * is null until the first change.
    */
   private ISelection mSelection;
   private String mWarDeploymentTitle = "WAR Deployment";
   /**
    * Appended to each validation error so the user knows the property dialog that follows lets
    * them correct the setting.
    */
   private String mWillOpenPropertyDialogMessage = "Click OK to open the "
         + "properites page of the selected project. You can then specify a "
         + "different value by selecting eXo Portlet Settings. In general, you can "
         + "access the properties page of any project, by highlighting the project "
         + "and selecting the 'Project -> Properties' menu option.";

   public DeployPortletappActionDelegate()
   {

   }

   /**
    * @see IActionDelegate#selectionChanged(IAction, ISelection)
    */
   public void selectionChanged(IAction pAction, ISelection pSelection)
   {
      mSelection = pSelection;
   }

   /**
    * @see IWorkbenchWindowActionDelegate#dispose()
    */
   public void dispose()
   {

   }

   /**
    * @see IWorkbenchWindowActionDelegate#init(IWorkbenchWindow)
    */
   public void init(IWorkbenchWindow pWindow)
   {
      mWindow = pWindow;
   }

   /**
    * @see IActionDelegate#run(IAction)
    */
   public void run(IAction action)
   {
      // Any exception escaping the steps below, such as a CoreException from a property lookup, is
      // shown in a dialog and logged instead of propagating to the workbench.
      try
      {
         IProject project = getValidatedProject();
         if (project == null)
         {
            // Error while establishing the correct
            // project to reference. Skip deployment.
            return;
         }

         IPath webFolder = getValidatedWebFolder(project);
         if (webFolder == null)
         {
            // Error while validating the web content
            // folder. Skip deployment.
            return;
         }

         IPath deployDir = getValidatedDeploymentDir(project);
         if (deployDir == null)
         {
            // Error while validating the deployment
            // directory. Skip deployment.
            return;
         }

         IPath contextRoot = getValidatedContextRoot(project);
         if (contextRoot == null)
         {
            // Error while validating the context root.
            // Skip deployment.
            return;
         }

         // Read only after all four validations pass; an absent or non-numeric property yields the
         // default option.
         int deploymentOption = getDeploymentOption(project);

         // IPath.append ignores the leading separator of the tail, so deployment directory
         // /srv/webapps and context root /myapp give the target /srv/webapps/myapp.
         File deploymentFile = deployDir.append(contextRoot).toFile();

         // web.xml update, incremental build and deployment start in this order, and only after
         // every validation above has succeeded.
         modifyWebXML(project);
         buildProject(project);
         performDeployAction(project, webFolder, deploymentFile, deploymentOption);
      }
      catch (Exception e)
      {
         reportError("Encountered a problem while trying to deploy \n"
               + e.toString());
         ExoUIPlugin.logError("Encountered a problem while trying to deploy", e);
      }
   }

   protected void performDeployAction(IProject pProject, IPath pWebFolder,
         File pDeploymentDir, int pDeploymentOption)
   {
      DeployWebappOperation op = null;

      try
      {
         op = new DeployWebappOperation(pProject, pWebFolder, pDeploymentDir,
               pDeploymentOption,
               new DeploymentOverwriteQuery(pProject, mWindow.getShell()));

         // fork=true runs the operation off the UI thread and cancelable=true enables Cancel;
         // ExoRunnableAdapter turns a CoreException into InvocationTargetException and a cancel
         // into InterruptedException, which is caught below and ends the action with no message.
         new ProgressMonitorDialog(mWindow.getShell()).run(true, true,
               new ExoRunnableAdapter(op));

         // Read after the dialog returns; any severity other than OK is shown in a problem dialog
         // but not logged.
         IStatus status = op.getStatus();
         if (!status.isOK())
         {
            ProblemDialog.open(mWindow.getShell(), mWarDeploymentTitle, null, status);
         }
      }
      catch (InvocationTargetException target)
      {
         Throwable cause = target.getTargetException();

         // A CoreException carries a structured status, which is both displayed and logged.
         if (cause instanceof CoreException)
         {
            IStatus status = ((CoreException) cause).getStatus();
            ProblemDialog.open(mWindow.getShell(), mWarDeploymentTitle, null, status);
            ExoUIPlugin.log(status);
         }
         else
         {
            // When no cause is attached, the wrapper's own localized message is shown instead.
            String message = cause == null ? target.getLocalizedMessage() : cause
                  .toString();

            MessageDialog.openError(mWindow.getShell(), mWarDeploymentTitle,
                  "Encountered a problem while trying to deploy \n" + message);

            ExoUIPlugin.logError(cause);
         }
      }
      catch (InterruptedException e)
      {
      }
   }

   protected void modifyWebXML(IProject pProject)
   {
      WebXMLModifyAction action = new WebXMLModifyAction(mWindow.getShell(), pProject);
      action.run();
   }

   protected void buildProject(IProject pProject)
   {
      // BuildAction builds whatever it was last given as a selection, so the validated project is
      // fed in as a one-element selection before run.
      BuildAction action = new BuildAction(mWindow.getShell(),
            IncrementalProjectBuilder.INCREMENTAL_BUILD);
      action.selectionChanged(new StructuredSelection(pProject));
      action.run();
   }

   protected IProject getValidatedProject() throws CoreException
   {
      IProject project = null;

      // Null means neither the workbench selection nor the active editor yielded a resource.
      project = getSelectedProject();
      if (project == null)
      {
         reportError("Unable to find a java web application project to deploy. "
               + "The operation can not continue. Please select a java project "
               + "and try again.");
         return null;
      }

      // The nature id is the only check separating portlet projects from others; hasNature throws
      // CoreException for a closed or missing project, which reaches run's handler.
      boolean valid = project.hasNature("org.welvelix.eclipse.core.portletnature");
      if (!valid)
      {
         reportError("Trying to deploy a project that is not a portlet project. "
               + "The operation can not continue. Please select a portlet project "
               + "and try again. Or upgrade the project to a portlet project and "
               + "try again.");
         return null;
      }

      return project;
   }

   protected IPath getValidatedWebFolder(IProject pProject)
   {
      String errorMessage = "Either the web content folder is invalid or it is not "
            + "specified. " + mWillOpenPropertyDialogMessage;

      String errorUnknown = "Unable to locate the web content folder. "
            + mWillOpenPropertyDialogMessage;

      IFolder webFolder = null;

      try
      {
         IPath path = getWebFolder(pProject);
         // isValidPath checks syntax only; existence is tested separately below.
         boolean valid = path != null && path.isValidPath(path.toString());
         if (!valid)
         {
            reportError(errorMessage);
            showPropertyDialog(pProject);
            return null;
         }

         webFolder = ResourcesPlugin.getWorkspace().getRoot().getFolder(path);

         // getFolder returns a handle even for a nonexistent resource, so exists() is the real
         // test.
         valid = webFolder.exists();
         if (!valid)
         {
            reportError(errorMessage);
            showPropertyDialog(pProject);
            return null;
         }
      }
      catch (Exception exception)
      {
         // Unexpected failures, such as a CoreException while reading the project's settings, are
         // logged with the exception as well as shown.
         reportError(errorUnknown);
         ExoUIPlugin.logError(
               "Encountered a problem while trying to validate the web content folder",
               exception);
         showPropertyDialog(pProject);
         return null;
      }

      // Returns the folder's full workspace path, the form DeployWebappOperation receives as
      // pWebFolder.
      return webFolder == null ? null : webFolder.getFullPath();
   }

   protected IPath getValidatedDeploymentDir(IProject pProject)
   {
      String errorMessage = "Either the deployment directory is invalid or it is "
            + "not specified. " + mWillOpenPropertyDialogMessage;

      String errorUnknown = "Unable to locate the deployment directory. "
            + mWillOpenPropertyDialogMessage;

      IPath deploymentDir = null;

      try
      {
         // The deployment directory comes from a persistent project property as a file system
         // path, so unlike the web folder it is checked through java.io.File, not the workspace.
         deploymentDir = getDeploymentDir(pProject);
         boolean valid = deploymentDir != null
               && deploymentDir.isValidPath(deploymentDir.toString());
         if (!valid)
         {
            reportError(errorMessage);
            showPropertyDialog(pProject);
            return null;
         }

         // Only an existing path is accepted; nothing is created here.
         valid = deploymentDir.toFile().exists();
         if (valid)
         {
            return deploymentDir;
         }

         reportError(errorMessage);
         showPropertyDialog(pProject);
         return null;
      }
      catch (Exception exception)
      {
         reportError(errorUnknown);
         ExoUIPlugin.logError(
               "Encountered a problem while trying to validate the deployment directory",
               exception);
         showPropertyDialog(pProject);
         return null;
      }
   }

   protected IPath getValidatedContextRoot(IProject pProject)
   {
      String errorMessage = "Either the context root is invalid or it is not "
            + "specified. " + mWillOpenPropertyDialogMessage;

      String rootNotAllowedMessage = "The context root can not be the root (/). "
            + mWillOpenPropertyDialogMessage;

      String errorUnknown = "Unable to obtain the context root for this project. "
            + mWillOpenPropertyDialogMessage;

      IPath contextRoot = null;

      try
      {
         contextRoot = getContextRoot(pProject);
         boolean valid = contextRoot != null
               && contextRoot.isValidPath(contextRoot.toString());
         if (!valid)
         {
            reportError(errorMessage);
            showPropertyDialog(pProject);
            return null;
         }

         // A context root of / would make the target the deployment directory itself, so it is
         // rejected.
         if (contextRoot.isRoot())
         {
            reportError(rootNotAllowedMessage);
            showPropertyDialog(pProject);
            return null;
         }

         // Exactly one segment is allowed: /myapp passes, while /portal/myapp has two segments and
         // is rejected.
         if (contextRoot.segmentCount() > 1)
         {
            String childNotAllowedMessage = "The context root ("
                  + contextRoot.toString() + ") must be the direct child of "
                  + "the root. " + mWillOpenPropertyDialogMessage;
            reportError(childNotAllowedMessage);
            showPropertyDialog(pProject);
            return null;
         }
         return contextRoot;
      }
      catch (Exception exception)
      {
         reportError(errorUnknown);
         ExoUIPlugin.logError(
               "Encountered a problem while trying to validate the context root",
               exception);
         showPropertyDialog(pProject);
         return null;
      }
   }

   protected IProject getSelectedProject()
   {
      IResource resource = null;

      // With nothing selected, resource stays null and the method returns null.
      if (mSelection == null || mSelection.isEmpty())
      {
         // The selection is empty. There is nothing
         // we can do.
      }
      else
         if (mSelection instanceof IStructuredSelection)
         {
            // Only the first element of a multi-selection is considered, so selecting several
            // projects deploys just the first.
            Object selection = ((IStructuredSelection) mSelection).getFirstElement();
            if (selection instanceof IResource)
            {
               resource = (IResource) selection;
            }
            else
               if (selection instanceof IAdaptable)
               {
                  // A selected object that is not itself a resource can still supply one through
                  // its adapter; a null adapter result leaves resource null.
                  resource = (IResource) ((IAdaptable) selection)
                        .getAdapter(IResource.class);
               }
         }
         else
         {
            // A non-structured selection, for example text in an editor, falls back to the file
            // open in the active editor.
            IEditorPart activeEditor = mWindow.getActivePage().getActiveEditor();
            if (activeEditor != null)
            {
               IEditorInput input = activeEditor.getEditorInput();
               if (input instanceof IFileEditorInput)
               {
                  resource = ((IFileEditorInput) input).getFile();
               }
            }
         }

      // getProject maps a file, folder or project to its project, so deployment can start from any
      // resource inside it.
      return resource == null ? null : resource.getProject();
   }

   protected IPath getWebFolder(IProject pProject) throws CoreException
   {
      IPortletProject portletProject = ExoCorePlugin.createPortletProject(pProject);
      IPath path = portletProject.getWebFolder();
      if (path == null)
      {
         return null;
      }

      // Makes the project-relative folder workspace-absolute: project /Portal with web folder
      // WebContent gives /Portal/WebContent.
      return pProject.getFullPath().append(path);
   }

   protected IPath getDeploymentDir(IProject pProject) throws CoreException
   {
      String deployDirString = pProject
            .getPersistentProperty(IExoProjectRuntimeProperties.DEPLOYMENT_DIR);
      // An unset property yields null, which the validator reports as unspecified.
      if (deployDirString == null)
      {
         return null;
      }

      return new Path(deployDirString);
   }

   protected IPath getContextRoot(IProject pProject) throws CoreException
   {
      IPortletProject portletProject = ExoCorePlugin.createPortletProject(pProject);
      return portletProject.getContextRoot();
   }

   protected int getDeploymentOption(IProject pProject) throws CoreException
   {
      String optionString = pProject
            .getPersistentProperty(IExoProjectRuntimeProperties.DEPLOYMENT_OPTION);
      // The default survives a failed parse: Integer.parseInt throws NumberFormatException for a
      // missing (null) property and for text such as abc, while "2" yields 2.
      int option = IExoProjectRuntimeProperties.DEPLOYMENT_OPTION_DEFAULT;

      try
      {
         option = Integer.parseInt(optionString);
      }
      catch (NumberFormatException e)
      {
      }

      return option;
   }

   protected void reportError(String pMessage)
   {
      // Opens a modal dialog, so a validator's property dialog appears only after the user
      // dismisses this error.
      MessageDialog.openError(mWindow.getShell(), mWarDeploymentTitle, pMessage);
   }

   protected void showPropertyDialog(IProject pProject)
   {
      // A fixed single-element selection provider points the property dialog at this project
      // regardless of the current workbench selection.
      Action propertyAction = new PropertyDialogAction(mWindow.getShell(),
            new SimpleSelectionProvider(pProject));
      propertyAction.run();
   }
}
