package org.welvelix.eclipse.tests.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaModelMarker;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.welvelix.eclipse.core.common.IOverwriteQuery;
import org.welvelix.eclipse.core.operation.WarFileExportOperation;
import org.welvelix.eclipse.core.warpackager.ManifestProvider;
import org.welvelix.eclipse.core.warpackager.WarPackageData;
import org.welvelix.eclipse.core.warpackager.WarWriter;

/**
 * Packaging of a web folder into a war by WarFileExportOperation, through WarPackageData, WarWriter
 * and ManifestProvider: the entries, the generated manifest, the overwrite query, and the warnings
 * and errors collected in the operation's status.
 */
public class WarFileExportOperationTest {

	// An even number of seconds, which a zip entry keeps exactly
	private static final long TIME = 1000000000000L;

	/**
	 * Recreated under the name "war" before each test and deleted after it. The expected messages
	 * spell out full paths such as "/war/web/...", so they depend on this name.
	 */
	private IProject mProject;

	private File mWar;

	// The paths the overwrite query was asked about, and the answer it gives
	private List<String> mAsked = new ArrayList<String>();

	private String mAnswer;

	/**
	 * Records every path it is asked about and gives the answer in mAnswer. mAnswer is null until
	 * a test sets it.
	 */
	private IOverwriteQuery mQuery = pPath -> {
		mAsked.add(pPath);
		return mAnswer;
	};

	@Before
	public void createWebFolder() throws Exception {
		mProject = ResourcesPlugin.getWorkspace().getRoot().getProject("war");
		mProject.create(null);
		mProject.open(null);
		// Differs from the generated manifest in its version and in an extra attribute, so the
		// test can see that it was replaced.
		create("web/META-INF/MANIFEST.MF", "Manifest-Version: 9.9\r\nX-Mine: yes\r\n\r\n");
		create("web/WEB-INF/classes/demo/Hello.class", "class bytes");
		create("web/WEB-INF/web.xml", "<web-app/>");
		create("web/index.jsp", "v1");
		// A fresh temporary directory, so no war exists yet and the query is only asked once a
		// test has written one.
		mWar = new File(Files.createTempDirectory("war").toFile(), "app.war");
	}

	@After
	public void deleteProject() throws CoreException {
		mProject.delete(true, null);
	}

	/**
	 * Creates the missing parent folders first, from the top down. For
	 * "web/WEB-INF/classes/demo/Hello.class" (5 segments) the loop runs for i = 1 to 4: web,
	 * web/WEB-INF, web/WEB-INF/classes and web/WEB-INF/classes/demo.
	 */
	private IFile create(String pPath, String pContents) throws CoreException {
		IFile file = mProject.getFile(pPath);
		for (int i = 1; i < file.getProjectRelativePath().segmentCount(); i++) {
			IFolder folder = mProject.getFolder(file.getProjectRelativePath().uptoSegment(i));
			if (!folder.exists())
				folder.create(true, true, null);
		}
		file.create(new ByteArrayInputStream(pContents.getBytes()), true, null);
		return file;
	}

	private WarFileExportOperation export(IProgressMonitor pMonitor) throws Exception {
		WarFileExportOperation op = new WarFileExportOperation(mProject.getFolder("web"), mWar, mQuery);
		op.run(pMonitor);
		return op;
	}

	/**
	 * Sorted by name, so the expected lists do not depend on the order the writer used. Uppercase
	 * sorts before lowercase, which puts META-INF and WEB-INF ahead of index.jsp.
	 */
	private static Map<String, JarEntry> entries(JarFile pJar) {
		Map<String, JarEntry> entries = new TreeMap<String, JarEntry>();
		pJar.stream().forEach(pEntry -> entries.put(pEntry.getName(), pEntry));
		return entries;
	}

	private String entryNames() throws Exception {
		try (JarFile jar = new JarFile(mWar)) {
			return entries(jar).keySet().toString();
		}
	}

	/**
	 * Only the direct children, in the order they were added. The summary message of the status
	 * itself is not included.
	 */
	private static List<String> messages(IStatus pStatus) {
		List<String> messages = new ArrayList<String>();
		for (IStatus child : pStatus.getChildren())
			messages.add(child.getMessage());
		return messages;
	}

	/**
	 * The files of the web folder are stored deflated under their path below the web folder and dated
	 * like their files; the web folder's own MANIFEST.MF gives way to the generated one, with a
	 * warning; a war written into a project folder shows up in the workspace.
	 */
	@Test
	public void webFolderFilesAreStoredBelowTheRootNextToTheGeneratedManifest() throws Exception {
		IFile index = mProject.getFile("web/index.jsp");
		index.getLocation().toFile().setLastModified(TIME);
		// Without the refresh, the new timestamp makes the file differ from what the workspace
		// recorded, and such a file is reported as an error, as stale.jsp shows below.
		index.refreshLocal(IResource.DEPTH_ZERO, null);
		mProject.getFolder("out").create(true, true, null);
		mWar = mProject.getFolder("out").getLocation().append("app.war").toFile();
		IStatus status = export(null).getStatus();

		assertEquals(IStatus.WARNING, status.getSeverity());
		// The manifest warning is the only child, and its message becomes the summary.
		assertEquals(1, status.getChildren().length);
		assertTrue(status.getMessage(), status.getMessage().startsWith(
				"/war/web/META-INF/MANIFEST.MF was replaced by the generated MANIFEST.MF and is no longer in the WAR."));
		try (JarFile jar = new JarFile(mWar)) {
			Map<String, JarEntry> entries = entries(jar);
			assertEquals("[META-INF/MANIFEST.MF, WEB-INF/classes/demo/Hello.class, WEB-INF/web.xml, index.jsp]",
					entries.keySet().toString());
			JarEntry entry = entries.get("index.jsp");
			assertEquals(ZipEntry.DEFLATED, entry.getMethod());
			assertEquals(TIME, entry.getTime());
			assertEquals("v1", new String(jar.getInputStream(entry).readAllBytes()));
			Attributes main = jar.getManifest().getMainAttributes();
			assertEquals("1.0", main.getValue(Attributes.Name.MANIFEST_VERSION));
			assertNull(main.getValue("X-Mine"));
		}
		assertTrue(mProject.getFile("out/app.war").exists());
	}

	/** An existing war is asked about, and only the answers YES and ALL replace it; others cancel. */
	@Test
	public void anExistingWarIsReplacedOnlyOnYesOrAll() throws Exception {
		Files.writeString(mWar.toPath(), "old");
		// Both answers end the export with an InterruptedException and leave the old file
		// untouched.
		for (String answer : new String[] { IOverwriteQuery.NO_ALL, IOverwriteQuery.CANCEL }) {
			mAnswer = answer;
			try {
				export(null);
				fail(answer + " keeps the war");
			} catch (InterruptedException expected) {
			}
		}
		assertEquals("old", Files.readString(mWar.toPath()));
		// Asked once per export, with File.getPath of the war.
		assertEquals(Collections.nCopies(2, mWar.getPath()), mAsked);

		mAnswer = IOverwriteQuery.YES;
		export(null);
		assertEquals("[META-INF/MANIFEST.MF, WEB-INF/classes/demo/Hello.class, WEB-INF/web.xml, index.jsp]",
				entryNames());
		// Added after the first replacement, so its presence proves that ALL really rewrote the
		// war.
		create("web/added.jsp", "new");
		mAnswer = IOverwriteQuery.ALL;
		export(null);
		assertTrue(entryNames().contains("added.jsp"));
	}

	/**
	 * A war whose directory does not exist is not written and counts as a cancellation; an empty web
	 * folder is reported as errors, the first one being the summary, and no war is written.
	 */
	@Test
	public void aMissingDirectoryCancelsAndAnEmptyWebFolderFails() throws Exception {
		File directory = mWar.getParentFile();
		mWar = new File(directory, "missing/app.war");
		try {
			export(null);
			fail("there is no directory to write the war to");
		} catch (InterruptedException expected) {
		}
		assertFalse(mWar.exists());
		// Without a directory there is no existing war to ask about.
		assertTrue(mAsked.isEmpty());

		IFolder empty = mProject.getFolder("empty");
		empty.create(true, true, null);
		WarFileExportOperation op = new WarFileExportOperation(empty, new File(directory, "empty.war"), mQuery);
		op.run(null);
		assertFalse(new File(directory, "empty.war").exists());
		assertEquals(IStatus.ERROR, op.getStatus().getSeverity());
		assertEquals("No resources selected", op.getStatus().getMessage());
		// The summary is the first child's message.
		assertEquals(Arrays.asList("No resources selected", "JAR creation failed."), messages(op.getStatus()));
	}

	/**
	 * Java problem markers of error or of warning severity give a warning each, a file that cannot be
	 * read gives an error, and all the other files are still exported.
	 */
	@Test
	public void compileProblemsAndUnreadableFilesAreReportedWhileTheRestIsExported() throws Exception {
		// Error severity gives a compile-errors warning and warning severity a compile-warnings
		// warning. Both files are still exported.
		mProject.getFile("web/WEB-INF/classes/demo/Hello.class").createMarker(IJavaModelMarker.JAVA_MODEL_PROBLEM_MARKER)
				.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
		mProject.getFile("web/WEB-INF/web.xml").createMarker(IJavaModelMarker.JAVA_MODEL_PROBLEM_MARKER)
				.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
		// A marker without a severity attribute gives no message. The count of four (manifest, two
		// markers, stale.jsp) leaves no room for one.
		mProject.getFile("web/index.jsp").createMarker(IJavaModelMarker.JAVA_MODEL_PROBLEM_MARKER);
		File stale = create("web/stale.jsp", "v1").getLocation().toFile();
		// Written past the workspace, with a timestamp far from now, so the workspace sees the
		// file as out of sync and cannot read it.
		Files.writeString(stale.toPath(), "changed behind the workspace's back");
		stale.setLastModified(TIME);
		IStatus status = export(null).getStatus();

		assertEquals(IStatus.ERROR, status.getSeverity());
		List<String> messages = messages(status);
		assertEquals(messages.toString(), 4, messages.size());
		assertTrue(messages.contains("Exported with compile errors: /war/web/WEB-INF/classes/demo/Hello.class"));
		assertTrue(messages.contains("Exported with compile warnings: /war/web/WEB-INF/web.xml"));
		IStatus error = Arrays.stream(status.getChildren()).filter(s -> s.getSeverity() == IStatus.ERROR).findFirst().get();
		assertTrue(error.getMessage(), error.getMessage().contains("/war/web/stale.jsp"));
		// stale.jsp is missing and every other file is present.
		assertEquals("[META-INF/MANIFEST.MF, WEB-INF/classes/demo/Hello.class, WEB-INF/web.xml, index.jsp]",
				entryNames());
	}

	/** A cancel is seen once the file being written is finished, and the war is still closed. */
	@Test
	public void aCancelStopsAfterTheCurrentFileAndClosesTheWar() throws Exception {
		try {
			export(new CancellingMonitor("Deploying: WEB-INF/classes/"));
			fail("the export was cancelled");
		} catch (InterruptedException expected) {
		}
		// The WEB-INF/classes/ file being written when the cancel came is finished, and nothing
		// after it is written. Opening the jar at all needs the war to have been closed properly.
		assertEquals("[META-INF/MANIFEST.MF, WEB-INF/classes/demo/Hello.class]", entryNames());
	}

	/**
	 * The package data decides what the writer does: stored entries with their size and checksum when
	 * not compressed, the comment, the manifest version and the provider's additional entries, no
	 * manifest when none is used; a package without a generated manifest or without elements is
	 * refused, and a file that is not there or an entry already written cannot be written.
	 */
	@Test
	public void theWriterFollowsThePackageData() throws Exception {
		WarPackageData data = new WarPackageData();
		data.setElements(mProject.getFolder("web").members());
		data.setWarLocation(new Path(mWar.getPath()));
		// Stored entries need their size and CRC before the data. For "v1" the size is 2, as
		// checked below.
		data.setCompress(false);
		data.setComment("built");
		data.setManifestVersion("2.0");
		data.setManifestProvider(new ManifestProvider() {
			protected void putAdditionalEntries(Manifest pManifest, WarPackageData pWarPackage) {
				pManifest.getMainAttributes().putValue("Built-By", pWarPackage.getComment());
			}
		});
		WarWriter writer = data.createWarWriter(mQuery);
		// The entry path is chosen freely and need not match the file's path below the web folder.
		writer.write(mProject.getFile("web/index.jsp"), new Path("pages/start.jsp"));
		try {
			writer.write(mProject.getFile("web/missing.jsp"), new Path("missing.jsp"));
			fail("a file that is not there cannot be written");
		} catch (CoreException e) {
			assertEquals("Resource not found or not accessible: /war/web/missing.jsp", e.getMessage());
		}
		try {
			// The same entry name again. The zip stream's ZipException comes back wrapped in the
			// CoreException.
			writer.write(mProject.getFile("web/index.jsp"), new Path("pages/start.jsp"));
			fail("an entry is written once");
		} catch (CoreException e) {
			assertEquals("Problem writing /war/web/index.jsp to WAR: duplicate entry: pages/start.jsp", e.getMessage());
			assertTrue(e.getStatus().getException() instanceof ZipException);
		}
		writer.close();
		try (JarFile jar = new JarFile(mWar)) {
			assertEquals("built", jar.getComment());
			// The manifest comes from the provider, not from any file of the web folder.
			assertEquals("[META-INF/MANIFEST.MF, pages/start.jsp]", entries(jar).keySet().toString());
			JarEntry entry = entries(jar).get("pages/start.jsp");
			assertEquals(ZipEntry.STORED, entry.getMethod());
			assertEquals(2, entry.getSize());
			CRC32 crc = new CRC32();
			crc.update("v1".getBytes());
			assertEquals(crc.getValue(), entry.getCrc());
			assertEquals("2.0", jar.getManifest().getMainAttributes().getValue(Attributes.Name.MANIFEST_VERSION));
			assertEquals("built", jar.getManifest().getMainAttributes().getValue("Built-By"));
		}

		data.setUsesManifest(false);
		// The first writer left a war behind, so the query is asked now. YES lets it be replaced.
		mAnswer = IOverwriteQuery.YES;
		writer = data.createWarWriter(mQuery);
		writer.write(mProject.getFile("web/index.jsp"), new Path("index.jsp"));
		writer.close();
		assertEquals("[index.jsp]", entryNames());

		// Refused even though no manifest is used at this point.
		data.setGenerateManifest(false);
		assertInvalid(data);
		data.setGenerateManifest(true);
		// The manifest setting is valid again, so this refusal comes from the missing elements
		// alone.
		data.setElements(null);
		assertInvalid(data);
	}

	private void assertInvalid(WarPackageData pData) {
		try {
			pData.createWarWriter(mQuery);
			fail("the package is refused");
		} catch (CoreException e) {
			assertEquals("The WAR package specification is invalid", e.getMessage());
		}
	}
}
