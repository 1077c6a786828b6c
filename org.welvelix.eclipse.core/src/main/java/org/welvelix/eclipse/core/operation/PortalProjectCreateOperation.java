/*
 * Creates a portal project: the base operation first builds the plain project, then the portal
 * nature id is inserted at the front of the project's existing natures. The two steps run in this
 * order under one 3000-unit monitor, with 2500 units for the base creation and 500 for the nature
 * change. Cancellation is checked only after the new description has been saved.
 */
package org.welvelix.eclipse.core.operation;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.welvelix.eclipse.core.common.IOverwriteQuery;
import org.welvelix.eclipse.core.operation.helper.ProjectConfiguration;

/**
 * 
 * @see ProjectCreateOperation
 */
public class PortalProjectCreateOperation extends ProjectCreateOperation {
    public PortalProjectCreateOperation(ProjectConfiguration pConfig, String pProjectName, IPath pProjectPath, IOverwriteQuery pOverwriteQuery) {
        super(pConfig, pProjectName, pProjectPath, pOverwriteQuery);
    }

    protected void execute(IProgressMonitor pMonitor) throws CoreException, InvocationTargetException, InterruptedException {
        if (pMonitor == null) {
            pMonitor = new NullProgressMonitor();
        }
        // The base step takes 2500 of the 3000 units, and the nature upgrade takes the remaining
        // 500.
        pMonitor.beginTask("creating a portal project : ", 3000);

        super.execute(new SubProgressMonitor(pMonitor, 2500));
        upgradeToPortalProject(getProject(), new SubProgressMonitor(pMonitor, 500));

        pMonitor.done();
    }

    /**
     * Upgrade from a standard project to a portal project.
     * 
     * @param pProject The project to upgrade.
     * @param pMonitor The progress monitor to report the progress.
     * @exception CoreException
     * @exception InterruptedException
     */
    protected void upgradeToPortalProject(IProject pProject, IProgressMonitor pMonitor) throws CoreException, InterruptedException {
        if (pMonitor == null) {
            pMonitor = new NullProgressMonitor();
        }
        pMonitor.beginTask("converting the project to portal project", 50);

        pMonitor.subTask("process the project description and adds the portal nature");
        IProjectDescription description = pProject.getDescription();

        // set the nature with our own nature first
        String[] natures = description.getNatureIds();
        // The array grows by one and the old natures are shifted one slot right; for example, [a,
        // b] becomes [portal, a, b].
        String[] newNatures = new String[natures.length + 1];
        System.arraycopy(natures, 0, newNatures, 1, natures.length);
        newNatures[0] = "org.welvelix.eclipse.core.portalnature";
        description.setNatureIds(newNatures);

        // All 50 units of this task go to saving the description.
        pProject.setDescription(description, new SubProgressMonitor(pMonitor, 50));
        if (pMonitor.isCanceled()) {
            throw new InterruptedException();
        }

        pMonitor.done();
    }
}
