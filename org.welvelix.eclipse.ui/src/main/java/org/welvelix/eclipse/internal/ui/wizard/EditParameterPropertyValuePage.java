/*
 * Edits one name/value Property, either a new one or an existing one under a parent parameter. The
 * constructor fixes the mode and the Property, and createActualContent builds two text fields. It
 * fills them through updateFromModel, then attaches Modify listeners that re-run validateInput on
 * each text change. updateFromModel records the original trimmed values and the names of the
 * sibling properties read from the parent; validateInput uses these to reject an empty or repeated
 * name. finish writes changed text back into the Property, sets the dirty flag, and in add mode
 * attaches the Property to the parent when that parent is an INode.
 */
package org.welvelix.eclipse.internal.ui.wizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.welvelix.eclipse.core.exoservices.ObjectParam;
import org.welvelix.eclipse.core.exoservices.PropertiesParam;
import org.welvelix.eclipse.core.exoservices.Property;
import org.welvelix.eclipse.core.portal.model.INode;
import org.welvelix.eclipse.ui.common.UICompositeUtil;

public class EditParameterPropertyValuePage extends DidYouKnowPage
{
   public final static int ADD_MODE = 0;

   public final static int EDIT_MODE = 1;

   public final static String TITLE_EDIT = "Edit an eXo Platform service configuration parameter value";

   public final static String TITLE_ADD = "Add an eXo Platform service configuration parameter value";

   public final static String MESSAGE_EDIT =
      "You are attempting to edit a parameter value of type 'Property'";

   public final static String MESSAGE_ADD =
      "You are attempting to create a new parameter value of type 'Property'";

   public static final String PAGE_NAME = "EditParameterPropertyValuePage";

   protected int mMode = EDIT_MODE;

   /**
    * Reset to false by updateFromModel and set to true only by finish, when the trimmed text
    * differs from the values captured at load.
    */
   protected boolean mDirty;

   private Object mPropertyParent;

   /**
    * Names of the other properties under the parent, without the one being edited; validateInput
    * rejects any name found here.
    */
   private List mPropertiesKeys;

   private Property mProperty;

   /**
    * Trimmed name as shown when the page was filled; finish compares the field against it, and
    * against mOriginalValue, to decide whether to write.
    */
   private String mOriginalName;

   private String mOriginalValue;

   private Text mNameText;

   private Text mValueText;

   /**
    *   
    * @param pMode
    * @param pDidYouKnow
    * @param pPropertyParent
    * @param pProperty
    */
   public EditParameterPropertyValuePage(int pMode, String pDidYouKnow, Object pPropertyParent, Property pProperty)
   {
      super(PAGE_NAME, pDidYouKnow);

      setTitle(pMode == ADD_MODE ? TITLE_ADD : TITLE_EDIT);
      setMessage(pMode == ADD_MODE ? MESSAGE_ADD : MESSAGE_EDIT);

      mDirty = false;

      mMode = pMode;

      // A null Property is replaced by a new one, so the page always has an object to fill and, in
      // add mode, to attach.
      mProperty = pProperty == null ? new Property() : pProperty;

      mPropertyParent = pPropertyParent;
   }

   /**
    * {@inheritDoc}
    */
   public void createActualContent(Composite parent)
   {
      Composite container =
         UICompositeUtil.createFillBothComposite(parent, 2, 1);
      // The cast requires the helper to give the composite a GridLayout; unequal columns let the
      // label column stay narrow while the text column fills.
      GridLayout gl = (GridLayout) container.getLayout();
      gl.makeColumnsEqualWidth = false;

      Dialog.applyDialogFont(container);

      createNameInput(container);
      createValueInput(container);

      // Fields are filled before any listener exists, so these setText calls trigger no
      // validation. The page starts complete only in edit mode, because an add must first get a
      // valid name.
      updateFromModel();
      attachListeners();
      setPageComplete(mMode == EDIT_MODE);
   }

   protected void createNameInput(final Composite pParent)
   {
      UICompositeUtil.addLabel(pParent, "Name : ", 1);
      mNameText = UICompositeUtil.addText(pParent, "", 1);
      GridData gd = new GridData(GridData.FILL_HORIZONTAL);
      mNameText.setLayoutData(gd);
   }

   protected void createValueInput(final Composite pParent)
   {
      UICompositeUtil.addLabel(pParent, "Value : ", 1);
      mValueText = UICompositeUtil.addText(pParent, "", 1);
      GridData gd = new GridData(GridData.FILL_HORIZONTAL);
      mValueText.setLayoutData(gd);
   }

   /**
    * Check the model in this wizard and update on screen information.
    */
   protected void updateFromModel()
   {
      String name = "";
      String value = "";

      if (mProperty != null)
      {
         name = UICompositeUtil.emptyIfNull(mProperty.getName()).trim();
         value = UICompositeUtil.emptyIfNull(mProperty.getValue()).trim();
      }

      mOriginalName = name;
      mOriginalValue = value;

      // Rebuilt on each call. Only PropertiesParam and ObjectParam parents supply keys; any other
      // parent leaves the list empty, so no duplicate check applies.
      mPropertiesKeys = new ArrayList();
      if (mPropertyParent instanceof PropertiesParam)
      {
         PropertiesParam param = (PropertiesParam) mPropertyParent;
         mPropertiesKeys.addAll(param.getPropertiesKeys());
      }
      else if (mPropertyParent instanceof ObjectParam)
      {
         ObjectParam param = (ObjectParam) mPropertyParent;
         mPropertiesKeys.addAll(param.getPropertiesKeys());
      }

      // Dropping the current name lets an edit keep its own name: editing "a" under keys "a","b"
      // leaves ["b"], so "a" still validates while "b" is rejected.
      if (name.length() > 0)
      {
         mPropertiesKeys.remove(name);
      }

      mNameText.setText(name);
      mValueText.setText(value);

      mDirty = false;
   }

   /**
    * Validate the on screen information.
    * 
    * @return boolean
    */
   protected boolean validateInput()
   {
      // The name is trimmed, so "  " counts as empty. The value is never checked; a value edit
      // only re-runs these name checks.
      String name = UICompositeUtil.emptyIfNull(mNameText.getText()).trim();
      if (name.length() < 1)
      {
         setErrorMessage("The name can NOT be empty.");
         return false;
      }

      // An exact, case-sensitive match through List.contains, so "A" and "a" are different names.
      boolean existingName = mPropertiesKeys.contains(name);
      if (existingName)
      {
         setErrorMessage("There is an existing Property with the same name.");
         return false;
      }

      setErrorMessage(null);
      return true;
   }

   /**
    * Attach listeners
    */
   protected void attachListeners()
   {
      mNameText.addListener(SWT.Modify, new Listener()
      {
         public void handleEvent(Event pEvent)
         {
            setPageComplete(validateInput());
         }
      });

      mValueText.addListener(SWT.Modify, new Listener()
      {
         public void handleEvent(Event pEvent)
         {
            setPageComplete(validateInput());
         }
      });
   }

   /**
    * Finish method
    */
   public void finish()
   {
      String name = UICompositeUtil.emptyIfNull(mNameText.getText()).trim();
      String value =
         UICompositeUtil.emptyIfNull(mValueText.getText()).trim();

      // Comparison uses trimmed text: with original "x" and field "x ", nothing is written and the
      // dirty flag stays false.
      if ((!name.equals(mOriginalName) || !value.equals(mOriginalValue))
         && mProperty != null)
      {
         mProperty.setName(name);
         mProperty.setValue(value);
         mDirty = true;
      }

      if (mDirty)
      {
         // Only add mode attaches the Property to the parent; in edit mode the Property that was
         // passed in has already been updated in place.
         if (mMode != EDIT_MODE)
         {
            if (mMode == ADD_MODE)
            {
               // When the parent is not an INode, the Property is still filled in but is attached
               // nowhere.
               if (mPropertyParent instanceof INode)
               {
                  INode parentNode = (INode) mPropertyParent;
                  parentNode.addChild(mProperty);
               }
            }
         }
      }
   }

   /**
    * Returns true if any changes were made to the underneath model.
    * 
    * @return true if the model was changed
    */
   public boolean isDirty()
   {
      return mDirty;
   }
}
