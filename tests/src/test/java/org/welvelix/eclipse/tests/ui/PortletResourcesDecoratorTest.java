package org.welvelix.eclipse.tests.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.IDecorationContext;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.welvelix.eclipse.ui.ExoUIPluginImages;

/**
 * The portlet resources decorator as the workbench registers it: the web folder gets an overlay
 * and the context root as suffix, the portlet.xml an overlay for its version, nothing else is
 * decorated, and labels are refreshed when a portlet project's settings or portlet.xml change.
 */
public class PortletResourcesDecoratorTest
{
   private IProject mProject;

   private IProject mOtherProject;

   private ILightweightLabelDecorator mDecorator;

   /**
    * The overlays and suffixes the decorator adds, in order.
    */
   private static class Decoration implements IDecoration
   {
      /**
       * Prefixes are marked so they cannot be mistaken for suffixes; colours, fonts and quadrants
       * are not recorded.
       */
      private final List<Object> mAdded = new ArrayList<Object>();

      public void addPrefix(String pPrefix)
      {
         mAdded.add("prefix " + pPrefix);
      }

      public void addSuffix(String pSuffix)
      {
         mAdded.add(pSuffix);
      }

      public void addOverlay(ImageDescriptor pOverlay)
      {
         mAdded.add(pOverlay);
      }

      public void addOverlay(ImageDescriptor pOverlay, int pQuadrant)
      {
         mAdded.add(pOverlay);
      }

      public IDecorationContext getDecorationContext()
      {
         return null;
      }

      public void setBackgroundColor(Color pColor)
      {
      }

      public void setForegroundColor(Color pColor)
      {
      }

      public void setFont(Font pFont)
      {
      }
   }

   @Before
   public void createProjects() throws Exception
   {
      mProject = PortletProjects.create("decorated", true);
      PortletProjects.store(mProject, "webFolder", "web");
      // Stored with slashes on both sides; the decorator is expected to show it as " (hello)".
      PortletProjects.store(mProject, "contextRoot", "/hello/");
      mOtherProject = PortletProjects.create("plain", false);
      // The instance the workbench registered, so the test checks the decorator as it is declared.
      mDecorator = (ILightweightLabelDecorator) PlatformUI.getWorkbench().getDecoratorManager()
            .getBaseLabelProvider("org.welvelix.eclipse.ui.portletResourcesDecorator");
   }

   @After
   public void deleteProjects() throws Exception
   {
      mProject.delete(true, null);
      mOtherProject.delete(true, null);
   }

   private List<Object> decorate(IResource pResource)
   {
      Decoration decoration = new Decoration();
      mDecorator.decorate(pResource, decoration);
      return decoration.mAdded;
   }

   /**
    * Only the configured web folder (with its context root, stripped of separators, as suffix) and
    * the portlet.xml of a known version are decorated; other resources and projects without
    * portlet settings are not.
    */
   @Test
   public void onlyTheWebFolderAndThePortletXMLAreDecorated() throws Exception
   {
      IFile portletXML = PortletProjects.write(mProject, "web/WEB-INF/portlet.xml", PortletProjects.portletXML("1.0"));
      PortletProjects.write(mProject, "web/index.jsp", "");
      // A portlet.xml outside the web folder's WEB-INF, to show that only the configured location
      // is decorated.
      PortletProjects.write(mProject, "src/portlet.xml", PortletProjects.portletXML("1.0"));

      assertEquals(Arrays.asList(ExoUIPluginImages.DESC_OVR_WEBFOLDER, " (hello)"), decorate(mProject.getFolder("web")));
      String[] versions = { "1.0", "1.1", "2.0" };
      ImageDescriptor[] overlays = { ExoUIPluginImages.DESC_OVR_PORTLET_V10, ExoUIPluginImages.DESC_OVR_PORTLET_V11,
            ExoUIPluginImages.DESC_OVR_PORTLET_V20 };
      for (int i = 0; i < versions.length; i++)
      {
         // The same file is rewritten each time, so the overlay must follow the current content,
         // not a cached one.
         PortletProjects.write(mProject, "web/WEB-INF/portlet.xml", PortletProjects.portletXML(versions[i]));
         assertEquals(versions[i], Collections.singletonList(overlays[i]), decorate(portletXML));
      }
      // An unknown version gets no overlay at all.
      PortletProjects.write(mProject, "web/WEB-INF/portlet.xml", PortletProjects.portletXML("3.0"));
      assertEquals(Collections.emptyList(), decorate(portletXML));

      assertEquals(Collections.emptyList(), decorate(mProject));
      assertEquals(Collections.emptyList(), decorate(mProject.getFolder("web/WEB-INF")));
      assertEquals(Collections.emptyList(), decorate(mProject.getFile("web/index.jsp")));
      assertEquals(Collections.emptyList(), decorate(mProject.getFile("src/portlet.xml")));

      // Without a context root the web folder keeps its overlay but has no suffix
      PortletProjects.store(mProject, "contextRoot", null);
      assertEquals(Collections.singletonList(ExoUIPluginImages.DESC_OVR_WEBFOLDER), decorate(mProject.getFolder("web")));

      // The same layout in a project without the portlet nature or settings must stay undecorated.
      PortletProjects.write(mOtherProject, "web/WEB-INF/portlet.xml", PortletProjects.portletXML("1.0"));
      assertEquals(Collections.emptyList(), decorate(mOtherProject.getFolder("web")));
      assertEquals(Collections.emptyList(), decorate(mOtherProject.getFile("web/WEB-INF/portlet.xml")));
   }

   /** Waits for the builds the changes started, then runs the refreshes posted to the display. */
   private static void flush() throws Exception
   {
      // Waits for the jobs the resource changes started; readAndDispatch then runs posted
      // refreshes until the queue is empty.
      Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
      while (Display.getCurrent().readAndDispatch())
      {
      }
   }

   /**
    * A change to a portlet.xml or to the settings of a portlet project refreshes every label;
    * other files, and projects without the portlet nature, do not.
    */
   @Test
   public void labelsAreRefreshedWhenPortletSettingsOrDescriptorsChange() throws Exception
   {
      PortletProjects.write(mProject, "web/WEB-INF/portlet.xml", PortletProjects.portletXML("1.0"));
      PortletProjects.write(mOtherProject, "web/WEB-INF/portlet.xml", PortletProjects.portletXML("1.0"));
      List<Object> refreshed = new ArrayList<Object>();
      ILabelProviderListener listener = pEvent -> refreshed.add(pEvent.getElement());
      mDecorator.addListener(listener);
      try
      {
         flush();
         // Refreshes caused by the set-up writes are dropped, so only the changes below count.
         refreshed.clear();
         PortletProjects.write(mProject, "web/index.jsp", "");
         PortletProjects.write(mOtherProject, "web/WEB-INF/portlet.xml", PortletProjects.portletXML("2.0"));
         flush();
         assertEquals(Collections.emptyList(), refreshed);

         PortletProjects.write(mProject, "web/WEB-INF/portlet.xml", PortletProjects.portletXML("2.0"));
         flush();
         assertEquals(1, refreshed.size());
         // A null element in the event means every label is refreshed, not just one resource.
         assertNull(refreshed.get(0));

         PortletProjects.store(mProject, "contextRoot", "/other");
         flush();
         // Only "more than one" is checked, since the number of refreshes a settings change sends
         // is not fixed.
         assertTrue(refreshed.size() > 1);
      }
      finally
      {
         // The decorator is shared by the workbench, so the listener must not outlive the test.
         mDecorator.removeListener(listener);
      }
   }
}
