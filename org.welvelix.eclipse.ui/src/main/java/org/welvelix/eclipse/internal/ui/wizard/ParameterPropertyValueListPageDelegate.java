/*
 * Builds and drives a tree of a parameter's values and properties, with Add, Edit, Remove, Expand
 * All and Collapse All buttons beside it. The owning page must call addValuesContent first to
 * create the widgets, then attachListeners to wire the buttons and updateFromModel to bind a
 * Parameter, since the handlers and state updates use those widgets. Selection changes recompute
 * which buttons are enabled. Add and edit open EditParameterPropertyValueWizard in a modal dialog
 * and refresh the tree when it reports changes, and remove detaches the selected node from its
 * parent.
 */
package org.welvelix.eclipse.internal.ui.wizard;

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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.welvelix.eclipse.core.exoservices.Parameter;
import org.welvelix.eclipse.core.exoservices.Property;
import org.welvelix.eclipse.core.portal.model.INode;
import org.welvelix.eclipse.core.portal.model.ValueHolder;
import org.welvelix.eclipse.ui.common.PortalConfigurationContentProvider;
import org.welvelix.eclipse.ui.common.PortalConfigurationLabelProvider;
import org.welvelix.eclipse.ui.common.UICompositeUtil;

public class ParameterPropertyValueListPageDelegate
{

   /**
    * Passed to UICompositeUtil.getSelection whenever a double click or the edit and remove buttons
    * read the selection, so only these types are offered for editing or removal.
    */
   public static final Class[] EDIT_ACCEPT_CLASSES = new Class[]{ValueHolder.class, Property.class};

   /**
    * Always a TreeViewer, created in createTreeViewer, which is why the expand and collapse
    * handlers can cast it.
    */
   private StructuredViewer mViewer;

   private List mOriginalValues;

   /**
    * The parameter shown in the tree; set by updateFromModel and handed to the add wizard as the
    * owner of new values.
    */
   private Parameter mParameter;

   private String mDidYouKnowAdd;

   private String mDidYouKnowEdit;

   private Shell mShell;

   private Button mAddButton;

   private Button mEditButton;

   private Button mRemoveButton;

   private Button mExpandAllButton;

   private Button mCollapseAllButton;

   /**
    * The two texts go to the add and edit wizards respectively.
    */
   public ParameterPropertyValueListPageDelegate(String pDidYouKnowAdd, String pDidYouKnowEdit)
   {
      mDidYouKnowAdd = pDidYouKnowAdd;
      mDidYouKnowEdit = pDidYouKnowEdit;
   }

   /**
    * Caches the shell for the wizard dialogs, then creates the Values group with the tree and the
    * button column inside it.
    */
   protected void addValuesContent(Composite pClient)
   {
      mShell = pClient.getShell();

      Group group = UICompositeUtil.createGroup(pClient, "Values", 2, 2);
      mViewer = createTreeViewer(group);
      createActionButtons(group);
   }

   private StructuredViewer createTreeViewer(Composite parent)
   {
      // Border, both scroll bars and full-row selection.
      int style = SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.BORDER;
      TreeViewer treeViewer = new TreeViewer(parent, style);
      Control tree = treeViewer.getControl();
      GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
      gridData.horizontalSpan = 1;
      tree.setLayoutData(gridData);
      // Requests a height of 150 while leaving the width to the layout.
      UICompositeUtil.setWidthHeight(tree, SWT.DEFAULT, 150);
      return treeViewer;
   }

   private void createActionButtons(Composite pParent)
   {
      Composite container = UICompositeUtil.createFillBothComposite(pParent, 1, 1);
      Dialog.applyDialogFont(container);

      // The cast relies on createFillBothComposite giving the container a GridLayout.
      GridLayout layout = (GridLayout) container.getLayout();
      layout.makeColumnsEqualWidth = false;
      layout.marginHeight = 0;
      layout.marginWidth = 5;
      // Aligns the button column to the top of the group instead of stretching it.
      container.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

      mAddButton = createButton("Add...", container);
      mEditButton = createButton("Edit...", container);
      mRemoveButton = createButton("Remove", container);
      mExpandAllButton = createButton("Expand All", container);
      mCollapseAllButton = createButton("Collapse All", container);
   }

   private Button createButton(String pLabel, Composite pContainer)
   {
      Button button = new Button(pContainer, SWT.PUSH);
      button.setText(pLabel);
      button.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL
         | GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING));
      return button;
   }

   protected void updateFromModel(Parameter pParameter)
   {
      mParameter = pParameter;
      populateViewer(mViewer, mParameter);
      // The null literal resolves to the ISelection overload, the more specific one, so the button
      // state is recomputed with no selection after each new binding.
      updateButtonsState(null);
   }

   private void populateViewer(StructuredViewer pViewer, Object pInput)
   {
      pViewer.setContentProvider(new PortalConfigurationContentProvider());
      pViewer.setLabelProvider(new PortalConfigurationLabelProvider());
      pViewer.setInput(pInput);

      pViewer.addSelectionChangedListener(new ISelectionChangedListener()
      {
         public void selectionChanged(SelectionChangedEvent pEvent)
         {
            updateButtonsState(pEvent.getSelection());
         }
      });
      // A double click first refreshes the button state and then edits the clicked value or
      // property directly.
      pViewer.addDoubleClickListener(new IDoubleClickListener()
      {
         public void doubleClick(DoubleClickEvent pEvent)
         {
            updateButtonsState(pEvent.getSelection());
            editButtonPressed(UICompositeUtil.getSelection(pEvent.getSelection(), EDIT_ACCEPT_CLASSES));
         }
      });
   }

   /**
    * Reduces the viewer selection to an object of an accepted class before deciding the button
    * state.
    */
   private void updateButtonsState(ISelection pSelection)
   {
      Object selectedObject = UICompositeUtil.getSelection(pSelection, EDIT_ACCEPT_CLASSES);
      updateButtonsState(selectedObject);
   }

   private void updateButtonsState(Object pModelObject)
   {
      // Starts from the state for no selection: only Add is enabled, and expand and collapse stay
      // off unless the parameter has children.
      mAddButton.setEnabled(true);
      mEditButton.setEnabled(false);
      mRemoveButton.setEnabled(false);
      mExpandAllButton.setEnabled(false);
      mCollapseAllButton.setEnabled(false);

      if (mParameter != null)
      {
         Object[] values = mParameter.getChildren();
         if (values != null && values.length > 0)
         {
            mExpandAllButton.setEnabled(true);
            mCollapseAllButton.setEnabled(true);
         }
      }

      // The branch below also needs the viewer itself to still hold a selection, read here without
      // the class filter.
      Object selection =
         UICompositeUtil.getSelection(((mViewer != null) ? mViewer.getSelection() : null));

      // A Parameter never enables edit or remove. Example: a selected ValueHolder enables Add and
      // Edit but not Remove, and a selected Property enables all three.
      if (pModelObject != null && selection != null && !(pModelObject instanceof Parameter))
      {
         if (pModelObject instanceof ValueHolder)
         {
            ValueHolder value = (ValueHolder) pModelObject;
            mAddButton.setEnabled(true);
            mEditButton.setEnabled(true);
            mRemoveButton.setEnabled(false);
            return;
         }
         else if (pModelObject instanceof Property)
         {
            Property value = (Property) pModelObject;
            mAddButton.setEnabled(true);
            mEditButton.setEnabled(true);
            mRemoveButton.setEnabled(true);
            return;
         }
      }
      // Any other case falls back to Add only.
      mAddButton.setEnabled(true);
      mEditButton.setEnabled(false);
      mRemoveButton.setEnabled(false);
   }

   protected void attachListeners()
   {
      attacheListenersToButtons();
   }

   private void attacheListenersToButtons()
   {
      mAddButton.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent pEvent)
         {
            addButtonPressed();
         }
      });

      mEditButton.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent pEvent)
         {
            // A null result means nothing is selected or the selection is outside
            // EDIT_ACCEPT_CLASSES; the user then gets an error instead of a wizard.
            Object selection =
               UICompositeUtil.getSelection(mViewer.getSelection(), EDIT_ACCEPT_CLASSES);
            if (selection == null)
            {
               MessageDialog
                  .openError(
                     mAddButton.getShell(),
                     "Error while trying to edit the selection",
                     "Either the selection is empty or you are trying to edit a selection that is not supported. Please make a different selection and try again.");
            }
            else
            {
               editButtonPressed(selection);
            }
         }
      });

      mRemoveButton.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent pEvent)
         {
            Object selection =
               UICompositeUtil.getSelection(mViewer.getSelection(), EDIT_ACCEPT_CLASSES);
            if (selection == null)
            {
               MessageDialog
                  .openError(
                     mRemoveButton.getShell(),
                     "Error while trying to remove the selection",
                     "Either the selection is empty or you are trying to remove a selection that is not supported. Please make a different selection and try again.");
            }
            else
            {
               removeButtonPressed(selection);
            }
         }
      });

      mExpandAllButton.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent pEvent)
         {
            ((TreeViewer) mViewer).expandAll();
         }
      });
      mCollapseAllButton.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent pEvent)
         {
            ((TreeViewer) mViewer).collapseAll();
         }
      });
   }

   /**
    * Opens the add wizard modally for the bound parameter with no property. When it reports
    * changes, the whole tree is refreshed and the parameter's last child is selected and revealed.
    */
   private void addButtonPressed()
   {
      EditParameterPropertyValueWizard wizard =
         new EditParameterPropertyValueWizard(EditParameterPropertyValueWizard.ADD_MODE, mDidYouKnowAdd, mParameter, null);

      WizardDialog container = new WizardDialog(mShell, wizard);
      container.open();
      if (wizard.isDirty())
      {
         mViewer.refresh();
         Object[] children = mParameter.getChildren();
         if (children != null && children.length > 0)
         {
            // Example: with three children after the add, children[2] is selected and scrolled
            // into view, and focus moves to the tree.
            mViewer.setSelection(new StructuredSelection(children[children.length - 1]), true);
            mViewer.getControl().setFocus();
         }
      }
   }

   /**
    * Edits always act on a Property: a selected ValueHolder is replaced by its parent, and
    * anything else does nothing.
    */
   private void editButtonPressed(Object pSelection)
   {
      Property property = null;
      if (pSelection instanceof Property)
      {
         property = (Property) pSelection;
      }
      else if (pSelection instanceof ValueHolder)
      {
         property = (Property) ((ValueHolder) pSelection).getParent();
      }

      if (property != null)
      {
         // The edit wizard gets the property's own parent plus the property, and only that
         // property's subtree is refreshed when the wizard reports changes.
         Object parent = property.getParent();
         EditParameterPropertyValueWizard wizard =
            new EditParameterPropertyValueWizard(EditParameterPropertyValueWizard.EDIT_MODE, mDidYouKnowEdit, parent, property);

         WizardDialog container = new WizardDialog(mShell, wizard);
         container.open();
         if (wizard.isDirty())
         {
            mViewer.refresh(property);
         }

         // The selection is restored only when the argument is an ISelection; focus returns to the
         // tree either way.
         if (pSelection instanceof ISelection)
            mViewer.setSelection((ISelection) pSelection, true);
         mViewer.getControl().setFocus();
      }
   }

   /**
    * Removal works on any INode: it asks the node's parent to drop it and refreshes the tree on
    * success. A false result from removeChild, a parent that is not an INode, or a selection that
    * is not an INode each lead to their own error dialog.
    */
   private void removeButtonPressed(Object pSelection)
   {
      if (pSelection instanceof INode)
      {
         INode node = (INode) pSelection;
         Object object = node.getParent();
         if (object != null && object instanceof INode)
         {
            INode parent = (INode) object;
            boolean removed = parent.removeChild(node);
            if (removed)
            {
               mViewer.refresh();
            }
            else
            {
               MessageDialog
                  .openError(
                     mRemoveButton.getShell(),
                     "Error while trying to remove the selection",
                     "There seems to be inconsistency in the model, removing the selection is not possible. Please make a different selection and try again.");
            }
         }
         else
         {
            MessageDialog
               .openError(
                  mRemoveButton.getShell(),
                  "Error while trying to remove the selection",
                  "The selection you made does not appear to have a parent, removing it is not possible. Please make a different selection and try again.");
         }
      }
      else
      {
         MessageDialog
            .openError(
               mRemoveButton.getShell(),
               "Error while trying to remove the selection",
               "Removing the selection you made is not supported. Please make a different selection and try again.");
      }
   }

}
