/*
 * Checks the portlet library classpath container: how the registered JDT initializer resolves
 * versioned container paths, the fallback for an unversioned or unknown version, compiling against
 * the resolved jar, and the Add Library page. createJavaProject builds a single project,
 * "portletLibraryTest", with a src folder, the default JRE and the given container, and stores it
 * in mProject for compileErrors and tearDown. compileErrors adds a source file, runs a full build
 * and counts the error markers on that file.
 */
package org.welvelix.eclipse.tests.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaModelMarker;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;
import org.welvelix.eclipse.core.library.ExoLibraryCenter;
import org.welvelix.eclipse.core.library.ExoPortletLibraryContainer;
import org.welvelix.eclipse.internal.core.library.ExoPortletLibraryInitializer;
import org.welvelix.eclipse.internal.ui.library.ExoPortletLibraryPage;

/**
 * The portlet library container: the contributed versions, their resolution through the
 * registered initializer, and the Add Library page.
 */
public class ExoPortletLibraryTest {

	/**
	 * The unversioned container path; a version is appended as one more segment, as in
	 * LIBRARY/1.0.
	 */
	private static final IPath LIBRARY = new Path(ExoPortletLibraryInitializer.EXO_PORTLET_LIBRARY_PATH);

	private IProject mProject;

	@After
	public void tearDown() throws Exception {
		// Null when a test never created the project.
		if (mProject != null) {
			mProject.delete(true, true, null);
		}
	}

	private IJavaProject createJavaProject(IPath pContainerPath) throws Exception {
		mProject = ResourcesPlugin.getWorkspace().getRoot().getProject("portletLibraryTest");
		mProject.create(null);
		mProject.open(null);
		IProjectDescription description = mProject.getDescription();
		// The Java nature is set before JavaCore.create and setRawClasspath, so the project is a
		// Java project when its classpath is assigned.
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		mProject.setDescription(description, null);
		mProject.getFolder("src").create(true, true, null);
		IJavaProject javaProject = JavaCore.create(mProject);
		// The classpath holds src, the default JRE and the container under test; compiled classes
		// go to bin.
		javaProject.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(mProject.getFullPath().append("src")),
				JavaRuntime.getDefaultJREContainerEntry(), JavaCore.newContainerEntry(pContainerPath) },
				mProject.getFullPath().append("bin"), null);
		return javaProject;
	}

	/** Writes the class into the project, builds it and returns the compile errors of the file. */
	private int compileErrors(String pName, String pSource) throws Exception {
		IFile file = mProject.getFile("src/" + pName + ".java");
		file.create(new ByteArrayInputStream(pSource.getBytes(StandardCharsets.UTF_8)), true, null);
		// A full build makes the problem markers of the new file current before they are counted.
		mProject.build(IncrementalProjectBuilder.FULL_BUILD, null);
		int errors = 0;
		// Depth zero limits the search to this file, and passing true includes subtypes of the
		// Java problem marker.
		for (IMarker marker : file.findMarkers(IJavaModelMarker.JAVA_MODEL_PROBLEM_MARKER, true, IResource.DEPTH_ZERO)) {
			// Markers without a severity default to 0, so only explicit errors are counted and
			// warnings are ignored.
			if (marker.getAttribute(IMarker.SEVERITY, 0) == IMarker.SEVERITY_ERROR) {
				errors++;
			}
		}
		return errors;
	}

	@Test
	public void containerResolvesToTheJarOfItsVersionAndPortletCodeCompiles() throws Exception {
		IJavaProject javaProject = createJavaProject(LIBRARY.append("1.0"));
		IClasspathContainer container = JavaCore.getClasspathContainer(LIBRARY.append("1.0"), javaProject);
		assertEquals("eXo Portlet Library [1.0]", container.getDescription());
		// Exactly one entry: the jar named after the container's version, which must exist on
		// disk.
		assertEquals(1, container.getClasspathEntries().length);
		IPath jar = container.getClasspathEntries()[0].getPath();
		assertEquals("portlet-api-1.0.jar", jar.lastSegment());
		assertTrue(jar.toFile().isFile());
		assertEquals(0, compileErrors("HelloPortlet", "public class HelloPortlet extends javax.portlet.GenericPortlet {\n"
				+ "  protected void doView(javax.portlet.RenderRequest q, javax.portlet.RenderResponse r)\n"
				+ "      throws java.io.IOException { r.getWriter().print(\"hello\"); }\n}\n"));
		// ResourceRequest came with version 2.0 of the API, so the 1.0 library does not have it.
		assertTrue(compileErrors("NewApi", "public class NewApi { javax.portlet.ResourceRequest mRequest; }\n") > 0);
	}

	@Test
	public void librariesAreOrderedNewestFirstAndUnknownVersionsFallBackToTheNewest() {
		// The registered initializer for this path is cast to its concrete class to reach
		// getPortletLibraries.
		ExoPortletLibraryInitializer initializer = (ExoPortletLibraryInitializer) JavaCore
				.getClasspathContainerInitializer(ExoPortletLibraryInitializer.EXO_PORTLET_LIBRARY_PATH);
		ExoPortletLibraryContainer[] libraries = initializer.getPortletLibraries();
		// Exactly two libraries, newest first: index 0 is 2.0 and index 1 is the 1.0 path.
		assertEquals(2, libraries.length);
		assertEquals("2.0", libraries[0].getVersion());
		assertEquals(LIBRARY.append("1.0"), libraries[1].getPath());
		// The bare path and the unknown version 9.9 both resolve to the newest library, 2.0; a
		// container path outside LIBRARY resolves to null.
		assertEquals("2.0", ExoLibraryCenter.getPortletLibrary(LIBRARY).getVersion());
		assertEquals("2.0", ExoLibraryCenter.getPortletLibrary(LIBRARY.append("9.9")).getVersion());
		assertEquals("1.0", ExoLibraryCenter.getPortletLibrary(LIBRARY.append("1.0")).getVersion());
		assertNull(ExoLibraryCenter.getPortletLibrary(new Path("org.eclipse.jdt.USER_LIBRARY/1.0")));
		// The description for the unversioned path names the version it falls back to, 2.0.
		assertEquals("eXo Portlet Library [2.0]", initializer.getDescription(LIBRARY, null));
	}

	@Test
	public void pageShowsTheJarsAndVersionOfTheSelectedLibrary() {
		Shell shell = new Shell();
		try {
			// A new entry gets the default path, which stands for the newest library.
			ExoPortletLibraryPage page = new ExoPortletLibraryPage();
			page.createControl(new Composite(shell, SWT.NONE));
			// Without setSelection, the page selects the bare path, whose jar and version are
			// those of 2.0.
			assertEquals(LIBRARY, page.getSelection().getPath());
			// Index 0 is the jar list and index 1 the version list, in the order lists() finds
			// them.
			assertTrue(lists(shell).get(0).getItem(0).endsWith("portlet-api-2.0.jar"));
			assertEquals("2.0", lists(shell).get(1).getItem(0));
			// Disposes the first page's composite, so the next lists(shell) calls see only the
			// second page's widgets.
			shell.getChildren()[0].dispose();
			// Editing an existing entry shows the library of its version.
			page = new ExoPortletLibraryPage();
			// setSelection is called before createControl, so the controls are filled from the 1.0
			// entry.
			page.setSelection(JavaCore.newContainerEntry(LIBRARY.append("1.0")));
			page.createControl(new Composite(shell, SWT.NONE));
			assertEquals(LIBRARY.append("1.0"), page.getSelection().getPath());
			assertTrue(lists(shell).get(0).getItem(0).endsWith("portlet-api-1.0.jar"));
			assertEquals("1.0", lists(shell).get(1).getItem(0));
		} finally {
			shell.dispose();
		}
	}

	/** The SWT lists under the composite, in creation order: the jars, then the version. */
	private static java.util.List<List> lists(Composite pComposite) {
		// List here is the SWT list widget, so the collection type is written out in full;
		// depth-first recursion in child order keeps the lists in widget-tree order.
		java.util.List<List> result = new ArrayList<>();
		for (Control child : pComposite.getChildren()) {
			if (child instanceof List) {
				result.add((List) child);
			} else if (child instanceof Composite) {
				result.addAll(lists((Composite) child));
			}
		}
		return result;
	}
}
