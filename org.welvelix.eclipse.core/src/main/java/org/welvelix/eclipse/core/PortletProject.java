/*
 * Wraps a project with its plug-in preference node, taken once at construction; each getter looks
 * the stored string up again. A missing setting gives null, and the null carries through: no web
 * folder means no portlet.xml path and no version.
 */
package org.welvelix.eclipse.core;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.osgi.service.prefs.Preferences;
import org.welvelix.eclipse.core.xmlvalidator.helper.PortletDeploymentDescriptorInspector;

/**
 * The portlet settings of a project, read from its project-scoped preferences ("webFolder" and
 * "contextRoot", as stored by SimplePortletProjectStoreOperation).
 */
public class PortletProject implements IPortletProject {

	public static final String WEB_FOLDER = "webFolder";

	public static final String CONTEXT_ROOT = "contextRoot";

	private final IProject mProject;

	private final Preferences mPreferences;

	public PortletProject(IProject pProject) {
		mProject = pProject;
		mPreferences = ExoCorePlugin.getProjectScopePreferences(pProject);
	}

	public IProject getProject() {
		return mProject;
	}

	public IPath getWebFolder() {
		return getPath(WEB_FOLDER);
	}

	public IPath getContextRoot() {
		return getPath(CONTEXT_ROOT);
	}

	public IPath getPortletXML() {
		IPath webFolder = getWebFolder();
		// For a web folder "WebContent" this gives "WebContent/WEB-INF/portlet.xml", still
		// relative to the project.
		return webFolder == null ? null : webFolder.append("WEB-INF/portlet.xml");
	}

	public String getPortletXMLVersion() {
		IPath portletXML = getPortletXML();
		if (portletXML == null)
			return null;
		IFile file = mProject.getFile(portletXML);
		// The version is parsed from the file only when it exists; otherwise null.
		return file.exists() ? PortletDeploymentDescriptorInspector.getVersion(file) : null;
	}

	private IPath getPath(String pKey) {
		String value = mPreferences.get(pKey, null);
		return value == null ? null : new Path(value);
	}
}
