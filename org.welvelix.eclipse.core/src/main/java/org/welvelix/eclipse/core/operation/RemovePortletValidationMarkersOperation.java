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
public class RemovePortletValidationMarkersOperation extends WorkspaceModifyOperation
{
   public static final String CLASS_VERSION =
      "$Id: RemovePortletValidationMarkersOperation.java,v 1.1 2004/04/19 03:45:48 hatimk Exp $";

   /**
    * @see org.welvelix.eclipse.core.operation.WorkspaceModifyOperation#execute(IProgressMonitor)
    */
   protected void execute(IProgressMonitor pMonitor)
      throws CoreException, InvocationTargetException, InterruptedException
   {
      if (pMonitor == null)
      {
         pMonitor = new NullProgressMonitor();
      }

      IProject[] allProjects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
      if (allProjects == null)
      {
         return;
      }

      // Each project is worth 10 ticks, and every branch reports its 10 so the bar reaches the
      // total.
      pMonitor.beginTask("Removing portlet validation error markers : ", allProjects.length * 10);

      for (int i = 0, sizei = allProjects.length; i < sizei; i++)
      {
         IProject project = allProjects[i];
         // Closed projects are skipped first, because hasNature throws a CoreException on a closed
         // project.
         if (!project.isOpen())
         {
            pMonitor.worked(10);
            continue;
         }

         if (!project.hasNature("org.welvelix.eclipse.core.portletnature"))
         {
            pMonitor.worked(10);
            continue;
         }

         // Cancellation is checked only before working on a portlet project; projects that
         // are skipped never stop the loop.
         if (pMonitor.isCanceled())
         {
            throw new InterruptedException();
         }
         // remove the portlet problem markers on the whole project tree
         pMonitor.subTask("working on project [" + project.getName() + "] to remove its portlet validation error markers");

         // false limits the deletion to this exact marker type, not its subtypes;
         // IResource.DEPTH_INFINITE covers the whole project tree.
         project.deleteMarkers("org.welvelix.eclipse.core.portlet_problem", false, IResource.DEPTH_INFINITE);
         pMonitor.worked(10);
      }

      pMonitor.done();
   }
}
