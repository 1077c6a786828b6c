/*
 * Each test starts from a fresh "validation" project whose web folder is stored as "web", writes
 * one portlet.xml variant into web/WEB-INF, runs ValidatePortletDeploymentDescriptorOperation on
 * the project or on the file, and checks the portlet problem markers left on that file. Setup
 * builds the folders parent first and stores the web folder setting before any test writes or
 * validates, and the project is deleted after each test.
 */
package org.welvelix.eclipse.tests.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.welvelix.eclipse.core.operation.SimplePortletProjectStoreOperation;
import org.welvelix.eclipse.core.operation.ValidatePortletDeploymentDescriptorOperation;

/**
 * Validation of portlet.xml against the schema of its version, reported as portlet problem markers.
 */
public class PortletValidationTest {

	/**
	 * Looked up without subtypes and at depth zero, so only markers placed directly on portlet.xml
	 * are counted.
	 */
	private static final String MARKER = "org.welvelix.eclipse.core.portlet_problem";

	/**
	 * The version part and ".xsd" are appended to this, so "2_0" gives a namespace ending in
	 * portlet-app_2_0.xsd.
	 */
	private static final String NS = "http://java.sun.com/xml/ns/portlet/portlet-app_";

	private IProject mProject;

	private IFile mPortletXML;

	@Before
	public void createPortletProject() throws Exception {
		mProject = ResourcesPlugin.getWorkspace().getRoot().getProject("validation");
		mProject.create(null);
		mProject.open(null);
		// The web folder has to exist before web/WEB-INF can be created inside it, so this order
		// matters.
		mProject.getFolder("web").create(true, true, null);
		mProject.getFolder("web/WEB-INF").create(true, true, null);
		mPortletXML = mProject.getFile("web/WEB-INF/portlet.xml");
		// Stores the web folder as "web", the same folder portlet.xml is written under, so running
		// the operation on the project validates that file.
		SimplePortletProjectStoreOperation store = new SimplePortletProjectStoreOperation(mProject);
		store.addPropertyToModify("webFolder", "web");
		store.run(null);
	}

	@After
	public void deleteProject() throws CoreException {
		mProject.delete(true, null);
	}

	/** A portlet.xml of the given namespace and version, with the given portlet-class line. */
	private void write(String pNamespaceVersion, String pVersion, String pPortletClass, String pAfterSupports)
			throws CoreException {
		String text = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<portlet-app xmlns=\"" + NS + pNamespaceVersion + ".xsd\" version=\"" + pVersion + "\">\n"
				+ "  <portlet>\n"
				+ "    <description xml:lang=\"en\">Says hello</description>\n"
				+ "    <portlet-name>hello</portlet-name>\n"
				+ "    " + pPortletClass + "\n"
				+ "    <supports>\n"
				+ "      <mime-type>text/html</mime-type>\n"
				+ "    </supports>\n"
				+ "    " + pAfterSupports + "\n"
				+ "  </portlet>\n"
				+ "</portlet-app>\n";
		ByteArrayInputStream in = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
		// Writing a second time in one test replaces the contents, since creating a file that
		// already exists fails.
		if (mPortletXML.exists())
			mPortletXML.setContents(in, true, false, null);
		else
			mPortletXML.create(in, true, null);
	}

	private IMarker[] markers() throws CoreException {
		return mPortletXML.findMarkers(MARKER, false, IResource.DEPTH_ZERO);
	}

	@Test
	public void eachSchemaErrorBecomesAMarkerWithItsLineAndAValidFileClearsThem() throws Exception {
		write("2_0", "2.0", "<portlet-class colour=\"red\">a.Hello</portlet-class>", "<portlet-title>Hello</portlet-title>");
		new ValidatePortletDeploymentDescriptorOperation(mProject).run(null);
		IMarker[] markers = markers();
		assertEquals(2, markers.length);
		// Summing the two lines (6 + 10 = 16) checks both without depending on marker order; -1
		// stands in for a marker with no line.
		int lines = markers[0].getAttribute(IMarker.LINE_NUMBER, -1) + markers[1].getAttribute(IMarker.LINE_NUMBER, -1);
		assertEquals("problems on lines 6 and 10", 16, lines);
		assertEquals(IMarker.SEVERITY_ERROR, markers[0].getAttribute(IMarker.SEVERITY, -1));

		// A second run over a valid file must leave no markers, so markers from the previous run
		// are removed.
		write("2_0", "2.0", "<portlet-class>a.Hello</portlet-class>", "<portlet-info><title>Hello</title></portlet-info>");
		new ValidatePortletDeploymentDescriptorOperation(mProject).run(null);
		assertEquals(0, markers().length);
	}

	@Test
	public void theVersionAttributeChoosesTheSchema() throws Exception {
		write("1_0", "1.0", "<portlet-class>a.Hello</portlet-class>", "<portlet-info><title>Hello</title></portlet-info>");
		// The operation is given the file itself here rather than the project.
		new ValidatePortletDeploymentDescriptorOperation(mPortletXML).run(null);
		assertEquals(0, markers().length);

		// A 2.0 namespace under version 1.0 is checked against the 1.0 schema, which lacks its root.
		write("2_0", "1.0", "<portlet-class>a.Hello</portlet-class>", "");
		new ValidatePortletDeploymentDescriptorOperation(mPortletXML).run(null);
		IMarker[] markers = markers();
		assertEquals(1, markers.length);
		assertEquals(2, markers[0].getAttribute(IMarker.LINE_NUMBER, -1));
		assertTrue(markers[0].getAttribute(IMarker.MESSAGE, "").contains("portlet-app"));
	}

	@Test
	public void anUnknownVersionIsReportedOnTheWholeFile() throws Exception {
		// Version 3.0 has no matching schema, so one marker is expected with no line number, hence
		// the -1 default below.
		write("2_0", "3.0", "<portlet-class>a.Hello</portlet-class>", "");
		new ValidatePortletDeploymentDescriptorOperation(mPortletXML).run(null);
		IMarker[] markers = markers();
		assertEquals(1, markers.length);
		assertEquals("Unable to find a validator for the portlet deployment descriptor", markers[0].getAttribute(IMarker.MESSAGE, ""));
		assertEquals(-1, markers[0].getAttribute(IMarker.LINE_NUMBER, -1));
	}
}
