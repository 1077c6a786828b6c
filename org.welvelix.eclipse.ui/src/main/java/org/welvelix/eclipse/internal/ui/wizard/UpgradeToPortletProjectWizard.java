package org.welvelix.eclipse.internal.ui.wizard;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.welvelix.eclipse.core.ExoCorePlugin;
import org.welvelix.eclipse.core.operation.SimplePortletProjectStoreOperation;
import org.welvelix.eclipse.core.runtime.IExoProjectRuntimeProperties;
import org.welvelix.eclipse.ui.ExoUIPlugin;

/**
 * <b>Function : </b>UpgradeToPortletProjectWizard.java, turns a Java project into a portlet
 * project: the web content folder is chosen and set up as in the {@link ChangeWebFolderWizard},
 * then the portlet nature, the web settings and the deployment settings are added to the project.
 */
public class UpgradeToPortletProjectWizard extends ChangeWebFolderWizard
{
   /** Page to enable the user to specify the deployment settings. */
   private UpgradeToPortletDeploymentPage mDeploymentPage;

   /** The project to upgrade. */
   private IProject mProject;

   /**
    * Constructor for UpgradeToPortletProjectWizard.
    */
   public UpgradeToPortletProjectWizard()
   {
      // Starts with no project; init must set one before the pages are added.
      super();
      setWindowTitle("Upgrade a Java project to a portlet project");
   }

   /* (non-Javadoc)
    * @see org.eclipse.jface.wizard.Wizard#addPages()
    */
   public void addPages()
   {
      // The web folder selection page first
      super.addPages();

      mDeploymentPage = new UpgradeToPortletDeploymentPage("UpgradeToPortletDeploymentPage");
      mDeploymentPage.setTitle("Deployment Settings Page");
      mDeploymentPage.setDescription("Specify the deployment settings such as context root and deployment directory.");
      // init must be called before addPages, or the deployment page is set up with a null project.
      mDeploymentPage.init(mProject);
      addPage(mDeploymentPage);
   }

   /**
    * Sets the project to upgrade.
    * 
    * @param pSelectedProject
    */
   public void init(IProject pSelectedProject)
   {
      // The superclass and this wizard keep the same project, so the web folder steps and the
      // nature and property steps all act on one project.
      super.init(pSelectedProject);
      mProject = pSelectedProject;
   }

   /*
    * (non-Javadoc)
    * 
    * @see org.eclipse.jface.wizard.Wizard#performFinish()
    */
   public boolean performFinish()
   {
      // A portlet project needs a web content folder: neither no selection nor the project itself
      // will do.
      if (!(((SelectWebFolderPage) getPage("SelectWebFolderPage")).getResult() instanceof IFolder))
      {
         // Returning false keeps the wizard open so that another folder can be chosen.
         MessageDialog.openError(getShell(), getWindowTitle(), "Select the folder that contains the web content.");
         return false;
      }
      return super.performFinish();
   }

   /**
    * Changes the web content folder, then adds the portlet nature and stores the portlet and
    * deployment settings the way the new portlet project wizard stores them.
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
         // 1000 units in all: 700 for the web folder, then 100 each for the nature, the stored
         // properties and the persistent properties.
         pMonitor.beginTask("upgrading to a portlet project : ", 1000);

         // The web content folder and its build path settings
         super.finishPage(new SubProgressMonitor(pMonitor, 700));

         pMonitor.subTask("adds the portlet nature");
         // set the nature with our own nature first, as a new portlet project has it
         IProjectDescription description = mProject.getDescription();
         // The old natures move one place right and the portlet nature takes index 0, for example
         // [A, B] becomes [portlet nature, A, B].
         String[] natures = description.getNatureIds();
         String[] newNatures = new String[natures.length + 1];
         System.arraycopy(natures, 0, newNatures, 1, natures.length);
         newNatures[0] = ExoCorePlugin.PORTLET_NATURE_ID;
         description.setNatureIds(newNatures);
         // Nothing reaches the project until this call; the array above only changes the local
         // copy of the description.
         mProject.setDescription(description, new SubProgressMonitor(pMonitor, 100));

         pMonitor.subTask("adding project properties such as context root");
         SimplePortletProjectStoreOperation storeOp = new SimplePortletProjectStoreOperation(mProject);
         storeOp.addPropertyToModify("contextRoot", mDeploymentPage.getContextRoot());
         storeOp.addPropertyToModify("webFolder", getSelectedWebFolder().toString());
         storeOp.run(new SubProgressMonitor(pMonitor, 100));

         // The deployment settings are persistent properties of the project
         String deploymentFolder = mDeploymentPage.getDeploymentFolder();
         // These values are stored as strings and read back by the deploy action: the directory as
         // a file-system path and the option through Integer.parseInt.
         mProject.setPersistentProperty(IExoProjectRuntimeProperties.DEPLOYMENT_DIR, deploymentFolder);
         mProject.setPersistentProperty(IExoProjectRuntimeProperties.DEPLOYMENT_OPTION,
            String.valueOf(mDeploymentPage.getDeploymentOption()));
         mProject.setPersistentProperty(IExoProjectRuntimeProperties.OVERWRITE_PROMPT,
            String.valueOf(mDeploymentPage.getDeploymentOverwriteOption()));
         mProject.setPersistentProperty(IExoProjectRuntimeProperties.OVERWRITE_WEBXML_PROMPT,
            String.valueOf(mDeploymentPage.getWebXMLOverwriteOption()));
         mProject.setPersistentProperty(IExoProjectRuntimeProperties.DETECT_WEBXML_FORMODIFICATION_OPTION,
            String.valueOf(mDeploymentPage.getDetectWebXMLOption()));
         // Reports the last 100 units, for the persistent properties, which brings the total to
         // 1000.
         pMonitor.worked(100);

         // Update some preference informations
         ExoUIPlugin.getDefault().getPreferenceStore().setValue("pref_deployment_dir", deploymentFolder);
      }
      finally
      {
         // Runs even when a step throws, so the monitor is always closed.
         pMonitor.done();
      }
   }
}
