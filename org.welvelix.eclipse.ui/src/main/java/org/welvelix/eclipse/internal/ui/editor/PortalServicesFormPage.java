/*
 * Form page that hosts the portal services master/details block inside the editor. The block is
 * built once in the constructor, and its content is created only when the form editor asks the
 * page for its form content.
 */
package org.welvelix.eclipse.internal.ui.editor;

import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.welvelix.eclipse.core.portal.PortalSettings;

public class PortalServicesFormPage extends FormPage
{

   public static final String PAGE_ID = "PortalServices";
   public static final String PAGE_TITLE = "Portal Services";

   private PortalSettings mPortalSettings;
   private PortalServicesBlock mBlock;


   public PortalServicesFormPage(PortalSettings pPortalSettings, FormEditor pEditor)
   {
      super(pEditor, PAGE_ID, PAGE_TITLE);
      mPortalSettings = pPortalSettings;
      mBlock = new PortalServicesBlock(mPortalSettings);
   }

   @Override
   protected void createFormContent(IManagedForm pManagedForm)
   {
      // Creates the sash holding the master sections and the details area inside this page's
      // managed form.
      mBlock.createContent(pManagedForm);
   }

}
