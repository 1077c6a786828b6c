/*
 * Adds overlays and a suffix to files and folders of portlet projects, and keeps those labels
 * current as the workspace changes. The constructor registers the decorator as a post-change
 * workspace listener, and dispose removes it. Each change delta is walked by the visitor, which
 * asks for a label refresh when a .settings folder or a portlet.xml file changed. decorate builds
 * a portlet project object for the element's project on every call. It marks the web folder with
 * an overlay and its context root, and marks portlet.xml with an overlay chosen by its declared
 * version.
 */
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

/**
 * This is the implementation for ILightweightLabelDecorator for portlet resource decoration.
 */

public class PortletResourcesDecorator extends LabelProvider implements ILightweightLabelDecorator,
   IResourceChangeListener
{
   /** Class version ID. */
   public static final String CLASS_VERSION = "$Id: PortletResourcesDecorator.java,v 1.1 2004/04/19 03:37:22 devuser Exp $";
   
   /** Image map. */
   private static Map mImageMap = new HashMap();
   
   /**
    * Only these three version strings have overlays; any other version read from portlet.xml gets
    * none.
    */
   static
   {
      mImageMap.put("1.0", ExoUIPluginImages.DESC_OVR_PORTLET_V10);
      mImageMap.put("1.1", ExoUIPluginImages.DESC_OVR_PORTLET_V11);
      mImageMap.put("2.0", ExoUIPluginImages.DESC_OVR_PORTLET_V20);
   }
   
   /** Resource delta visitor. */
   private IResourceDeltaVisitor mVisitor = new IResourceDeltaVisitor()
   {
      // Returning true descends into the resource's children and false prunes them, so the return
      // value decides how much of the delta is walked.
      public boolean visit(IResourceDelta pDelta)
      {
         IResource resource = pDelta.getResource();
         if (resource == null)
         {
            // With no resource there is nothing to match, so the walk still descends into the
            // children.
            return true;
         }
         
         if (resource instanceof IProject)
         {
            IProject project = (IProject)resource;
            try
            {
               // A closed project's nature can't be read, so its children are visited without that
               // check.
               if (! project.isOpen() )
               {
                  return true;
               }
               
               // Projects without the portlet nature are pruned, so their changes never trigger a
               // refresh; a nature lookup failure prunes too.
               if (! project.hasNature("org.welvelix.eclipse.core.portletnature") )
               {
                  return false;
               }
               return true;
            }
            catch (CoreException e)
            {
               //Ignore if cannot get nature
               return false;
            }
         }
         
         if (resource instanceof IFolder)
         {
            IFolder folder = (IFolder)resource;
            String name = folder.getName();
            // The match is by name only, at any depth, and the subtree is skipped once a refresh
            // is queued. Several matches in one delta queue several refreshes.
            if ( name.equals(".settings") )
            {
               fireLabelChanged();
               return false;
            }
         }
         else if (resource instanceof IFile)
         {
            IFile file = (IFile)resource;
            String name = file.getName();
            // Any file named portlet.xml counts, not only the one at the project's configured
            // path.
            if ( name.equals("portlet.xml") )
            {
               fireLabelChanged();
               return false;
            }
         }
         
         return true;
      }
   };

   /**
    * Construct PortletResourcesDecorator.
    */
   public PortletResourcesDecorator()
   {
      super();
      
      // Add resource change listener
      // ***********************************************************************
      // Listen to changes in the workspace, so that on "POST_CHANGE" events
      // we can identify the modifications and raise the corresponding events
      // -----------------------------------------------------------------------
      ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
   }
   
   /**
    * {@inheritDoc}
    */
   public void resourceChanged(IResourceChangeEvent pEvent)
   {
      // ***********************************************************************
      // Handle only POST_CHANGE events
      // -----------------------------------------------------------------------
      if ( pEvent.getType() != IResourceChangeEvent.POST_CHANGE )
      {
         return;
      }
      IResourceDelta rootDelta = pEvent.getDelta();
      // ***********************************************************************
      // Without a delta the changes can't be identified, so all the labels
      // are refreshed.
      // -----------------------------------------------------------------------  
      if (rootDelta == null)
      { // could be build workspace event.
         fireLabelChanged(); 
         return;
      }
      try
      {
         // Accept resource delta visitor
         rootDelta.accept(mVisitor);
      }
      catch (CoreException e)
      {
         // A failed walk is only logged; no refresh is queued for it.
         ExoUIPlugin.logError(e);
      }
   }
   
   /**
    * {@inheritDoc}
    */
   public void decorate( Object pElement, IDecoration pDecoration )
   {
      // Projects and the workspace root are never decorated.
      if ( (pElement instanceof IFolder) ||
           (pElement instanceof IFile)  )
      {
         IResource element = (IResource)pElement;
         
         // Lightweight decorators do not support decorating resources that do not exist
         IPath relativePath = element.getProjectRelativePath();
         if (relativePath == null)
         {
            return;
         }
         
         IProject project = element.getProject();
         if (project != null) // Not the root resource
         {  
            try
            {
               // A CoreException from building the project object or from its getters is caught
               // below and leaves the element undecorated.
               IPortletProject pp = ExoCorePlugin.createPortletProject(project);
               
               if (pElement instanceof IFolder)  // portal folder.
               {
                  IPath webfolder = pp.getWebFolder();
                  // Both paths are project-relative, so a web folder set to "WebContent" matches
                  // only the folder at that path under the project root.
                  if ( (webfolder != null) &&
                       (webfolder.equals(relativePath)) )
                  {
                     pDecoration.addOverlay( ExoUIPluginImages.DESC_OVR_WEBFOLDER );
                     
                     // Check the deployment descriptor and see if it has context path...
                     IPath contextRoot = pp.getContextRoot();
                     if ( (contextRoot != null) &&
                          (! contextRoot.isEmpty() ) )
                     {
                        // For a context root of "/portal/" the label gets the suffix " (portal)".
                        pDecoration.addSuffix( " (" + getContextRoot(contextRoot) + ")" );
                     }
                  }
               }
               else if (pElement instanceof IFile) //must be portlet.xml
               {
                  IPath portletXML = pp.getPortletXML();
                  if ( (portletXML != null) &&
                       (portletXML.equals(relativePath)) )
                  {
                     // The version picks the overlay from the static map; for example "2.0" gives
                     // the 2.0 overlay, while a null or unknown version adds nothing.
                     String version = pp.getPortletXMLVersion();
                     if (version != null ) //imagemap.
                     {
                        ImageDescriptor imageDesc = (ImageDescriptor)mImageMap.get(version);
                        if (imageDesc != null)
                        {
                           pDecoration.addOverlay(imageDesc);
                        }
                     }
                  }
               }
            }
            catch (CoreException ce)
            {
               //ignore if cannot get portlet project information
            }
         }
      }
   }
   
   /**
    * {@inheritDoc}
    */
   public void dispose()
   {
      super.dispose();
      // After this the workspace stops sending events, so no refresh is queued for a disposed
      // decorator.
      ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
   }
   
   /**
    * {@inheritDoc}
    */
   public boolean isLabelProperty(Object pElement, String pProperty)
   {
      // No property change ever forces a relabel, so labels are refreshed only through
      // fireLabelChanged.
      return false;
   }
   
   /**
    * Fire the label changed event.
    */
   private void fireLabelChanged()
   {
      // A null element in the event tells listening viewers to refresh every label, not just the
      // changed resource.
      final LabelProviderChangedEvent event = new LabelProviderChangedEvent(this, null);
      // Resource events may arrive off the UI thread, so listeners are notified later on the
      // display thread.
      Display.getDefault().asyncExec(new Runnable() {
         public void run()
         {
            fireLabelProviderChanged(event);
         }
      });
   }
   
   /**
    * Strip the trailing separator and up to two leading separators from the context root.
    * @param pContextRoot IPath
    * @return String
    */
   private String getContextRoot(IPath pContextRoot)
   {
      // The trailing separator is removed first and at most two leading ones after it, so
      // "/portal/" yields "portal", while a third leading separator would stay.
      String contextRoot = pContextRoot.removeTrailingSeparator().toString();
      if (contextRoot.startsWith("/") || contextRoot.startsWith("\\"))
      {
        contextRoot = contextRoot.substring(1);
      }
      if (contextRoot.startsWith("/") || contextRoot.startsWith("\\"))
      {
        contextRoot = contextRoot.substring(1);
      }
      return contextRoot;
   }
}
