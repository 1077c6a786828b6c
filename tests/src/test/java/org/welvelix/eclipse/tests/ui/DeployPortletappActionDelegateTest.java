package org.welvelix.eclipse.tests.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.welvelix.eclipse.core.runtime.IExoProjectRuntimeProperties;
import org.welvelix.eclipse.ui.action.DeployPortletappActionDelegate;

/**
 * The checks the "Deploy Portlet Application" action makes before deploying: a selected portlet
 * project whose web folder, deployment directory and context root are valid; each failure is
 * reported, opens the project's properties where it can be mended, and stops the deployment.
 */
public class DeployPortletappActionDelegateTest
{
   /**
    * Must match the dialog's text character for character.
    */
   private static final String PROPERTIES_HINT = "Click OK to open the properites page of the selected project.";

   private IProject mProject;

   private IProject mPlainProject;

   private File mDeploymentDir;

   /**
    * Initialized at construction, so the workbench must already be running when the test class is
    * instantiated.
    */
   private IWorkbenchWindow mWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

   private DeployPortletappActionDelegate mDelegate = new DeployPortletappActionDelegate();

   private DialogAnswerer mAnswerer = new DialogAnswerer();

   @Before
   public void createProjects() throws Exception
   {
      mProject = PortletProjects.create("deployedPortlets", true);
      mPlainProject = PortletProjects.create("notPortlets", false);
      mDeploymentDir = Files.createTempDirectory("deploy").toFile();
      // The delegate needs its window before run.
      mDelegate.init(mWindow);
   }

   @After
   public void deleteProjects() throws Exception
   {
      // The answerer is stopped before anything else is torn down.
      mAnswerer.stop();
      // Closed without saving; the second test leaves an editor open.
      mWindow.getActivePage().closeAllEditors(false);
      mProject.delete(true, null);
      mPlainProject.delete(true, null);
      try (Stream<java.nio.file.Path> files = Files.walk(mDeploymentDir.toPath()))
      {
         // Files.walk lists a directory before its contents, so reverse order deletes the files
         // before their folders.
         files.sorted(Comparator.reverseOrder()).forEach(pFile -> pFile.toFile().delete());
      }
   }

   /** Runs the action on the selection and returns the dialogs it showed. */
   private String deploy(ISelection pSelection)
   {
      // Counted first so that only this run's dialogs are returned, each as its title line and
      // then its text, separated by a blank line.
      int shown = mAnswerer.mShown.size();
      mDelegate.selectionChanged(null, pSelection);
      mDelegate.run(null);
      return String.join("\n\n", mAnswerer.mShown.subList(shown, mAnswerer.mShown.size()));
   }

   /** The error reported for the selection, followed by the project's properties dialog. */
   private void assertRefused(String pError, ISelection pSelection)
   {
      String shown = deploy(pSelection);
      assertTrue(shown, shown.startsWith("WAR Deployment\n" + pError));
      assertTrue(shown, shown.contains(PROPERTIES_HINT));
      // Always the properties of mProject, the only project this helper is used with.
      assertTrue(shown, shown.contains("\n\nProperties for " + mProject.getName()));
   }

   /**
    * No project, a project without the portlet nature (or closed), a missing web folder,
    * deployment directory or context root, and a context root that is the root or not its direct
    * child each stop the deployment with their own error.
    */
   @Test
   public void eachInvalidSettingIsReportedAndStopsTheDeployment() throws Exception
   {
      assertEquals("WAR Deployment\nUnable to find a java web application project to deploy. "
            + "The operation can not continue. Please select a java project and try again.",
            deploy(StructuredSelection.EMPTY));
      assertTrue(deploy(new StructuredSelection(mPlainProject))
            .startsWith("WAR Deployment\nTrying to deploy a project that is not a portlet project."));
      // A closed project is refused with the general problem message instead.
      mPlainProject.close(null);
      assertTrue(deploy(new StructuredSelection(mPlainProject))
            .startsWith("WAR Deployment\nEncountered a problem while trying to deploy \n"));

      StructuredSelection selection = new StructuredSelection(mProject);
      String webFolderError = "Either the web content folder is invalid or it is not specified. ";
      assertRefused(webFolderError, selection);
      // The web folder is named but does not exist yet, so it is still refused.
      PortletProjects.store(mProject, "webFolder", "web");
      assertRefused(webFolderError, selection);

      // Writing a file into it creates the web folder.
      PortletProjects.write(mProject, "web/index.jsp", "hello");
      String deploymentDirError = "Either the deployment directory is invalid or it is not specified. ";
      assertRefused(deploymentDirError, selection);
      // A deployment directory that does not exist is refused.
      mProject.setPersistentProperty(IExoProjectRuntimeProperties.DEPLOYMENT_DIR, new File(mDeploymentDir, "missing").getPath());
      assertRefused(deploymentDirError, selection);

      mProject.setPersistentProperty(IExoProjectRuntimeProperties.DEPLOYMENT_DIR, mDeploymentDir.getPath());
      assertRefused("Either the context root is invalid or it is not specified. ", selection);
      PortletProjects.store(mProject, "contextRoot", "/");
      assertRefused("The context root can not be the root (/). ", selection);
      PortletProjects.store(mProject, "contextRoot", "portal/hello");
      assertRefused("The context root (portal/hello) must be the direct child of the root. ", selection);
      // No refused deployment wrote anything.
      assertEquals(0, mDeploymentDir.list().length);
   }

   /**
    * A selected file, or the file of the active editor when the selection is not structured,
    * deploys its project into the deployment directory under the context root: exploded unless the
    * stored option is 2 (packaged).
    */
   @Test
   public void theProjectOfTheSelectionIsDeployedWithItsOption() throws Exception
   {
      PortletProjects.store(mProject, "webFolder", "web");
      PortletProjects.store(mProject, "contextRoot", "/hello");
      IFile page = PortletProjects.write(mProject, "web/index.txt", "hello");
      mProject.setPersistentProperty(IExoProjectRuntimeProperties.DEPLOYMENT_DIR, mDeploymentDir.getPath());
      // Any option other than "2" deploys exploded.
      mProject.setPersistentProperty(IExoProjectRuntimeProperties.DEPLOYMENT_OPTION, "exploded");

      assertEquals("", deploy(new StructuredSelection(page)));
      // The folder is named after the context root without its slash.
      assertEquals("hello", Files.readString(new File(mDeploymentDir, "hello/index.txt").toPath()));
      assertFalse(new File(mDeploymentDir, "hello.war").exists());

      mProject.setPersistentProperty(IExoProjectRuntimeProperties.DEPLOYMENT_OPTION, "2");
      IWorkbenchPage workbenchPage = mWindow.getActivePage();
      IDE.openEditor(workbenchPage, page);
      // isEmpty() returns false; the selection is not structured, so the action falls back to the
      // active editor's file.
      ISelection text = () -> false;
      assertEquals("", deploy(text));
      // Option 2 packages the application as a war named after the context root.
      assertTrue(new File(mDeploymentDir, "hello.war").isFile());
   }
}
