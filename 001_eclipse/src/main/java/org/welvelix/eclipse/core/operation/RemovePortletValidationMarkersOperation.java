package org.welvelix.eclipse.core.operation;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Utility operation class to remove all error markers on all portlet projects
 * in the current workspace.
 */
public class RemovePortletValidationMarkersOperation 
extends WorkspaceModifyOperation {
    public static final String CLASS_VERSION = "$Id: RemovePortletValidationMarkersOperation.java,v 1.1 2004/04/19 03:45:48 jdoe Exp $";

    protected void execute(IProgressMonitor pMonitor) 
    throws CoreException, 
           InvocationTargetException, 
           InterruptedException {
        if (pMonitor == null) {
            pMonitor = new NullProgressMonitor();
        }
        IProject[] allProjects = 
            ResourcesPlugin.getWorkspace().getRoot().getProjects();
        if (allProjects == null) {
            return;
        }
        
        // Every project reports 10 ticks on each branch, so the total of length * 10 is always
        // reached.
        pMonitor.beginTask(
            "Removing portlet validation error markers : ", 
            allProjects.length * 10);
        
        int sizei = allProjects.length;
        for (int i=0; i < sizei; i++) {
            IProject project = allProjects[i];
            
            // Closed projects are skipped before hasNature, which throws on a project that is not
            // open.
            if (!project.isOpen()) {
                pMonitor.worked(10);
            } else if (!project.hasNature(
                "org.welvelix.eclipse.core.portletnature")) {
                pMonitor.worked(10);     
            } else {
                // Cancellation is checked only before working on a portlet project; projects that
                // are skipped never stop the loop.
                if (pMonitor.isCanceled()) {
                    throw new InterruptedException();
                }
                pMonitor.subTask(
                    "working on project [" + 
                    project.getName() + 
                    "] to remove its portlet validation error markers");
      
                // false leaves marker subtypes in place; DEPTH_INFINITE covers the project and
                // every resource inside it.
                project.deleteMarkers(
                    "org.welvelix.eclipse.core.portlet_problem", 
                    false, 
                    IResource.DEPTH_INFINITE);
                pMonitor.worked(10);    
            }
        }  
        
        pMonitor.done();
    }
}
