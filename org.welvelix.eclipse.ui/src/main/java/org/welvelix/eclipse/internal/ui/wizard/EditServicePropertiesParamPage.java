/*
 * Adds or edits a PropertiesParam. The base page supplies the name and description fields, and a
 * ParameterPropertyValueListPageDelegate supplies the property list editor. When the model is
 * loaded, the page keeps the parameter's current properties as the baseline and gives the delegate
 * a copy of the parameter, so edits land on the copy. On finish, if the copy's properties no
 * longer match the baseline, they are written back to the parameter and the page is marked dirty
 * before the base finish runs.
 */
package org.welvelix.eclipse.internal.ui.wizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.welvelix.eclipse.core.exoservices.Parameter;
import org.welvelix.eclipse.core.exoservices.PropertiesParam;
import org.welvelix.eclipse.core.portal.PortalSettings;
import org.welvelix.eclipse.ui.common.DidYouKnowMessages;
import org.welvelix.eclipse.ui.common.UICompositeUtil;

/**
 * This class represents a wizard page to add and edit Service Parameters.
 * 
 */
public class EditServicePropertiesParamPage extends EditServiceParameterPage {

  public static final String TITLE_EDIT = "Edit an eXo Platform service configuration PropertiesParam";
  public static final String TITLE_ADD = "Add an eXo Platform service configuration PropertiesParam";

  public static final String MESSAGE_EDIT = "You have the option of editing the name, description and values of this PropertiesParam parameter";
  public static final String MESSAGE_ADD = "Please provide the name, the description (optional) and the values of this new PropertiesParam parameter";

  public static final String PAGE_NAME = "EditServicePropertiesParamPage";
  
  public static final String DID_YOU_KNOW_ADD = DidYouKnowMessages.getString("EditServicePropertiesParamPage.add");
  public static final String DID_YOU_KNOW_EDIT = DidYouKnowMessages.getString("EditServicePropertiesParamPage.edit");

  public static final String DID_YOU_KNOW_ADD_PROPERTY = DidYouKnowMessages.getString("EditServicePropertiesParamPage.property.add");
  public static final String DID_YOU_KNOW_EDIT_PROPERTY = DidYouKnowMessages.getString("EditServicePropertiesParamPage.property.edit");

  //this is a list of values
  private List mOriginalValues;
  /**
   * Copy of the edited parameter that the delegate works on. On finish its properties become the
   * parameter's new values.
   */
  private PropertiesParam mCopyParameter;
  
  private ParameterPropertyValueListPageDelegate mDelegate;
  
  /**
   * This method constructor of the class
   * 
   * @param pMode The mode: add or edit
   * @param pPortalSettings
   * @param pParameterParent
   * @param pParameter
   */
  public EditServicePropertiesParamPage(int pMode,
      PortalSettings pPortalSettings, Object pParameterParent, Parameter pParameter) {
    // In add mode the base constructor calls createNewParameter before this constructor body runs,
    // so that method must not rely on mDelegate or any other field set here.
    super(PAGE_NAME, pMode==ADD_MODE ? DID_YOU_KNOW_ADD : DID_YOU_KNOW_EDIT, pMode, pPortalSettings, pParameterParent, pParameter);
    setTitle(pMode == ADD_MODE ? TITLE_ADD : TITLE_EDIT);
    setMessage(pMode == ADD_MODE ? MESSAGE_ADD : MESSAGE_EDIT);
    mDelegate = new ParameterPropertyValueListPageDelegate(DID_YOU_KNOW_ADD_PROPERTY, DID_YOU_KNOW_EDIT_PROPERTY);
  }
  /**
   * This method has to create the new Parameter instance when the wizard is in the add mode
   * @return the new parameter
   */
  protected Parameter createNewParameter() {
    return new PropertiesParam();
  }


  protected void addValuesContent(Composite pClient) {
    mDelegate.addValuesContent(pClient);
  }
  
  protected void updateFromModel() {
    // The base runs first so the name, description and existing parameter keys are loaded before
    // the property list.
    super.updateFromModel();
    if(mParameter != null && mParameter instanceof PropertiesParam) {
      mOriginalValues = ((PropertiesParam) mParameter).getProperties();
      // The delegate gets the copy, so the parameter itself is untouched until finish.
      mCopyParameter = (PropertiesParam) mParameter.getCopy();
      mDelegate.updateFromModel(mCopyParameter);
    }
  }

  public void finish() {
    // mDirty is set before super.finish because the base finish marks the portal settings dirty,
    // and fires the added or updated event, only when mDirty is true.
    if(changeOcurred()) {
      List newValues = new ArrayList();
      if(mCopyParameter != null) {
        UICompositeUtil.addAllIfNotNull(newValues, mCopyParameter.getProperitiesCopy());
      }
      if(mParameter instanceof PropertiesParam) {
        ((PropertiesParam)mParameter).setProperties(newValues);
      }
      mDirty = true;
    }
    super.finish();
  }
  
  /**
   * There is no change when both sides are absent, or when there is no baseline and the copy has
   * no properties. There is a change when only one side is present. Otherwise the property lists
   * are compared for equivalence.
   */
  private boolean changeOcurred() {
    if(mOriginalValues == null && mCopyParameter == null) {
      return false;
    }
    if(mOriginalValues == null && mCopyParameter != null && 
        mCopyParameter.getProperties()==null) {
      return false;
    }
    if(mOriginalValues == null) {
      return true;
    }
    if(mCopyParameter == null) {
      return true;
    }
    return !mCopyParameter.isEquivalentProperitiesList(mOriginalValues);
  }
  
  protected void attachListeners() {
    super.attachListeners();
    mDelegate.attachListeners();
    
  }

}
