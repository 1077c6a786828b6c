package org.welvelix.eclipse.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/**
 * The nature of portal projects (org.welvelix.eclipse.core.portalnature), set by
 * PortalProjectCreateOperation. It marks the project only: it adds no builder.
 */
public class PortalNature implements IProjectNature {

	private IProject mProject;

	/**
	 * Adding or removing the nature changes no build spec, so both hooks are empty.
	 */
	public void configure() throws CoreException {
	}

	public void deconfigure() throws CoreException {
	}

	public IProject getProject() {
		return mProject;
	}

	/**
	 * Called by the platform when the nature is attached.
	 */
	public void setProject(IProject pProject) {
		mProject = pProject;
	}
}
