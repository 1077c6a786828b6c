package org.welvelix.eclipse.internal.ui.wizard;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.welvelix.eclipse.core.operation.helper.JavaProjectConfiguration;
import org.welvelix.eclipse.core.runtime.IExoProjectRuntimeProperties;
import org.welvelix.eclipse.internal.ui.sample.SampleWebappInitializer;
import org.welvelix.eclipse.internal.ui.sample.SampleWebappProject;
import org.welvelix.eclipse.ui.ExoUIPluginImages;

/**
 * <b>Function : </b>NewMavenPortletsProjectWizard.java, provides a Wizard for portlets project creation.
 * Wizard that builds a portlets project with a Maven-style layout: fixed src/java and src/webapp
 * folders, target/classes output and exploded deployment.
 */
public class NewMavenPortletsProjectWizard extends NewPortletsProjectWizard
{

   /**
    * Setting project page
    */
   private NewMavenPortletsProjectSettingPage mProjectSettingPage;
   /**
    * Sample webapp project page
    */
   private NewPortletsProjectSamplePage mProjectSamplePage;

   /**
    * Constructor for NewMavenPortletsProjectWizard.
    */
   public NewMavenPortletsProjectWizard()
   {
      super();
      // Initialize wizard's properties
      // Set the dialog window title
      setWindowTitle("Create a Maven Friendly Project that contains Portlet(s)");
      // A progress monitor is needed because the creation work is done in the base wizard's finish
      // handling.
      setNeedsProgressMonitor(true);
      setDefaultPageImageDescriptor(ExoUIPluginImages.DESC_WIZBAN_NEW_PORTLET_PROJECT);
   }

   /**
    * @see Wizard#addPages()
    */
   public void addPages()
   {
      // This page will ask the user to enter the project setting information
      mProjectSettingPage = new NewMavenPortletsProjectSettingPage("NewMavenPortletsProjectSettingPage");
      mProjectSettingPage.setTitle("Project Settings Page");
      mProjectSettingPage.setDescription("Supply the information necessary to create the project such as name and path");
      // This page will ask the user to select a project template
      mProjectSamplePage = new NewPortletsProjectSamplePage("NewMavenPortletsProjectSamplePage");
      mProjectSamplePage.setTitle("Sample Portlets");
      mProjectSamplePage.setDescription("Select a sample portlets project for a quicker start.");

      // The order of pages is the order of the wizard: settings first, then sample selection.
      addPage(mProjectSettingPage);
      addPage(mProjectSamplePage);
   }

   /**
    * @see org.welvelix.eclipse.internal.ui.wizard.NewPortletsProjectWizard#getProjectName()
    */
   protected String getProjectName()
   {
      // Read from the settings page, so this is only valid after addPages has run.
      return mProjectSettingPage.getProjectName();
   }

   /**
    * @see org.welvelix.eclipse.internal.ui.wizard.NewPortletsProjectWizard#getProjectLocationPath()
    */
   protected IPath getProjectLocationPath()
   {
      if (mProjectSettingPage.useDefaults())
      {
         // null means the default workspace location; a custom path is only returned when the user
         // unchecked the defaults.
         return null;
      }
      return mProjectSettingPage.getLocationPath();
   }

   /**
    * @see org.welvelix.eclipse.internal.ui.wizard.NewPortletsProjectWizard#getDeploymentFolder()
    */
   protected String getDeploymentFolder()
   {
      return mProjectSettingPage.getDeploymentFolder();
   }

   /**
    * @see org.welvelix.eclipse.internal.ui.wizard.NewPortletsProjectWizard#getDeploymentOption()
    */
   protected String getDeploymentOption()
   {
      // Always the exploded deployment option
      return String.valueOf(IExoProjectRuntimeProperties.DEPLOYMENT_OPTION_EXPLODED);
   }

   /**
    * @see org.welvelix.eclipse.internal.ui.wizard.NewPortletsProjectWizard#getSourceFolder()
    */
   protected IPath getSourceFolder()
   {
      return new Path("src/java");
   }

   /**
    * @see org.welvelix.eclipse.internal.ui.wizard.NewPortletsProjectWizard#getWebFolder()
    */
   protected IPath getWebFolder()
   {
      return new Path("src/webapp");
   }

   /**
    * @see org.welvelix.eclipse.internal.ui.wizard.NewPortletsProjectWizard#getContextRootPath()
    */
   protected IPath getContextRootPath()
   {
      // The context root may be empty, which gives an empty relative path.
      return new Path(mProjectSettingPage.getContextRoot());
   }

   /**
    * @see org.welvelix.eclipse.internal.ui.wizard.NewPortletsProjectWizard#getJavaProjectConfiguration()
    */
   protected JavaProjectConfiguration getJavaProjectConfiguration()
   {
      // Get the selected web application project
      SampleWebappProject[] sampleWebapps = mProjectSamplePage.getSelectedSampleWebappProjects();
      SampleWebappProject webappProject = null;
      // If nothing is selected, the sample page's default project is used; with several selected,
      // all but the first are ignored.
      // If one/many sample web application project(s) were selected
      if (sampleWebapps.length > 0)
      {
         // Only the first selected project is used
         webappProject = sampleWebapps[0];
      }
      else
      {
         // Use the default sample webapp project template
         webappProject = mProjectSamplePage.getDefaultProject();
      }
      // Retrieve the java config
      JavaProjectConfiguration javaConfig =
         SampleWebappInitializer.getJavaProjectConfiguration(webappProject, null, getSourceFolder(), getWebFolder());
      
      // The output folder is overridden after the sample configuration is built, so target/classes
      // always wins over whatever the sample set.
      javaConfig.setDefaultBinaryFolder(new Path("target/classes"));
      
      return javaConfig;
   }

}
