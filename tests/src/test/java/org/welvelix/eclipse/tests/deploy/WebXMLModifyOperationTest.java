/*
 * Checks that WebXMLModifyOperation adds a display name to a version 2.3 web.xml that is stored in
 * ISO-8859-1. Setup writes WEB_XML and then stores the project properties webFolder=web and
 * contextRoot=/hello through SimplePortletProjectStoreOperation. The operation reads those
 * properties back through ExoCorePlugin.createPortletProject. modify() runs the operation with a
 * strategy lambda that counts its calls and returns mAllowed, then rereads the file. Because the
 * tests compare whole texts, the doctype, the comment, the CRLF line ends and the non-ASCII
 * servlet name must all survive unchanged.
 */
package org.welvelix.eclipse.tests.deploy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.welvelix.eclipse.core.ExoCorePlugin;
import org.welvelix.eclipse.core.operation.SimplePortletProjectStoreOperation;
import org.welvelix.eclipse.core.operation.WebXMLModifyOperation;

/**
 * The web.xml modification run before a deployment: a version 2.3 web.xml gets the context root
 * as its display name once, and is not changed again.
 */
public class WebXMLModifyOperationTest {

	/**
	 * The text includes CRLF line ends, a doctype, a comment and a non-ASCII character, so any
	 * reformatting or re-encoding by the operation shows up as a mismatch.
	 */
	private static final String WEB_XML = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\r\n"
			+ "<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\" \"http://java.sun.com/dtd/web-app_2_3.dtd\">\r\n"
			+ "<!-- the portlets -->\r\n"
			+ "<web-app>\r\n"
			+ "  <icon><small-icon>i.gif</small-icon></icon>\r\n"
			+ "  <servlet><servlet-name>caf\u00e9</servlet-name></servlet>\r\n"
			+ "</web-app>\r\n";

	private IProject mProject;

	private IFile mWebXML;

	// How often the strategy was asked, and its answer
	private int mAsked;

	/**
	 * Defaults to true, so the strategy allows the change unless a test turns it off.
	 */
	private boolean mAllowed = true;

	@Before
	public void createPortletProject() throws Exception {
		mProject = ResourcesPlugin.getWorkspace().getRoot().getProject("webxml");
		mProject.create(null);
		mProject.open(null);
		mProject.getFolder("web").create(true, true, null);
		mProject.getFolder("web/WEB-INF").create(true, true, null);
		mWebXML = mProject.getFile("web/WEB-INF/web.xml");
		// Encoded in the charset the XML declaration names, so each character maps to exactly one
		// byte.
		mWebXML.create(new ByteArrayInputStream(WEB_XML.getBytes("ISO-8859-1")), true, null);
		SimplePortletProjectStoreOperation store = new SimplePortletProjectStoreOperation(mProject);
		store.addPropertyToModify("webFolder", "web");
		store.addPropertyToModify("contextRoot", "/hello");
		store.run(null);
	}

	@After
	public void deleteProject() throws CoreException {
		mProject.delete(true, null);
	}

	private String modify() throws Exception {
		// The lambda is the strategy the operation consults before changing the file; mAsked
		// counts its calls.
		new WebXMLModifyOperation(ExoCorePlugin.createPortletProject(mProject), pFile -> {
			mAsked++;
			return mAllowed;
		}).run(null);
		// Decodes with the same charset that was used for writing, so the comparison is character
		// for character.
		return new String(mWebXML.getContents().readAllBytes(), "ISO-8859-1");
	}

	@Test
	public void displayNameIsAddedOnceAndNotAgain() throws Exception {
		String modified = modify();
		// The context root "/hello" becomes the display name "hello" without the slash, inserted
		// right after the icon element with the same two-space indent and CRLF.
		assertEquals(WEB_XML.replace("</icon>\r\n", "</icon>\r\n  <display-name>hello</display-name>\r\n"), modified);
		assertEquals(1, mAsked);

		// A second run leaves the text identical and does not consult the strategy again, because
		// the count stays at 1.
		assertEquals(modified, modify());
		assertEquals(1, mAsked);
	}

	@Test
	public void declinedOrForeignDocumentsAreLeftAlone() throws Exception {
		mAllowed = false;
		// When the strategy declines, the file stays byte-identical, but the strategy was still
		// asked once.
		assertEquals(WEB_XML, modify());
		assertEquals(1, mAsked);

		// A root element other than web-app makes run throw InvocationTargetException wrapping a
		// CoreException, and the strategy is never asked, so the count remains 1.
		mWebXML.setContents(new ByteArrayInputStream("<portlet-app/>".getBytes()), true, false, null);
		try {
			modify();
			fail("a document that is not a web application cannot be modified");
		} catch (InvocationTargetException e) {
			assertTrue(e.getTargetException() instanceof CoreException);
		}
		assertEquals(1, mAsked);
	}
}
