/*
 * Hosts a single EditParameterPropertyValuePage for adding or editing one Property. The
 * constructor stores the mode, tip text, parent and Property, and sets the window title from the
 * mode. addPages builds the page from those values. performFinish delegates to the page's finish,
 * and isDirty reports whether that finish changed the model, falling back to false when no page
 * exists.
 */
package org.welvelix.eclipse.internal.ui.wizard;

import org.eclipse.jface.wizard.Wizard;
import org.welvelix.eclipse.core.exoservices.Property;
import org.welvelix.eclipse.ui.ExoUIPluginImages;

public class EditParameterPropertyValueWizard extends Wizard
{
   public static final int ADD_MODE = 0;

   public static final int EDIT_MODE = 1;

   public static final String EDIT_SERVICE_PARAMETER_TITLE = "Edit an eXo Platform service configuration parameter value";

   public static final String ADD_SERVICE_PARAMETER_TITLE = "Add an eXo Platform service configuration parameter value";

   private Object mPropertyParent;

   private Property mProperty;

   private EditParameterPropertyValuePage mPropertyPage;

   private int mMode = EDIT_MODE;

   private String mDidYouKnow;

   public EditParameterPropertyValueWizard(int pMode, String pDidYouKnow,
      Object pPropertyParent, Property pProperty)
   {
      super();
      mPropertyParent = pPropertyParent;
      mProperty = pProperty;
      mMode = pMode;
      mDidYouKnow = pDidYouKnow;
      setWindowTitle(mMode == ADD_MODE ? ADD_SERVICE_PARAMETER_TITLE
         : EDIT_SERVICE_PARAMETER_TITLE);
      setNeedsProgressMonitor(false);
      setForcePreviousAndNextButtons(false);
      setDefaultPageImageDescriptor(ExoUIPluginImages.DESC_WIZBAN_EXO_SERVICES_PARAM);
   }

   /**
    *   Adds the pages.
    */
   public void addPages()
   {
      // The page is built here rather than in the constructor; JFace calls addPages when the
      // wizard is opened, and mPropertyPage stays null until then.
      super.addPages();
      mPropertyPage = createPage();

      if (mPropertyPage != null)
      {
         addPage(mPropertyPage);
      }
   }

   /**
    * Create the Page to edit or add the property value
    */
   private EditParameterPropertyValuePage createPage()
   {
      return new EditParameterPropertyValuePage(
         mMode,
         mDidYouKnow,
         mPropertyParent,
         mProperty);
   }

   /**
    * When the user presses the finish.
    * 
    * @see org.eclipse.jface.wizard.Wizard#performFinish()
    */
   public boolean performFinish()
   {
      if (mPropertyPage != null)
      {
         mPropertyPage.finish();
      }
      // Always returns true, so the dialog closes. Input checks happen earlier through the page's
      // completeness, which decides whether Finish is enabled.
      return true;
   }

   /**
    * @return true if the page changed the underneath model
    */
   public boolean isDirty()
   {
      // Returns false before addPages has run or when no page was created.
      return mPropertyPage != null ? mPropertyPage.isDirty() : false;
   }
}
