package org.welvelix.eclipse.internal.ui.wizard;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.internal.ui.actions.WorkbenchRunnableAdapter;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.OpenFileAction;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.welvelix.eclipse.core.ExoCorePlugin;
import org.welvelix.eclipse.core.IPortletProject;
import org.welvelix.eclipse.core.common.IOverwriteQuery;
import org.welvelix.eclipse.core.operation.PortletProjectCreateOperation;
import org.welvelix.eclipse.core.operation.SimplePortletProjectStoreOperation;
import org.welvelix.eclipse.core.operation.WebXMLModifyOperation;
import org.welvelix.eclipse.core.operation.helper.IWebXMLModifyStrategy;
import org.welvelix.eclipse.core.operation.helper.JavaProjectConfiguration;
import org.welvelix.eclipse.core.runtime.IExoProjectRuntimeProperties;
import org.welvelix.eclipse.internal.ui.sample.SampleWebappInitializer;
import org.welvelix.eclipse.internal.ui.sample.SampleWebappProject;
import org.welvelix.eclipse.ui.ExoUIPlugin;
import org.welvelix.eclipse.ui.ExoUIPluginImages;

/**
 * Three-page wizard (settings, sample, deployment) that creates a portlet project on Finish; after
 * a failed or cancelled attempt the Finish button stays disabled through mFatalErrorOccurred.
 */
public class NewPortletsProjectWizard extends Wizard implements INewWizard {

   
   public static final String CLASS_VERSION = "$Id: NewPortletsProjectWizard.java,v 1.1 2004/04/19 03:37:24 devuser Exp $";

   protected boolean mFatalErrorOccurred = false;

   private NewPortletsProjectSettingPage mProjectSettingPage;

   private NewPortletsProjectSamplePage mProjectSamplePage;

   private NewPortletsProjectDeploymentPage mProjectDeploymentPage;

   private IWorkbench mWorkbench;

   private IProject mProject;

   /**
    * Creates a wizard for creating a new JAVA Project in the workspace.
    */
   public NewPortletsProjectWizard()
   {
      super();
      
      // set the window title
      setWindowTitle("Create a Java Web Application Project that contains Portlet(s)");

      setNeedsProgressMonitor(true);
      setDefaultPageImageDescriptor(ExoUIPluginImages.DESC_WIZBAN_NEW_PORTLET_PROJECT);
   }

   /**
    * {@inheritDoc}
    */
   public void addPages()
   {
      super.addPages();

      // configure the first page
      mProjectSettingPage = new NewPortletsProjectSettingPage("NewPortletsProjectSettingPage");
      mProjectSettingPage.setTitle("Project Settings Page");
      mProjectSettingPage.setDescription("Supply the information necessary to create the project such as name, path, src and web.");

      // sample page
      mProjectSamplePage = new NewPortletsProjectSamplePage("NewPortletsProjectSamplePage");
      mProjectSamplePage.setTitle("Sample Portlets");
      mProjectSamplePage.setDescription("Select a sample portlets project for a quicker start.");

      // deployment page
      mProjectDeploymentPage = new NewPortletsProjectDeploymentPage(
         "NewPortletsProjectDeploymentPage");
      mProjectDeploymentPage.setTitle("Deployment Settings Page");
      mProjectDeploymentPage.setDescription("Specify the deployment settings such as deployment directory.");
      
      addPage(mProjectSettingPage);
      addPage(mProjectSamplePage);
      addPage(mProjectDeploymentPage);
   }

   /**
    * Invoked when clicking the Finish button.
    */
   protected void finishPage(IProgressMonitor pMonitor) throws CoreException,
      InvocationTargetException, InterruptedException
   {
      // Lets the steps below call the monitor without null checks.
      if (pMonitor == null) pMonitor = new NullProgressMonitor();

      try
      {

         // The 1550 ticks are the sum of the sub-steps below: 1000 create + 50 store + 50 + 50
         // persistent properties + 300 build + 100 web.xml = 1550; change this total if a step's
         // share changes.
         pMonitor.beginTask("Creating a portlet project : ", 1550);

         String projectName = getProjectName();
         IPath projectPath = getProjectLocationPath();
         String deploymentFolder = getDeploymentFolder();
         String deploymentOption = getDeploymentOption();
         IPath webFolder = getWebFolder();
         IPath contextRootPath = getContextRootPath();

         pMonitor.subTask("build the project configuration information");
         JavaProjectConfiguration javaConfig = getJavaProjectConfiguration();

         PortletProjectCreateOperation op = new PortletProjectCreateOperation(javaConfig,
            projectName, projectPath, new PromptOverwriteQuery());

         pMonitor.subTask("initialize and build the project");
         op.run(new SubProgressMonitor(pMonitor, 1000));

         pMonitor.subTask("adding project properties such as context root");
         // store all the project properties
         SimplePortletProjectStoreOperation storeOp = new SimplePortletProjectStoreOperation(
            op.getProject());

         storeOp.addPropertyToModify("contextRoot", contextRootPath.toString());
         storeOp.addPropertyToModify("webFolder", webFolder.toString());
         storeOp.run(new SubProgressMonitor(pMonitor, 50));

         // store the project properties
         IResource projectResource = op.getJavaProject().getCorrespondingResource();
         projectResource.setPersistentProperty(IExoProjectRuntimeProperties.DEPLOYMENT_DIR,
            deploymentFolder);
         pMonitor.worked(50);
         projectResource.setPersistentProperty(IExoProjectRuntimeProperties.DEPLOYMENT_OPTION,
            deploymentOption);
         pMonitor.worked(50);

         // update the deployment dir preference
         ExoUIPlugin.getDefault().getPreferenceStore().setValue(
            "pref_deployment_dir", deploymentFolder);

         // Set only after creation and property storage succeed, so performFinish reveals nothing
         // if an earlier step throws.
         mProject = op.getProject();

         pMonitor.subTask("Compiling source code");
         buildProject(mProject, new SubProgressMonitor(pMonitor, 300));
         
         // Failures in this step are logged inside the method and never fail the wizard.
         modifyWebXMLDisplayName(mProject, new SubProgressMonitor(pMonitor, 100));

      }
      finally
      {
         pMonitor.done();
      }
   }

   /**
    * Gets the name of the project from this wizard's pages. Should only be called after both pages
    * have successfully validated.
    * 
    * @return java.lang.String the name of the project, as entered by the user.
    */
   protected String getProjectName()
   {
      return mProjectSettingPage.getProjectName();
   }

   /**
    * Gets the location path of the project from this wizard's pages. Should only be called after
    * both pages have successfully validated.
    * 
    * @return org.eclipse.core.runtime.IPath the location path for the project, or null if default
    *         location.
    */
   protected IPath getProjectLocationPath()
   {
      // A null location tells the create operation to use the default workspace location.
      if (mProjectSettingPage.useDefaults()) return null;
      return mProjectSettingPage.getLocationPath();
   }

   /**
    * Gets the deployment folder of the project from this wizard's pages. Should only be called
    * after both pages have successfully validated.
    * 
    * @return String the deployment folder.
    */
   protected String getDeploymentFolder()
   {
      return mProjectDeploymentPage.getDeploymentFolder();
   }

   /**
    * Gets the deployment option of the project from this wizard's pages. Should only be called
    * after both pages have successfully validated.
    * 
    * @return String the deployment option.
    */
   protected String getDeploymentOption()
   {
      // The option is turned into text because persistent properties only hold strings.
      return String.valueOf(mProjectDeploymentPage.getDeploymentOption());
   }

   /**
    * Gets the source folder of the project from this wizard's pages. Should only be called after
    * both pages have successfully validated.
    * 
    * @return IPath the source folder.
    */
   protected IPath getSourceFolder()
   {
      return new Path(mProjectSettingPage.getSourceFolder());
   }

   /**
    * Gets the web folder of the project from this wizard's pages. Should only be called after both
    * pages have successfully validated.
    * 
    * @return IPath the web folder.
    */
   protected IPath getWebFolder()
   {
      return new Path(mProjectSettingPage.getWebFolder());
   }

   /**
    * Gets the context root path of the project from this wizard's pages. Should only be called
    * after both pages have successfully validated.
    * 
    * @return IPath the context root path.
    */
   protected IPath getContextRootPath()
   {
      return new Path(mProjectSettingPage.getContextRoot());
   }

   /**
    * Gets the java project configuration from this wizard's pages.
    * 
    * @return JavaProjectConfiguration the java project configuration.
    */
   protected JavaProjectConfiguration getJavaProjectConfiguration()
   {
      SampleWebappProject webappProject = null;
      SampleWebappProject[] sampleWebapps = mProjectSamplePage.getSelectedSampleWebappProjects();

      // Only the first selected sample is used; with no selection the page's default project is
      // used instead.
      if (sampleWebapps.length > 0)
         webappProject = sampleWebapps[0];
      else
         webappProject = mProjectSamplePage.getDefaultProject();

      return SampleWebappInitializer.getJavaProjectConfiguration(webappProject, null,
         getSourceFolder(), getWebFolder());
   }

   /**
    * {@inheritDoc}
    */
   public boolean performFinish()
   {
      // IWorkspaceRunnable.run may only throw CoreException, so the checked exceptions from
      // finishPage are converted: an invocation failure becomes a CoreException carrying the
      // target exception, and an interrupt becomes a cancellation.
      IWorkspaceRunnable op = new IWorkspaceRunnable() {
         public void run(IProgressMonitor monitor) throws CoreException,
            OperationCanceledException
         {
            try
            {
               finishPage(monitor);
            }
            catch (InvocationTargetException eTarget)
            {
               throw new CoreException(ExoUIPlugin.createErrorStatus(eTarget.getMessage(), eTarget
                  .getTargetException()));
            }
            catch (InterruptedException e)
            {
               throw new OperationCanceledException(e.getMessage());
            }
         }
      };

      try
      {
         // fork=false runs the work in the UI thread and cancelable=true enables the Cancel
         // button; the adapter wraps the workspace runnable as the container's runnable.
         getContainer().run(false, true, new WorkbenchRunnableAdapter(op));
         // Cleared on success so canFinish depends only on the pages again.
         mFatalErrorOccurred = false;

         if (mProject != null) revealSelection(mProject);
         return true;
      }
      catch (InvocationTargetException e)
      {
         handleException(e.getTargetException());
         // Blocks Finish through canFinish after a failed attempt.
         mFatalErrorOccurred = true;
         return false;
      }
      catch (InterruptedException e)
      {
         // A cancelled run also blocks Finish.
         mFatalErrorOccurred = true;
         return false;
      }
   }

   /**
    * Handles the exceptions, mostly to display error message.
    */
   protected void handleException(Throwable pTarget)
   {
      String title = "Error while creating the project"; //$NON-NLS-1$

      // A CoreException carries an IStatus, so the error dialog can show its details; any other
      // throwable is logged and shown through its toString().
      if (pTarget instanceof CoreException)
      {
         IStatus status = ((CoreException) pTarget).getStatus();
         ExoUIPlugin.log(status);
         ErrorDialog.openError(getShell(), title, status.getMessage(), status);
      }
      else
      {
         ExoUIPlugin.logError(pTarget);
         MessageDialog.openError(getShell(), title, title + " : " + pTarget); //$NON-NLS-1$ 
      }
   }

   // implements interface method
   public void init(IWorkbench pWorkbench, IStructuredSelection selection)
   {
      mWorkbench = pWorkbench;
   }

   /**
    * Overrides {@link Wizard#canFinish()}.
    */
   public boolean canFinish()
   {
      // Finish needs every page complete and no failed attempt.
      return super.canFinish() && !mFatalErrorOccurred;
   }

   /**
    * build the project
    * 
    * @param pProject
    * @param pMonitor
    * @throws CoreException
    */
   protected void buildProject(IProject pProject, IProgressMonitor pMonitor) throws CoreException
   {
      // Incremental build compiles the generated sources so the new project starts out built.
      pProject.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, pMonitor);
   }
   
   /**
    * modify the web.xml display name
    * 
    * @param pProject
    * @param pMonitor
    */
   protected void modifyWebXMLDisplayName(IProject pProject, IProgressMonitor pMonitor)
   {
      
      // This strategy never reports Mac format and always allows web.xml to be modified.
      IWebXMLModifyStrategy strategy = new IWebXMLModifyStrategy(){
         public boolean detectedMACFormat()
         {
            return false;
         }
         public boolean isOkToModify(IFile pWebXML)
         {
            return true;
         }
      };
      
      try
      {
         IPortletProject project = ExoCorePlugin.createPortletProject(pProject);
         WebXMLModifyOperation op = new WebXMLModifyOperation(project, strategy);
         op.run(pMonitor);
      }
      catch (Exception e)
      {
         ExoUIPlugin.logError(e);
      }

   }



   /**
    * Reveals the given element in the active part and opens it.
    * 
    * @param pToSelect
    *           The element to select.
    */
   protected void revealSelection(final Object pToSelect)
   {
      // Each guard returns quietly; revealing the project is best-effort and never fails the
      // wizard.
      if (pToSelect == null) return;
      if (mWorkbench == null) return;
      IWorkbenchWindow ww = mWorkbench.getActiveWorkbenchWindow();
      if (ww == null) return;
      if (ww.getActivePage() == null) return;

      final IWorkbenchPart focusPart = ww.getActivePage().getActivePart();
      // Only a part that implements ISetSelectionTarget gets the reveal; for any other part
      // nothing is selected or opened.
      if (focusPart instanceof ISetSelectionTarget)
      {
         Display d = getShell().getDisplay();
         // Deferred with asyncExec so it runs after the current UI event finishes instead of
         // inside the finish handler.
         d.asyncExec(new Runnable() {
            public void run()
            {
               ISelection selection = new StructuredSelection(pToSelect);
               ((ISetSelectionTarget) focusPart).selectReveal(selection);
               // The active window is read again when the runnable executes, not when the reveal
               // was scheduled.
               OpenFileAction open = new OpenFileAction(mWorkbench.getActiveWorkbenchWindow()
                  .getActivePage());
               open.selectionChanged(new StructuredSelection(pToSelect));
               open.run();
            }
         });
      }
   }

   /**
    * Sub class when prompt for overwrite
    */
   protected class PromptOverwriteQuery implements IOverwriteQuery
   {
      public String queryOverwrite(String pFile)
      {
         final String file = pFile;
         // Index order must match the dialog buttons: 0 Yes, 1 No, 2 Yes to All, 3 Cancel.
         String[] returnCodes = { "YES", "NO", "ALL", "CANCEL" };
         int returnVal = openDialog(file);

         // A negative result means the dialog was closed without a button and is treated as
         // Cancel.
         return (returnVal < 0) ? "CANCEL" : returnCodes[returnVal];
      }

      private int openDialog(String pFile)
      {
         final String file = pFile;
         // A one-element array lets the Runnable hand back its result; the starting 1 maps to "NO"
         // if the runnable never assigns it.
         final int[] result = { 1 };
         // syncExec opens the dialog on the UI thread and blocks until it returns, whether the
         // caller is the UI thread or a worker.
         getShell().getDisplay().syncExec(new Runnable() {
            public void run()
            {
               String title = "Overwrite";
               String msg = "Do you want to overwrite " + file + "?";
               String[] options = { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL,
                  IDialogConstants.YES_TO_ALL_LABEL, IDialogConstants.CANCEL_LABEL };
               // The last argument makes button 0 (Yes) the default.
               MessageDialog dialog = new MessageDialog(getShell(), title, null, msg,
                  MessageDialog.QUESTION, options, 0);

               result[0] = dialog.open();
            }
         });
         return result[0];
      }
   }

}
