package org.welvelix.eclipse.internal.ui.wizard;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.welvelix.eclipse.core.operation.helper.JavaProjectConfiguration;
import org.welvelix.eclipse.internal.ui.sample.SampleWebappInitializer;
import org.welvelix.eclipse.internal.ui.sample.SampleWebappProject;
import org.welvelix.eclipse.ui.ExoUIPluginImages;

/**
 * <b>Function : </b>NewMavenPortletsProjectWizard.java, provides a Wizard for portlets project creation.
 */
public class NewMavenPortletsProjectWizard extends NewPortletsProjectWizard {

  private NewMavenPortletsProjectSettingPage mProjectSettingPage;

  private NewPortletsProjectSamplePage mProjectSamplePage;

  public NewMavenPortletsProjectWizard() {
    // Initialize wizard's properties
    setWindowTitle("Create a Maven Friendly Project that contains Portlet(s)");
    setNeedsProgressMonitor(true);
    setDefaultPageImageDescriptor(ExoUIPluginImages.DESC_WIZBAN_NEW_PORTLET_PROJECT);
  }

  public void addPages() {
    // Pages appear in addPage order: settings first, then samples.
    mProjectSettingPage = new NewMavenPortletsProjectSettingPage("NewMavenPortletsProjectSettingPage");
    mProjectSettingPage.setTitle("Project Settings Page");
    mProjectSettingPage
        .setDescription("Supply the information necessary to create the project such as name and path");
    mProjectSamplePage = new NewPortletsProjectSamplePage("NewMavenPortletsProjectSamplePage");
    mProjectSamplePage.setTitle("Sample Portlets");
    mProjectSamplePage.setDescription("Select a sample portlets project for a quicker start.");

    addPage(mProjectSettingPage);
    addPage(mProjectSamplePage);
  }

  protected String getProjectName() {
    return mProjectSettingPage.getProjectName();
  }

  protected IPath getProjectLocationPath() {
    // Returns null when the page uses the default location, so no explicit path is passed on.
    if (mProjectSettingPage.useDefaults())
      return null;

    return mProjectSettingPage.getLocationPath();
  }

  protected String getDeploymentFolder() {
    return mProjectSettingPage.getDeploymentFolder();
  }

  protected String getDeploymentOption() {
    // The deployment option is always the string "1" for this wizard.
    return String.valueOf(1);
  }

  protected IPath getSourceFolder() {
    // The layout is fixed: src/java for sources, src/webapp for web content, target/classes for
    // output.
    return new Path("src/java");
  }

  protected IPath getWebFolder() {
    return new Path("src/webapp");
  }

  protected IPath getContextRootPath() {
    // An empty context root yields an empty path.
    return new Path(mProjectSettingPage.getContextRoot());
  }
  

  protected JavaProjectConfiguration getJavaProjectConfiguration() {
    // Get the selected sample web application project
    SampleWebappProject[] sampleWebapps = mProjectSamplePage.getSelectedSampleWebappProjects();
    // With several samples selected, only the first is used. With none, the page's default project
    // is used.
    SampleWebappProject webappProject;

    // If one/many sample web application project(s) were selected
    if (sampleWebapps.length > 0)
      webappProject = sampleWebapps[0];
    // Use the default sample webapp project template
    else
      webappProject = mProjectSamplePage.getDefaultProject();

    // Get the java project configuration
    JavaProjectConfiguration javaConfig = SampleWebappInitializer.getJavaProjectConfiguration(
        webappProject, null, getSourceFolder(), getWebFolder());
    // Replaces the output folder after the configuration is built from the sample.
    javaConfig.setDefaultBinaryFolder(new Path("target/classes"));
    return javaConfig;
  }
}
