package org.welvelix.eclipse.internal.ui.launching;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.welvelix.eclipse.core.launching.IExoLaunchingConfigurationConstants;
import org.welvelix.eclipse.ui.ExoUIPlugin;
import org.welvelix.eclipse.ui.ExoUIPluginImages;
import org.welvelix.eclipse.ui.common.OpenedPortletProjectFilter;
import org.welvelix.eclipse.ui.common.UICompositeUtil;

/**
 * @desc A Launch configuration Tab to handle luanching the source portlets
 */
public class ExoSourcePortletsTab extends AbstractLaunchConfigurationTab
{

   public static final String CLASS_VERSION = "$Id: ExoSourcePortletsTab.java,v 1.2 2004/10/10 03:24:50 devuser Exp $";

   public static final String TAB_NAME = "&Portlets";

   /**
    * Number of lines to show in portlet list. The actual height of
    * portlet list table (in pixels) is calculated using this multiplier
    * and height of the default font of the table control.
    */
   private static final int PROJECT_LIST_MULTIPLIER = 30;

   private Image mTabImage;

   private CheckboxTableViewer mPortletsViewer;

   private Button mSelectAllButton;
   private Button mDeselectAllButton;

   //---------------------------------------------------------------------------
   //  AbstractLaunchConfigurationTab overriden methods
   //---------------------------------------------------------------------------

   /**
    * @see AbstractLaunchConfigurationTab#createControl(Composite)
    */
   public void createControl(Composite pParent)
   {
      Composite _mainComposite = UICompositeUtil.createFillBothComposite(pParent, 1, 1);

      // An empty label acts as a spacer above the group.
      UICompositeUtil.addLabel(_mainComposite, "", 1);
      createPortletsGroup(_mainComposite);

      setControl(_mainComposite);
   }

   /**
    * @see AbstractLaunchConfigurationTab#setDefaults(ILaunchConfigurationWorkingCopy)
    */
   public void setDefaults(ILaunchConfigurationWorkingCopy pWorkingCopy)
   {
   }

   /**
    * @see AbstractLaunchConfigurationTab#initializeFrom(ILaunchConfiguration)
    */
   public void initializeFrom(ILaunchConfiguration pConfig)
   {
      try
      {
         initializePortletsListFrom(pConfig);
      }
      catch (CoreException _ce)
      {
         // A failed read is logged and leaves the list all unchecked, because it was cleared
         // first.
         ExoUIPlugin.logError(_ce);
      }
   }

   /**
    * @see AbstractLaunchConfigurationTab#performApply(ILaunchConfigurationWorkingCopy)
    */
   public void performApply(ILaunchConfigurationWorkingCopy pWorkingCopy)
   {
      savePortletsListToConfig(pWorkingCopy);
   }

   //---------------------------------------------------------------------------
   //  Private methods
   //---------------------------------------------------------------------------

   /**
    * @desc This method is called during the initialisation of the tab.
    * It retrieve the list of portlet projects from the <code>ILaunchConfiguration</code>
    * and initialize the portlets checkboxes viewer accordingly.
    * 
    * @param pConfig
    * @throws CoreException
    */
   private void initializePortletsListFrom(ILaunchConfiguration pConfig) throws CoreException
   {
      // Set all elements of the list to unchecked state (by default)    
      mPortletsViewer.setAllChecked(false);

      // ***********************************************************************
      // For efficiency mapping the list of the available portlets to a map
      // -----------------------------------------------------------------------    
      int _count = mPortletsViewer.getTable().getItemCount();
      // The stored list holds project names, while the viewer holds IProject elements. Keying by
      // name lets stored names be matched. Names with no visible element, such as filtered-out or
      // deleted projects, are skipped silently.
      Map _elementsMap = new HashMap();
      for (int i = 0; i < _count; i++)
      {
         // Only rows currently in the table are indexed, so this needs createControl to have run
         // and the viewer input and filter to be set.
         Object _element = mPortletsViewer.getElementAt(i);
         if (_element instanceof IProject)
            _elementsMap.put(((IProject) _element).getName(), _element);
      }

      // A null result means no list was stored. savePortletsListToConfig writes null when nothing
      // is checked, so an empty selection reloads as all unchecked. The key must match the one
      // used there.
      List _projects = pConfig.getAttribute(IExoLaunchingConfigurationConstants.ATTR_PORTLET_PROJECT_LIST, (List) null);

      // ***********************************************************************
      // No sub-list is defined, so all the available portlets stay unchecked
      // -----------------------------------------------------------------------
      if (_projects == null)
      {
         _elementsMap.clear();
         return;
      }

      // ***********************************************************************
      // Let’s set as "checked" only the elements that were defined in the
      // debug configuration session
      // -----------------------------------------------------------------------
      Iterator _iterator = _projects.iterator();
      while (_iterator.hasNext())
      {
         Object _element = _elementsMap.get(_iterator.next());
         if (_element != null)
            mPortletsViewer.setChecked(_element, true);
      }

      _elementsMap.clear();
   }

   /**
    * @desc This method is callend during the process of applying to save 
    * the list of selected portlets into the <code>ILaunchConfigurationWorkingCopy</code>
    * 
    * @param pWorkingCopy
    */
   private void savePortletsListToConfig(ILaunchConfigurationWorkingCopy pWorkingCopy)
   {
      List _result = null;

      Object[] _elements = mPortletsViewer.getCheckedElements();

      // ***********************************************************************
      // Go through the available portlets and build the subset of portlets
      // that were selected by the user
      // -----------------------------------------------------------------------
      if (_elements != null && _elements.length > 0)
      {
         _result = new ArrayList();
         int _sizei = _elements.length;
         for (int i = 0; i < _sizei; i++)
         {
            if (_elements[i] instanceof IProject)
            {
               _result.add(((IProject) _elements[i]).getName());
            }
         }
         // Null when none of the checked elements is an IProject, the same as when nothing is
         // checked.
         if (_result.size() < 1)
            _result = null;
      }

      pWorkingCopy.setAttribute(IExoLaunchingConfigurationConstants.ATTR_PORTLET_PROJECT_LIST, _result);
   }

   /**
    * @desc Create a new viewer that list all the detected portlets in the workspace.
    * The viewer allows multiple selection and shows the selected elements.
    * 
    * @param pParent
    */
   private void createPortletsGroup(Composite pParent)
   {

      Font _font = pParent.getFont();

      Composite _group = UICompositeUtil.createGroup(pParent, "Portlets", 2, 1);

      UICompositeUtil
         .addLabelWithWrapping(
            _group,
            "Select all the portlet projects that you want to appear in the source lookup path during debugging :",
            2);

      mPortletsViewer = CheckboxTableViewer.newCheckList(_group, SWT.TOP | SWT.BORDER);
      mPortletsViewer.getTable().setFont(_font);
      GridData _data = new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_BOTH);
      // The height hint is 30 lines times the font height, e.g. 30 × 9 = 270 for a 9-point font.
      // Outside regular font mode the table takes its default height.
      if (UICompositeUtil.inRegularFontMode(_group))
         _data.heightHint = getDefaultFontHeight(mPortletsViewer.getTable(), PROJECT_LIST_MULTIPLIER);
      mPortletsViewer.getTable().setLayoutData(_data);
      mPortletsViewer.getTable().setFont(_font);

      mPortletsViewer.setLabelProvider(WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider());
      mPortletsViewer.setContentProvider(new WorkbenchContentProvider());
      mPortletsViewer.setInput(ResourcesPlugin.getWorkspace());
      // Elements rejected by this filter never show, so they can never be checked or saved.
      mPortletsViewer.addFilter(new OpenedPortletProjectFilter());

      // Notify the update of the Run Dialog state whenever one of the value
      // changes.
      mPortletsViewer.addCheckStateListener(new ICheckStateListener()
      {
         public void checkStateChanged(CheckStateChangedEvent pEvent)
         {
            updateDialog();
         }
      });

      // Create Selection/Deselection buttons
      createButtons(_group, _font);
   }

   /**
    * Create the list buttons of the generic viewer
    * @param pParent
    */
   private void createButtons(Composite pParent, Font pFont)
   {
      Composite _buttonsContainer = new Composite(pParent, SWT.NONE);

      GridLayout _layout = new GridLayout();
      _layout.marginHeight = 5;
      _layout.marginWidth = 5;
      _layout.numColumns = 1;

      GridData _containerGridData = new GridData();
      _containerGridData.horizontalAlignment = GridData.BEGINNING;
      _containerGridData.verticalAlignment = GridData.BEGINNING;
      _containerGridData.grabExcessHorizontalSpace = false;
      _containerGridData.grabExcessVerticalSpace = false;

      _buttonsContainer.setLayout(_layout);
      _buttonsContainer.setLayoutData(_containerGridData);
      _buttonsContainer.setFont(pFont);

      mSelectAllButton = new Button(_buttonsContainer, SWT.PUSH);
      mSelectAllButton.setText("S&elect All");
      mSelectAllButton.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent pEvent)
         {
            // setAllChecked does not notify check-state listeners, so the dialog is updated
            // explicitly here and in Deselect All.
            mPortletsViewer.setAllChecked(true);
            updateDialog();
         }
      });
      mSelectAllButton.setEnabled(true);
      mSelectAllButton.setFont(pFont);
      UICompositeUtil.setButtonLayoutData(mSelectAllButton);

      mDeselectAllButton = new Button(_buttonsContainer, SWT.PUSH);
      mDeselectAllButton.setText("Dese&lect All");
      mDeselectAllButton.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent pEvent)
         {
            mPortletsViewer.setAllChecked(false);
            updateDialog();
         }
      });
      mDeselectAllButton.setEnabled(true);
      mDeselectAllButton.setFont(pFont);
      UICompositeUtil.setButtonLayoutData(mDeselectAllButton);
   }

   //---------------------------------------------------------------------------
   //  Private utility methods 
   //---------------------------------------------------------------------------

   /**
    * Returns the standard font height (in pixels) for the given control times the given
    * lines.
    */
   private static int getDefaultFontHeight(Control control, int lines)
   {
      FontData[] viewerFontData = control.getFont().getFontData();
      /* allow for running on platforms with no font */
      int fontHeight = 10;
      // With no font data the height defaults to 10, so the hint becomes 300.
      if (viewerFontData.length > 0)
         fontHeight = viewerFontData[0].getHeight();
      return lines * fontHeight;
   }

   /**
    * Update the current dialog page
    */
   private void updateDialog()
   {
      ILaunchConfigurationDialog _dialog = getLaunchConfigurationDialog();
      // The tab may not be hosted in a dialog yet, in which case there is nothing to update.
      if (_dialog != null)
      {
         _dialog.updateMessage();
         _dialog.updateButtons();
      }
   }

   //---------------------------------------------------------------------------
   //  ILaunchConfigurationTab implemented methods
   //---------------------------------------------------------------------------   

   /**
    * @see ILaunchConfigurationTab#getName()
    */
   public String getName()
   {
      return TAB_NAME;
   }

   /**
    * @see ILaunchConfigurationTab#getImage()
    */
   public Image getImage()
   {
      if (mTabImage == null)
      {
         // The image is created lazily and owned by this tab, which disposes it in dispose().
         mTabImage = ExoUIPluginImages.DESC_OBJ_SOURCE_PORTLET_TAB.createImage();
      }
      return mTabImage;
   }

   /**
    * @see ILaunchConfigurationTab#dispose()
    */
   public void dispose()
   {
      super.dispose();
      if (mTabImage != null && !mTabImage.isDisposed())
      {
         mTabImage.dispose();
         // Cleared so a later getImage call creates a fresh image instead of returning a disposed
         // one.
         mTabImage = null;
      }
   }

   /**
    * @see ILaunchConfigurationTab#activated(ILaunchConfigurationWorkingCopy)
    */
   public void activated(ILaunchConfigurationWorkingCopy pWorkingCopy)
   {
   }

   /**
    * @see ILaunchConfigurationTab#deactivated(ILaunchConfigurationWorkingCopy)
    */
   public void deactivated(ILaunchConfigurationWorkingCopy pWorkingCopy)
   {
   }
}
