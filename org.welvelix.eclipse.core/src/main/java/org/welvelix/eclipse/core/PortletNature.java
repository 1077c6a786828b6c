package org.welvelix.eclipse.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/**
 * The nature of portlet projects (org.welvelix.eclipse.core.portletnature); it marks a project as
 * holding a portlet web application and configures no builder.
 */
public class PortletNature implements IProjectNature {

	private IProject mProject;

	/**
	 * The nature only marks the project, so there is nothing to configure or undo.
	 */
	public void configure() {
	}

	public void deconfigure() {
	}

	public IProject getProject() {
		return mProject;
	}

	/**
	 * Set by the platform when the nature is attached.
	 */
	public void setProject(IProject pProject) {
		mProject = pProject;
	}
}
