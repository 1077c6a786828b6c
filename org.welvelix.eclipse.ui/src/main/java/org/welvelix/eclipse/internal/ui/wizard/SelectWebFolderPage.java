package org.welvelix.eclipse.internal.ui.wizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.dialogs.NewFolderDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.welvelix.eclipse.ui.ExoUIPlugin;
import org.welvelix.eclipse.ui.common.UICompositeUtil;

/**
 * This is the wizard page that allows the user to pick a folder in a project.
 * Can have some simple filtering abilities to disallow certain selections
 */
public class SelectWebFolderPage extends WizardPage 
{
  // CLASS VERSION

  public final static String CLASS_VERSION = "$Id: SelectWebFolderPage.java,v 1.1 2004/04/19 03:37:24 devuser Exp $";

  
  // PRIVATE CLASS DATA

  private int mTreeWidth = 60;
  private int mTreeHeight = 18; 
  private String mTreeTitle = "Select a folder";
  private String mGroupTitle = "";  

  /**
   * Filters added before createControl are installed on the tree when it is built; filters added
   * later never reach the viewer.
   */
  private java.util.List mFilters;
  /**
   * Last resource picked in the tree; stays null until the user selects something, and an empty
   * selection never clears it.
   */
  private IResource      mResult;  
  /**
   * Must be set through init before createControl, because the viewer input and the file filter
   * both read it.
   */
  private IProject       mProject;  
  private TreeViewer     mTreeViewer;    
  private Button mAddBinaryFolderOption;
  private Button mJarsToClasspathOption;  
  private Composite mMiscOptionsGroup;   
  
  /**
   * Creates a new wizard page.
   * <p>
   * Constructor to SelectWebFolderPage.
   * </p>
   * 
   * @param pPageName name of the this wizard page
   */
  public SelectWebFolderPage(String pPageName) 
  {
    super(pPageName);   
    // The page starts complete, so the wizard can finish without any folder being picked; callers
    // must handle a null getResult.
    setPageComplete(true);
  }
  
  // PUBLIC METHODS
  // - Data member mutator methods
  
  /**
   * Set the project under which to choose folder in.
   * <p>
   * init method for SelectWebFolderPage
   * </p>
   * 
   * @param pProject the new project to be set
   */
  public void init(IProject pProject) 
  {
    mProject = pProject;
  }  

  /**
   * Return the folder that was selected by the user
   * <p>
   * getResult method for SelectWebFolderPage
   * </p>
   * 
   * @return the folder that was selected by the user
   */   
  public IResource getResult()
  {
    return mResult;
  }
  
  /**
   * Return the user selection on making the WEB-INF/classes the default output folder
   * <p>
   * getMakeDefaultBinaryOption method for SelectWebFolderPage
   * </p>
   * 
   * @return <code>true</code> if WEB-INF/classes is to be the default output folder,
   *         <code>false</code> otherwise.
   */   
  public boolean getMakeDefaultBinaryOption()
  {
    // Before createControl the checkbox is null, so this reports false rather than failing.
    return (mAddBinaryFolderOption != null) ? mAddBinaryFolderOption.getSelection() : false;
  }  

  /**
   * Return the user selection on adding the jars in WEB-INF/lib to the classpath
   * <p>
   * getAddJarsToClasspathOption method for SelectWebFolderPage
   * </p>
   * 
   * @return <code>true</code> if jars in WEB-INF/lib are to be added to the classpath,
   *         <code>false</code> otherwise.
   */   
  public boolean getAddJarsToClasspathOption()
  {
    return (mJarsToClasspathOption != null) ? mJarsToClasspathOption.getSelection() : false;
  }

  /**
   * Set the "select folder" title
   * <p>
   * setSelectTitle method for SelectWebFolderPage
   * </p>
   * 
   * @param pTitle the "select folder" string
   */   
  public void setSelectTitle(String pTitle)
  {
    mTreeTitle = pTitle; 
  }

  /**
   * Set the group title
   * <p>
   * setGroupTitle method for SelectWebFolderPage
   * </p>
   * 
   * @param pTitle the group title
   */   
  public void setGroupTitle(String pTitle)
  {
    mGroupTitle = pTitle; 
  }  

  
  // PUBLIC METHODS (IDialogPage)
 
  /**
   * {@inheritDoc}
   */
  public void createControl(Composite pParent) 
  {
    Composite mainComposite = UICompositeUtil.createFillBothComposite(pParent, 1, 1);
    
    // Dialog units must be initialized before the tree and button convert character and DLU sizes
    // to pixels.
    initializeDialogUnits(pParent);
    
    // The folder group is built before the options group, yet the tree's listener updates that
    // options group; it only fires on user selection, after both exist.
    createNewFolderGroup(mainComposite);
    createMiscOptionGroup(mainComposite);    
    
    setPageComplete(true);
    PlatformUI.getWorkbench().getHelpSystem().setHelp(mainComposite, "org.welvelix.eclipse.ui.upgrade_portlet_webfolder_page_context");
    setControl(mainComposite);
  }     
 
  
  // PUBLIC METHODS   
  
  /**
   * Allow the page to have additional filtering
   * <p>
   * addFilter method for SelectWebFolderPage
   * </p>
   * 
   * @param pFilter the filter to be added
   */   

  public void addFilter(ViewerFilter pFilter) 
  {
    if (mFilters == null) 
    {
      // Created lazily, so a page with no extra filters keeps this null until createTreeViewer
      // adds the file filter.
      mFilters = new ArrayList(4);
    }
    mFilters.add(pFilter);
  } 

  
  // PRIVATE METHODS   
  
  /**
   * Creates a group to contain all the folder selection option 
   * <p>
   * createNewFolderGroup method for SelectWebFolderPage
   * </p>
   * 
   * @param pParent the parent composite that will contain this group of widgets
   */   
  private void createNewFolderGroup(Composite pParent)
  {
    Composite group = UICompositeUtil.createGroupWithNoGrapping(pParent, mGroupTitle, 1, 1);
    
    createResourceTree(group);
    createNewFolderButton(group);
  }   

  /**
   * Creates a tree of the selected project to select a folder
   * <p>
   * createResourceTree method for SelectWebFolderPage
   * </p>
   * 
   * @param pParent the parent composite that will contain this group of widgets
   */   
  private void createResourceTree(Composite pParent)
  {
    UICompositeUtil.addLabelWithWrapping(pParent, mTreeTitle, 1);
    mTreeViewer = createTreeViewer(pParent);
    
    GridData data = new GridData(GridData.FILL_BOTH);
    // Size is given in characters, 60 wide by 18 high, so the tree scales with the dialog font.
    data.widthHint = convertWidthInCharsToPixels(mTreeWidth);
    data.heightHint = convertHeightInCharsToPixels(mTreeHeight);
    Tree treeWidget = mTreeViewer.getTree();
    treeWidget.setLayoutData(data);
    treeWidget.setFont(pParent.getFont());    
  }
  
  /**
   * Creates a group to contain all the miscellaneous options 
   * <p>
   * createMiscOptionGroup method for SelectWebFolderPage
   * </p>
   * 
   * @param pParent the parent composite that will contain this group of widgets
   */   
  private void createMiscOptionGroup(Composite pParent)
  {
    Composite group = UICompositeUtil.createGroupWithNoGrapping(pParent, "Misc. Options", 1, 1);
    
    String desc1 = "&Make the WEB-INF\\classes folder under the selected web content the default binary folder.";
    mAddBinaryFolderOption = UICompositeUtil.createCheckboxButton(group, desc1);
    // Both options start unchecked; updateMiscOptionsGroup turns them on once a folder is
    // selected.
    mAddBinaryFolderOption.setSelection(false);
    
    String desc2 = "&Add the jars files in WEB-INF\\lib folder under the selected web content to the classpath.";
    mJarsToClasspathOption = UICompositeUtil.createCheckboxButton(group, desc2);
    mJarsToClasspathOption.setSelection(false);   
    
    // Kept so the whole group can be enabled or disabled together when the selection changes.
    mMiscOptionsGroup = group;
  }  
  
  /**
   * Creates the viewer for the resources in this project.
   * <p>
   * createTreeViewer method for SelectWebFolderPage
   * </p>
   * 
   * @param pParent the parent composite that will contain this tree viewer
   * @return the resource tree viewer
   */   
  private TreeViewer createTreeViewer(Composite pParent) 
  {
    // Create viewer.
    int style = SWT.SINGLE | SWT.BORDER;
    TreeViewer viewer = new TreeViewer(new Tree(pParent, style));

    // Set content provider and label provider.
    viewer.setContentProvider(new WorkbenchContentProvider());
    viewer.setLabelProvider(new WorkbenchLabelProvider());      
    
    // Remember the selected resource
    ISelectionChangedListener selectListener = new ISelectionChangedListener()
    {
      public void selectionChanged(SelectionChangedEvent pEvent) 
      {
        // The tree is SWT.SINGLE, so only the first element of the selection matters.
        IStructuredSelection selection = (IStructuredSelection)pEvent.getSelection();
        Object selectedObject = selection.getFirstElement();
        
        // An empty selection leaves the earlier mResult in place, but the options are still
        // recomputed from it.
        if (selectedObject != null) 
        {
          if (selectedObject instanceof IResource)
          {
            mResult = (IResource)selectedObject;
          }
        }
        
        // Enable options accordingly
        updateMiscOptionsGroup();  
      }
    }; 
    viewer.addSelectionChangedListener(selectListener);  

    // Hide files so that only folders of the project are shown.
    addFilter(new FileFilter());
    if (mFilters != null) 
    {
      // Uses != on size, which holds because the list only grows while this loop runs.
      for (int i = 0; i != mFilters.size(); ++i) 
      {
        viewer.addFilter((ViewerFilter)mFilters.get(i));
      }
    }

    // Set viewer input.
    viewer.setInput(mProject.getParent());

    return viewer;
  } 
  
  /**
   * Creates the "Create New Folder" Button.
   * <p>
   * createNewFolderButton method for SelectWebFolderPage
   * </p>
   * 
   * @param pParent the parent composite that this button is to be added to
   */   
  private void createNewFolderButton(Composite pParent)
  {
    // Add the Create New Folder... button.
    Button addButton = new Button(pParent, SWT.PUSH);
    addButton.setText("Create New Folder...");
    addButton.addSelectionListener(new SelectionAdapter() 
    {
      public void widgetSelected(SelectionEvent event) 
      {
        newFolderButtonPressed();
      }
    });
    addButton.setFont(pParent.getFont());
    GridData data = new GridData();
    // 14 vertical dialog units, so the button height follows the dialog font.
    data.heightHint = convertVerticalDLUsToPixels(IDialogConstants.BUTTON_HEIGHT);
    addButton.setLayoutData(data);
  }   
  
  /**
   * Open a simple dialog used by the SelectWebFolderPage to create a new folder
   * <p>
   * newFolderButtonPressed method for SelectWebFolderPage
   * </p>
   */   
  protected void newFolderButtonPressed() 
  {
    // The cast holds because FileFilter hides files, leaving only projects and folders as
    // selectable resources; with nothing selected, the folder is created in the project.
    NewFolderDialog dialog = new NewFolderDialog(getShell(), mResult == null ? mProject : (IContainer)mResult);
    if (dialog.open() == Window.OK) 
    {
      TreeViewer treeViewer = mTreeViewer;
      
      // Show and select the newly created folder
      treeViewer.refresh(mResult); 
      // After OK, the first entry of the dialog's result is the folder just created.
      Object firstResult = dialog.getResult()[0];
      treeViewer.reveal(firstResult);
      // Setting the selection fires the listener, which moves mResult to the new folder and
      // updates the options.
      treeViewer.setSelection(new StructuredSelection(firstResult));
    }
  }   
  
  /**
   * Enable/disable miscellaneous options based on the current selection on the tree
   * <p>
   * updateMiscOptionsGroup method for SelectWebFolderPage
   * </p>
   */   
  protected void updateMiscOptionsGroup()
  {
    // Disable all the items and deselect them
    if ( mResult == null || mResult instanceof IProject || (!(mResult instanceof IFolder)) ) 
    {
      mAddBinaryFolderOption.setSelection(false);
      mJarsToClasspathOption.setSelection(false);     
      UICompositeUtil.disableAllWidgets(mMiscOptionsGroup);
    } 
    else 
    {
      // Select the checkboxes by default
      UICompositeUtil.enableAllWidgets(mMiscOptionsGroup);
      
      mAddBinaryFolderOption.setSelection(true);
      // Both start checked whenever a folder is chosen, which resets any earlier choice the user
      // made.
      mJarsToClasspathOption.setSelection(true);
      
      // If there is no jars folder found, then disable the jars option
      if (!containsJars(mResult.getProjectRelativePath().append("WEB-INF/lib")))
      {
        mJarsToClasspathOption.setSelection(false); 
        // Without jars the classpath option is unchecked and left disabled, even though the group
        // was enabled above.
        mJarsToClasspathOption.setEnabled(false);
      }
    }
  }   

  /**
   * Check to see if the folder contains jars file
   * <p>
   * containsJars method for SelectWebFolderPage
   * </p>
   * 
   * @param pFolder the folder that is to be checked for jars
   * 
   * @return <code>true</code> if jars are found, <code>false</code> otherwise 
   */   
  private boolean containsJars(IPath pFolder)
  {
    // Returns false for a missing path before getFolder, which would give a handle to a folder
    // that doesn't exist.
    if (!mProject.exists(pFolder))
    {
      return false;
    }
    
    try 
    {
      IFolder folder = mProject.getFolder(pFolder);
      IResource[] resources = folder.members();
      
      if (resources == null || resources.length < 1)
      {
        return false;
      }
      
      int count = resources.length;
      
      for (int i = 0; i < count; i++)
      {
        String ext = resources[i].getFileExtension();
        
        // Case-insensitive, so "lib.JAR" counts; only direct members are checked, not subfolders.
        if ("jar".equalsIgnoreCase(ext))
        {
          return true;
        }
      }
    } catch (CoreException e) 
    {
      // A failed member listing is logged and treated as having no jars.
      ExoUIPlugin.log(e.getStatus());
    }
    return false;
  }   

  
  // PRIVATE INNER CLASSES
  
  /**
   * Only show non-file resources of the project
   */
  private class FileFilter extends ViewerFilter 
  {
    /**
     * {@inheritDoc}
     */
    public boolean select(Viewer viewer, Object parentElement, Object element) 
    {
      IResource resource = null;
      if (element instanceof IResource) 
      {
        resource = (IResource)element;
      } 
      else if (element instanceof IAdaptable) 
      {
        IAdaptable adaptable = (IAdaptable)element;
        resource = (IResource)adaptable.getAdapter(IResource.class);
      }
  
      if (resource != null) 
      {
        // Reference comparison: resources of any other project, and the workspace root, which has
        // no project, are hidden.
        if (mProject != resource.getProject()) 
        {
          return false;
        }
        // Folders and the project itself stay visible; files are hidden.
        return resource.getType() != IResource.FILE;
      }
      // Elements that are not resources and don't adapt to one are hidden.
      return false;
    }
  } 
}
