package org.welvelix.eclipse.tests.ui;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.JavaCore;
import org.welvelix.eclipse.core.ExoCorePlugin;
import org.welvelix.eclipse.core.operation.SimplePortletProjectStoreOperation;

/**
 * Workspace set-up shared by the tests of this package: projects with or without the portlet
 * nature, their files and their portlet settings.
 */
class PortletProjects {

	/**
	 * Creates and opens a project, with the portlet nature (and the Java nature it requires) if
	 * asked; the Java builder is left out, so that no build copies the files under test.
	 */
	static IProject create(String pName, boolean pPortletNature) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(pName);
		// The project must be open before its description can be read or changed.
		project.create(null);
		project.open(null);
		if (pPortletNature) {
			IProjectDescription description = project.getDescription();
			// Both natures are set in one call, so the portlet nature's prerequisite is in the
			// same set.
			description.setNatureIds(new String[] { JavaCore.NATURE_ID, ExoCorePlugin.PORTLET_NATURE_ID });
			project.setDescription(description, null);
			// Re-read because adding the Java nature puts the Java builder in the build spec; only
			// then can it be cleared.
			description = project.getDescription();
			description.setBuildSpec(new ICommand[0]);
			project.setDescription(description, null);
		}
		return project;
	}

	/** Writes a file of the project, creating its folders. */
	static IFile write(IProject pProject, String pPath, String pContents) throws Exception {
		IFile file = pProject.getFile(pPath);
		// The loop stops one short of the segment count, so only the parents are made:
		// "web/WEB-INF/portlet.xml" has 3 segments and creates "web" and "web/WEB-INF".
		for (int i = 1; i < file.getProjectRelativePath().segmentCount(); i++) {
			IFolder folder = pProject.getFolder(file.getProjectRelativePath().uptoSegment(i));
			if (!folder.exists())
				folder.create(true, true, null);
		}
		ByteArrayInputStream in = new ByteArrayInputStream(pContents.getBytes(StandardCharsets.UTF_8));
		// An existing file is overwritten, so a test can rewrite the same file many times.
		if (file.exists())
			file.setContents(in, true, false, null);
		else
			file.create(in, true, null);
		return file;
	}

	/** Stores a portlet setting ("webFolder", "contextRoot") the way the property page does. */
	static void store(IProject pProject, String pProperty, String pValue) throws Exception {
		SimplePortletProjectStoreOperation store = new SimplePortletProjectStoreOperation(pProject);
		store.addPropertyToModify(pProperty, pValue);
		store.run(null);
	}

	/** A portlet.xml of the given version. */
	static String portletXML(String pVersion) {
		// For "2.0" this gives a namespace ending in "portlet-app_2_0.xsd" and version="2.0".
		return "<?xml version=\"1.0\"?>\n<portlet-app xmlns=\"http://java.sun.com/xml/ns/portlet/portlet-app_"
				+ pVersion.replace('.', '_') + ".xsd\" version=\"" + pVersion + "\"/>\n";
	}
}
