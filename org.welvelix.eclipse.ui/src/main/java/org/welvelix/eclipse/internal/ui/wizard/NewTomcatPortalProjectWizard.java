/*
 * Creates a portal project in the workspace from the values on one settings page, then scans an
 * installation folder and writes the resulting settings into a file inside the new project.
 * performFinish wraps finishPage in a workspace runnable and runs it through the wizard container.
 * finishPage builds the project, remembers the installation folder as a preference and stores the
 * scanned settings. Once the run returns, the settings file is revealed and opened in its default
 * editor. Failures reach handleException to be logged and shown, while PromptOverwriteQuery asks
 * the user on the display thread whether existing files may be overwritten.
 */
package org.welvelix.eclipse.internal.ui.wizard;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRunnable;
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
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;
import org.welvelix.eclipse.core.common.IOverwriteQuery;
import org.welvelix.eclipse.core.exoservices.DefaultImportConfigurationURLResolver;
import org.welvelix.eclipse.core.exoservices.IWelveLixInstallationInfo;
import org.welvelix.eclipse.core.exoservices.IImportConfigurationURLResolver;
import org.welvelix.eclipse.core.operation.PortalProjectCreateOperation;
import org.welvelix.eclipse.core.operation.helper.ProjectConfiguration;
import org.welvelix.eclipse.core.portal.ExoTomcatInstallationInfo;
import org.welvelix.eclipse.core.portal.PortalSettings;
import org.welvelix.eclipse.core.portal.PortalSettingsBuilder;
import org.welvelix.eclipse.ui.ExoUIPlugin;
import org.welvelix.eclipse.ui.ExoUIPluginImages;

public class NewTomcatPortalProjectWizard extends Wizard implements INewWizard
{

   /**
    * Set by init; performFinish uses it to find the active window and the editor registry, so init
    * must run before the wizard finishes.
    */
   private IWorkbench mWorkbench;

   /**
    * Created in addPages; every getter below reads the user's input from it.
    */
   private NewTomcatPortalProjectSettingPage mProjectSettingPage;

   /**
    * Stays null until finishPage has created the project; performFinish opens the settings file
    * only when it was set.
    */
   private IProject mProject;

   /**
    * Name of the settings file inside the new project, written by finishPage and opened by
    * performFinish.
    */
   private static final String PORTAL_SETTINGS_FILENAME = "portal-settings.exo";

   /**
    * Constructor
    */
   public NewTomcatPortalProjectWizard()
   {
      setWindowTitle("Create a custom eXo Platform Portal");
      // Lets the wizard container show the progress that finishPage reports.
      setNeedsProgressMonitor(true);
      setDefaultPageImageDescriptor(ExoUIPluginImages.DESC_WIZBAN_NEW_PORTLET_PROJECT);
   }

   @Override
   public void addPages()
   {
      super.addPages();
      mProjectSettingPage = new NewTomcatPortalProjectSettingPage("NewTomcatPortalProjectSettingPage");
      mProjectSettingPage.setTitle("Project Settings Page");
      mProjectSettingPage.setDescription("Supply the information necessary to create the project such as name and path.");
      addPage(mProjectSettingPage);
   }

   @Override
   public boolean performFinish()
   {
      // Converts the checked exceptions of finishPage into the ones a workspace runnable may
      // throw: InvocationTargetException becomes a CoreException carrying the target cause, and
      // InterruptedException becomes a cancellation.
      IWorkspaceRunnable op = new IWorkspaceRunnable()
      {
         public void run(final IProgressMonitor monitor) throws CoreException, OperationCanceledException
         {
            try
            {
               finishPage(monitor);
            }
            catch (InvocationTargetException eTarget)
            {
               throw new CoreException(ExoUIPlugin.createErrorStatus(eTarget.getMessage(), eTarget.getTargetException()));
            }
            catch (InterruptedException e)
            {
               throw new OperationCanceledException(e.getMessage());
            }
         }
      };
      try
      {
         // fork is false, so the operation runs on the UI thread and returns only when done;
         // cancelable is true. The catch blocks below expect failures to arrive as
         // InvocationTargetException or InterruptedException.
         getContainer().run(false, true, new WorkbenchRunnableAdapter(op));
         if (mProject != null)
         {
            IWorkbenchWindow window = mWorkbench.getActiveWorkbenchWindow();
            // Open "portal-settings.exo"
            // Select it - necessary?
            IFile file = mProject.getFile(PORTAL_SETTINGS_FILENAME);
            // Selects the file in the views of the active window before it is opened.
            BasicNewResourceWizard.selectAndReveal(file, window);
            // Open editor on new file.
            IWorkbenchPage page = window.getActivePage();
            // Without an active page no editor is opened, but the wizard still finishes.
            if (page != null)
            {
               IEditorDescriptor desc = mWorkbench.getEditorRegistry().getDefaultEditor(file.getName());
               page.openEditor(new FileEditorInput(file), desc.getId());
            }
         }
         return true;
      }
      catch (InvocationTargetException e)
      {
         // Unwraps the real cause for the dialog and returns false, so the wizard stays open.
         handleException(e.getTargetException());
         return false;
      }
      catch (PartInitException e)
      {
         // The project exists by now, so an editor that fails to open does not keep the wizard
         // from closing.
         return true;
      }
      catch (InterruptedException e)
      {
         // Cancellation keeps the wizard open without an error dialog.
         return false;
      }
   }

   /**
    * Logs and displays the given throwable.
    * @param pTarget
    */
   protected void handleException(Throwable pTarget)
   {
      String title = "Error while creating the project";

      // A CoreException carries an IStatus, so ErrorDialog can show its details; any other
      // throwable is logged as is and shown through its toString in a plain message.
      if (pTarget instanceof CoreException)
      {
         IStatus status = ((CoreException) pTarget).getStatus();

         ExoUIPlugin.log(status);
         ErrorDialog.openError(getShell(), title, status.getMessage(), status);
      }
      else
      {
         ExoUIPlugin.logError(pTarget);
         MessageDialog.openError(getShell(), title, title + " : " + pTarget);
      }
   }

   /**
    * This method initializes the wizard
    */
   public void init(IWorkbench pWorkbench, IStructuredSelection pSelection)
   {
      this.mWorkbench = pWorkbench;
   }

   /**
    * Creates the Portal project by finishing the page. 
    * @param pMonitor
    * @throws CoreException
    * @throws InvocationTargetException
    * @throws InterruptedException
    */
   protected void finishPage(IProgressMonitor pMonitor) throws CoreException, InvocationTargetException, InterruptedException
   {
      // Callers may pass no monitor; a NullProgressMonitor lets the code below report progress
      // without null checks.
      if (pMonitor == null)
      {
         pMonitor = new NullProgressMonitor();
      }

      try
      {
         // The 1000 units are split evenly: 500 for creating the project and 500 for scanning the
         // installation.
         pMonitor.beginTask("", 1000); //$NON-NLS-1$ 

         String projectName = getProjectName();
         IPath projectPath = getProjectLocationPath();
         String installationFolder = getInstallationFolder();
         IPath contextRootPath = getContextRootPath();
         ProjectConfiguration projectConfig = getProjectConfiguration();
         // getProjectLocationPath gives null when the page uses the default location, and
         // getProjectConfiguration gives null here; both are passed on unchanged.
         PortalProjectCreateOperation op =
            new PortalProjectCreateOperation(projectConfig, projectName, projectPath, new PromptOverwriteQuery());
         op.run(new SubProgressMonitor(pMonitor, 500));
         // Must be set before the settings file is resolved below, and performFinish reads it
         // after the run.
         mProject = op.getProject();

         // Keeps the current installation directory as a default value for next time.
         ExoUIPlugin.getDefault().getPreferenceStore().setValue(
            "pref_installation_dir", installationFolder);

         // Resolved inside the project just created; writeTo fills it once the scan finishes.
         IFile file = mProject.getFile(PORTAL_SETTINGS_FILENAME);
         String jdkVersion = getJDKVersion();
         IWelveLixInstallationInfo installationInfo =
            new ExoTomcatInstallationInfo(installationFolder, jdkVersion);
         IImportConfigurationURLResolver resolver = new DefaultImportConfigurationURLResolver();
         // Scans the installation folder for the given JDK version, resolving import configuration
         // URLs with the default resolver.
         PortalSettings settings =
            PortalSettingsBuilder.scanPlatform(
               installationInfo, resolver, new SubProgressMonitor(pMonitor, 500));
         // Overwrites the scanned installation, JDK and context root values with the ones entered
         // on the page before saving.
         settings.setInstallationDirectory(installationFolder);
         settings.setJDKVersion(jdkVersion);
         settings.setContextRoot(getContextRootPath().toString());
         // save portal settings
         PortalSettingsBuilder.writeTo(settings, file);
      }
      finally
      {
         // Runs even when creation or scanning throws, so the monitor is closed in every case.
         pMonitor.done();
      }
   }

   /**
    * Returns the project name.
    * @return
    */
   protected String getProjectName()
   {
      return mProjectSettingPage.getProjectName();
   }

   /**
    * Returns the project location path.
    * @return
    */
   protected IPath getProjectLocationPath()
   {
      // Null stands for the default location when the page's default option is chosen.
      if (mProjectSettingPage.useDefaults())
      {
         return null;
      }
      else
      {
         return mProjectSettingPage.getLocationPath();
      }
   }

   /**
    * Returns the eXo Platform installation directory.
    * @return
    */
   protected String getInstallationFolder()
   {
      return mProjectSettingPage.getInstallationFolder();
   }

   /**
    * Returns the context root path of the Portal application.
    * @return
    */
   protected IPath getContextRootPath()
   {
      // Wraps the page's context root string in a Path; finishPage turns it back into a string for
      // the settings.
      return new Path(mProjectSettingPage.getContextRoot());
   }

   /**
    * Returns the version of the JDK to use.
    * @return
    */
   protected String getJDKVersion()
   {
      return mProjectSettingPage.getJDKVersion();
   }

   /**
    * Returns the configuration for this project.
    * @return
    */
   protected ProjectConfiguration getProjectConfiguration()
   {
      // Returns null here; subclasses can override this to hand a configuration to the create
      // operation.
      return null;
   }

   /**
    * A helper class to prompt the user to confirm overwrites.
    */
   protected class PromptOverwriteQuery implements IOverwriteQuery
   {
      public String queryOverwrite(String file)
      {
         String[] returnCodes =
            new String[]{"YES", "NO", "ALL", "CANCEL"};
         int returnVal = openDialog(file);
         // dialog.open returns the index of the pressed button, matching the order of options in
         // openDialog, so 2 maps to ALL; a negative value maps to CANCEL.
         return returnVal < 0 ? "CANCEL" : returnCodes[returnVal];
      }

      private int openDialog(final String file)
      {
         // A one-element array lets the anonymous Runnable store the answer; it starts at 1, which
         // maps to NO.
         final int[] result = new int[]{1};
         // Need to open the dialog on the UI thread
         getShell().getDisplay().syncExec(new Runnable()
         {
            public void run()
            {
               String title = "Overwrite";
               String msg = "Do you want to overwrite " + file + "?";
               String[] options =
                  new String[]{IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL,
                     IDialogConstants.YES_TO_ALL_LABEL, IDialogConstants.CANCEL_LABEL};
               // The last argument makes the first button, YES, the default.
               MessageDialog dialog = new MessageDialog(getShell(), title, null, msg, MessageDialog.QUESTION, options, 0);
               result[0] = dialog.open();
            }
         });

         // syncExec blocks until the Runnable has run on the display thread, so result[0] already
         // holds the answer here.
         return result[0];
      }
   }
}
