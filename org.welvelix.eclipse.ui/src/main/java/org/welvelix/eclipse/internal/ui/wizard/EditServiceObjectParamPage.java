/*
 * Adds or edits an ObjectParam by extending the generic parameter page with a Type field and a
 * property list managed by a ParameterPropertyValueListPageDelegate. updateFromModel captures the
 * original type and property list, and hands the delegate the object returned by getCopy rather
 * than mParameter itself. finish compares the type text and the working object's properties with
 * those originals. When something differs, it writes the working object's properties and the type
 * into the real ObjectParam, sets the dirty flag, and then calls the base finish. validateInput
 * adds a non-empty type rule after the base checks.
 */
package org.welvelix.eclipse.internal.ui.wizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.welvelix.eclipse.core.exoservices.ObjectParam;
import org.welvelix.eclipse.core.exoservices.Parameter;
import org.welvelix.eclipse.core.portal.PortalSettings;
import org.welvelix.eclipse.ui.common.DidYouKnowMessages;
import org.welvelix.eclipse.ui.common.UICompositeUtil;

public class EditServiceObjectParamPage extends EditServiceParameterPage
{
   public final static String TITLE_EDIT = "Edit an eXo Platform service configuration ObjectParam";

   public final static String TITLE_ADD = "Add an eXo Platform service configuration ObjectParam";

   public final static String MESSAGE_EDIT =
      "You have the option of editing the name, description, type and values of this ObjectParam parameter";

   public final static String MESSAGE_ADD =
      "Please provide the name, type, the description (optional) and the values of this new ObjectParam parameter";

   public static final String PAGE_NAME = "EditServiceObjectParamPage";

   /**
    * Tip strings are looked up by key once, when the class loads. The constructor picks the add or
    * edit pair for this page, and the property pair goes to the delegate.
    */
   public static final String DID_YOU_KNOW_ADD =
      DidYouKnowMessages.getString("EditServiceObjectParamPage.add");

   public static final String DID_YOU_KNOW_EDIT =
      DidYouKnowMessages.getString("EditServiceObjectParamPage.edit");

   public static final String DID_YOU_KNOW_ADD_PROPERTY =
      DidYouKnowMessages.getString("EditServiceObjectParamPage.property.add");

   public static final String DID_YOU_KNOW_EDIT_PROPERTY =
      DidYouKnowMessages.getString("EditServiceObjectParamPage.property.edit");

   /**
    * Property list of the real parameter as loaded; changeOcurred compares the working object
    * against it.
    */
   private List mOriginalValues;

   /**
    * Working object the delegate edits; on finish its properties become the parameter's new list.
    */
   private ObjectParam mCopyParameter;

   private String mOriginalType;

   private ParameterPropertyValueListPageDelegate mDelegate;

   private Text mTypeText;

   public EditServiceObjectParamPage(int pMode,
      PortalSettings pPortalSettings, Object pParameterParent,
      Parameter pParameter)
   {
      super(
         PAGE_NAME,
         pMode == ADD_MODE ? DID_YOU_KNOW_ADD : DID_YOU_KNOW_EDIT,
         pMode,
         pPortalSettings,
         pParameterParent,
         pParameter);

      setTitle(pMode == ADD_MODE ? TITLE_ADD : TITLE_EDIT);
      setMessage(pMode == ADD_MODE ? MESSAGE_ADD : MESSAGE_EDIT);
      mDelegate =
         new ParameterPropertyValueListPageDelegate(
            DID_YOU_KNOW_ADD_PROPERTY,
            DID_YOU_KNOW_EDIT_PROPERTY);
   }

   protected Parameter createNewParameter()
   {
      return new ObjectParam();
   }

   /**
    * The Type row is placed in the same composite, ahead of the delegate's property controls.
    */
   protected void addValuesContent(Composite pClient)
   {
      createTypeContent(pClient);
      mDelegate.addValuesContent(pClient);
   }

   protected void createTypeContent(final Composite pParent)
   {
      UICompositeUtil.addLabel(pParent, "Type : ", 1);
      mTypeText = UICompositeUtil.addText(pParent, "", 1);
      GridData gd = new GridData(GridData.FILL_HORIZONTAL);
      mTypeText.setLayoutData(gd);
   }

   /**
    * Check the model in this wizard and update on screen information.
    */
   protected void updateFromModel()
   {
      super.updateFromModel();

      String type = "";
      // When mParameter is not an ObjectParam, type stays "" and the delegate is not updated.
      if (mParameter != null && mParameter instanceof ObjectParam)
      {
         type =
            UICompositeUtil.emptyIfNull(((ObjectParam) mParameter).getType()).trim();
         mOriginalValues = ((ObjectParam) mParameter).getProperties();
         mCopyParameter = (ObjectParam) mParameter.getCopy();
         mDelegate.updateFromModel(mCopyParameter);
      }

      mOriginalType = type;
      mTypeText.setText(type);
   }

   public void finish()
   {
      if (changeOcurred())
      {
         String type =
            UICompositeUtil.emptyIfNull(mTypeText.getText()).trim();
         // The list is filled from getProperitiesCopy of the working object. When that object is
         // null, the parameter receives an empty list.
         List newValues = new ArrayList();

         if (mCopyParameter != null)
         {
            UICompositeUtil.addAllIfNotNull(
               newValues,
               mCopyParameter.getProperitiesCopy());
         }

         if (mParameter instanceof ObjectParam)
         {
            ObjectParam oparam = (ObjectParam) mParameter;
            oparam.setProperties(newValues);
            oparam.setType(type);
         }

         mDirty = true;
      }

      // The base finish runs in every case, after this class has applied its own changes.
      super.finish();
   }

   /**
    * @return true if the type or the properties were changed
    */
   private boolean changeOcurred()
   {
      // check type text
      String type = UICompositeUtil.emptyIfNull(mTypeText.getText()).trim();
      // Trimmed comparison: a type of "T " against an original "T" counts as no change.
      if (!type.equals(mOriginalType))
      {
         return true;
      }

      // check propertieslist
      if (mOriginalValues == null && mCopyParameter == null)
      {
         return false;
      }

      if (mOriginalValues == null
         && mCopyParameter != null
         && mCopyParameter.getProperties() == null)
      {
         return false;
      }

      if (mOriginalValues == null)
      {
         return true;
      }

      if (mCopyParameter == null)
      {
         return true;
      }

      return !mCopyParameter.isEquivalentProperitiesList(mOriginalValues);
   }

   /**
    * {@inheritDoc}
    */
   protected void attachListeners()
   {
      super.attachListeners();

      mDelegate.attachListeners();

      // Type edits trigger the same revalidation as the base fields.
      mTypeText.addListener(SWT.Modify, new Listener()
      {
         public void handleEvent(Event pEvent)
         {
            setPageComplete(validateInput());
         }
      });
   }

   /**
    * Validate the on screen information, including the type.
    */
   protected boolean validateInput()
   {
      // Base checks run first, and their error message stays when they fail; the type is checked
      // only after they pass.
      boolean isValid = super.validateInput();
      if (!isValid)
      {
         return false;
      }

      String type = UICompositeUtil.emptyIfNull(mTypeText.getText()).trim();
      if (type.length() < 1)
      {
         setErrorMessage("The type of the parameter can NOT be empty.");
         return false;
      }

      setErrorMessage(null);
      return true;
   }
}
