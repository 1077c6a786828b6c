package org.welvelix.eclipse.tests.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.welvelix.eclipse.core.xmlvalidator.helper.PortletDeploymentDescriptorInspector;

/**
 * What is read from a portlet.xml to choose its validator: the namespace and the version of its
 * portlet-app root, from the root alone, and nothing from outside the file.
 */
public class PortletDescriptorInspectorTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private IProject mProject;

	private IFile mPortletXML;

	@Before
	public void setUp() throws CoreException {
		mProject = ResourcesPlugin.getWorkspace().getRoot().getProject("inspectorRules");
		mProject.create(null);
		mProject.open(null);
		mPortletXML = mProject.getFile("portlet.xml");
	}

	@After
	public void tearDown() throws CoreException {
		mProject.delete(true, null);
	}

	/**
	 * Tests write the file more than once, and IFile.create fails on a file that already exists,
	 * so later writes replace its contents instead.
	 */
	private void write(String pText) throws CoreException {
		ByteArrayInputStream in = new ByteArrayInputStream(pText.getBytes(StandardCharsets.UTF_8));
		if (mPortletXML.exists())
			mPortletXML.setContents(in, true, false, null);
		else
			mPortletXML.create(in, true, null);
	}

	/**
	 * The root is matched by its local name in any case, whatever its prefix, and nothing after its
	 * tag is read; another root, a file that doesn't parse or doesn't exist gives null.
	 */
	@Test
	public void theNamespaceIsThatOfAPortletAppRoot() throws Exception {
		// Neither the prefix nor the mixed case of the local name matters, and the unclosed
		// element and broken end tag don't stop the namespace from being read.
		write("<p:Portlet-App xmlns:p=\"urn:portlets\"><unclosed></p:Portlet-App");
		assertEquals("urn:portlets", PortletDeploymentDescriptorInspector.getNamespaceURI(mPortletXML));
		// A portlet-app below another root doesn't count.
		write("<web-app xmlns=\"urn:web\"><portlet-app xmlns=\"urn:portlets\"/></web-app>");
		assertNull(PortletDeploymentDescriptorInspector.getNamespaceURI(mPortletXML));
		write("portlet-app");
		assertNull(PortletDeploymentDescriptorInspector.getNamespaceURI(mPortletXML));
		// This file is never created.
		assertNull(PortletDeploymentDescriptorInspector.getNamespaceURI(mProject.getFile("missing.xml")));
	}

	/**
	 * The version is the first attribute of the root whose local name is "version" in any case; a
	 * root without one, another root, a file that doesn't parse or doesn't exist gives null.
	 */
	@Test
	public void theVersionIsTheFirstVersionAttributeOfTheRoot() throws Exception {
		// x:VERSION comes first and wins over version="2.0", although its namespace and case
		// differ.
		write("<portlet-app xmlns:x=\"urn:x\" x:VERSION=\"3.0\" version=\"2.0\"><unclosed>");
		assertEquals("3.0", PortletDeploymentDescriptorInspector.getVersion(mPortletXML));
		// Only an attribute's name counts, never its value.
		write("<portlet-app xmlns=\"urn:portlets\" id=\"version\"/>");
		assertNull(PortletDeploymentDescriptorInspector.getVersion(mPortletXML));
		write("<web-app><portlet-app version=\"2.0\"/></web-app>");
		assertNull(PortletDeploymentDescriptorInspector.getVersion(mPortletXML));
		write("portlet-app version=\"2.0\"");
		assertNull(PortletDeploymentDescriptorInspector.getVersion(mPortletXML));
		assertNull(PortletDeploymentDescriptorInspector.getVersion(mProject.getFile("missing.xml")));
	}

	/**
	 * Neither an external DTD nor an external parameter entity is loaded, so a version they would
	 * give the root by default is not seen, while the root itself is read; a default declared in
	 * the file is seen.
	 */
	@Test
	public void nothingOutsideTheFileIsLoaded() throws Exception {
		File dtd = mFolder.newFile("portlet.dtd");
		Files.writeString(dtd.toPath(), "<!ATTLIST portlet-app version CDATA \"9.9\">");
		String root = "<portlet-app xmlns=\"urn:portlets\"/>";
		// The DTD is given by an absolute file URI, so only the refusal to load it keeps its 9.9
		// default out.
		write("<!DOCTYPE portlet-app SYSTEM \"" + dtd.toURI() + "\">" + root);
		assertNull(PortletDeploymentDescriptorInspector.getVersion(mPortletXML));
		assertEquals("urn:portlets", PortletDeploymentDescriptorInspector.getNamespaceURI(mPortletXML));
		write("<!DOCTYPE portlet-app [<!ENTITY % external SYSTEM \"" + dtd.toURI() + "\"> %external;]>" + root);
		assertNull(PortletDeploymentDescriptorInspector.getVersion(mPortletXML));
		assertEquals("urn:portlets", PortletDeploymentDescriptorInspector.getNamespaceURI(mPortletXML));
		// The same kind of default, declared in the internal subset, is applied.
		write("<!DOCTYPE portlet-app [<!ATTLIST portlet-app version CDATA \"8.8\">]>" + root);
		assertEquals("8.8", PortletDeploymentDescriptorInspector.getVersion(mPortletXML));
	}
}
