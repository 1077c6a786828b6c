/*
 * Builds a Java project with src, a bin output and a jar under web/WEB-INF/lib, then either runs
 * ChangeWebFolderOperation with or without its two options, or drives the Upgrade to Portlet
 * Project wizard through its real controls and finish. Assertions check where files, output
 * location and classpath entries end up and which project properties get stored. A zip built on
 * disk supplies the sample web files, and tearDown closes it before the project is deleted.
 */
package org.welvelix.eclipse.tests.webfolder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.welvelix.eclipse.tests.model.Dialogs.button;
import static org.welvelix.eclipse.tests.model.Dialogs.press;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.NewFolderDialog;
import org.junit.After;
import org.junit.Test;
import org.welvelix.eclipse.core.ExoCorePlugin;
import org.welvelix.eclipse.core.IPortletProject;
import org.welvelix.eclipse.core.common.IOverwriteQuery;
import org.welvelix.eclipse.core.filesprovider.WebappProjectFilesProvider;
import org.welvelix.eclipse.core.filesprovider.ZipFileWithRenameStructureProvider;
import org.welvelix.eclipse.core.operation.ChangeWebFolderOperation;
import org.welvelix.eclipse.core.operation.helper.WebappProjectSettings;
import org.welvelix.eclipse.core.runtime.IExoProjectRuntimeProperties;
import org.welvelix.eclipse.internal.ui.wizard.UpgradeToPortletProjectWizard;

/**
 * Moving the web settings of a Java project to another folder (ChangeWebFolderOperation), and the
 * Upgrade to Portlet Project wizard run in a wizard dialog whose pages are filled as a user would.
 */
public class WebFolderTest {

	/**
	 * Answers NO_ALL for every path, so files already in the project, such as web.xml, are kept
	 * rather than replaced.
	 */
	private static final IOverwriteQuery NO_OVERWRITE = pPath -> IOverwriteQuery.NO_ALL;

	private IProject mProject;

	private ZipFile mZip;

	private File mDeploymentDir;

	/**
	 * Each field is only set by some tests, hence the null checks; the zip is closed first so its
	 * file is no longer held open.
	 */
	@After
	public void tearDown() throws Exception {
		if (mZip != null) {
			mZip.close();
		}
		if (mDeploymentDir != null) {
			mDeploymentDir.delete();
		}
		if (mProject != null) {
			mProject.delete(true, true, null);
		}
	}

	/** A Java project with src/Hello.java, its output in bin and a jar in web/WEB-INF/lib. */
	private IJavaProject createJavaProject() throws Exception {
		// A fixed name, so tearDown must delete the project before the next test can create it
		// again.
		mProject = ResourcesPlugin.getWorkspace().getRoot().getProject("webFolderTest");
		mProject.create(null);
		mProject.open(null);
		IProjectDescription description = mProject.getDescription();
		// The Java nature has to be in place before JavaCore.create and setRawClasspath below are
		// used on the project.
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		mProject.setDescription(description, null);
		for (String folder : new String[] { "src", "web", "web/WEB-INF", "web/WEB-INF/lib" }) {
			mProject.getFolder(folder).create(true, true, null);
		}
		createFile("src/Hello.java", "public class Hello {}\n".getBytes(StandardCharsets.UTF_8));
		// The jar is built in memory with one empty entry; only its presence in WEB-INF/lib
		// matters.
		ByteArrayOutputStream jar = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(jar)) {
			out.putNextEntry(new ZipEntry("a.txt"));
		}
		createFile("web/WEB-INF/lib/a.jar", jar.toByteArray());
		createFile("web/WEB-INF/web.xml", "<web-app>mine</web-app>".getBytes(StandardCharsets.UTF_8));
		IJavaProject javaProject = JavaCore.create(mProject);
		// Two raw entries, src and the default JRE, with output in bin; the change operation later
		// adds the jar as a third.
		javaProject.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(mProject.getFullPath().append("src")),
				JavaRuntime.getDefaultJREContainerEntry() }, mProject.getFullPath().append("bin"), null);
		return javaProject;
	}

	private void createFile(String pPath, byte[] pContent) throws Exception {
		mProject.getFile(pPath).create(new ByteArrayInputStream(pContent), true, null);
	}

	/** Settings of the web folder "web" whose files come from the "webapp" folder of a zip. */
	private WebappProjectSettings createSettings() throws Exception {
		File file = File.createTempFile("webapp", ".zip");
		file.deleteOnExit();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (String name : new String[] { "webapp/WEB-INF/web.xml", "webapp/WEB-INF/portlet.xml" }) {
				out.putNextEntry(new ZipEntry(name));
				out.write("<sample/>".getBytes(StandardCharsets.UTF_8));
			}
		}
		// Kept in a field so tearDown can close it after the operation has read its entries.
		mZip = new ZipFile(file);
		ZipFileWithRenameStructureProvider structure = new ZipFileWithRenameStructureProvider(mZip);
		// The provider maps the zip's webapp folder onto the web folder "web", so
		// webapp/WEB-INF/portlet.xml lands as web/WEB-INF/portlet.xml.
		WebappProjectSettings settings = new WebappProjectSettings(null, null, new Path("web"));
		settings.addJavaProjectFilesProvider(
				new WebappProjectFilesProvider(structure.getRoot(), structure, null, new Path("webapp")));
		return settings;
	}

	@Test
	public void changeImportsTheWebFilesAndMovesOutputAndLibraries() throws Exception {
		IJavaProject javaProject = createJavaProject();
		// With both flags true the output location and the lib jars move; the test below passes
		// false for both and sees neither change.
		new ChangeWebFolderOperation(mProject, createSettings(), true, true, NO_OVERWRITE).run(null);

		// The sample files land in the new web folder; existing files are kept.
		assertTrue(mProject.getFile("web/WEB-INF/portlet.xml").exists());
		assertEquals("<web-app>mine</web-app>",
				new String(mProject.getFile("web/WEB-INF/web.xml").getContents().readAllBytes(), StandardCharsets.UTF_8));
		IFolder classes = mProject.getFolder("web/WEB-INF/classes");
		// The output moves into web/WEB-INF/classes, which is marked derived.
		assertEquals(classes.getFullPath(), javaProject.getOutputLocation());
		assertTrue(classes.isDerived());
		IClasspathEntry[] entries = javaProject.getRawClasspath();
		// The two original entries plus the lib jar, appended last and exported.
		assertEquals(3, entries.length);
		assertEquals(mProject.getFile("web/WEB-INF/lib/a.jar").getFullPath(), entries[2].getPath());
		assertTrue(entries[2].isExported());

		// The build output follows the new output folder.
		mProject.build(IncrementalProjectBuilder.FULL_BUILD, null);
		assertTrue(classes.getFile("Hello.class").exists());
	}

	@Test
	public void changeWithoutOptionsOnlyCreatesTheWebFolders() throws Exception {
		IJavaProject javaProject = createJavaProject();
		IClasspathEntry[] before = javaProject.getRawClasspath();
		WebappProjectSettings settings = new WebappProjectSettings(null, null, new Path("web"));
		new ChangeWebFolderOperation(mProject, settings, false, false, NO_OVERWRITE).run(null);

		// Even without options the WEB-INF/classes folder is created, while output and classpath
		// stay as they were.
		assertTrue(mProject.getFolder("web/WEB-INF/classes").exists());
		assertEquals(mProject.getFullPath().append("bin"), javaProject.getOutputLocation());
		assertArrayEquals(before, javaProject.getRawClasspath());
	}

	@Test
	public void upgradeMakesAJavaProjectAPortletProjectLikeTheNewProjectWizardDoes() throws Exception {
		IJavaProject javaProject = createJavaProject();
		mDeploymentDir = Files.createTempDirectory("deploy").toFile();
		UpgradeToPortletProjectWizard wizard = new UpgradeToPortletProjectWizard();
		wizard.init(mProject);
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		// create builds the pages and their controls without opening the dialog, so the test can
		// reach them directly.
		dialog.create();
		try {
			// Create New Folder..., pressed before any folder is selected, makes the folder in the project
			Control page = wizard.getPage("SelectWebFolderPage").getControl();
			Display display = page.getDisplay();
			// Pressing the button below opens a modal NewFolderDialog whose event loop blocks the
			// test; this timer runs inside that loop, finds the dialog through its shell data,
			// fills the name and presses OK, and the finally closes it so the loop ends even if
			// filling fails.
			display.timerExec(500, () -> {
				for (Shell shell : display.getShells()) {
					if (shell.getData() instanceof NewFolderDialog) {
						try {
							controls(shell, Text.class).get(0).setText("content");
							press(button(shell, IDialogConstants.OK_LABEL));
						} finally {
							((NewFolderDialog) shell.getData()).close();
						}
					}
				}
			});
			// Returns only once the timer above has closed the folder dialog.
			press(button((Composite) page, "Create New Folder..."));
			assertTrue(mProject.getFolder("content").exists());

			// The web folder is picked in the tree of the project's folders
			Tree tree = controls(page, Tree.class).get(0);
			// Sends the Expand event a user would cause on the project item before its children
			// are searched for "web".
			TreeItem projectItem = tree.getItem(0);
			Event event = new Event();
			event.item = projectItem;
			tree.notifyListeners(SWT.Expand, event);
			// Throws if no child item is labelled "web", which fails the test.
			TreeItem web = Arrays.stream(projectItem.getItems()).filter(i -> i.getText().equals("web")).findFirst().get();
			tree.setSelection(web);
			event.item = web;
			tree.notifyListeners(SWT.Selection, event);
			// The first field takes the context root and the second the deployment directory, as
			// the assertions after finish check.
			List<Text> texts = controls(wizard.getPage("UpgradeToPortletDeploymentPage").getControl(), Text.class);
			texts.get(0).setText("upgraded");
			texts.get(1).setText(mDeploymentDir.getAbsolutePath());
			// performFinish is called directly instead of pressing Finish, so its result can be
			// asserted.
			assertTrue(wizard.performFinish());
		} finally {
			dialog.close();
		}

		// The portlet nature is added as the first nature while the Java nature is kept.
		assertEquals(ExoCorePlugin.PORTLET_NATURE_ID, mProject.getDescription().getNatureIds()[0]);
		assertTrue(mProject.hasNature(JavaCore.NATURE_ID));
		IPortletProject portletProject = ExoCorePlugin.createPortletProject(mProject);
		assertEquals(new Path("web"), portletProject.getWebFolder());
		assertEquals(new Path("upgraded"), portletProject.getContextRoot());
		// The upgrade sample's portlet.xml was added to the web folder
		assertEquals("1.0", portletProject.getPortletXMLVersion());
		assertEquals(mProject.getFolder("web/WEB-INF/classes").getFullPath(), javaProject.getOutputLocation());
		assertEquals(mDeploymentDir.getAbsolutePath(), mProject.getPersistentProperty(IExoProjectRuntimeProperties.DEPLOYMENT_DIR));
		// The deployment option and overwrite prompt were never touched on the pages, so these are
		// the values the wizard stores by itself.
		assertEquals("1", mProject.getPersistentProperty(IExoProjectRuntimeProperties.DEPLOYMENT_OPTION));
		assertEquals("true", mProject.getPersistentProperty(IExoProjectRuntimeProperties.OVERWRITE_PROMPT));
	}

	/**
	 * Walks depth first with each control before its children, so get(0) is the first matching
	 * control in creation order.
	 */
	private static <T extends Control> List<T> controls(Control pRoot, Class<T> pType) {
		List<T> result = new ArrayList<>();
		if (pType.isInstance(pRoot)) {
			result.add(pType.cast(pRoot));
		}
		if (pRoot instanceof Composite) {
			for (Control child : ((Composite) pRoot).getChildren()) {
				result.addAll(controls(child, pType));
			}
		}
		return result;
	}
}
