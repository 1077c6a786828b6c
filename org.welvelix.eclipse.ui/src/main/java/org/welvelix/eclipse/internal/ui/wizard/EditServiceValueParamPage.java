/*
 * Adds or edits a ValueParam by adding a single multi-line value field to the base name and
 * description form, in the same two-column grid. The value is trimmed on load and kept as the
 * original, and each edit to it revalidates the page. On finish a changed value is written to the
 * parameter and marks the page dirty. The base finish then applies the name and description and
 * notifies the portal settings.
 */
package org.welvelix.eclipse.internal.ui.wizard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.welvelix.eclipse.core.exoservices.Parameter;
import org.welvelix.eclipse.core.exoservices.ValueParam;
import org.welvelix.eclipse.core.portal.PortalSettings;
import org.welvelix.eclipse.ui.common.DidYouKnowMessages;
import org.welvelix.eclipse.ui.common.UICompositeUtil;

/**
 * This class represents a wizard page to add and edit Service Parameters.
 * 
 */
public class EditServiceValueParamPage extends EditServiceParameterPage {

  public static final String TITLE_EDIT = "Edit an eXo Platform service configuration ValueParam";
  public static final String TITLE_ADD = "Add an eXo Platform service configuration ValueParam";

  public static final String MESSAGE_EDIT = "You have the option of editing the name, description and value of this ValueParam parameter";
  public static final String MESSAGE_ADD = "Please provide the name, the description (optional) and the value of this new ValueParam parameter";

  public static final String PAGE_NAME = "EditServiceValueParamPage";
  
  public static final String DID_YOU_KNOW_ADD = DidYouKnowMessages.getString("EditServiceValueParamPage.add");
  public static final String DID_YOU_KNOW_EDIT = DidYouKnowMessages.getString("EditServiceValueParamPage.edit");
  
  private String mOriginalValue;

  private Text mValueText;

  /**
   * This method constructor of the class
   * 
   * @param pMode The mode: add or edit
   * @param pPortalSettings
   * @param pParameterParent
   * @param pParameter
   */
  public EditServiceValueParamPage(int pMode,
      PortalSettings pPortalSettings, Object pParameterParent, Parameter pParameter) {
    super(PAGE_NAME, pMode==ADD_MODE ? DID_YOU_KNOW_ADD : DID_YOU_KNOW_EDIT, pMode, pPortalSettings, pParameterParent, pParameter);
    setTitle(pMode == ADD_MODE ? TITLE_ADD : TITLE_EDIT);
    setMessage(pMode == ADD_MODE ? MESSAGE_ADD : MESSAGE_EDIT);
  }

  /**
   * This method has to create the new Parameter instance when the wizard is in the add mode
   * @return the new parameter
   */
  protected Parameter createNewParameter() {
    return new ValueParam();
  }

  /**
   * The base createActualContent calls this after the name field is built and before
   * updateFromModel, so mValueText exists when the model is loaded. The label and the text each
   * take one column of the two-column grid.
   */
  protected void addValuesContent(Composite pClient) {
    Label label = new Label(pClient, SWT.NONE);
    label.setText("Value : ");
    GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING);
    gridData.horizontalSpan = 1;
    label.setLayoutData(gridData);

    mValueText = new Text(pClient, SWT.LEFT | SWT.BORDER | SWT.MULTI
        | SWT.WRAP);
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    mValueText.setLayoutData(gd);
    //shorter hint
    UICompositeUtil.setHeightHint(mValueText, 20);
    mValueText.setText(""); //$NON-NLS-1$
  }
  
  protected void updateFromModel() {
    // The base runs first so the name, description and existing keys are in place. The value is
    // then loaded with the same trimming.
    super.updateFromModel();
    String value = "";
    if(mParameter != null && mParameter instanceof ValueParam) {
      value = UICompositeUtil.emptyIfNull(((ValueParam) mParameter).getValue()).trim();
    }

    // Baseline for finish. Because trimmed strings are compared, an original "abc" and a typed "
    // abc " count as unchanged.
    mOriginalValue = value;
    mValueText.setText(value);
  }

  protected void attachListeners() {
    super.attachListeners();
    // Value edits rerun validateInput, which checks only the name, so page completion is refreshed
    // on each value change.
    mValueText.addListener(SWT.Modify, new Listener() {
      public void handleEvent(Event pEvent) {
        setPageComplete(validateInput());
      }
    });
  }
  
  public void finish() {
    String value = UICompositeUtil.emptyIfNull(mValueText.getText()).trim();
    
    // Setting mDirty here, before super.finish, lets the base finish mark the portal settings
    // dirty and fire the added or updated event even when only the value changed.
    if (!value.equals(mOriginalValue)){
      if(mParameter!=null && mParameter instanceof ValueParam) {
        ((ValueParam) mParameter).setValue(value);
        mDirty = true;
      }
    }
    super.finish();
  }


}
