package org.welvelix.eclipse.internal.ui.decorator;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.widgets.Display;
import org.welvelix.eclipse.core.ExoCorePlugin;
import org.welvelix.eclipse.core.IPortletProject;
import org.welvelix.eclipse.ui.ExoUIPlugin;
import org.welvelix.eclipse.ui.ExoUIPluginImages;

public class PortletResourcesDecorator extends LabelProvider implements ILightweightLabelDecorator,
   IResourceChangeListener
{
   public static final String CLASS_VERSION = "$Id: PortletResourcesDecorator.java,v 1.1 2004/04/19 03:37:22 devuser Exp $";

   private static Map mImageMap = new HashMap();
   static
   {
      mImageMap.put("1.0", ExoUIPluginImages.DESC_OVR_PORTLET_V10);
      mImageMap.put("1.1", ExoUIPluginImages.DESC_OVR_PORTLET_V11);
      mImageMap.put("2.0", ExoUIPluginImages.DESC_OVR_PORTLET_V20);
   }

   public PortletResourcesDecorator()
   {
      // ***********************************************************************
      // Listen to changes in the workspace, so that on "POST_CHANGE" events
      // we can identify the modifications and raise the corresponding events
      // -----------------------------------------------------------------------
      ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
   }

   public void resourceChanged(IResourceChangeEvent pEvent)
   {
      // ***********************************************************************
      // Handle only POST_CHANGE events
      // -----------------------------------------------------------------------
      if (pEvent.getType() != IResourceChangeEvent.POST_CHANGE)
         return;

      IResourceDelta _rootDelta = pEvent.getDelta();

      // ***********************************************************************
      // Without a delta the changes can't be identified, so all the labels
      // are refreshed.
      // -----------------------------------------------------------------------  
      if (_rootDelta == null)
      {
         fireLabelChanged();
         return;
      }

      try
      {
         _rootDelta.accept(mVisitor);
      }
      catch (CoreException pEx)
      {
         ExoUIPlugin.logError(pEx);
      }
   }

   private IResourceDeltaVisitor mVisitor = new IResourceDeltaVisitor()
   {
      public boolean visit(IResourceDelta pDelta)
      {
         IResource _resource = pDelta.getResource();

         // Without a resource nothing can be matched, but children are still visited.
         if (_resource == null)
         {
            return true;
         }

         if (_resource instanceof IProject)
         {
            IProject _project = (IProject) _resource;
            try
            {
               // Closed projects and portlet-nature projects are descended into; any other open
               // project is pruned. If the nature cannot be read, the project is pruned too.
               if (!_project.isOpen() || _project.hasNature("org.welvelix.eclipse.core.portletnature"))
                  return true;
            }
            catch (CoreException _ce)
            {
            }
            return false;
         }
         else if (_resource instanceof IFolder)
         {
            IFolder _folder = (IFolder) _resource;
            String _name = _folder.getName();
            // A change under any .settings folder refreshes every label and skips that folder's
            // children, since one refresh covers them.
            if ((_name.equals(".settings")))
            {
               fireLabelChanged();
               return false;
            }
         }
         else if (_resource instanceof IFile)
         {
            IFile _file = (IFile) _resource;
            String _name = _file.getName();

            // A portlet.xml anywhere in a visited project refreshes every label. Each match posts
            // its own refresh, so one delta may queue several.
            if ((_name.equals("portlet.xml")))
            {
               fireLabelChanged();
               return false;
            }
         }

         return true;
      }
   };

   public void decorate(Object pElement, IDecoration pDecoration)
   {
      if ((pElement instanceof IFolder) || (pElement instanceof IFile))
      {
         IResource _element = (IResource) pElement;
         IPath _relativePath = _element.getProjectRelativePath();

         if (_relativePath == null)
            return;

         IProject _project = _element.getProject();

         if (_project != null)
         {
            try
            {
               // The portlet project is built again on every decorate call. A CoreException leaves
               // the element undecorated.
               IPortletProject pp = ExoCorePlugin.createPortletProject(_project);

               if (pElement instanceof IFolder)
               {
                  IPath _folderpath = pp.getWebFolder();
                  // The folder is marked only when its project-relative path equals the configured
                  // web folder exactly.
                  if (_folderpath != null && _folderpath.equals(_relativePath))
                  {
                     pDecoration.addOverlay(ExoUIPluginImages.DESC_OVR_WEBFOLDER);
                     IPath _contextRoot = pp.getContextRoot();
                     if (_contextRoot != null && !_contextRoot.isEmpty())
                        pDecoration.addSuffix(new StringBuffer().append(" (").append(getContextRoot(_contextRoot)).append(")").toString());
                  }
               }
               else if (pElement instanceof IFile)
               {
                  IPath _filepath = pp.getPortletXML();
                  if (_filepath != null && _filepath.equals(_relativePath))
                  {
                     String _portletXMLVersion = pp.getPortletXMLVersion();
                     if (_portletXMLVersion != null)
                     {
                        // Versions other than "1.0", "1.1" and "2.0" get no overlay.
                        ImageDescriptor _imageDesc = (ImageDescriptor) mImageMap.get(_portletXMLVersion);
                        if (_imageDesc != null)
                           pDecoration.addOverlay(_imageDesc);
                     }
                  }
               }
            }
            catch (CoreException _ce)
            {
            }
         }
      }
   }

   public void dispose()
   {
      super.dispose();
      // Unregisters the listener added in the constructor, so a disposed decorator receives no
      // more workspace events.
      ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
   }

   public boolean isLabelProperty(Object pElement, String pProperty)
   {
      // No property change triggers a relabel; refreshes come only through fireLabelChanged.
      return false;
   }

   /**
    * Notify the listeners of the changes in labels
    */
   private void fireLabelChanged()
   {
      // A null element in the event asks viewers to refresh every label, because the visitor does
      // not track which resources are affected.
      final LabelProviderChangedEvent _event = new LabelProviderChangedEvent(this, null);
      // Resource notifications may arrive on any thread, but viewers must be updated on the SWT UI
      // thread, so the event is posted there.
      Display.getDefault().asyncExec(new Runnable()
      {
         public void run()
         {
            fireLabelProviderChanged(_event);
         }
      });

   }

   private String getContextRoot(IPath pContextRoot)
   {
      // Drops a trailing separator and at most two leading '/' or '\' characters, e.g. "//portal/"
      // gives "portal".
      String _contextRoot = pContextRoot.removeTrailingSeparator().toString();
      if (_contextRoot.startsWith("/") || _contextRoot.startsWith("\\"))
         _contextRoot = _contextRoot.substring(1);
      if (_contextRoot.startsWith("/") || _contextRoot.startsWith("\\"))
         _contextRoot = _contextRoot.substring(1);
      return _contextRoot;
   }

}
