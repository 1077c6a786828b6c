/*
 * Builds a collapsible Eclipse Forms section that shows a service Configuration as a tree, with
 * buttons to add service configurations and global parameters and to edit or remove the selected
 * node. Tree selections and double-clicks are passed to the managed form and decide which buttons
 * are enabled. Each button handler filters the current selection by its accepted classes, then
 * opens a wizard or removes the node from its parent. Changes are reported through PortalSettings,
 * which is marked dirty and notified; change events coming back from PortalSettings only mark this
 * part stale, so the tree is rebuilt on the next form refresh. If no configuration exists, the
 * first add that the wizard actually changes creates one.
 */
package org.welvelix.eclipse.internal.ui.editor;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.welvelix.eclipse.core.exoservices.Configuration;
import org.welvelix.eclipse.core.exoservices.GlobalParam;
import org.welvelix.eclipse.core.exoservices.ObjectParam;
import org.welvelix.eclipse.core.exoservices.Parameter;
import org.welvelix.eclipse.core.exoservices.PropertiesParam;
import org.welvelix.eclipse.core.exoservices.ServiceConfiguration;
import org.welvelix.eclipse.core.exoservices.ValueParam;
import org.welvelix.eclipse.core.exoservices.ValuesParam;
import org.welvelix.eclipse.core.portal.IPortalSettingsConfigurationChangedListener;
import org.welvelix.eclipse.core.portal.PortalSettings;
import org.welvelix.eclipse.core.portal.model.INode;
import org.welvelix.eclipse.internal.ui.wizard.EditServiceParameterWizard;
import org.welvelix.eclipse.internal.ui.wizard.EditServiceWizard;
import org.welvelix.eclipse.ui.common.PortalConfigurationContentProvider;
import org.welvelix.eclipse.ui.common.PortalConfigurationLabelProvider;
import org.welvelix.eclipse.ui.common.UICompositeUtil;

public class ServicesSection extends SectionPart implements
    IPortalSettingsConfigurationChangedListener
{

   /**
    * Types that the Edit button and a double-click accept from the tree selection; GlobalParam is
    * not listed.
    */
   public static final Class EDIT_ACCEPT_CLASSES[] = new Class[]{
      ServiceConfiguration.class, ObjectParam.class, PropertiesParam.class, ValuesParam.class,
      ValueParam.class};

   /**
    * Types that the Remove button accepts; it holds the same five types as EDIT_ACCEPT_CLASSES,
    * but the two arrays are separate, so changing one does not change the other.
    */
   public static final Class REMOVE_ACCEPT_CLASSES[] = new Class[]{
      ServiceConfiguration.class, ObjectParam.class, PropertiesParam.class, ValuesParam.class,
      ValueParam.class};

   private TreeViewer mTreeViewer;

   private Button mAddButton;

   private Button mAddGlobalButton;

   private Button mEditButton;

   private Button mRemoveButton;

   /**
    * Root of the tree. It may be null until the first add that the wizard changes, which then
    * replaces it with a newly built Configuration.
    */
   private Configuration mConfiguration;

   private PortalSettings mPortalSettings;

   /**
    * When true, every button is disabled and every handler returns before doing anything.
    */
   private boolean mReadOnly = false;

   /**
    * Height hint in pixels given to the tree control when it is created.
    */
   private int mInitHeight;

   /**
    * Vertical gap in pixels, written to the section's clientVerticalSpacing.
    */
   public static final int CLIENT_VSPACING = 4;

   public ServicesSection(boolean pReadOnly, Configuration pConfiguration,
      PortalSettings pPortalSettings, String pTitle, String pDescription, int pInitHeight,
      IManagedForm pManagedForm, Composite pParent, boolean pExpand)
   {
      // The section always has a twistie; pExpand only decides whether it starts expanded.
      super(pParent, pManagedForm.getToolkit(), Section.DESCRIPTION | Section.TITLE_BAR
         | (pExpand ? (Section.TWISTIE | Section.EXPANDED) : Section.TWISTIE));
      // initialize must run before anything calls getManagedForm, which the tree listeners and all
      // handlers rely on.
      initialize(pManagedForm);

      mReadOnly = pReadOnly;

      mConfiguration = pConfiguration;
      mPortalSettings = pPortalSettings;
      if (mPortalSettings != null)
      {
         // Subscribes to changes of this configuration; the three callbacks at the end of the
         // class then mark the part stale.
         mPortalSettings.addConfigurationChangedListener(mConfiguration, this);
      }
      mInitHeight = pInitHeight;

      getSection().clientVerticalSpacing = CLIENT_VSPACING;
      // Stores this part on the section widget under the key "part", so code that holds only the
      // Section can get back to it.
      getSection().setData("part", this);
      getSection().setText(pTitle);
      getSection().setDescription(pDescription);

      GridData gd = new GridData(GridData.FILL_HORIZONTAL);
      getSection().setLayoutData(gd);

      final FormToolkit toolkit = pManagedForm.getToolkit();
      // The client is built last because it reads mConfiguration, mReadOnly and mInitHeight, which
      // are set above.
      createSectionClient(getSection(), toolkit);

   }

   private void createSectionClient(Section pSection, final FormToolkit pToolkit)
   {
      Composite container =
         UICompositeUtil.createContainer(pSection, 2, 2, 5, pToolkit);

      mTreeViewer = createTreeViewer(container, SWT.FULL_SELECTION, pToolkit);

      createActionButtons(container, pToolkit);

      // Called with no selection and before any listener exists, so Edit and Remove start disabled
      // and the add buttons start enabled unless a read-only flag is set.
      updateButtonsState(null);

      attacheListenersToButtons();

      // The providers are set before the input, because a JFace TreeViewer requires a content
      // provider when setInput is called.
      mTreeViewer.setContentProvider(new PortalConfigurationContentProvider(true));
      mTreeViewer.setLabelProvider(new PortalConfigurationLabelProvider());
      mTreeViewer.setInput(mConfiguration);

      mTreeViewer.addSelectionChangedListener(new ISelectionChangedListener()
      {
         public void selectionChanged(SelectionChangedEvent pEvent)
         {
            // Passes the selection on to the managed form first, then updates the buttons to match
            // it.
            getManagedForm().fireSelectionChanged(ServicesSection.this, pEvent.getSelection());

            updateButtonsState(pEvent.getSelection());
         }
      });
      
      mTreeViewer.addDoubleClickListener(new IDoubleClickListener() {
         
         public void doubleClick(DoubleClickEvent pEvent) {
            // A double-click first does everything a selection change does, then tries to edit the
            // clicked node.
            getManagedForm().fireSelectionChanged(ServicesSection.this, pEvent.getSelection());

            updateButtonsState(pEvent.getSelection());
            
            Object selection = UICompositeUtil.getSelection(pEvent.getSelection(), EDIT_ACCEPT_CLASSES);
            
            // When the filter yields null, editButtonPressed does nothing, since null matches
            // neither of its instanceof tests; unlike the Edit button, no error dialog is shown.
            editButtonPressed(selection);
         }
      });

      // Lets the toolkit paint its borders for the container's children before the container
      // becomes the section client.
      pToolkit.paintBordersFor(container);
      pSection.setClient(container);
   }

   private void createActionButtons(Composite pContainer, final FormToolkit pToolkit)
   {

      // right buttons
      Composite container = UICompositeUtil.createContainer(pContainer, 1, 1, 0, pToolkit);
      // Top-aligned so that Edit and Remove sit at the top of their column.
      container.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
      mEditButton = createButton("Edit...", container, pToolkit);
      mRemoveButton = createButton("Remove", container, pToolkit);

      // bottom buttons
      Composite container2 = UICompositeUtil.createContainer(pContainer, 2, 1, 0, pToolkit);
      container2.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

      // The add buttons ignore the selection and always work on the whole configuration.
      mAddButton = createButton("Add Service Configuration...", container2, pToolkit);
      mAddGlobalButton = createButton("Add Global Parameter...", container2, pToolkit);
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

      mAddGlobalButton.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent pEvent)
         {
            addGlobalButtonPressed();
         }
      });

      mEditButton.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent pEvent)
         {
            Object selection = UICompositeUtil.getSelection(mTreeViewer.getSelection(), EDIT_ACCEPT_CLASSES);

            // A null result covers both an empty selection and a type outside EDIT_ACCEPT_CLASSES;
            // the user gets an error dialog instead of a silent no-op.
            if (selection == null)
            {
               MessageDialog
                  .openError(
                     mAddButton.getShell(),
                     "Error while trying to edit the selection",
                     "Either the selection is empty or you are trying to edit a selection that is not supported. Please make a different selection and try again.");
            } else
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
               UICompositeUtil.getSelection(mTreeViewer.getSelection(), REMOVE_ACCEPT_CLASSES);

            // Same handling as Edit, but checked against REMOVE_ACCEPT_CLASSES.
            if (selection == null)
            {
               MessageDialog
                  .openError(
                     mAddButton.getShell(),
                     "Error while trying to remove the selection",
                     "Either the selection is empty or you are trying to remove a selection that is not supported. Please make a different selection and try again.");
            } else
            {
               removeButtonPressed(selection);
            }
         }
      });

   }

   private void addButtonPressed()
   {
      // Either read-only flag, the section's or the configuration's, makes the handler a no-op.
      if (mReadOnly)
      {
         return;
      }

      if (mConfiguration != null && mConfiguration.isReadOnly())
      {
         return;
      }

      boolean newConfiguration = false;
      Configuration config = null;
      // With no configuration, a fresh one is built; it is only adopted if the wizard reports a
      // change, so cancelling leaves mConfiguration null.
      if (mConfiguration == null)
      {
         newConfiguration = true;
         config = new Configuration();
      } else
      {
         config = mConfiguration;
      }

      EditServiceWizard wizard = new EditServiceWizard(null, config);
      WizardDialog container =
         new WizardDialog(getManagedForm().getForm().getShell(), wizard);

      container.open();

      if (wizard.isDirty())
      {
         // Adopting a new configuration: it becomes the portal's custom configuration, this part
         // subscribes to its changes, and the tree is re-rooted on it, all before the update event
         // below fires.
         if (newConfiguration)
         {
            mPortalSettings.setCustomPortalConfiguration(config);
            mPortalSettings.addConfigurationChangedListener(config, this);
            mConfiguration = config;
            mTreeViewer.setInput(mConfiguration);
         }

         // These three steps run only when the wizard changed something: they mark the settings
         // dirty, announce the update on the root, and tell the form its dirty state changed.
         mPortalSettings.markDirty();
         mPortalSettings.fireConfigurationElementUpdated(mConfiguration);
         getManagedForm().dirtyStateChanged();
      }
   }

   private void addGlobalButtonPressed()
   {
      if (mReadOnly)
      {
         return;
      }

      if (mConfiguration != null && mConfiguration.isReadOnly())
      {
         return;
      }

      boolean newGlobalParam = false;
      boolean newConfiguration = false;
      Configuration config = null;
      GlobalParam globalParam = null;
      if (mConfiguration == null)
      {
         newConfiguration = true;
         config = new Configuration();
      } else
      {
         config = mConfiguration;
      }

      // Only the first global parameter is ever edited. If the list is null or empty, a new
      // GlobalParam is created but not attached yet.
      List globalParams = config.getGlobalParam();
      if (globalParams == null || globalParams.size() < 1)
      {
         newGlobalParam = true;
         globalParam = new GlobalParam();
      } else
      {
         globalParam = (GlobalParam) globalParams.get(0);
      }

      EditServiceParameterWizard wizard =
         new EditServiceParameterWizard(ValuesParam.class, null, globalParam);
      WizardDialog container =
         new WizardDialog(getManagedForm().getForm().getShell(), wizard);

      container.open();

      if (wizard.isDirty())
      {
         if (newConfiguration)
         {
            mPortalSettings.setCustomPortalConfiguration(config);
            mPortalSettings.addConfigurationChangedListener(config, this);
            mConfiguration = config;
            mTreeViewer.setInput(mConfiguration);
         }

         // The new global parameter is attached only after the wizard changed something, and after
         // mConfiguration may have been replaced above, so it goes into the configuration the tree
         // is showing.
         if (newGlobalParam)
         {
            mConfiguration.addChild(globalParam);
         }

         mPortalSettings.markDirty();
         // Unlike addButtonPressed, the update event names the global parameter rather than the
         // root.
         mPortalSettings.fireConfigurationElementUpdated(globalParam);
         getManagedForm().dirtyStateChanged();
      }
   }

   private void editButtonPressed(Object pSelection)
   {
      if (mReadOnly)
      {
         return;
      }

      if (mConfiguration != null && mConfiguration.isReadOnly())
      {
         return;
      }

      // The two instanceof tests are independent; null or any other type opens no wizard.
      if (pSelection instanceof ServiceConfiguration)
      {
         ServiceConfiguration service = (ServiceConfiguration) pSelection;

         EditServiceWizard wizard = new EditServiceWizard(mPortalSettings, mConfiguration, service);
         WizardDialog container =
            new WizardDialog(getManagedForm().getForm().getShell(), wizard);

         container.open();

         // Only the form's dirty state is refreshed here; this method neither marks the portal
         // settings dirty nor fires an event.
         if (wizard.isDirty())
         {
            getManagedForm().dirtyStateChanged();
         }
      }

      if (pSelection instanceof Parameter)
      {
         Parameter parameter = (Parameter) pSelection;

         EditServiceParameterWizard wizard =
            new EditServiceParameterWizard(mPortalSettings, parameter);
         WizardDialog container =
            new WizardDialog(getManagedForm().getForm().getShell(), wizard);

         container.open();

         if (wizard.isDirty())
         {
            getManagedForm().dirtyStateChanged();
         }
      }
   }

   private void removeButtonPressed(Object pSelection)
   {
      if (mReadOnly)
      {
         return;
      }

      if (mConfiguration != null && mConfiguration.isReadOnly())
      {
         return;
      }

      // Removal needs a node whose parent is also an INode; a non-node selection or a node without
      // such a parent leads to one of the error dialogs below.
      if (pSelection instanceof INode)
      {
         INode node = (INode) pSelection;

         Object object = node.getParent();
         if (object != null && object instanceof INode)
         {

            INode parent = (INode) object;

            // A false result from removeChild is treated as a model inconsistency and reported in
            // the else branch.
            boolean removed = parent.removeChild(node);
            if (removed)
            {
               mPortalSettings.markDirty();
               getManagedForm().dirtyStateChanged();
               mPortalSettings.fireConfigurationElementRemoved(parent, node);

               // After a nested node is removed, its parent is selected and revealed; when the
               // parent is the root Configuration, the selection is not set here.
               if (!(parent instanceof Configuration))
               {
                  mTreeViewer.setSelection(new StructuredSelection(parent), true);
               }
               // Puts keyboard focus back on the tree.
               setFocus();
            } else
            {
               MessageDialog
                  .openError(
                     mAddButton.getShell(),
                     "Error while trying to remove the selection",
                     "There seems to be inconsistency in the model, removing the selection is not possible. Please make a different selection and try again.");
            }

         } else
         {
            MessageDialog
               .openError(
                  mAddButton.getShell(),
                  "Error while trying to remove the selection",
                  "The selection you made does not appear to have a parent, removing it is not possible. Please make a different selection and try again.");
         }

      } else
      {
         MessageDialog
            .openError(
               mAddButton.getShell(),
               "Error while trying to remove the selection",
               "Removing the selection you made is not supported. Please make a different selection and try again.");
      }
   }

   private Button createButton(String pLabel, Composite pContainer, final FormToolkit pToolkit)
   {

      Button button = pToolkit.createButton(pContainer, pLabel, SWT.PUSH);
      button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));

      return button;
   }

   private TreeViewer createTreeViewer(Composite parent, int style, FormToolkit toolkit)
   {
      // Scrollbars are always added. The border comes from the toolkit's border style, or is a
      // plain SWT.BORDER when no toolkit is given.
      style |= SWT.H_SCROLL | SWT.V_SCROLL;
      if (toolkit == null)
         style |= SWT.BORDER;
      else
         style |= toolkit.getBorderStyle();
      TreeViewer treeViewer = new TreeViewer(parent, style);
      Control tree = treeViewer.getControl();
      GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL
         | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
      tree.setLayoutData(gridData);
      // Applies the initial height passed to the constructor; the width stays SWT.DEFAULT.
      UICompositeUtil.setWidthHeight(tree, SWT.DEFAULT, mInitHeight);

      return treeViewer;
   }

   private void updateButtonsState(ISelection pSelection)
   {

      Object selectedObject = null;
      if (pSelection instanceof IStructuredSelection)
      {
         IStructuredSelection ssel = (IStructuredSelection) pSelection;
         // Only a single-element selection counts. With two nodes selected, size is 2,
         // selectedObject stays null, and Edit and Remove are disabled.
         if (ssel.size() == 1)
         {
            selectedObject = ssel.getFirstElement();
         }
      }

      updateButtonsState(selectedObject);
   }

   private void updateButtonsState(Object pModelObject)
   {
      // The add buttons are enabled first and switched off again by either read-only branch below.
      mAddButton.setEnabled(true);
      mAddGlobalButton.setEnabled(true);

      if (mReadOnly)
      {
         mAddButton.setEnabled(false);
         mAddGlobalButton.setEnabled(false);
         mEditButton.setEnabled(false);
         mRemoveButton.setEnabled(false);
         return;
      }

      if (mConfiguration != null && mConfiguration.isReadOnly())
      {
         mAddButton.setEnabled(false);
         mAddGlobalButton.setEnabled(false);
         mEditButton.setEnabled(false);
         mRemoveButton.setEnabled(false);
         return;
      }

      // Edit and Remove are disabled for no selection and for the root. A model object that
      // matches none of these types leaves both buttons as they were.
      if (pModelObject == null || pModelObject instanceof Configuration)
      {
         mEditButton.setEnabled(false);
         mRemoveButton.setEnabled(false);
      } else if (pModelObject instanceof ServiceConfiguration)
      {
         mEditButton.setEnabled(true);
         mRemoveButton.setEnabled(true);
      } else if (pModelObject instanceof Parameter)
      {
         mEditButton.setEnabled(true);

         Parameter parameter = (Parameter) pModelObject;
         // A sticky parameter can be edited but cannot be removed from here.
         mRemoveButton.setEnabled(!parameter.isSticky());
      } else if (pModelObject instanceof GlobalParam)
      {
         mEditButton.setEnabled(false);
         mRemoveButton.setEnabled(false);
      }
   }

   public void dispose()
   {
      // Removes this part's change listener after the base part has been disposed.
      super.dispose();

      if (mPortalSettings != null)
      {
         mPortalSettings.removeConfigurationChangedListener(this);
      }
   }

   public void refresh()
   {
      super.refresh();

      // mTreeViewer is null only until createSectionClient has run.
      if (mTreeViewer != null)
      {
         mTreeViewer.refresh();
      }
   }

   public void setFocus()
   {
      if (mTreeViewer != null)
      {
         mTreeViewer.getControl().setFocus();
      }
   }

   public void ConfigurationElementRemoved(Object pParent, Object pChild)
   {
      // Every change event only marks the part stale; the tree is re-read through refresh() when
      // the managed form next refreshes its stale parts.
      markStale();
   }

   public void ConfigurationElementAdded(Object pChild)
   {
      markStale();
   }

   public void ConfigurationElementUpdated(Object pElement)
   {
      markStale();
   }

}
