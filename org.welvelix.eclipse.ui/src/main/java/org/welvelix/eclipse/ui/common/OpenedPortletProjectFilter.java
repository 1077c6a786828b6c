package org.welvelix.eclipse.ui.common;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.welvelix.eclipse.core.ExoCorePlugin;
import org.welvelix.eclipse.ui.ExoUIPlugin;

/**
 * Lets through only the open projects that have the portlet nature, so a viewer on the workspace
 * lists the portlet projects a launch can use.
 */
public class OpenedPortletProjectFilter extends ViewerFilter
{
   /**
    * @see ViewerFilter#select(Viewer, Object, Object)
    */
   public boolean select(Viewer pViewer, Object pParentElement, Object pElement)
   {
      // The open check must come first, because hasNature throws a CoreException for a closed
      // project. Closed projects are dropped here without any log entry.
      if (!(pElement instanceof IProject) || !((IProject) pElement).isOpen())
         return false;

      try
      {
         return ((IProject) pElement).hasNature(ExoCorePlugin.PORTLET_NATURE_ID);
      }
      catch (CoreException e)
      {
         // A failed nature lookup is logged and the project is hidden, so the viewer lists only
         // projects known to have the portlet nature.
         ExoUIPlugin.logError(e);
         return false;
      }
   }
}
