package org.welvelix.eclipse.internal.ui.wizard;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;
import org.welvelix.eclipse.core.exoservices.GlobalParam;
import org.welvelix.eclipse.core.exoservices.Parameter;
import org.welvelix.eclipse.core.exoservices.Property;
import org.welvelix.eclipse.core.exoservices.ServiceConfiguration;
import org.welvelix.eclipse.core.portal.PortalSettings;
import org.welvelix.eclipse.core.portal.model.INode;
import org.welvelix.eclipse.core.portal.model.ValueHolder;
import org.welvelix.eclipse.ui.common.UICompositeUtil;

/**
 * This class represents a wizard page to add and edit Service Parameters.
 * 
 */
public abstract class EditServiceParameterPage extends DidYouKnowPage {

  public static final int ADD_MODE = 0;
  public static final int EDIT_MODE = 1;

  public static final String TITLE_EDIT = "Edit an eXo Platform service configuration parameter";
  public static final String TITLE_ADD = "Add an eXo Platform service configuration parameter";

  public static final Class[] EDIT_ACCEPT_CLASSES = {ValueHolder.class, Property.class };
  
  protected int mMode = EDIT_MODE;
  
  //this is the full list of Portal Settings
  private PortalSettings mPortalSettings;
  
  //this is the parent object of the parameter (either ServiceConfiguration or GlobalParam)
  protected Object mParameterParent;

  //this is the original parameter
  protected Parameter mParameter;

  private String mOriginalDescription;
  private String mOriginalName;
  
  //this is a list of currently defined parameter keys, excluding this parameter key in edit mode
  private List mParametersKeys;
  
  protected boolean mDirty;

  private Text mDescriptionText;
  private Text mNameText;

  /**
   * This method has to create the new Parameter instance when the wizard is in the add mode
   * @return the new parameter
   */
  protected abstract Parameter createNewParameter();

  /**
   * This method constructor of the class
   * 
   * @param pPageName
   * @param pDidYouKnowMessage
   * @param pMode The mode: add or edit
   * @param pPortalSettings
   * @param pParameterParent
   * @param pParameter
   */
  public EditServiceParameterPage(String pPageName, String pDidYouKnowMessage, int pMode, 
      PortalSettings pPortalSettings, Object pParameterParent, Parameter pParameter) {
    super(pPageName, pDidYouKnowMessage);
    setTitle(pMode == ADD_MODE ? TITLE_ADD : TITLE_EDIT);
    mDirty = false;
    mMode = pMode;

    mPortalSettings = pPortalSettings;
    mParameterParent = pParameterParent;
    // In add mode any passed parameter is ignored and a fresh one is built; in edit mode a null
    // parameter also falls back to a fresh one. This runs createNewParameter from the constructor,
    // before subclass fields are initialised, so overrides must not rely on their own fields.
    if(pParameter == null || pMode == ADD_MODE) {
      mParameter = createNewParameter();
    } else { //edit mode
      mParameter = pParameter;
    }
  }

  public void createActualContent(Composite pParent) {
    Composite container = UICompositeUtil.createFillBothComposite(pParent, 2, 1);
    GridLayout gl = ((GridLayout)(container.getLayout()));
    gl.makeColumnsEqualWidth = false;
    
    Dialog.applyDialogFont(container);

    //create description, name and value inputs
    createDescription(container);
    createNameContent(container);
    addValuesContent(container);

    // Must run after all widgets exist, since it writes into the text fields, and before listeners
    // are attached so that filling the fields fires no validation.
    updateFromModel();
    attachListeners();
    // An edit page starts complete because the existing values were valid; an add page stays
    // incomplete until a name is typed.
    setPageComplete(mMode == EDIT_MODE ? true : false);
  }
  
  /**
   * This method is the one that must add the custom components
   * @param pParent
   */
  protected abstract void addValuesContent(Composite pParent);

  /**
   * Create the name text field
   * 
   * @param pParent
   */
  protected void createNameContent(Composite pParent) {
    UICompositeUtil.addLabel(pParent, "Name : ", 1);
    mNameText = UICompositeUtil.addText(pParent, "", 1);
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    mNameText.setLayoutData(gd);
  }

  /**
   * Create the description text field
   * 
   * @param pParent
   */
  protected void createDescription(Composite pParent) {
    Label label = new Label(pParent, SWT.NONE);
    label.setText("Description : ");
    GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING);
    gridData.horizontalSpan = 1;
    label.setLayoutData(gridData);

    mDescriptionText = new Text(pParent, SWT.LEFT | SWT.BORDER | SWT.MULTI
        | SWT.WRAP);
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    mDescriptionText.setLayoutData(gd);
    //shorter hint
    UICompositeUtil.setHeightHint(mDescriptionText, 20);
    mDescriptionText.setText(""); //$NON-NLS-1$
  }

  protected void updateFromModel() {
    String name = "";
    String desc = "";
    if(mParameter != null) {
      name = UICompositeUtil.emptyIfNull(mParameter.getName()).trim();
      desc = UICompositeUtil.emptyIfNull(mParameter.getDescription()).trim();
    }

    mOriginalName = name;
    mOriginalDescription = desc;
    
    //now update the parameter keys
    mParametersKeys = new ArrayList();
    if(mParameterParent instanceof ServiceConfiguration) {
      ServiceConfiguration service = (ServiceConfiguration) mParameterParent;
      mParametersKeys = service.getParametersKeys();
    } else if(mParameterParent instanceof GlobalParam) {
      GlobalParam global = (GlobalParam) mParameterParent;
      mParametersKeys = global.getParametersKeys();
    }
    //remove the current key
    if(name.length()>0) {
      mParametersKeys.remove(name);
    }
    
    mNameText.setText(name);
    mDescriptionText.setText(desc);
    mDirty = false;
    // Sticky parameters keep their name; only the description and values stay editable.
    if(mParameter!=null && mParameter.isSticky()) {
      mNameText.setEditable(false);
    }
  }

  /**
   * Checks the trimmed name: it must be non-empty and not already used by another parameter of the
   * same parent. Returning true also clears any earlier error message.
   */
  protected boolean validateInput() {
    String name = UICompositeUtil.emptyIfNull(mNameText.getText()).trim();
    if (name.length() < 1) {
      setErrorMessage("The name of the parameter can NOT be empty.");
      return false;
    }
    boolean existingName = mParametersKeys.contains(name);
    if (existingName) {
      setErrorMessage("There is an existing parameter with the same name.");
      return false;
    }
    setErrorMessage(null);
    return true;
  }
  
  protected void attachListeners() {
    mNameText.addListener(SWT.Modify, new Listener() {
      public void handleEvent(Event pEvent) {
        setPageComplete(validateInput());
      }
    });
    // The description is not validated, but editing it re-runs validation so completeness reflects
    // the current name.
    mDescriptionText.addListener(SWT.Modify, new Listener() {
      public void handleEvent(Event pEvent) {
        setPageComplete(validateInput());
      }
    });
  }
  
  /**
   * Name and description are compared after trimming, so adding or removing surrounding spaces
   * alone counts as no change. Subclasses set mDirty before calling this, and only a dirty page
   * notifies PortalSettings.
   */
  public void finish() {
    String name = UICompositeUtil.emptyIfNull(mNameText.getText()).trim();
    String desc = UICompositeUtil.emptyIfNull(mDescriptionText.getText()).trim();
    
    if (!name.equals(mOriginalName)
            || !desc.equals(mOriginalDescription)) {
      if(mParameter!=null) {
        mParameter.setName(name);
        mParameter.setDescription(desc);
        mDirty = true;
      }
    }

    if (mDirty) {
      //let PortalSettings know that we're changing it
      if(mPortalSettings!=null) {
        mPortalSettings.markDirty();
      }
      if (mMode == EDIT_MODE) {
        if(mPortalSettings!=null) {
          mPortalSettings.fireConfigurationElementUpdated(mParameter);
        }
      } else if (mMode == ADD_MODE) {
        // A new parameter is attached only when the parent is an INode; otherwise nothing is added
        // and no added event is fired.
        if(mParameterParent instanceof INode) {
          INode parentNode = (INode) mParameterParent;
          parentNode.addChild(mParameter);
          if(mPortalSettings!=null) {
            mPortalSettings.fireConfigurationElementAdded(mParameter);
          }
        }
      }
    }
  }

  protected void showBusyWhile(final Runnable pRunnable) {
    IProgressService progressService = PlatformUI.getWorkbench()
            .getProgressService();
    try {
      // The monitor callback runs off the UI thread, so the runnable is queued on the display
      // thread with asyncExec; the busy cursor can end before it has run. Failures and
      // interruptions are dropped silently.
      progressService.busyCursorWhile(new IRunnableWithProgress() {
        public void run(IProgressMonitor pMonitor) {
          getShell().getDisplay().asyncExec(pRunnable);
        }
      });
    } catch (InvocationTargetException e) {
      // do nothing
    } catch (InterruptedException e) {
      // do nothing
    }
  }
  
  /**
   * Compares two lists of strings by position; both null counts as equal, one null as different. A
   * null element in the first list throws a NullPointerException.
   */
  protected boolean isSameStringList(List pList1, List pList2) {
    if(pList1 == null && pList2 == null) {
      return true;
    }
    if(pList1==null) {
      return false;
    }
    if(pList2==null) {
      return false;
    }
    if(pList1.size() != pList2.size()) {
      return false;
    }
    int sizei = pList1.size();
    for(int i=0; i<sizei; i++) {
      String v1 = (String) pList1.get(i);
      String v2 = (String) pList2.get(i);
      if(!v1.equals(v2)) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Return the dirty status
   * @return true if the parameter has been changed
   */
  public boolean isDirty() {
    return mDirty;
  }

}
