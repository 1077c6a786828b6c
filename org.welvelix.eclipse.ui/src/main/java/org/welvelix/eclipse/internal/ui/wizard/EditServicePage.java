package org.welvelix.eclipse.internal.ui.wizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.welvelix.eclipse.core.exoservices.Configuration;
import org.welvelix.eclipse.core.exoservices.ObjectParam;
import org.welvelix.eclipse.core.exoservices.Parameter;
import org.welvelix.eclipse.core.exoservices.PropertiesParam;
import org.welvelix.eclipse.core.exoservices.Property;
import org.welvelix.eclipse.core.exoservices.ServiceConfiguration;
import org.welvelix.eclipse.core.exoservices.ValueParam;
import org.welvelix.eclipse.core.exoservices.ValuesParam;
import org.welvelix.eclipse.core.portal.PortalSettings;
import org.welvelix.eclipse.core.portal.model.INode;
import org.welvelix.eclipse.core.portal.model.ValueHolder;
import org.welvelix.eclipse.ui.common.DidYouKnowMessages;
import org.welvelix.eclipse.ui.common.PortalConfigurationContentProvider;
import org.welvelix.eclipse.ui.common.PortalConfigurationLabelProvider;
import org.welvelix.eclipse.ui.common.UICompositeUtil;

/**
 * Edit a service configuration
 * 
 */
public class EditServicePage extends DidYouKnowPage {

  //-------------------------------------------- Constants
  /** for the add mode */
  public static final int ADD_MODE = 0;

  /** for the edit mode */
  public static final int EDIT_MODE = 1;

  public static final String PAGE_NAME = "EditServicePage";

  public static final String TITLE_EDIT = "Edit an eXo Platform service configuration";

  public static final String TITLE_ADD = "Add an eXo Platform service configuration";

  public static final String DID_YOU_KNOW = DidYouKnowMessages.getString(PAGE_NAME);

  /** Object classes for edit button selections including only parameters */
  public static final Class[] EDIT_ACCEPT_CLASSES = new Class[] {
      ValueHolder.class, Property.class, ValueParam.class, ValuesParam.class,
      PropertiesParam.class, ObjectParam.class };

  //-------------------------------------------- Instance Variables
  private int mMode = EDIT_MODE;

  /** Portal settings */
  private PortalSettings mPortalSettings;

  /** The exo-configuration */
  private Configuration mConfiguration;

  /** The original service configuration to edit */
  private ServiceConfiguration mOriginalServiceConfiguration;

  /** The working copy of the service configuration being edited */
  private ServiceConfiguration mCopyServiceConfiguration;

  /** All the existing services keys */
  private List mServicesKeys;

  /** The original key */
  private String mOriginalKey;

  /** The original type */
  private String mOriginalType;

  /** dirty flag */
  private boolean mDirty;

  //-------------------------------------------- UI Widgets
  private Text mKeyText;

  private Text mTypeText;

  private StructuredViewer mViewer;

  private Button mAddValueParamButton;

  private Button mAddValuesParamButton;

  private Button mAddPropertiesParamButton;

  private Button mAddObjectParamButton;

  private Button mEditButton;

  private Button mRemoveButton;

  private Button mExpandAllButton;

  private Button mCollapseAllButton;

  public EditServicePage(PortalSettings pPortalSettings, Configuration pConfiguration, ServiceConfiguration pServiceConfiguration) {
    this(EDIT_MODE, pPortalSettings, pConfiguration, pServiceConfiguration);
  }

  public EditServicePage(PortalSettings pPortalSettings, Configuration pConfiguration) {
    this(ADD_MODE, pPortalSettings, pConfiguration, null);
  }

  /**
   * Add mode always starts from a fresh ServiceConfiguration and ignores any configuration passed
   * in. Edit mode given a null configuration also falls back to a fresh one, but the page still
   * counts as complete from the start.
   */
  private EditServicePage(int pMode, PortalSettings pPortalSettings, Configuration pConfiguration, ServiceConfiguration pServiceConfiguration) {
    super(PAGE_NAME, DID_YOU_KNOW);
    mMode = pMode;
    mPortalSettings = pPortalSettings;
    mConfiguration = pConfiguration;
    mDirty = false;
    setTitle(pMode == ADD_MODE ? TITLE_ADD : TITLE_EDIT);
    if (pServiceConfiguration == null || pMode == ADD_MODE) {
      // Add mode
      mOriginalServiceConfiguration = new ServiceConfiguration();
    } else {
      // Edit mode
      mOriginalServiceConfiguration = pServiceConfiguration;
    }
  }

  /**
   * The order matters. Widgets must exist before updateFromModel writes into them. Listeners are
   * attached afterwards, so the initial setText calls do not run validation. Add mode starts
   * incomplete until a valid key and type are entered.
   */
  @Override
  public void createActualContent(Composite pParent) {
    /* key and type */
    createKeyTypeContent(pParent);
    /* Populate the widgets for editing */
    updateFromModel();
    /* Attach the listeners */
    attachListeners();
    setMessage("You have the option of changing the key, the type or both.");
    setPageComplete(mMode == EDIT_MODE);
  }

  /**
   * Reads the original configuration into the widgets. A null key or type becomes "" and is
   * trimmed. All later edits happen on the working copy, and the original changes only in
   * finish().
   */
  private void updateFromModel() {
    // Determine the current key and type
    String key = UICompositeUtil.emptyIfNull(mOriginalServiceConfiguration.getKey()).trim();
    String type = UICompositeUtil.emptyIfNull(mOriginalServiceConfiguration.getType()).trim();
    // Update the key and type
    mOriginalKey = key;
    mOriginalType = type;

    // Make a working copy of the configuration
    mCopyServiceConfiguration = (ServiceConfiguration) mOriginalServiceConfiguration.getCopy();
    // Retrieve all the keys from the configuration
    Configuration config = PortalSettings.findConfiguration(mOriginalServiceConfiguration);
    if (mMode == ADD_MODE) {
      // A new service is in no configuration yet; its keys must not clash with the one it goes into.
      config = mConfiguration;
    }
    // The configuration's own identifier is removed from the conflict list, so keeping it
    // unchanged is not flagged as a clash. The identifier is the key, or the type when the key is
    // blank, the same rule validateInput uses for proposedKey.
    if (config != null) {
      mServicesKeys = config.getServicesKeys();
      if (key.length() > 0) {
        // Remove the original key from the list of other keys
        mServicesKeys.remove(key);
      } else {
        // Remove the original type
        mServicesKeys.remove(type);
      }
    } else {
      // Without an enclosing configuration there is nothing to clash with, so contains() always
      // returns false.
      mServicesKeys = new ArrayList();
    }
    // Update controls
    mKeyText.setText(key);
    mTypeText.setText(type);
    mDirty = false;
    // populate the viewer
    populateViewer(mViewer, mCopyServiceConfiguration);
    // A null argument resolves to the ISelection overload, the more specific type, so the buttons
    // start in their no-selection state.
    updateButtonsState(null);
  }

  /**
   * Writes the working copy back into the original. Dirty marking and events happen only when
   * something actually changed. In add mode nothing is added and no event fires if no target
   * configuration was given.
   */
  public void finish() {
    if (updateToModel()) {
      mDirty = true;
      if (mPortalSettings != null) {
        mPortalSettings.markDirty();
      }
      if (mMode == EDIT_MODE) {
        if (mPortalSettings != null) {
          mPortalSettings.fireConfigurationElementUpdated(mOriginalServiceConfiguration);
        }
      } else if (mMode == ADD_MODE) {
        if (mConfiguration != null) {
          mConfiguration.addChild(mOriginalServiceConfiguration);
          if (mPortalSettings != null) {
            mPortalSettings.fireConfigurationElementAdded(mOriginalServiceConfiguration);
          }
        }
      }
    }
  }

  /**
   * Returns true when the key, the type or any parameter list differs from the original. Blank key
   * or type is stored as null, the reverse of emptyIfNull on read. Each parameter list is replaced
   * only when it is not equivalent to the working copy's list.
   */
  private boolean updateToModel() {
    boolean updated = false;
    // Determine the key and type
    String key = UICompositeUtil.emptyIfNull(mKeyText.getText()).trim();
    String type = UICompositeUtil.emptyIfNull(mTypeText.getText()).trim();
    // Update the key and type
    if (!key.equals(mOriginalKey) || !type.equals(mOriginalType)) {
      mOriginalServiceConfiguration.setKey(key.length() > 0 ? key : null);
      mOriginalServiceConfiguration.setType(type.length() > 0 ? type : null);
      updated = true;
    }
    // value parameters
    if (!Parameter.isEquivalentParameterList(mOriginalServiceConfiguration.getValueParams(),
        mCopyServiceConfiguration.getValueParams())) {
      updated = true;
      mOriginalServiceConfiguration.setValueParams(Parameter.getCopyParameterList(mCopyServiceConfiguration.getValueParams()));
    }
    // values parameter
    if (!Parameter.isEquivalentParameterList(mOriginalServiceConfiguration.getValuesParams(),
        mCopyServiceConfiguration.getValuesParams())) {
      updated = true;
      mOriginalServiceConfiguration.setValuesParams(Parameter.getCopyParameterList(mCopyServiceConfiguration.getValuesParams()));
    }
    // properties parameter
    if (!Parameter.isEquivalentParameterList(mOriginalServiceConfiguration.getPropertiesParams(),
        mCopyServiceConfiguration.getPropertiesParams())) {
      updated = true;
      mOriginalServiceConfiguration.setPropertiesParams(Parameter.getCopyParameterList(mCopyServiceConfiguration.getPropertiesParams()));
    }
    // object parameter
    if (!Parameter.isEquivalentParameterList(mOriginalServiceConfiguration.getObjectParams(),
        mCopyServiceConfiguration.getObjectParams())) {
      updated = true;
      mOriginalServiceConfiguration.setObjectParams(Parameter.getCopyParameterList(mCopyServiceConfiguration.getObjectParams()));
    }
    return updated;
  }

  /**
   * Checks run in this order: both fields blank, then an identifier clash, then a blank type. A
   * key with no type therefore gets the clash message first if the key is taken, and otherwise the
   * blank-type message.
   */
  private boolean validateInput() {
    // Determine the key and type
    String key = UICompositeUtil.emptyIfNull(mKeyText.getText()).trim();
    String type = UICompositeUtil.emptyIfNull(mTypeText.getText()).trim();

    // Check that the fields are not blank.
    if (key.length() < 1 && type.length() < 1) {
      setErrorMessage("The key and the value can not be empty at the same time.");
      return false;
    }

    // Check that the new key (or the new type) does not conflict with an
    // existing key
    String proposedKey = key.length() > 0 ? key : type;
    boolean existingKey = mServicesKeys.contains(proposedKey);
    if (existingKey) {
      setErrorMessage("There is an existing service configuration that conflicts with this one.");
      return false;
    }

    if (type.length() < 1) {
      setErrorMessage("The type can NOT be empty.");
      return false;
    }

    // Clears any earlier message once every rule passes.
    setErrorMessage(null);
    return true;
  }

  /**
   * Creates the key and type fields and the parameters area under the given
   * parent composite.
   * 
   * @param pParent
   *          the parent composite
   * @return the created container
   */
  private Composite createKeyTypeContent(Composite pParent) {
    // create the composite
    Composite container = UICompositeUtil.createFillBothComposite(pParent, 2, 1);
    GridLayout gl = (GridLayout) container.getLayout();
    gl.makeColumnsEqualWidth = false;
    // Apply dialog fonts on the container. This should make the labels and
    // texts rendering in the good font
    Dialog.applyDialogFont(container);
    UICompositeUtil.addLabel(container, "Key : ", 1);
    mKeyText = UICompositeUtil.addText(container, "", 1);
    UICompositeUtil.addLabel(container, "Type : ", 1);
    mTypeText = UICompositeUtil.addText(container, "", 1);
    // Gives the type field a wider default so long type names are readable. The key field has no
    // width hint.
    UICompositeUtil.setWidthHint(mTypeText, 300);
    addParametersContent(container);
    return container;
  }

  private void attachListeners() {

    //-------------------------------------------- Listener for type
    mTypeText.addListener(SWT.Modify, new Listener() {

      public void handleEvent(Event pEvent) {
        setPageComplete(validateInput());
      }

    });
    //-------------------------------------------- Listener for key
    mKeyText.addListener(SWT.Modify, new Listener() {

      public void handleEvent(Event pEvent) {
        setPageComplete(validateInput());
      }

    });
    attachListenersToButtons();
  }

  private void attachListenersToButtons() {
    //-------------------------------------------- mAddValueParamButton
    mAddValueParamButton.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(SelectionEvent pEvent) {
        addButtonPressed(ValueParam.class);
      }
    });
    //-------------------------------------------- mAddValuesParamButton
    mAddValuesParamButton.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(SelectionEvent pEvent) {
        addButtonPressed(ValuesParam.class);
      }
    });
    //-------------------------------------------- mAddPropertiesParamButton
    mAddPropertiesParamButton.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(SelectionEvent pEvent) {
        addButtonPressed(PropertiesParam.class);
      }
    });
    //-------------------------------------------- mAddObjectParamButton
    mAddObjectParamButton.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(SelectionEvent pEvent) {
        addButtonPressed(ObjectParam.class);
      }
    });
    //-------------------------------------------- mEditButton
    mEditButton.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(SelectionEvent pEvent) {
        // Returns null for an empty selection or for an element whose class is not in
        // EDIT_ACCEPT_CLASSES.
        Object selection = UICompositeUtil.getSelection(mViewer.getSelection(), EDIT_ACCEPT_CLASSES);
        if (selection == null) {
          MessageDialog.openError(mEditButton.getShell(),
              "Error while trying to edit the selection",
              "Either the selection is empty or you are trying to edit a selection that is not supported. Please make a different selection and try again.");
        } else {
          editButtonPressed(selection);
        }
      }
    });
    //-------------------------------------------- mRemoveButton
    mRemoveButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent pEvent) {
        Object selection = UICompositeUtil.getSelection(mViewer.getSelection(), EDIT_ACCEPT_CLASSES);
        if (selection == null) {
          MessageDialog.openError(mRemoveButton.getShell(),
              "Error while trying to remove the selection",
              "Either the selection is empty or you are trying to remove a selection that is not supported. Please make a different selection and try again.");
        } else {
          removeButtonPressed(selection);
        }
      }
    });
    //-------------------------------------------- mExpandAllButton
    mExpandAllButton.addSelectionListener(new SelectionAdapter() {

      // This cast holds because mViewer is always the TreeViewer built in createTreeViewer.
      public void widgetSelected(SelectionEvent pEvent) {
        ((TreeViewer) mViewer).expandAll();
      }
    });
    //-------------------------------------------- mCollapseAllButton
    mCollapseAllButton.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(SelectionEvent pEvent) {
        ((TreeViewer) mViewer).collapseAll();
      }
    });
  }

  public boolean isDirty() {
    return mDirty;
  }

  /**
   * Create the composite containing the widgets to register parameters
   */
  protected void addParametersContent(Composite pClient) {
    // GridLayout fills cells in creation order, so the tree must be created first, then the action
    // buttons, then the add buttons.
    Group group = UICompositeUtil.createGroup(pClient, "Parameters", 2, 2);
    mViewer = createTreeViewer(group);
    createActionButtons(group);
    createAddButtons(group);
  }

  /**
   * Create the TreeViewer to configure the parameters
   * 
   * @param pParent
   *          the parent composite
   * @return the configured TreeViewer
   */
  private StructuredViewer createTreeViewer(Composite pParent) {
    int style = SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER;
    TreeViewer treeViewer = new TreeViewer(pParent, style);
    Control tree = treeViewer.getControl();
    GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
    gridData.horizontalSpan = 1;
    tree.setLayoutData(gridData);
    // A width of SWT.DEFAULT leaves the width to the layout, and the height is fixed at 150 pixels.
    UICompositeUtil.setWidthHeight(tree, SWT.DEFAULT, 150);
    return treeViewer;
  }

  private void createActionButtons(Composite pParent) {
    //-------------------------------------------- Create the container
    Composite container = UICompositeUtil.createFillBothComposite(pParent, 1, 1);
    Dialog.applyDialogFont(container);
    GridLayout layout = (GridLayout) container.getLayout();
    layout.makeColumnsEqualWidth = false;
    layout.marginHeight = 0;
    layout.marginWidth = 5;
    container.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
    //-------------------------------------------- Create the edit button
    mEditButton = createButton("Edit...", container);
    //-------------------------------------------- Create the remove button
    mRemoveButton = createButton("Remove", container);
    //-------------------------------------------- Create the Expand All button
    mExpandAllButton = createButton("Expand All", container);
    //-------------------------------------------- Create the Collapse All button
    mCollapseAllButton = createButton("Collapse All", container);
  }

  private void createAddButtons(Composite pParent) {
    //-------------------------------------------- Create the container
    Composite container = UICompositeUtil.createFillBothComposite(pParent, 4, 2);
    Dialog.applyDialogFont(container);
    GridLayout layout = (GridLayout) container.getLayout();
    layout.makeColumnsEqualWidth = false;
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    container.setLayoutData(new GridData());
    //-------------------------------------------- Create the add ValueParam button
    mAddValueParamButton = createButton("Add ValueParam...", container);
    //-------------------------------------------- Create the add ValuesParam button
    mAddValuesParamButton = createButton("Add ValuesParam...", container);
    //-------------------------------------------- Create the add PropertiesParam button
    mAddPropertiesParamButton = createButton("Add PropertiesParam...", container);
    //-------------------------------------------- Create the add ObjectParam button
    mAddObjectParamButton = createButton("Add ObjectParam...", container);
  }

  /**
   * Creates and returns a push button in the given parent composite with the
   * given label text. The dialog layout data is set in the button.
   * 
   * @param pLabel
   *          the label of the button
   * @param pContainer
   *          the parent composite
   * @return the new button
   */
  private Button createButton(String pLabel, Composite pContainer) {
    Button button = new Button(pContainer, SWT.PUSH);
    button.setText(pLabel);
    button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));
    return button;
  }

  //--------------------------------------------
  //  Specific Methods For This Page
  //--------------------------------------------

  /**
   * Common initialization of the viewer properties: content provider, label
   * provider and input
   * 
   * @param pViewer
   *          the viewer to initialize
   * @param pInput
   *          the input model
   */
  private void populateViewer(StructuredViewer pViewer, Object pInput) {
    // set the content provider for the view
    pViewer.setContentProvider(new PortalConfigurationContentProvider());
    // Set the label provider for the view
    pViewer.setLabelProvider(new PortalConfigurationLabelProvider());
    // set the input of the viewer
    pViewer.setInput(pInput);

    // Listens to selection changes on the view in order to decide the
    // enablement state of buttons and menu items
    pViewer.addSelectionChangedListener(new ISelectionChangedListener() {

      public void selectionChanged(SelectionChangedEvent pEvent) {
        updateButtonsState(pEvent.getSelection());
      }
    });

    pViewer.addDoubleClickListener(new IDoubleClickListener() {

      // The selection may be null or unsupported here. editButtonPressed ignores anything that is
      // not a Parameter after climbing to its parents.
      public void doubleClick(DoubleClickEvent pEvent) {
        updateButtonsState(pEvent.getSelection());
        editButtonPressed(UICompositeUtil.getSelection(pEvent.getSelection(), EDIT_ACCEPT_CLASSES));
      }
    });
  }

  /**
   * Update the state of the add buttons and menu items depending on the
   * selection object
   * 
   * @param pSelection
   *          the selection object
   */
  private void updateButtonsState(ISelection pSelection) {
    // determine the first element in the selection and enable disable the
    // buttons depending on the model object accordingly
    Object selectedObject = UICompositeUtil.getSelection(pSelection, EDIT_ACCEPT_CLASSES);
    updateButtonsState(selectedObject);
  }

  /**
   * Expand and collapse depend on whether the original configuration has children. Edit and remove
   * are enabled only when a model object was passed, the viewer currently has a selection, and the
   * object is a Parameter.
   */
  private void updateButtonsState(Object pModelObject) {
    // by default, enable the add buttons and disable the others
    mAddValueParamButton.setEnabled(true);
    mAddValuesParamButton.setEnabled(true);
    mAddPropertiesParamButton.setEnabled(true);
    mAddObjectParamButton.setEnabled(true);
    mEditButton.setEnabled(false);
    mRemoveButton.setEnabled(false);
    mExpandAllButton.setEnabled(false);
    mCollapseAllButton.setEnabled(false);

    if (mCopyServiceConfiguration != null) {
      Object values[] = mCopyServiceConfiguration.getChildren();
      if (values != null && values.length > 0) {
        mExpandAllButton.setEnabled(true);
        mCollapseAllButton.setEnabled(true);
      }
    }
    // The viewer's live selection is checked as well, so a stale model object with an empty viewer
    // keeps edit and remove disabled.
    Object selection = UICompositeUtil.getSelection(mViewer != null ? mViewer.getSelection() : null);
    if (pModelObject == null || selection == null
        || pModelObject instanceof ServiceConfiguration) {
      // return with edit and remove buttons disabled
      mEditButton.setEnabled(false);
      mRemoveButton.setEnabled(false);
      return;
    }
    if (pModelObject instanceof Parameter) {
      // enable edit and remove buttons
      mEditButton.setEnabled(true);
      mRemoveButton.setEnabled(true);
      return;
    }
  }

  //-------------------------------------------- Actions
  /**
   * Action that is called by the edit button
   */
  private void editButtonPressed(Object pSelection) {

    // go to the parent config node if a leaf node is chosen
    if (pSelection instanceof ValueHolder) {
      pSelection = ((ValueHolder) pSelection).getParent();
    }
    if (pSelection instanceof Property) {
      pSelection = ((Property) pSelection).getParent();
    }

    if (pSelection instanceof Parameter) {
      Parameter parameter = (Parameter) pSelection;
      // The parameter comes from the viewer, whose input is the working copy. The wizard's changes
      // reach the original only through finish().
      EditServiceParameterWizard wizard = new EditServiceParameterWizard(null, parameter);
      WizardDialog container = new WizardDialog(getShell(), wizard);
      container.open();
      if (wizard.isDirty()) {
        // refresh the model
        mViewer.refresh(parameter);
        // Set the focus on the treeviewer to avoid loosing user selection
        mViewer.getControl().setFocus();
      }
    }
  }

  /**
   * Opens a wizard-dialog for New Parameter creation.
   * 
   * @param pType
   *          the type of the parameter
   */
  private void addButtonPressed(Class pType) {
    // The new parameter goes into the working copy. The whole viewer is refreshed because a new
    // top-level child may appear.
    EditServiceParameterWizard wizard = new EditServiceParameterWizard(pType, null, mCopyServiceConfiguration);
    WizardDialog container = new WizardDialog(getShell(), wizard);
    container.open();
    if (wizard.isDirty()) {
      // refresh the model
      mViewer.refresh();
      // Set the focus on the treeviewer to avoid loosing user selection
      mViewer.getControl().setFocus();
    }
  }

  /**
   * Remove the selected entry
   */
  private void removeButtonPressed(Object pSelection) {
    // Only nodes whose parent is itself an INode can be removed. Other selections are silently
    // ignored.
    if (pSelection instanceof INode) {
      INode node = (INode) pSelection;
      Object object = node.getParent();
      if (object != null && object instanceof INode) {
        INode parent = (INode) object;

        boolean removed = parent.removeChild(node);

        // If removed refresh the viewer
        if (removed) {
          // Refreshes only on a successful removal, so a failed removal leaves the tree as it was.
          mViewer.refresh();
        }
      }
    }
  }

}
