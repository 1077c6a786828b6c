package org.welvelix.eclipse.tests.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.JavaCore;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.welvelix.eclipse.core.ExoCorePlugin;
import org.welvelix.eclipse.core.IPortletProject;
import org.welvelix.eclipse.core.PortletProject;
import org.welvelix.eclipse.core.operation.RemovePortletValidationMarkersOperation;
import org.welvelix.eclipse.core.operation.SimplePortletProjectStoreOperation;

/**
 * The portlet settings of a project: how SimplePortletProjectStoreOperation stores them and what
 * PortletProject reads back; the open portlet projects of the workspace, and the removal of their
 * validation markers.
 */
public class PortletProjectTest {

	/**
	 * The marker type the removal clears; other types, such as IMarker.PROBLEM, must stay.
	 */
	private static final String MARKER = "org.welvelix.eclipse.core.portlet_problem";

	private IProject mProject;

	@Before
	public void createStoreProject() throws Exception {
		mProject = createProject("store");
	}

	@After
	public void deleteProjects() throws CoreException {
		// Deletes every project with its contents, closed ones included, so each test starts from
		// an empty workspace; the store project is made again before each test.
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			project.delete(true, true, null);
		}
	}

	private static IProject createProject(String pName, String... pNatures) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(pName);
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		// Natures are set in the order given; with none the project has no nature.
		description.setNatureIds(pNatures);
		project.setDescription(description, null);
		return project;
	}

	private static IProject createPortletProject(String pName) throws CoreException {
		return createProject(pName, ExoCorePlugin.PORTLET_NATURE_ID, JavaCore.NATURE_ID);
	}

	/** The text of the stored settings file, empty when there is none. */
	private String storedSettings() throws Exception {
		// The file the project-scoped preferences of the plugin are written to.
		IFile file = mProject.getFile(".settings/org.welvelix.eclipse.core.prefs");
		// Read from disk, not through the preferences, so it shows only what was written.
		return file.exists() ? Files.readString(file.getLocation().toFile().toPath()) : "";
	}

	/**
	 * The last value queued for a key is stored, a null or empty value removes the key, and a run
	 * that has stored its values does not store them again.
	 */
	@Test
	public void storeKeepsTheLastValuePerKeyAndRemovesKeysWithoutAValue() throws Exception {
		SimplePortletProjectStoreOperation store = new SimplePortletProjectStoreOperation(mProject);
		store.addPropertyToModify(PortletProject.WEB_FOLDER, "web");
		store.addPropertyToModify(PortletProject.CONTEXT_ROOT, "first");
		// Queued again for the same key, so this value replaces first.
		store.addPropertyToModify(PortletProject.CONTEXT_ROOT, "second");
		store.run(null);
		IPortletProject portletProject = ExoCorePlugin.createPortletProject(mProject);
		assertEquals(new Path("web"), portletProject.getWebFolder());
		assertEquals(new Path("second"), portletProject.getContextRoot());
		assertTrue(storedSettings().contains("contextRoot=second"));

		// Changed outside the store; a second run with nothing newly queued must not write second
		// back over it.
		ExoCorePlugin.getProjectScopePreferences(mProject).put(PortletProject.CONTEXT_ROOT, "changed");
		store.run(null);
		assertEquals(new Path("changed"), portletProject.getContextRoot());

		// Both null and an empty value remove the key, not store an empty one.
		store.addPropertyToModify(PortletProject.WEB_FOLDER, null);
		store.addPropertyToModify(PortletProject.CONTEXT_ROOT, "");
		store.run(null);
		assertNull(portletProject.getWebFolder());
		assertNull(portletProject.getContextRoot());
		assertFalse(storedSettings().contains("contextRoot"));
	}

	/**
	 * Nothing is written when nothing is queued or there is no project, and a cancel writes nothing
	 * but keeps the queued values for the next run.
	 */
	@Test
	public void storeWritesNothingWhenEmptyOrCancelledAndKeepsTheCancelledValues() throws Exception {
		// Put but never written; the runs below must not write it, which keeps the file empty.
		ExoCorePlugin.getProjectScopePreferences(mProject).put("unsaved", "value");
		new SimplePortletProjectStoreOperation(mProject).run(null);
		// Without a project, run does nothing and still reports OK.
		SimplePortletProjectStoreOperation orphan = new SimplePortletProjectStoreOperation(null);
		orphan.addPropertyToModify(PortletProject.WEB_FOLDER, "web");
		orphan.run(null);
		assertTrue(orphan.getStatus().isOK());
		assertEquals("", storedSettings());

		SimplePortletProjectStoreOperation store = new SimplePortletProjectStoreOperation(mProject);
		store.addPropertyToModify(PortletProject.WEB_FOLDER, "web");
		try {
			// Cancelled at the preferences step: run throws InterruptedException and writes
			// nothing.
			store.run(new CancellingMonitor("updating project-scoped preferences"));
			fail("the store was cancelled");
		} catch (InterruptedException expected) {
		}
		assertEquals("", storedSettings());
		assertNull(ExoCorePlugin.createPortletProject(mProject).getWebFolder());

		// The same operation, run again, still holds web and now stores it.
		store.run(null);
		assertEquals(new Path("web"), ExoCorePlugin.createPortletProject(mProject).getWebFolder());
		assertTrue(storedSettings().contains("webFolder=web"));
	}

	/**
	 * The portlet problem markers of the open portlet projects are removed on their whole tree, and
	 * nothing else: other marker types, other projects and closed projects keep theirs. A cancel is
	 * seen before the next portlet project.
	 */
	@Test
	public void removingValidationMarkersOnlyTouchesPortletProblemsOfOpenPortletProjects() throws Exception {
		IProject closed = createPortletProject("closed");
		IProject first = createPortletProject("first");
		IProject java = createProject("java", JavaCore.NATURE_ID);
		IFile portletXML = first.getFile("portlet.xml");
		// A file, so a marker sits below the project root and not only on it.
		portletXML.create(new ByteArrayInputStream("<portlet-app/>".getBytes()), true, null);
		portletXML.createMarker(MARKER);
		first.createMarker(MARKER);
		// A plain problem marker on the same file must survive; only the portlet type goes.
		IMarker problem = portletXML.createMarker(IMarker.PROBLEM);
		// On a project with the Java nature only, which is not a portlet project.
		IMarker foreign = java.createMarker(MARKER);
		closed.createMarker(MARKER);
		// Closed before the run, so its marker must be left alone.
		closed.close(null);
		RemovePortletValidationMarkersOperation op = new RemovePortletValidationMarkersOperation();
		op.run(null);

		assertTrue(op.getStatus().isOK());
		assertEquals(0, first.findMarkers(MARKER, false, IResource.DEPTH_INFINITE).length);
		assertTrue(problem.exists());
		assertTrue(foreign.exists());
		closed.open(null);
		assertEquals(1, closed.findMarkers(MARKER, false, IResource.DEPTH_INFINITE).length);

		// The cancel comes when work on closed, now open, begins; closed is still cleared, and
		// first, handled after it, keeps this marker.
		first.createMarker(MARKER);
		try {
			new RemovePortletValidationMarkersOperation().run(new CancellingMonitor("working on project [closed]"));
			fail("the removal was cancelled");
		} catch (InterruptedException expected) {
		}
		assertEquals(0, closed.findMarkers(MARKER, false, IResource.DEPTH_INFINITE).length);
		assertEquals(1, first.findMarkers(MARKER, false, IResource.DEPTH_INFINITE).length);
	}
}
