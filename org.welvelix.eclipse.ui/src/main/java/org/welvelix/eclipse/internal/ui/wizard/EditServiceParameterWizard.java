package org.welvelix.eclipse.internal.ui.wizard;

import org.eclipse.jface.wizard.Wizard;
import org.welvelix.eclipse.core.exoservices.GlobalParam;
import org.welvelix.eclipse.core.exoservices.ObjectParam;
import org.welvelix.eclipse.core.exoservices.Parameter;
import org.welvelix.eclipse.core.exoservices.PropertiesParam;
import org.welvelix.eclipse.core.exoservices.ValueParam;
import org.welvelix.eclipse.core.exoservices.ValuesParam;
import org.welvelix.eclipse.core.portal.PortalSettings;
import org.welvelix.eclipse.ui.ExoUIPluginImages;

/**
 * This class represents a wizard to add and edit Service Parameters.
 * 
 */
public class EditServiceParameterWizard extends Wizard {

  public static final String ADD_SERVICE_PARAMETER_TITLE = EditServiceParameterPage.TITLE_ADD;
  public static final String ADD_GLOBAL_PARAMETER_TITLE = "Add an eXo Platform global parameter";
  public static final String EDIT_SERVICE_PARAMETER_TITLE = EditServiceParameterPage.TITLE_EDIT;
  public static final String EDIT_GLOBAL_PARAMETER_TITLE = "Edit an eXo Platform global parameter";

  public static final int ADD_MODE = 0;
  public static final int EDIT_MODE = 1;
  private int mMode = EDIT_MODE;

  private PortalSettings mPortalSettings;
  private Parameter mParameter;
  private Object mParameterParent;
  private Class mType;

  private EditServiceParameterPage mParameterPage;

  /**
   * Constructor for EditServiceParameterWizard when editing a Parameter
   * @param pPortalSettings
   * @param pParameter
   */
  public EditServiceParameterWizard(PortalSettings pPortalSettings, Parameter pParameter) {
    // The edit constructor reads the parent from the parameter, so the parameter must not be null.
    this(EDIT_MODE, null,
        pPortalSettings,
        pParameter.getParent(), pParameter);
  }
  
  /**
   * Constructor for EditServiceParameterWizard when adding a Parameter
   * @param pType The type of the parameter to add
   * @param pPortalSettings
   * @param pParameterParent
   */
  public EditServiceParameterWizard(Class pType, PortalSettings pPortalSettings, Object pParameterParent) {
    this(ADD_MODE, pType, pPortalSettings, pParameterParent, null);
  }
  
  /**
   * Common constructor for EditServiceParameterWizard
   * @param pMode
   * @param pType
   * @param pPortalSettings
   * @param pParameterParent
   * @param pParameter
   */
  private EditServiceParameterWizard(int pMode, Class pType, PortalSettings pPortalSettings, 
      Object pParameterParent, Parameter pParameter) {
    mPortalSettings = pPortalSettings;
    mParameter = pParameter;
    mParameterParent = pParameterParent;
    mMode = pMode;
    mType = pType;

    // Depends on mMode, mParameter and mParameterParent, so it must be called after they are
    // assigned.
    boolean globalParam = isGlobalParameter();

    setWindowTitle(globalParam ?
        (mMode==ADD_MODE ? ADD_GLOBAL_PARAMETER_TITLE : EDIT_GLOBAL_PARAMETER_TITLE) : 
          (mMode==ADD_MODE ? ADD_SERVICE_PARAMETER_TITLE : EDIT_SERVICE_PARAMETER_TITLE));
    setNeedsProgressMonitor(false);
    setForcePreviousAndNextButtons(false);

    //setup image
    setDefaultPageImageDescriptor(globalParam ?
        ExoUIPluginImages.DESC_WIZBAN_EXO_GLOBAL_PARAM : 
          ExoUIPluginImages.DESC_WIZBAN_EXO_SERVICES_PARAM);
  }

  /**
   * Check if adding a Global Parameter vs a ServiceParameter Or editing Global vs Service parameter
   * @return true if the parameter belongs to a GlobalParam
   */
  private boolean isGlobalParameter() {
    Object parent = null;
    // In add mode the parameter does not exist yet, so the caller-supplied parent decides; in edit
    // mode the parameter's own parent decides.
    if(mMode == ADD_MODE) {
      parent = mParameterParent;
    } else {
      parent = mParameter!=null ? mParameter.getParent() : null;
    }
    return parent instanceof GlobalParam;
  }
  
  /**
   * Adds the pages to the wizard.
   */
  public void addPages() {
    super.addPages();

    //create the appropriate page based on what to edit
    mParameterPage = mMode == ADD_MODE ? createAddPage() : createEditPage();
    // An unknown parameter type yields no page, which leaves the wizard without pages and makes
    // finishing a no-op.
    if(mParameterPage!=null) {
      addPage(mParameterPage);
    }
  }

  /**
   * Create the page for the type of parameter to add
   * @return the page, or null for an unknown type
   */
  private EditServiceParameterPage createAddPage() {
    // mType is only set by the add constructor; it must not be null here or equals throws.
    if(mType.equals(ValueParam.class)) {
      return new EditServiceValueParamPage(ADD_MODE, mPortalSettings, mParameterParent, null);
    }
    if(mType.equals(ValuesParam.class)) {
      return new EditServiceValuesParamPage(ADD_MODE, mPortalSettings, mParameterParent, null);
    }
    if(mType.equals(PropertiesParam.class)) {
      return new EditServicePropertiesParamPage(ADD_MODE, mPortalSettings, mParameterParent, null);
    }
    if(mType.equals(ObjectParam.class)) {
      return new EditServiceObjectParamPage(ADD_MODE, mPortalSettings, mParameterParent, null);
    }
    return null;
  }

  /**
   * Create the page for the type of the edited parameter
   * @return the page, or null for an unknown type
   */
  private EditServiceParameterPage createEditPage() {
    // Edit pages receive the parameter's own parent, not the one given to the wizard, so the
    // duplicate-name check uses the real siblings.
    Object parameterParent = mParameter!=null ? mParameter.getParent() : null;
    if(mParameter instanceof ValueParam) {
      return new EditServiceValueParamPage(EDIT_MODE, mPortalSettings, parameterParent, mParameter);
    }
    if(mParameter instanceof ValuesParam) {
      return new EditServiceValuesParamPage(EDIT_MODE, mPortalSettings, parameterParent, mParameter);
    }
    if(mParameter instanceof PropertiesParam) {
      return new EditServicePropertiesParamPage(EDIT_MODE, mPortalSettings, parameterParent, mParameter);
    }
    if(mParameter instanceof ObjectParam) {
      return new EditServiceObjectParamPage(EDIT_MODE, mPortalSettings, parameterParent, mParameter);
    }
    return null;
  }

  /**
   * Apply the changes of the page
   */
  public boolean performFinish() {
    if(mParameterPage != null) {
      mParameterPage.finish();
    }
    // Always reports success, so the wizard closes even when nothing changed.
    return true;
  }
  
  /**
   * Return the dirty status
   * @return true if the parameter has been changed
   */
  public boolean isDirty() {
    // False when no page was created, for example for an unknown parameter type.
    return mParameterPage != null ? mParameterPage.isDirty() : false;
  }
}
