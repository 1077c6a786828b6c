/*
 * Edits the value list of a ValuesParam, or of a parameter whose parent is a GlobalParam, through
 * a table and a column of Add, Edit, Remove, Up and Down buttons. updateFromModel keeps a
 * reference to the parameter's original value list and takes a copy of the parameter. The table
 * shows that copy, and every button changes only the copy, so the real parameter stays as it was
 * until finish. finish compares the copy's values with the original list. When they differ, it
 * writes a new list into the parameter and sets the inherited mDirty flag before the superclass
 * finish runs. Button enablement is recomputed from the table selection whenever that selection
 * changes.
 */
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
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.welvelix.eclipse.core.common.Utils;
import org.welvelix.eclipse.core.exoservices.GlobalParam;
import org.welvelix.eclipse.core.exoservices.Parameter;
import org.welvelix.eclipse.core.exoservices.ValuesParam;
import org.welvelix.eclipse.core.portal.PortalSettings;
import org.welvelix.eclipse.core.portal.model.INode;
import org.welvelix.eclipse.core.portal.model.ValueHolder;
import org.welvelix.eclipse.ui.common.DidYouKnowMessages;
import org.welvelix.eclipse.ui.common.PortalConfigurationContentProvider;
import org.welvelix.eclipse.ui.common.PortalConfigurationLabelProvider;
import org.welvelix.eclipse.ui.common.UICompositeUtil;
import org.welvelix.eclipse.ui.dialog.EditValueHolderDialog;

/**
 * Builds on EditServiceParameterPage, from which mParameter, mDirty and ADD_MODE are inherited,
 * and fills in its hooks for creating the parameter, adding the values area, loading the model,
 * attaching listeners and finishing.
 */
public class EditServiceValuesParamPage extends EditServiceParameterPage {

  public final static String TITLE_EDIT = "Edit an eXo Platform service configuration ValuesParam";

  public final static String TITLE_ADD = "Add an eXo Platform service configuration ValuesParam";

  public final static String TITLE_GLOBAL_EDIT = "Edit an eXo Platform global parameter";
  public final static String TITLE_GLOBAL_ADD = "Add an eXo Platform global parameter";

  public final static String MESSAGE_EDIT = "You have the option of editing the name, description and values of this ValuesParam parameter";

  public final static String MESSAGE_ADD = "Please provide the name, the description (optional) and the values of this new ValuesParam parameter";

  public final static String MESSAGE_GLOBAL_EDIT = "Here is the information related to the global parameter that you wish to edit";
  public final static String MESSAGE_GLOBAL_ADD = "Please provide the name, the description (optional) and the values of this new global parameter";

  public final static String PAGE_NAME = "EditServiceValuesParamPage";

  public final static String DID_YOU_KNOW_ADD = DidYouKnowMessages.getString("EditServiceValuesParamPage.add");
  public final static String DID_YOU_KNOW_EDIT = DidYouKnowMessages.getString("EditServiceValuesParamPage.edit");

  public final static String DID_YOU_KNOW_GLOBAL_ADD = DidYouKnowMessages.getString("EditServiceValuesParamPage.global.add");
  public final static String DID_YOU_KNOW_GLOBAL_EDIT = DidYouKnowMessages.getString("EditServiceValuesParamPage.global.edit");

  /**
   * Filter handed to UICompositeUtil.getSelection so that Edit, Remove, Up, Down and double-click
   * act on ValueHolder rows only; the listeners treat a null result as an empty or unsupported
   * selection and show an error instead of acting.
   */
  public final static Class[] EDIT_ACCEPT_CLASSES = new Class[] {ValueHolder.class};

  // ------------------------------------------------------------------------

  private List mOriginalValues;
  /**
   * Working copy that the table shows and the buttons change; it stays null when mParameter is not
   * a ValuesParam, and finish then compares the original list against null.
   */
  private ValuesParam mCopyParameter;
  /**
   * Assigned in addValuesContent; updateButtonsState checks it for null before reading its
   * selection.
   */
  private StructuredViewer mViewer;

  private Button mAddButton;
  private Button mEditButton;
  private Button mRemoveButton;
  private Button mMoveUpButton;
  private Button mMoveDownButton;

  public EditServiceValuesParamPage(int mode,
                                    PortalSettings portalSettings,
                                    Object parameterParent,
                                    Parameter parameter) {
    // ADD_MODE means add and any other value means edit. The text is global only when the
    // parameter's parent is a GlobalParam.
    super(PAGE_NAME,
          (mode == ADD_MODE ? (isGlobalParameter(parameter) ? DID_YOU_KNOW_GLOBAL_ADD : DID_YOU_KNOW_ADD) //
                     : (isGlobalParameter(parameter) ? DID_YOU_KNOW_GLOBAL_EDIT : DID_YOU_KNOW_EDIT)),
          mode,
          portalSettings,
          parameterParent,
          parameter);

    // Title and message follow the same four-way choice as the did-you-know text; for example,
    // editing a parameter whose parent is a GlobalParam gives TITLE_GLOBAL_EDIT and
    // MESSAGE_GLOBAL_EDIT.
    setTitle(mode == ADD_MODE ? (isGlobalParameter(parameter) ? TITLE_GLOBAL_ADD : TITLE_ADD)
                       : (isGlobalParameter(parameter) ? TITLE_GLOBAL_EDIT : TITLE_EDIT));
    setMessage(mode == ADD_MODE ? (isGlobalParameter(parameter) ? MESSAGE_GLOBAL_ADD : MESSAGE_ADD)
                         : (isGlobalParameter(parameter) ? MESSAGE_GLOBAL_EDIT : MESSAGE_EDIT));
  }

  /**
   * Looks at the parameter's own parent, not at the parameterParent constructor argument; a null
   * parameter gives a null parent and so false, which selects the non-global texts.
   */
  private static boolean isGlobalParameter(Parameter parameter) {
    Object parameterParent = parameter != null ? parameter.getParent() : null;
    return parameterParent instanceof GlobalParam;
  }

  @Override
  protected Parameter createNewParameter() {
    return new ValuesParam();
  }

  @Override
  protected void addValuesContent(Composite client) {
    Group group = UICompositeUtil.createGroup(client, "Values", 2, 2); // Values
    // The table must exist before updateFromModel sets its input and before updateButtonsState
    // reads its selection.
    mViewer = createTableViewer(group);
    createActionButtons(group);
  }

  @Override
  protected void updateFromModel() {
    super.updateFromModel();

    // mOriginalValues holds the list that getValues returns, with no copy made here, and serves as
    // the baseline for the comparison in finish; the copy from getCopy becomes the editing target.
    if (mParameter != null && mParameter instanceof ValuesParam) {
      mOriginalValues = ((ValuesParam) mParameter).getValues();
      mCopyParameter = (ValuesParam) mParameter.getCopy();
    }

    // Sets the providers, the input and the listeners; with a null copy the viewer input is null.
    populateViewer(mViewer, mCopyParameter);

    // Must be called after, just to update buttons state
    updateButtonsState(null);
  }

  @Override
  protected void attachListeners() {
    super.attachListeners();

    // The buttons exist by this point because addValuesContent created them.
    attacheListenersToButtons();
  }

  //--------------------------------------------------------------------------

  @Override
  public void finish() {
    // Update the strings...
    if (!isSameStringList(mOriginalValues, mCopyParameter == null ? null : mCopyParameter.getValues())) {
      // A fresh list is built from the copy's values instead of handing over the copy's own list;
      // with a null copy the new list stays empty.
      List newValues = new ArrayList();
      if (mCopyParameter != null) {
        UICompositeUtil.addAllIfNotNull(newValues, mCopyParameter.getValues());
      }
      if (mParameter instanceof ValuesParam) {
        ((ValuesParam) mParameter).setValues(newValues);
      }
      // mDirty is set only when the value list really changed, so opening and finishing the page
      // without edits leaves the flag as it was.
      mDirty = true;
    }

    // Runs last, after the value list and mDirty are settled.
    super.finish();
  }

  //--------------------------------------------------------------------------

  private StructuredViewer createTableViewer(Composite parent) {
    // FULL_SELECTION highlights the whole row, and the scroll bars let a long list fit inside the
    // fixed table height.
    final int style = SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION;
    TableViewer tableViewer = new TableViewer(parent, style);

    Control table = tableViewer.getControl();
    GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
    gridData.horizontalSpan = 1;
    table.setLayoutData(gridData);
    // A height of 150 pixels is fixed, and SWT.DEFAULT leaves the width to the layout.
    UICompositeUtil.setWidthHeight(table, SWT.DEFAULT, 150);

    return tableViewer;
  }

  private void createActionButtons(Composite parent) {
    // One-column container, so the buttons stack vertically beside the table.
    Composite container = UICompositeUtil.createFillBothComposite(parent, 1, 1);
    Dialog.applyDialogFont(container);
    GridLayout layout = (GridLayout) container.getLayout();
    // No top margin keeps the first button level with the table, and VERTICAL_ALIGN_BEGINNING pins
    // the column to the top of the group instead of centring it.
    layout.makeColumnsEqualWidth = false;
    layout.marginHeight = 0;
    layout.marginWidth = 5;
    container.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

    // Create the buttons.
    mAddButton = createButton(
                              "Add...", container);
    mEditButton = createButton(
                               "Edit...", container);
    mRemoveButton = createButton(
                                 "Remove", container);
    mMoveUpButton = createButton(
                                 "Up", container);
    mMoveDownButton = createButton(
                                   "Down", container);
  }

  private Button createButton(String label, Composite container) {
    Button button = new Button(container, SWT.PUSH);
    button.setText(label);
    // In a single grid column FILL_HORIZONTAL stretches each button to the widest one, so all five
    // share the width of the longest label.
    button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));

    return button;
  }

  private void attacheListenersToButtons() {
    // Add needs no selection; the other four buttons first reduce the table selection to a
    // ValueHolder and open an error dialog instead of acting when that gives null.
    mAddButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        addButtonPressed();
      }
    });

    mEditButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        Object selection = UICompositeUtil.getSelection(mViewer.getSelection(), EDIT_ACCEPT_CLASSES);
        if (selection == null) {
          MessageDialog.openError(mAddButton.getShell(), //
                                  "Error while trying to edit the selection",
                                  "Either the selection is empty or you are trying to edit a selection that is not supported. Please make a different selection and try again.");
        } else {
          editButtonPressed(selection);
        }
      }
    });

    mRemoveButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        Object selection = UICompositeUtil.getSelection(mViewer.getSelection(), EDIT_ACCEPT_CLASSES);
        if (selection == null) {
          MessageDialog.openError(mRemoveButton.getShell(), //
                                  "Error while trying to remove the selection",
                                  "Either the selection is empty or you are trying to remove a selection that is not supported. Please make a different selection and try again.");
        } else {
          removeButtonPressed(selection);
        }
      }
    });

    mMoveUpButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        Object selection = UICompositeUtil.getSelection(mViewer.getSelection(), EDIT_ACCEPT_CLASSES);
        if (selection == null) {
          MessageDialog.openError(mMoveUpButton.getShell(), //
                                  "Error while trying to move up the selection",
                                  "Either the selection is empty or you are trying to move a selection that is not supported. Please make a different selection and try again.");
        } else {
          // A delta of -1 moves the value one place toward the top of the list.
          upDownButtonPressed(selection, -1);
        }
      }
    });

    mMoveDownButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        Object selection = UICompositeUtil.getSelection(mViewer.getSelection(), EDIT_ACCEPT_CLASSES);
        if (selection == null) {
          MessageDialog.openError(mMoveDownButton.getShell(), //
                                  "Error while trying to move down the selection",
                                  "Either the selection is empty or you are trying to move a selection that is not supported. Please make a different selection and try again.");
        } else {
          // A delta of +1 moves the value one place toward the bottom of the list.
          upDownButtonPressed(selection, +1);
        }
      }
    });
  }

  /**
   * Passes the working copy as the dialog's parent and null as the holder, whereas
   * editButtonPressed passes the selected holder and that holder's parent.
   */
  private void addButtonPressed() {
    EditValueHolderDialog dialog = new EditValueHolderDialog(mEditButton.getShell(), //
                                                             "Add a parameter value",
                                                             mCopyParameter,
                                                             null);
    dialog.open();

    // We check if the dialog was dirty i.e. if the model was updated when clicking
    // on UI buttons
    if (dialog.isDirty()) {
      // The whole table is refreshed, and only when the dialog reports that it changed the model.
      mViewer.refresh();
    }
  }

  /**
   * Also reached from a double-click, where the filtered selection may be null; the instanceof
   * check then turns the call into a no-op.
   */
  private void editButtonPressed(Object selection) {
    if (selection instanceof ValueHolder) {
      ValueHolder selectedStringHolder = (ValueHolder) selection;
      Object parentOfSelectedStringHolder = selectedStringHolder.getParent();
      EditValueHolderDialog dialog = new EditValueHolderDialog(mEditButton.getShell(), //
                                                               "Edit a parameter value",
                                                               parentOfSelectedStringHolder,
                                                               selectedStringHolder);
      dialog.open();

      // We check if the dialog was dirty i.e. if the model was updated when clicking
      // on UI buttons
      if (dialog.isDirty()) {
        // Refreshes only the edited row, not the whole table.
        mViewer.refresh(selectedStringHolder);
      }
    }
  }

  /**
   * Removes the node through its own parent and opens a separate error for each failure: a
   * selection that is not an INode, a missing or non-INode parent, and a removeChild call that
   * returns false.
   */
  private void removeButtonPressed(Object selection) {
    if (selection instanceof INode) {
      INode nodeToRemove = (INode) selection;
      Object parentObject = nodeToRemove.getParent();
      if (parentObject != null && parentObject instanceof INode) {
        INode parent = (INode) parentObject;
        boolean removed = parent.removeChild(nodeToRemove);
        if (removed) {
          mViewer.refresh();
        } else {
          MessageDialog.openError(mRemoveButton.getShell(), //
                                  "Error while trying to remove the selection",
                                  "There seems to be inconsistency in the model, removing the selection is not possible. Please make a different selection and try again.");
        }
      } else {
        MessageDialog.openError(mRemoveButton.getShell(), //
                                "Error while trying to remove the selection",
                                "The selection you made does not appear to have a parent, removing it is not possible. Please make a different selection and try again.");
      }
    } else {
      MessageDialog.openError(mRemoveButton.getShell(), //
                              "Error while trying to remove the selection",
                              "Removing the selection you made is not supported. Please make a different selection and try again.");
    }
  }

  /**
   * 
   * @param selection The selected object
   * @param delta negative number is up and positive numbers is down.
   */
  private void upDownButtonPressed(Object selection, int delta) {
    // The index comes from getChildren but is applied to getValues, so both must list the entries
    // in the same order. For example, with values [a,b,c], selecting b and passing -1 gives [a,c]
    // after removal, the index becomes 0, and b is inserted to give [b,a,c].
    if (selection instanceof ValueHolder) {
      // With no working copy there is no list to reorder, so nothing happens.
      if (mCopyParameter == null) {
        return;
      }

      ValueHolder selectedHolder = (ValueHolder) selection;

      int indexOfSelected = Utils.getIndexOf(selectedHolder, mCopyParameter.getChildren());
      if (indexOfSelected > -1) { // Safety
        // First remove
        List newArray = new ArrayList();
        newArray.addAll(mCopyParameter.getValues());

        Object objectToMove = newArray.get(indexOfSelected);
        newArray.remove(indexOfSelected);

        indexOfSelected += delta;
        // An index equal to the size is accepted and appends at the end. Moving c down in [a,b,c]
        // gives index 3 against size 2, so the move is skipped; moving a up gives -1 and is also
        // skipped.
        if (indexOfSelected > -1 && indexOfSelected <= newArray.size()) {
          // Add the object and notify
          mCopyParameter.getValues().add(indexOfSelected, objectToMove);
          newArray.add(indexOfSelected, objectToMove);
          // The reordered list replaces the copy's values.
          mCopyParameter.setValues(newArray);

          mViewer.refresh();
          // Reselects the moved entry at its new index, and the selection-changed listener then
          // recomputes Up and Down for its new position.
          mViewer.setSelection(new StructuredSelection(mCopyParameter.getChildren()[indexOfSelected]));
          // Moves focus back to the table, since pressing the button took it.
          mViewer.getControl().setFocus();
        }
      }
    }
  }

  // Viewer
  // ---------------------------------------------------------------------

  private void populateViewer(StructuredViewer viewer, Object input) {
    // Each call registers another selection listener and another double-click listener on the same
    // viewer.
    viewer.setContentProvider(new PortalConfigurationContentProvider());
    viewer.setLabelProvider(new PortalConfigurationLabelProvider());
    viewer.setInput(input);

    viewer.addSelectionChangedListener(new ISelectionChangedListener() {
      public void selectionChanged(SelectionChangedEvent event) {
        updateButtonsState(event.getSelection());
      }
    });

    viewer.addDoubleClickListener(new IDoubleClickListener() {

      @Override
      public void doubleClick(DoubleClickEvent event) {
        // A double-click first updates the buttons and then opens the edit dialog directly for a
        // ValueHolder row; other rows cause no dialog.
        updateButtonsState(event.getSelection());
        editButtonPressed(UICompositeUtil.getSelection(event.getSelection(), EDIT_ACCEPT_CLASSES));
      }

    });
  }

  /**
   * The call updateButtonsState(null) in updateFromModel resolves to this overload, because
   * ISelection is more specific than Object. The call filters the selection to a ValueHolder and
   * delegates to the Object overload.
   */
  private void updateButtonsState(ISelection selection) {
    Object selectedObject = UICompositeUtil.getSelection(selection, EDIT_ACCEPT_CLASSES);
    updateButtonsState(selectedObject);
  }

  /**
   * Starts from the no-selection state, with only Add enabled, and widens it. Both the filtered
   * object and the viewer's own selection must be non-null before any other button is turned on.
   */
  private void updateButtonsState(Object selectedObject) {
    mAddButton.setEnabled(true);
    mEditButton.setEnabled(false);
    mRemoveButton.setEnabled(false);
    mMoveUpButton.setEnabled(false);
    mMoveDownButton.setEnabled(false);

    Object selection = UICompositeUtil.getSelection(mViewer != null ? mViewer.getSelection() : null);
    if (selectedObject == null || selection == null) {
      mAddButton.setEnabled(true);
      mEditButton.setEnabled(false);
      mRemoveButton.setEnabled(false);
      mMoveUpButton.setEnabled(false);
      mMoveDownButton.setEnabled(false);
      return;
    }

    // A Parameter selection keeps the defaults, with only Add enabled.
    if (selectedObject instanceof Parameter) {
      // Why not using the canEdit boolean ?
      return;
    }

    if (selectedObject instanceof ValueHolder) {
      ValueHolder selectedStringHolder = (ValueHolder) selectedObject;
      mAddButton.setEnabled(true);
      mEditButton.setEnabled(true);
      mRemoveButton.setEnabled(true);

      // Up and Down need at least two values to have anywhere to move.
      if (mCopyParameter.getValues() == null || mCopyParameter.getValues().size() < 2) {
        mMoveUpButton.setEnabled(false);
        mMoveDownButton.setEnabled(false);
      } else {
        // With three children, index 0 enables only Down, index 2 enables only Up, and index 1
        // enables both; an index of -1, for a holder not found among the children, disables both.
        Object[] children = mCopyParameter != null ? mCopyParameter.getChildren() : new Object[0];
        int indexOfSelected = Utils.getIndexOf(selectedStringHolder, children);
        if (indexOfSelected < 0) {
          mMoveUpButton.setEnabled(false);
          mMoveDownButton.setEnabled(false);
        } else {
          if (indexOfSelected == 0) { // We disable 'Up' for the first element of
                                      // the list
            mMoveUpButton.setEnabled(false);
            mMoveDownButton.setEnabled(true);
          } else if (indexOfSelected == children.length - 1) { // We disable down for the last element of the list
            mMoveUpButton.setEnabled(true);
            mMoveDownButton.setEnabled(false);
          } else {
            mMoveUpButton.setEnabled(true);
            mMoveDownButton.setEnabled(true);
          }
        }
      }
    }
  }

}
