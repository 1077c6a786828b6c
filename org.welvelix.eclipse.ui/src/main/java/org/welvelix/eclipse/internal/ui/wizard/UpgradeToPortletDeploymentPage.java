package org.welvelix.eclipse.internal.ui.wizard;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.welvelix.eclipse.core.runtime.IExoProjectRuntimeProperties;
import org.welvelix.eclipse.ui.ExoUIPlugin;
import org.welvelix.eclipse.ui.common.UICompositeUtil;
import org.welvelix.eclipse.ui.validator.InputTextValidator;

public class UpgradeToPortletDeploymentPage extends WizardPage 
{
  //CLASS VERSION

  public final static String CLASS_VERSION = "$Id: UpgradeToPortletDeploymentPage.java,v 1.1 2004/04/19 03:37:24 devuser Exp $"; //$NON-NLS-1$

  //PUBLIC CONSTANTS
  
  public static final String DEFAULT_CONTEXTROOT_TEXT = "";   //$NON-NLS-1$
  public static final String DEFAULT_DEPLOYMENTDIR_TEXT = ""; //$NON-NLS-1$
  
  // PRIVATE CLASS  
         
  private IProject  mProject;
  
  private Text      mContextRootText;
  private Text      mDeploymentDirText;
  private Button    mWebFolderBrowseButton;

  private Button    mDeploymentOption1;
  private Button    mDeploymentOption2;
  private Button    mDeploymentDirBrowseButton;   
  private Button    mDeploymentOverwriteButton;  
  private Button    mDetectWebXMLButton;
  private Button    mWebXMLOverwriteButton;    
  private Label     mWebXMLOverwriteDesc;
  private Label     mWebXMLOverwriteDesc2;
    
  // PRIVATE INNER CLASSES
  
  private SelectionListener mWebXMLOptionsListener = new SelectionAdapter() 
  {
    public void widgetSelected(SelectionEvent pEvent) 
    {
      updateWebXMLOptions();
    }
  };
  
  private Listener mTextModifyListener = new Listener() 
  {
    public void handleEvent (Event e) 
    { 
      // Revalidates on every keystroke in either text field, so the page's completion and message
      // always follow the current input.
      setPageComplete(validatePage());
    }
  };
  
  /**
   * Constructor for UpgradeToPortletDeploymentPage.
   * <p>
   * Creates a new wizard page.
   * </p>
   * 
   * @param pPageName name of the this wizard page
   */
  public UpgradeToPortletDeploymentPage(String pPageName) 
  {
    super(pPageName);   
    // The page starts complete; createControl then sets it from validatePage once the fields
    // exist.
    setPageComplete(true);
  }
      
  
  // PUBLIC METHODS
  // - Data member mutator methods
  
  /**
   * Set the project of the panel
   * <p>
   * init method for UpgradeToPortletDeploymentPage
   * </p>
   * 
   * @param pSelectedProject the selected project to be set
   */ 
  public void init(IProject pSelectedProject) 
  {
    mProject = pSelectedProject;
  }

  /**
   * @return the context root specify by the user
   */
  public String getContextRoot() 
  {
    if (mContextRootText == null) 
    {
      // Before createControl there is no text field, so the default is returned.
      return DEFAULT_CONTEXTROOT_TEXT; 
    }
    // Trimmed here, while validatePage checks the untrimmed text.
    return mContextRootText.getText().trim();
  }

  /**
   * @return the deployment specify by the user
   */
  public String getDeploymentFolder() 
  {
    if (mDeploymentDirText == null) 
    {
      return DEFAULT_DEPLOYMENTDIR_TEXT; 
    }
    return mDeploymentDirText.getText().trim();
  } 
  
  /**
   * @return the deployment option selected by the user
   *         (1 for exploded archive, 2 for packaged archive)
   */ 
  public int getDeploymentOption()
  {
    if (mDeploymentOption1 == null)
    {
      // Before createControl the exploded archive is reported as the default.
      return IExoProjectRuntimeProperties.DEPLOYMENT_OPTION_EXPLODED;
    }
    else if (mDeploymentOption1.getSelection())
    {
      return IExoProjectRuntimeProperties.DEPLOYMENT_OPTION_EXPLODED;
    }
    else
    {
      return IExoProjectRuntimeProperties.DEPLOYMENT_OPTION_PACKAGED;
    }
  }
    
  /**
   * @return the user selection of the overwrite checkbox
   */   
  public boolean getDeploymentOverwriteOption()
  {
    // The overwrite prompt defaults to on when the page was never shown, matching the checkbox's
    // initial state.
    return (mDeploymentOverwriteButton != null) ? mDeploymentOverwriteButton.getSelection() : true; 
  }
  
  /**
   * @return the user selection of the web.xml overwrite checkbox
   */   
  public boolean getWebXMLOverwriteOption()
  {
    return (mWebXMLOverwriteButton != null) ? mWebXMLOverwriteButton.getSelection() : true; 
  }
  
  /**
   * @return <code>true</code> if eXoPortalApp web.xml detection check is 
   *         enabled by user, <code>false</code> otherwise.
   */   
  public boolean getDetectWebXMLOption()
  {
    return (mDetectWebXMLButton != null) ? mDetectWebXMLButton.getSelection() : true; 
  }  
  
  // PUBLIC METHODS (IDialogPage)
  
  /**
   * {@inheritDoc}
   */
  public void createControl(Composite pParent) 
  {
    // The top parent composite fills everything
    Composite mainComposite = UICompositeUtil.createFillBothComposite(pParent, 1, 1);    
    
    initializeDialogUnits(pParent);
    
    createContextRootGroup(mainComposite);
    createDeploymentDirectoryGroup(mainComposite);
    createDeploymentOptionGroup(mainComposite);
    createOverwritePromptGroup(mainComposite);
    createOverwriteWebXMLPromptGroup(mainComposite);
    
    // Validate that everything is fine, then set the error message if needed
    setPageComplete(validatePage());
    
    PlatformUI.getWorkbench().getHelpSystem().setHelp(mainComposite, "org.welvelix.eclipse.ui.upgrade_portlet_deployment_page_context");
    setControl(mainComposite);
  }  
  
  /**
   * {@inheritDoc}
   */
  public void setVisible(boolean visible) 
  {
    super.setVisible(visible);

    // Only set the focus when the panel is visible 
    if (visible && mContextRootText != null) 
    {
      // The text field can only take focus while the page is visible.
      mContextRootText.setFocus();
    }
  }   
  
  
  // PRIVATE METHODS    
  
  /**
   * Create a group containing the required context root name
   * <p>
   * createContextRootGroup method for UpgradeToPortletDeploymentPage
   * </p>
   * 
   * @param pParent the parent composite that this group is to be added 
   */  
  private void createContextRootGroup(Composite pParent)
  {
    Group group = UICompositeUtil.createGroupWithNoGrapping(pParent, "Context root setting", 2, 1);    

    // Create the host group - include a description Label,
    String label = "The context root to use during deployment : ";
    UICompositeUtil.addLabelWithWrapping(group, label, 2);
    
    mContextRootText = UICompositeUtil.addText(group, DEFAULT_CONTEXTROOT_TEXT, 2); 
    // The listener is added after the initial text is set, so creating the field doesn't trigger a
    // validation.
    mContextRootText.addListener(SWT.Modify, mTextModifyListener); 
  }  
  
  /**
   * Create a group containing the required deployment directory
   * <p>
   * createDeploymentDirectoryGroup method for UpgradeToPortletDeploymentPage
   * </p>
   * 
   * @param pParent the parent composite that this group is to be added 
   */   
  private void createDeploymentDirectoryGroup(Composite pParent) 
  {
    // Cache the font.
    Font font = pParent.getFont();
    
    // Create the host group - include a description Label,
    Composite group = UICompositeUtil.createGroupWithNoGrapping(pParent, "Deployment Directory", 3, 1);

    // Display a description.
    String label = "The directory to use to deploy this web application to : ";
    UICompositeUtil.addLabelWithWrapping(group, label, 3);    
    
    mDeploymentDirText = UICompositeUtil.addText(group, DEFAULT_DEPLOYMENTDIR_TEXT, 2);    
      
    mDeploymentDirBrowseButton = new Button(group, SWT.PUSH);
    mDeploymentDirBrowseButton.setText("Br&owse..");
    mDeploymentDirBrowseButton.addSelectionListener(new SelectionAdapter() 
    {
      public void widgetSelected(SelectionEvent event) 
      {
        String loc = ""; //$NON-NLS-1$
        if (mDeploymentDirText != null) 
        {
          loc = mDeploymentDirText.getText();
        }         
        handleDeploymentDirBrowseButtonPressed(loc);
      }
    });
    mDeploymentDirBrowseButton.setEnabled(true);
    mDeploymentDirBrowseButton.setFont(font);
    setButtonLayoutData(mDeploymentDirBrowseButton);    
    
    // Initialize the presetting
    String initialLocation = ExoUIPlugin.getDefault().getPreferenceStore().getString("pref_deployment_dir");     
    // The text is filled from the preference before the modify listener is attached, so loading it
    // doesn't run validation.
    mDeploymentDirText.setText(initialLocation);
    mDeploymentDirText.addListener(SWT.Modify, mTextModifyListener);    
  }   
  
  /**
   * Create a group containing the exploded directory/packaged file option
   * <p>
   * createDeploymentOptionGroup method for UpgradeToPortletDeploymentPage
   * </p>
   * 
   * @param pParent the parent composite that this group is to be added 
   */
  private void createDeploymentOptionGroup(Composite pParent) 
  {
    // Cache the font.
    Font font = pParent.getFont();
    
    // Create the group
    Composite group = UICompositeUtil.createGroupWithNoGrapping(pParent, "Deployment Option", 1, 1);  
    String label = "The type of deployment that you prefer :";
    UICompositeUtil.addLabel(group, label, 1);
     
    mDeploymentOption1 = UICompositeUtil.createRadioButton(group, "&Exploded Archive");
    mDeploymentOption2 = UICompositeUtil.createRadioButton(group, "&Packaged Archive");
    
    // Determine which radio button to be selected (1 = exploded archive)
    int deploymentOption = IExoProjectRuntimeProperties.DEPLOYMENT_OPTION_EXPLODED;
    
    // Preselect the radio button
    switch(deploymentOption)
    {
      case IExoProjectRuntimeProperties.DEPLOYMENT_OPTION_PACKAGED:
      mDeploymentOption1.setSelection(false);
      mDeploymentOption2.setSelection(true);
      break;
      default:
      mDeploymentOption1.setSelection(true); 
      mDeploymentOption2.setSelection(false);      
     }    
  }    
  
  /**
   * Create a group containing the deployment file overwrite option
   * <p>
   * createOverwritePromptGroup method for UpgradeToPortletDeploymentPage
   * </p>
   * 
   * @param pParent the parent composite that this group is to be added 
   */
  private void createOverwritePromptGroup(Composite pParent) 
  {
    // Cache the font.
    Font font = pParent.getFont();
          
    // Create the group
    Composite group = UICompositeUtil.createGroupWithNoGrapping(pParent, "Deployment Overwrite Option", 1, 1);  
    mDeploymentOverwriteButton = UICompositeUtil.createCheckboxButton(group, "A&lways prompt me before overwriting any deployment file.");
    mDeploymentOverwriteButton.setSelection(true); 
    
    String overwriteDesc = "If you uncheck the box, then deployment files will always be overwritten. The selection you make for this checkbox only takes effect for the selected project. Each project has its own deployment overwrite option.";
    UICompositeUtil.addLabelWithWrapping(group, overwriteDesc, 1); 
  }     
  
  /**
   * Create a group containing the web.xml overwrite option
   * <p>
   * createOverwriteWebXMLPromptGroup method for UpgradeToPortletDeploymentPage
   * </p>
   * 
   * @param pParent the parent composite that this group is to be added 
   */
  private void createOverwriteWebXMLPromptGroup(Composite pParent) 
  {
    // Cache the font.
    Font font = pParent.getFont();
          
    // Create the group
    Composite group = UICompositeUtil.createGroupWithNoGrapping(pParent, "eXo web.xml Modification Dialog Option", 1, 1);  
    
    mDetectWebXMLButton  = UICompositeUtil.createCheckboxButton(group, "Al&ways detect if the web.xml file needs modification.");  
    mWebXMLOverwriteButton  = UICompositeUtil.createCheckboxButton(group, "Alw&ays prompt me before modifying the web.xml file.");  
    
    String overwriteDesc = "If you uncheck the box, then web.xml file will be modified without prompting you first. The selection you make for this checkbox only takes effect for the selected project. Each project has its own eXo web.xml modification option.";
    mWebXMLOverwriteDesc = UICompositeUtil.addLabelWithWrapping(group, overwriteDesc, 1);     
    
    UICompositeUtil.addLabelWithWrapping(group, "", 1);
    String warningDesc = "WARNING: The existing format of web.xml will NOT be preserved. However, all the comments in the web.xml will not be affected.";
    mWebXMLOverwriteDesc2 = UICompositeUtil.addLabelWithWrapping(group, warningDesc, 1); 
    
    mDetectWebXMLButton.setSelection(true); 
    mWebXMLOverwriteButton.setSelection(true); 
    
    // The same listener serves both checkboxes; only the detect option changes what is enabled.
    mDetectWebXMLButton.addSelectionListener(mWebXMLOptionsListener);
    mWebXMLOverwriteButton.addSelectionListener(mWebXMLOptionsListener);
    
  }  

  /**
   * Validate the page condition and return the result
   * <p>
   * validatePage method for UpgradeToPortletDeploymentPage
   * </p>
   * 
   * @return <code>true</code> if the current input here are valid,
   *         <code>false</code> otherwise
   */
  protected boolean validatePage()
  {
    // Empty strings stand in for fields that are not built yet, so the validators always get a
    // non-null value.
    String contextRoot = "";
    String deploymentDir = "";
    
    if (mContextRootText != null)
    {
      contextRoot = mContextRootText.getText();
    }
    if (mDeploymentDirText != null)
    {
      deploymentDir = mDeploymentDirText.getText(); 
    }
    
    IStatus validationStatus = InputTextValidator.validateContextRootName(contextRoot);
    
    // Informational message to be displayed
    if (validationStatus.getSeverity() == IStatus.INFO) 
    {
      // An INFO status is shown as a plain message, but the page is still incomplete.
      setErrorMessage(null);
      setMessage(validationStatus.getMessage()); 
      return false;
    } 
    
    // Any other problem is displayed as an error
    if (validationStatus.getSeverity() != IStatus.OK) 
    {
      setMessage(null);
      setErrorMessage(validationStatus.getMessage()); 
      return false;
    }    
    
    // Check for deployment dir
    validationStatus = InputTextValidator.validateDeploymentDirectory(deploymentDir);
      
    if (validationStatus.getSeverity() == IStatus.INFO) 
    {
      setErrorMessage(null);
      setMessage(validationStatus.getMessage()); 
      return false;
    } 
    
    if (validationStatus.getSeverity() != IStatus.OK) 
    {
      setMessage(null);
      setErrorMessage(validationStatus.getMessage()); 
      return false;
    } 
    
    setErrorMessage(null);
    setMessage(null);    
    return true;
  }    

  /**
   * Enable/disable the web.xml prompt option depending on the detection option
   * <p>
   * updateWebXMLOptions method for UpgradeToPortletDeploymentPage
   * </p>
   */
  private void updateWebXMLOptions()
  {
    if (mDetectWebXMLButton != null && mWebXMLOverwriteButton != null)
    {
      // Turning detection off greys out the prompt checkbox and its two labels but keeps the
      // prompt's checked state.
      if (mDetectWebXMLButton.getSelection())
      {
        mWebXMLOverwriteButton.setEnabled(true);
        mWebXMLOverwriteDesc.setEnabled(true);
        mWebXMLOverwriteDesc2.setEnabled(true);
      }
      else
      {
        mWebXMLOverwriteButton.setEnabled(false);
        mWebXMLOverwriteDesc.setEnabled(false);
        mWebXMLOverwriteDesc2.setEnabled(false);
      }
    }
  }
  
  /**
   * Open a directory dialog to choose the deployment directory
   * <p>
   * handleDeploymentDirBrowseButtonPressed method for UpgradeToPortletDeploymentPage
   * </p>
   * 
   * @param pLocation the current deployment directory location
   */
  private void handleDeploymentDirBrowseButtonPressed(String pLocation) 
  {
    final DirectoryDialog dialog = new DirectoryDialog(mDeploymentDirText.getShell());    
    dialog.setMessage("Please choose the deployment directory location");
    String dirName = pLocation;
    
    // The dialog starts at the current text only when that path exists on disk; otherwise it uses
    // its own default.
    if (!dirName.equals("")) 
    {
      File path = new File(dirName);
      if (path.exists()) 
      {
        dialog.setFilterPath(new Path(dirName).toOSString());
      }
    }

    String selectedDirectory = dialog.open();
    // Null means the dialog was cancelled, so the text is left unchanged.
    if (selectedDirectory != null) 
    {
      mDeploymentDirText.setText(selectedDirectory);
    }
  } 
  

  // PRIVATE INNER CLASSES
 
  /* Only show non-file resources of the project */
  private class FileFilter extends ViewerFilter 
  {
    /**
     * {@inheritDoc}
     */
    public boolean select(Viewer viewer, Object parentElement, Object element){
      IResource resource = null;
      if (element instanceof IResource) 
      {
        resource = (IResource) element;
      } 
      else if (element instanceof IAdaptable) 
      {
        IAdaptable adaptable = (IAdaptable) element;
        resource = (IResource)adaptable.getAdapter(IResource.class);
      }
  
      if (resource != null) 
      {
        // Reference comparison, so resources outside mProject are hidden; this class isn't used
        // anywhere in this page.
        if (mProject != resource.getProject()) 
        {
          return false;
        }
        return resource.getType() != IResource.FILE;
      }
    return false;
    }
  } 
  
}
