package org.welvelix.eclipse.tests.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.welvelix.eclipse.core.xmlvalidator.PortletValidationProblemReporter;
import org.welvelix.eclipse.core.xmlvalidator.helper.ExoSAXHandler;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * How parser problems become portlet problem markers: the messages the SAX handler passes on, and
 * the markers the reporter makes and clears.
 */
public class PortletProblemReportingTest {

	/**
	 * Portlet problem marker type; markers() sees only this exact type, not subtypes, on the
	 * resource itself.
	 */
	private static final String MARKER = "org.welvelix.eclipse.core.portlet_problem";

	private IProject mProject;

	private IFile mPortletXML;

	@Before
	public void setUp() throws CoreException {
		mProject = ResourcesPlugin.getWorkspace().getRoot().getProject("reportingRules");
		mProject.create(null);
		mProject.open(null);
		mPortletXML = mProject.getFile("portlet.xml");
		// The file exists from the start, as markers can only be made on an existing resource.
		mPortletXML.create(new ByteArrayInputStream("<portlet-app/>".getBytes()), true, null);
	}

	@After
	public void tearDown() throws CoreException {
		mProject.delete(true, null);
	}

	private static SAXParseException problem(String pMessage, int pLine, int pColumn) {
		return new SAXParseException(pMessage, null, null, pLine, pColumn);
	}

	/** The portlet problem markers of the resource itself, by line. */
	private static IMarker[] markers(IResource pResource) throws CoreException {
		IMarker[] markers = pResource.findMarkers(MARKER, false, IResource.DEPTH_ZERO);
		// findMarkers gives no fixed order, so markers are put in line order; one without a line
		// sorts as -1, first.
		Arrays.sort(markers, Comparator.comparingInt(m -> m.getAttribute(IMarker.LINE_NUMBER, -1)));
		return markers;
	}

	/**
	 * A cvc-complex-type message loses its code when more than four characters follow it and one
	 * leading space is dropped; fatal errors keep their message and are errors; warnings stay
	 * warnings; each marker has its line and column. Without a reporter problems are dropped, and
	 * without a monitor elements are still taken.
	 */
	@Test
	public void parserProblemsBecomeMarkersWithTheirPositions() throws Exception {
		PortletValidationProblemReporter reporter = new PortletValidationProblemReporter(mPortletXML);
		ExoSAXHandler handler = new ExoSAXHandler(reporter, null);
		handler.startElement("", "portlet-app", "portlet-app", new AttributesImpl());
		// More than four characters follow the code here, so the marker keeps only "Invalid
		// content was found".
		handler.error(problem("cvc-complex-type.2.4.a: Invalid content was found", 1, 5));
		// Too little follows the code for it to go, so the message stays whole.
		handler.error(problem("cvc-complex-type.2.4.a: bad", 2, 6));
		handler.error(problem("cvc-complex-type.3:", 3, 7));
		// Of the two leading spaces only one is dropped.
		handler.error(problem("  two spaces", 4, 8));
		// The same text as a fatal error keeps its code.
		handler.fatalError(problem("cvc-complex-type.2.4.a: Invalid content was found", 5, 9));
		handler.warning(problem("a warning", 6, 10));
		// These go nowhere and throw nothing.
		ExoSAXHandler quiet = new ExoSAXHandler(null, null);
		quiet.warning(problem("dropped", 7, 1));
		quiet.error(problem("dropped", 7, 1));
		quiet.fatalError(problem("dropped", 7, 1));
		reporter.reportProblems();

		// Expected in line order; each problem above has its column at line + 4.
		String[] messages = { "Invalid content was found", "cvc-complex-type.2.4.a: bad", "cvc-complex-type.3:",
				" two spaces", "cvc-complex-type.2.4.a: Invalid content was found", "a warning" };
		IMarker[] markers = markers(mPortletXML);
		assertEquals(messages.length, markers.length);
		for (int i = 0; i < markers.length; i++) {
			assertEquals(messages[i], markers[i].getAttribute(IMarker.MESSAGE, ""));
			assertEquals(i + 1, markers[i].getAttribute(IMarker.LINE_NUMBER, -1));
			assertEquals(i + 5, markers[i].getAttribute("column", -1));
			assertEquals(i < 5 ? IMarker.SEVERITY_ERROR : IMarker.SEVERITY_WARNING, markers[i].getAttribute(IMarker.SEVERITY, -1));
		}
	}

	/**
	 * An operation error has no position, while 0 is a position; entries stay after reporting, so
	 * reporting again repeats them; clearing removes only the portlet problems of the resource
	 * itself; without a resource nothing is marked or cleared.
	 */
	@Test
	public void reportingRepeatsEntriesAndClearingKeepsToItsResource() throws Exception {
		PortletValidationProblemReporter onFile = new PortletValidationProblemReporter(mPortletXML);
		onFile.addOperationError("cannot validate");
		onFile.reportProblems();
		// Reporting twice makes two markers of the one entry.
		onFile.reportProblems();
		IMarker[] markers = markers(mPortletXML);
		assertEquals(2, markers.length);
		// No line or column attribute is set at all, so the lookups give null rather than a
		// default.
		assertNull(markers[0].getAttribute(IMarker.LINE_NUMBER));
		assertNull(markers[0].getAttribute("column"));
		// A plain problem marker, not of the portlet type, which clearing must leave.
		IMarker other = mPortletXML.createMarker(IMarker.PROBLEM);

		PortletValidationProblemReporter onProject = new PortletValidationProblemReporter(mProject);
		// 0, 0 is kept as a position, unlike the absent one of an operation error.
		onProject.addError("at the start", 0, 0);
		onProject.reportProblems();
		assertEquals(0, markers(mProject)[0].getAttribute(IMarker.LINE_NUMBER, -1));
		assertEquals(0, markers(mProject)[0].getAttribute("column", -1));
		onProject.deleteAllProblems();
		assertEquals(0, markers(mProject).length);
		assertEquals(2, markers(mPortletXML).length);
		onFile.deleteAllProblems();
		assertEquals(0, markers(mPortletXML).length);
		assertTrue(other.exists());

		PortletValidationProblemReporter nowhere = new PortletValidationProblemReporter(null);
		nowhere.addError("lost", 1, 1);
		nowhere.reportProblems();
		nowhere.deleteAllProblems();
	}
}
