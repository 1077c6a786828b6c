package org.welvelix.eclipse.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * A project holding a portlet web application. Paths are relative to the project.
 */
public interface IPortletProject {

	public IProject getProject();

	public IPath getWebFolder();

	public IPath getContextRoot();

	/**
	 * The portlet.xml path under the web folder, relative to the project.
	 */
	public IPath getPortletXML();

	public String getPortletXMLVersion();
}
