package org.welvelix.eclipse.internal.ui.wizard;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.ui.help.WorkbenchHelp;
import org.welvelix.eclipse.ui.ExoUIPlugin;
import org.welvelix.eclipse.ui.common.UICompositeUtil;
import org.welvelix.eclipse.ui.validator.InputTextValidator;

/**
 * <b>Function : </b>NewMavenPortletsProjectSettingPage.java, is responsible for collecting the project settings
 * for the new portlet project creation.
 */
public class NewMavenPortletsProjectSettingPage extends WizardNewProjectCreationPage {

  /** ************** ATTRIBUTE *********************** */

  private Text mContextRootText;// Context root of the project

  private Text mDeploymentDirText;// Deployment directory of the project

  private Button mBrowseButton; // Deployment directory browse button

  /** ***************** METHOD ************************ */
  
  public NewMavenPortletsProjectSettingPage(String pPageName) {
    super(pPageName);
    // Starts incomplete. createControl recomputes this once all widgets exist.
    setPageComplete(false);
  }

  /**
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.dialogs.WizardNewProjectCreationPage#createControl()
   */
  public void createControl(Composite pParent) {
    super.createControl(pParent);

    Control mainComposite = getControl();

    WorkbenchHelp.setHelp(mainComposite, "org.welvelix.eclipse.ui.create_portlet_project_context");

    // Create Context root name text group
    createContextRootGroup((Composite) mainComposite);

    // Create Deployment directory text group
    createDeploymentDirectoryGroup((Composite) mainComposite);

    setPageComplete(validatePage());
    // validatePage may have set a message. Clearing it keeps a fresh page from opening with an
    // error before the user has typed anything.
    setErrorMessage(null);
    setMessage(null);
  }

  /**
   * Returns the context root.
   */
  public String getContextRoot() {
    // If context root text widget haven't been created yet
    if (mContextRootText == null)
      return "";

    // Trimmed, so whitespace-only input is validated as empty. validatePage can run before this
    // widget exists, and then it sees "".
    return mContextRootText.getText().trim();
  }

  /**
   * Returns the new project deployment directory name.
   */
  public String getDeploymentFolder() {
    // If deployment directory text widget haven't been created yet
    if (mDeploymentDirText == null)
      return "";

    return mDeploymentDirText.getText().trim();
  }

  protected boolean validatePage() {
    // The parent's name and location checks come first, and their message is kept on failure.
    boolean parentResult = super.validatePage();

    // Error from the parent validation
    if (!parentResult)
      return parentResult;

    // Validate the context root
    String contextRoot = getContextRoot();
    IStatus validationStatus = InputTextValidator
        .validateContextRootName(contextRoot);

    // INFO is shown as a plain message rather than an error, but the page still stays incomplete.
    // The deployment directory is checked only after the context root passes.
    if (validationStatus.getSeverity() == IStatus.INFO) {
      setErrorMessage(null);
      setMessage(validationStatus.getMessage());
      return false;
    } else if (validationStatus.getSeverity() != IStatus.OK) {
      setMessage(null);
      setErrorMessage(validationStatus.getMessage());
      return false;
    }

    // Validate the deployment directory
    String deploymentDir = getDeploymentFolder();
    // Same rules as the context root: INFO is a hint, any other non-OK status is an error, and
    // both block completion.
    validationStatus = InputTextValidator.validateDeploymentDirectory(deploymentDir);
    if (validationStatus.getSeverity() == IStatus.INFO) {
      setErrorMessage(null);
      setMessage(validationStatus.getMessage());
      return false;
    } else if (validationStatus.getSeverity() != IStatus.OK) {
      setMessage(null);
      setErrorMessage(validationStatus.getMessage());
      return false;
    }

    // Messages are cleared only when every check passes.
    setErrorMessage(null);
    setMessage(null);

    return true;
  }

  /**
   * Creates the 'Context root' group for context root setting in the given parent composite.
   * 
   * @param pParent the parent composite.
   */
  private void createContextRootGroup(Composite pParent) {
    Group group = UICompositeUtil.createGroup(pParent, "Context root setting", 1, 1);

    UICompositeUtil
        .addLabelWithWrapping(
            group,
            "Please provide the context root to use for this web application during deployment. Note: the context root is not used during the project creation. It will be used later when you deploy the application. Therefore, you can leave it empty if you want, and supply a value later in the property page of this project. You can naccess the property page by selecting the 'Project -> Properties' menu option",
            1);

    mContextRootText = UICompositeUtil.addText(group, "", 1);

    // Every edit revalidates and updates page completion.
    mContextRootText.addListener(SWT.Modify, mTextModifyListener);
  }

  /**
   * Creates the 'Deployment directory' group for deployment directory setting in the given parent composite.
   * 
   * @param pParent the parent composite.
   */
  private void createDeploymentDirectoryGroup(Composite pParent) {
    Font font = pParent.getFont();
    Group group = UICompositeUtil.createGroup(pParent, "Deployment Directory", 2, 1);

    UICompositeUtil
        .addLabelWithWrapping(
            group,
            "Please provide the directory that will be used to deploy this web application. Note: the deployment directory is not used during the project creation. It will be used later when you deploy the application. Therefore, you can leave it empty if you want, and supply a value later in the property page of this project. You can access the property page by selecting the 'Project -> Properties' menu option.\n\nIf you installed eXo express on C:\\exo-tomcat, then the deployment directory should be C:\\exo-tomcat\\webapps",
            2);

    mDeploymentDirText = UICompositeUtil.addText(group, "", 1);

    mBrowseButton = new Button(group, SWT.PUSH);
    // The "&" makes "r" the button's mnemonic.
    mBrowseButton.setText("B&rowse...");

    mBrowseButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        // Use the current deployment directory text, if any, as the starting location
        String loc = "";

        if (mDeploymentDirText != null)
          loc = mDeploymentDirText.getText();

        handleLocationBrowseButtonPressed(loc);
      }
    });

    mBrowseButton.setEnabled(true);
    mBrowseButton.setFont(font);
    UICompositeUtil.setButtonLayoutData(mBrowseButton);

    // Pre-filled from the "pref_deployment_dir" preference. The listener is added after setText,
    // so this initial value triggers no validation; createControl validates afterwards.
    String initialLocation = ExoUIPlugin.getDefault().getPreferenceStore().getString(
        "pref_deployment_dir");

    mDeploymentDirText.setText(initialLocation);

    mDeploymentDirText.addListener(SWT.Modify, mTextModifyListener);
  }

  private Listener mTextModifyListener = new Listener() {
    public void handleEvent(Event e) {
      setPageComplete(validatePage());
    }
  };

  private void handleLocationBrowseButtonPressed(String pLocation) {
    // The dialog is parented to the text field's shell.
    DirectoryDialog dialog = new DirectoryDialog(mDeploymentDirText.getShell());
    dialog.setMessage("Please choose the deployment directory location");

    String dirName = pLocation;

    // The typed location is used as the starting folder only if it exists. Path converts its
    // separators to the OS form.
    if (!dirName.equals("")) {
      File path = new File(dirName);

      if (path.exists())
        dialog.setFilterPath(new Path(dirName).toOSString());
    }

    String selectedDirectory = dialog.open();
    // null means the dialog was cancelled, so the text stays unchanged. setText fires the modify
    // listener, which revalidates.
    if (selectedDirectory != null)
      mDeploymentDirText.setText(selectedDirectory);
  }
}
