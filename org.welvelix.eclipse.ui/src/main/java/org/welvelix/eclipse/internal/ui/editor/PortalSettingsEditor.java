/*
 * Form editor for a portal settings file. Adding pages first reads the file behind the editor
 * input into a PortalSettings model, then adds a single services page built on that model. Saving
 * commits every dirty managed form into the model, writes the model back to the same file, and
 * clears the model's dirty flag only if the write succeeds. The dirty state combines the active
 * page, the model's own flag and the default FormEditor check.
 */
package org.welvelix.eclipse.internal.ui.editor;

import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.part.FileEditorInput;
import org.welvelix.eclipse.core.portal.PortalSettings;
import org.welvelix.eclipse.core.portal.PortalSettingsBuilder;
import org.welvelix.eclipse.ui.ExoUIPlugin;

/**
 * An editor for editing the portal settings file.
 */

public class PortalSettingsEditor extends FormEditor
{

   private PortalSettings mPortalSettings;

   protected void addPages()
   {
      try
      {
         // Loading must come first because the page takes the settings reference in its
         // constructor; if loading fails, the error is only logged and page creation still goes
         // ahead.
         loadPortalSettings();
      }
      catch (Exception e1)
      {
         ExoUIPlugin.logError("could not load the portal settings", e1);
      }

      try
      {
         addPage(new PortalServicesFormPage(getPortalSettings(), this));
      }
      catch (PartInitException e)
      {
         ExoUIPlugin.logError(e);
      }
   }

   @Override
   public void doSave(IProgressMonitor monitor)
   {
      // Pushes values still held in form widgets into the model so that the write below sees them.
      commitFormPages(true);

      try
      {
         savePortalSettings();
         // Cleared only after a successful write; on CoreException the model stays dirty, so the
         // editor still shows unsaved changes.
         getPortalSettings().markClean();
      }
      catch (CoreException e)
      {
         ExoUIPlugin.logError("unable to save the portal settings", e);
      }

      // Tells the workbench to re-query isDirty so that the title's dirty marker is updated.
      editorDirtyStateChanged();
   }

   @Override
   public void doSaveAs()
   {
      // Do nothing as this is not supported.
   }

   @Override
   public boolean isSaveAsAllowed()
   {
      return false;
   }

   /*
    * Get the pages as an ordered array. Only return the form pages to use.
    */
   IFormPage[] getPages()
   {
      // The inherited pages list can hold plain editors as well as form pages, so only IFormPage
      // entries are kept, in tab order.
      ArrayList formPages = new ArrayList();
      for (int i = 0; i < pages.size(); i++)
      {
         Object page = pages.get(i);
         if (page instanceof IFormPage)
            formPages.add(page);
      }
      return (IFormPage[]) formPages.toArray(new IFormPage[formPages.size()]);
   }

   /*
    * Commit all dirty pages in the editor
    */
   private void commitFormPages(boolean onSave)
   {
      IFormPage[] pages = getPages();
      for (int i = 0; i < pages.length; i++)
      {
         IFormPage page = pages[i];
         IManagedForm mform = page.getManagedForm();
         // A page whose content was never created has no managed form and is skipped.
         if (mform != null && mform.isDirty())
         {
            // Commit the page
            mform.commit(true);
         }
      }
   }

   @Override
   public boolean isDirty()
   {
      return computeDirtyState();
   }

   /*
    * Return the computed dirty state derived from the active page
    * and the portal settings.
    */
   private boolean computeDirtyState()
   {
      // Checks run cheapest and most specific first; any one of the three sources reporting dirty
      // makes the editor dirty.
      IFormPage page = getActivePageInstance();
      if (page != null && page.isDirty())
         return true;
      if (getPortalSettings() != null && getPortalSettings().isDirty())
         return true;
      // Ensure page state is also consulted
      return super.isDirty();
   }

   private void loadPortalSettings() throws IOException, CoreException
   {
      // Assumes the editor was opened on a workspace file; any other input type fails with a
      // ClassCastException.
      FileEditorInput input = (FileEditorInput) getEditorInput();
      mPortalSettings = PortalSettingsBuilder.readFrom(input.getFile());
   }

   private void savePortalSettings() throws CoreException
   {
      FileEditorInput input = (FileEditorInput) getEditorInput();
      PortalSettingsBuilder.writeTo(mPortalSettings, input.getFile());
   }

   public PortalSettings getPortalSettings()
   {
      return mPortalSettings;
   }

}
