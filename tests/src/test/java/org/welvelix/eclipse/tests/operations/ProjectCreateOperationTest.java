package org.welvelix.eclipse.tests.operations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.welvelix.eclipse.core.ExoCorePlugin;
import org.welvelix.eclipse.core.common.IOverwriteQuery;
import org.welvelix.eclipse.core.filesprovider.ProjectFilesProvider;
import org.welvelix.eclipse.core.filesprovider.ZipFileWithRenameStructureProvider;
import org.welvelix.eclipse.core.operation.AddFolderToClasspathOperation;
import org.welvelix.eclipse.core.operation.JavaProjectCreateOperation;
import org.welvelix.eclipse.core.operation.PortalProjectCreateOperation;
import org.welvelix.eclipse.core.operation.PortletProjectCreateOperation;
import org.welvelix.eclipse.core.operation.helper.JavaProjectConfiguration;
import org.welvelix.eclipse.core.operation.helper.JavaProjectSettings;
import org.welvelix.eclipse.core.operation.helper.ProjectConfiguration;
import org.welvelix.eclipse.core.operation.helper.ProjectSettings;

/**
 * The project create operations (ProjectCreateOperation, JavaProjectCreateOperation and the portlet
 * and portal ones): the project at its location, the files imported, the folders, build path and
 * output folder of the configuration, the natures in their order; and AddFolderToClasspathOperation,
 * which puts the jars of a folder on the build path.
 */
public class ProjectCreateOperationTest {

	/**
	 * Answers NO_ALL to every overwrite question.
	 */
	private static final IOverwriteQuery NO_OVERWRITE = pPath -> IOverwriteQuery.NO_ALL;

	/**
	 * Projects made without a location live below this root.
	 */
	private static final IWorkspaceRoot ROOT = ResourcesPlugin.getWorkspace().getRoot();

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private ZipFile mZip;

	@After
	public void tearDown() throws Exception {
		// Kept open while its structure provider is in use, so it is closed only here.
		if (mZip != null) {
			mZip.close();
		}
		// Deletion with contents also clears the portlet project made at the temporary folder.
		for (IProject project : ROOT.getProjects()) {
			project.delete(true, true, null);
		}
	}

	/** The bytes of a jar holding one file. */
	private static byte[] jar() throws Exception {
		ByteArrayOutputStream jar = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(jar)) {
			// One empty entry is enough for a jar that can go on the build path.
			out.putNextEntry(new ZipEntry("a.txt"));
		}
		return jar.toByteArray();
	}

	/**
	 * A portlet project made at a location that already holds files keeps them; the folders of its
	 * settings are made below their parent folder; its build path is the configured libraries, then
	 * the jars of the library folder, then the source folder; its output goes to the default binary
	 * folder, marked derived; its natures are the portlet nature followed by the Java nature.
	 */
	@Test
	public void portletProjectIsBuiltFromItsConfigurationAtItsLocation() throws Exception {
		File location = mTemp.newFolder("portlet");
		// Files already present at the location before the project is made; they must be kept.
		new File(location, "parent/lib").mkdirs();
		Files.write(new File(location, "parent/lib/a.jar").toPath(), jar());
		JavaProjectConfiguration config = new JavaProjectConfiguration();
		config.setProjectLibraries(new IClasspathEntry[] { JavaRuntime.getDefaultJREContainerEntry() });
		// The output goes here, not to the settings' bin folder, which is only made.
		config.setDefaultBinaryFolder(new Path("parent/classes"));
		// Arguments are parent, source, binary and library folder; all but parent are made or read
		// below parent.
		config.addJavaProjectSettings(new JavaProjectSettings(new Path("parent"), new Path("src/java"), new Path("bin"),
				new Path("lib")));
		PortletProjectCreateOperation op = new PortletProjectCreateOperation(config, "portlet", new Path(location.getPath()),
				NO_OVERWRITE);
		op.run(null);

		IProject project = op.getProject();
		assertEquals(new Path(location.getPath()), project.getLocation());
		assertArrayEquals(new String[] { ExoCorePlugin.PORTLET_NATURE_ID, JavaCore.NATURE_ID },
				project.getDescription().getNatureIds());
		assertTrue(project.getFolder("parent/src/java").exists());
		assertTrue(project.getFolder("parent/bin").exists());
		IFolder classes = project.getFolder("parent/classes");
		assertEquals(classes.getFullPath(), op.getJavaProject().getOutputLocation());
		assertTrue(classes.isDerived());
		// Order: configured libraries, then the library folder's jars, made exported, then the
		// source folder.
		assertArrayEquals(new IClasspathEntry[] { JavaRuntime.getDefaultJREContainerEntry(),
				JavaCore.newLibraryEntry(new Path("/portlet/parent/lib/a.jar"), null, null, true),
				JavaCore.newSourceEntry(new Path("/portlet/parent/src/java")) }, op.getJavaProject().getRawClasspath());
	}

	/**
	 * Settings without a source folder make no folder, settings without a binary folder make only
	 * their source folder, an empty parent folder is left out of the paths, and without a default
	 * binary folder the output stays where Java core puts it; the Java nature is the only nature,
	 * and the project lives in the workspace.
	 */
	@Test
	public void javaProjectLeavesOutWhatItsSettingsLeaveOut() throws Exception {
		JavaProjectConfiguration config = new JavaProjectConfiguration();
		// An empty parent is left out, so src and out sit at the project root.
		config.addJavaProjectSettings(new JavaProjectSettings(Path.EMPTY, new Path("src"), new Path("out"), null));
		// No source folder, so nothing is made for these settings, not even unused or bin2.
		config.addJavaProjectSettings(new JavaProjectSettings(new Path("unused"), null, new Path("bin2"), Path.EMPTY));
		// Without a binary folder, only test is made, and it still goes on the build path.
		config.addJavaProjectSettings(new JavaProjectSettings(null, new Path("test"), null, null));
		// A null location puts the project in the workspace.
		JavaProjectCreateOperation op = new JavaProjectCreateOperation(config, "plain", null, NO_OVERWRITE);
		op.run(null);

		IProject project = op.getProject();
		assertEquals(ROOT.getLocation().append("plain"), project.getLocation());
		assertArrayEquals(new String[] { JavaCore.NATURE_ID }, project.getDescription().getNatureIds());
		assertTrue(project.getFolder("src").exists());
		assertTrue(project.getFolder("out").exists());
		assertFalse(project.getFolder("unused").exists());
		assertArrayEquals(new IClasspathEntry[] { JavaCore.newSourceEntry(new Path("/plain/src")),
				JavaCore.newSourceEntry(new Path("/plain/test")) }, op.getJavaProject().getRawClasspath());
		// Without a default binary folder the output stays at Java core's bin.
		assertEquals(new Path("/plain/bin"), op.getJavaProject().getOutputLocation());
	}

	/**
	 * A portal project has the portal nature only, and the files of each settings' providers are
	 * imported into its parent folder, made as needed, or into the project itself without one.
	 */
	@Test
	public void portalProjectImportsTheFilesOfEachSettingsIntoItsParentFolder() throws Exception {
		File file = mTemp.newFile("portal.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			// One entry at the zip root and one in a subfolder, to show subfolders are made on
			// import.
			for (String name : new String[] { "conf.xml", "sub/more.xml" }) {
				out.putNextEntry(new ZipEntry(name));
				out.write("<conf/>".getBytes());
			}
		}
		mZip = new ZipFile(file);
		ZipFileWithRenameStructureProvider structure = new ZipFileWithRenameStructureProvider(mZip);
		ProjectConfiguration config = new ProjectConfiguration();
		// portal/conf does not exist yet and is made; a null parent imports into the project root.
		// Both settings share one provider, so every file lands twice.
		for (ProjectSettings settings : new ProjectSettings[] { new ProjectSettings(new Path("portal/conf")),
				new ProjectSettings(null) }) {
			settings.addProjectFilesProvider(new ProjectFilesProvider(structure.getRoot(), structure));
			config.addProjectSettings(settings);
		}
		PortalProjectCreateOperation op = new PortalProjectCreateOperation(config, "portal", null, NO_OVERWRITE);
		op.run(null);

		IProject project = op.getProject();
		assertArrayEquals(new String[] { "org.welvelix.eclipse.core.portalnature" }, project.getDescription().getNatureIds());
		for (String path : new String[] { "portal/conf/conf.xml", "portal/conf/sub/more.xml", "conf.xml", "sub/more.xml" }) {
			assertTrue(path, project.getFile(path).exists());
		}
	}

	/**
	 * A name that is taken makes the creation fail; a cancel is seen between steps: before the
	 * project is created nothing is made, and once the Java nature is saved the project keeps it
	 * without becoming a portlet project.
	 */
	@Test
	public void aTakenNameOrACancelStopsTheCreation() throws Exception {
		// A null configuration still makes the project, which takes the name.
		new PortalProjectCreateOperation(null, "taken", null, NO_OVERWRITE).run(null);
		try {
			new PortalProjectCreateOperation(null, "taken", null, NO_OVERWRITE).run(null);
			fail("the name is taken");
		} catch (InvocationTargetException e) {
			// The second creation fails, wrapped in InvocationTargetException around a
			// CoreException.
			assertTrue(e.getTargetException() instanceof CoreException);
		}

		try {
			new PortletProjectCreateOperation(new JavaProjectConfiguration(), "early", null, NO_OVERWRITE)
					.run(new CancellingMonitor("create .project file"));
			fail("the creation was cancelled");
		} catch (InterruptedException expected) {
		}
		assertFalse(ROOT.getProject("early").exists());

		try {
			new PortletProjectCreateOperation(new JavaProjectConfiguration(), "late", null, NO_OVERWRITE)
					.run(new CancellingMonitor("process the project description and adds the java nature"));
			fail("the creation was cancelled");
		} catch (InterruptedException expected) {
		}
		// The Java nature is kept and the portlet nature never added.
		assertArrayEquals(new String[] { JavaCore.NATURE_ID }, ROOT.getProject("late").getDescription().getNatureIds());
	}
}
