/*
 * Drives the New Portlets Project and New Maven Portlets Project wizards by filling their page
 * widgets and calling performFinish, then checks the project they make: natures, created files,
 * Java output folder and raw classpath, stored deployment properties, and the portlet project's
 * web folder and context root. Widgets are chosen by their position in a depth-first walk of each
 * page's control tree, so the tests depend on the order the pages lay out their fields. Dialogs
 * made by open are kept in mDialogs, and tearDown closes them and deletes every workspace project
 * and the deployment folder.
 */
package org.welvelix.eclipse.tests.wizard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;
import org.welvelix.eclipse.core.ExoCorePlugin;
import org.welvelix.eclipse.core.IPortletProject;
import org.welvelix.eclipse.core.runtime.IExoProjectRuntimeProperties;
import org.welvelix.eclipse.internal.ui.wizard.NewMavenPortletsProjectWizard;
import org.welvelix.eclipse.internal.ui.wizard.NewPortletsProjectWizard;

/**
 * The Finish of the New Portlets Project and New Maven Portlets Project wizards, run in a wizard
 * dialog whose pages are filled as a user would.
 */
public class NewPortletsProjectWizardTest {

	/**
	 * Container path expected as the middle raw classpath entry of the plain portlets project,
	 * between the JRE container and the source folder.
	 */
	private static final String LIBRARY = "org.welvelix.eclipse.core.EXO_PORTLET_LIBRARY/1.0";

	/**
	 * Holds every dialog made by open, so tearDown can close them even when a test fails before
	 * its end.
	 */
	private final List<WizardDialog> mDialogs = new ArrayList<>();

	/**
	 * Stays null until deploymentDir is first called, then holds one folder per test, so the path
	 * typed into the page and the path asserted later are the same.
	 */
	private File mDeploymentDir;

	@After
	public void tearDown() throws Exception {
		for (WizardDialog dialog : mDialogs)
			dialog.close();
		// Deletes all projects in the workspace, not only the ones this test made.
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects())
			project.delete(true, true, null);
		if (mDeploymentDir != null)
			mDeploymentDir.delete();
	}

	@Test
	public void portletsProjectGetsTheDefaultSampleAndItsSettingsAndItsNameIsThenTaken() throws Exception {
		NewPortletsProjectWizard wizard = new NewPortletsProjectWizard();
		open(wizard);
		// The first Text of the settings page holds the project name and the last holds the
		// context root, as the later check of getContextRoot against "hello" bears out.
		List<Text> settings = controls(wizard.getPage("NewPortletsProjectSettingPage").getControl(), Text.class);
		settings.get(0).setText("portlets");
		settings.get(settings.size() - 1).setText("hello");
		Control deployment = wizard.getPage("NewPortletsProjectDeploymentPage").getControl();
		controls(deployment, Text.class).get(0).setText(deploymentDir());
		List<Button> options = controls(deployment, Button.class);
		// Buttons include check boxes and push buttons, so only those with the SWT.RADIO style bit
		// are kept; selecting the second radio is expected to store DEPLOYMENT_OPTION "2".
		options.removeIf(b -> (b.getStyle() & SWT.RADIO) == 0);
		options.get(0).setSelection(false);
		options.get(1).setSelection(true);
		// Calls Finish on the wizard directly instead of pressing the dialog's button;
		// setSelection sends no selection event, so the wizard must read the radio states itself
		// here.
		assertTrue(wizard.performFinish());

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("portlets");
		assertTrue(project.hasNature(ExoCorePlugin.PORTLET_NATURE_ID) && project.hasNature(JavaCore.NATURE_ID));
		assertExist(project, "src/sample/portlet/HelloWorldPortlet.java", "web-content/WEB-INF/portlet.xml",
				"web-content/WEB-INF/web.xml", "web-content/WEB-INF/lib", "web-content/WEB-INF/classes");
		IJavaProject javaProject = JavaCore.create(project);
		assertEquals(new Path("/portlets/web-content/WEB-INF/classes"), javaProject.getOutputLocation());
		// assertArrayEquals compares entries by equals and in order, so the JRE container, the
		// library, and then the source folder must appear in exactly this sequence.
		assertArrayEquals(new IClasspathEntry[] { JavaRuntime.getDefaultJREContainerEntry(),
				JavaCore.newContainerEntry(new Path(LIBRARY)), JavaCore.newSourceEntry(new Path("/portlets/src")) },
				javaProject.getRawClasspath());
		assertEquals(deploymentDir(), project.getPersistentProperty(IExoProjectRuntimeProperties.DEPLOYMENT_DIR));
		assertEquals("2", project.getPersistentProperty(IExoProjectRuntimeProperties.DEPLOYMENT_OPTION));
		IPortletProject portletProject = ExoCorePlugin.createPortletProject(project);
		assertEquals(new Path("web-content"), portletProject.getWebFolder());
		assertEquals(new Path("hello"), portletProject.getContextRoot());

		// A second wizard refuses the name that is now taken
		NewPortletsProjectWizard again = new NewPortletsProjectWizard();
		open(again);
		// Text.setText sends a Modify event, which is what makes the page validate the typed name
		// again.
		controls(again.getPage("NewPortletsProjectSettingPage").getControl(), Text.class).get(0).setText("portlets");
		assertFalse(again.getPage("NewPortletsProjectSettingPage").isPageComplete());
		assertTrue(again.getPage("NewPortletsProjectSettingPage").getErrorMessage().contains("already exists"));
		assertFalse(again.canFinish());
	}

	@Test
	public void mavenPortletsProjectGetsTheChosenSampleInTheMavenLayout() throws Exception {
		NewMavenPortletsProjectWizard wizard = new NewMavenPortletsProjectWizard();
		open(wizard);
		List<Text> settings = controls(wizard.getPage("NewMavenPortletsProjectSettingPage").getControl(), Text.class);
		settings.get(0).setText("maven");
		// In the Maven settings page the last two Text fields are the context root and the
		// deployment folder; no radio is touched, so DEPLOYMENT_OPTION "1" comes from the page's
		// default.
		settings.get(settings.size() - 2).setText("greet");
		settings.get(settings.size() - 1).setText(deploymentDir());
		Table samples = controls(wizard.getPage("NewMavenPortletsProjectSamplePage").getControl(), Table.class).get(0);
		// Checks only the Greeting Portlet row and unchecks all others, which is why
		// HelloWorldPortlet.java must be absent afterwards.
		for (TableItem item : samples.getItems())
			item.setChecked(item.getText().equals("Greeting Portlet"));
		assertTrue(wizard.performFinish());

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("maven");
		assertExist(project, "src/java/sample/portlet/GreetingPortlet.java", "src/webapp/WEB-INF/portlet.xml",
				"src/webapp/WEB-INF/web.xml", "src/webapp/WEB-INF/lib", "target/classes");
		assertFalse(project.exists(new Path("src/java/sample/portlet/HelloWorldPortlet.java")));
		IJavaProject javaProject = JavaCore.create(project);
		assertEquals(new Path("/maven/target/classes"), javaProject.getOutputLocation());
		// Index 2 of the raw classpath is the source entry, following the same JRE, library,
		// source order as the plain wizard.
		assertEquals(new Path("/maven/src/java"), javaProject.getRawClasspath()[2].getPath());
		assertEquals("1", project.getPersistentProperty(IExoProjectRuntimeProperties.DEPLOYMENT_OPTION));
		IPortletProject portletProject = ExoCorePlugin.createPortletProject(project);
		assertEquals(new Path("src/webapp"), portletProject.getWebFolder());
		assertEquals(new Path("greet"), portletProject.getContextRoot());
	}

	/**
	 * dialog.create builds the shell and every page's controls without opening it, so
	 * getPage(...).getControl() is non-null afterwards and no modal loop blocks the test.
	 */
	private void open(Wizard pWizard) {
		((INewWizard) pWizard).init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), pWizard);
		dialog.create();
		mDialogs.add(dialog);
	}

	private String deploymentDir() throws Exception {
		if (mDeploymentDir == null)
			mDeploymentDir = Files.createTempDirectory("deploy").toFile();
		return mDeploymentDir.getAbsolutePath();
	}

	/**
	 * findMember returns null for a missing path; the path is used as the failure message.
	 */
	private static void assertExist(IProject pProject, String... pPaths) {
		for (String path : pPaths) {
			IResource resource = pProject.findMember(path);
			assertTrue(path, resource != null && resource.exists());
		}
	}

	/**
	 * Collects in pre-order: the root before its children, and children in getChildren order,
	 * which is the order the tests index by.
	 */
	private static <T extends Control> List<T> controls(Control pRoot, Class<T> pType) {
		List<T> result = new ArrayList<>();
		if (pType.isInstance(pRoot))
			result.add(pType.cast(pRoot));
		if (pRoot instanceof Composite)
			for (Control child : ((Composite) pRoot).getChildren())
				result.addAll(controls(child, pType));
		return result;
	}
}
