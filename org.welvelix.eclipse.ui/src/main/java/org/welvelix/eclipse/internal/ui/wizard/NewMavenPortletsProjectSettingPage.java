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
import org.eclipse.ui.PlatformUI;
import org.welvelix.eclipse.ui.ExoUIPlugin;
import org.welvelix.eclipse.ui.common.UICompositeUtil;
import org.welvelix.eclipse.ui.validator.InputTextValidator;

/**
 * <b>Function : </b>NewMavenPortletsProjectSettingPage.java, is responsible for collecting the project settings
 * for the new portlet project creation.
 * Wizard page that extends the standard new-project page (name and location) with a context root
 * group and a deployment directory group, both of which are validated together with the inherited
 * fields.
 */
public class NewMavenPortletsProjectSettingPage extends WizardNewProjectCreationPage
{
   /** ************** ATTRIBUTE *********************** */

   /**
    * Context root text
    */
   private Text mContextRootText;
   /**
    * Webapp deployment directory text
    */
   private Text mDeploymentDirText;
   /**
    * Browse button
    */
   private Button mBrowseButton;
   /**
    * Text modification listener
    */
   private Listener mTextModifyListener = new Listener()
   {
      public void handleEvent(Event e)
      {
         // Any edit in either added text box revalidates the whole page, inherited fields
         // included, so the Next/Finish state always reflects every field.
         setPageComplete(validatePage());
      }
   };

   /** ***************** METHOD ************************ */

   /**
    * @param pPageName
    */
   public NewMavenPortletsProjectSettingPage(String pPageName)
   {
      super(pPageName);

      // The page starts incomplete until createControl has built the widgets and run the first
      // validation.
      setPageComplete(false);
   }

   /**
    * (non-Javadoc)
    * 
    * @see org.eclipse.ui.dialogs.WizardNewProjectCreationPage#createControl()
    */
   public void createControl(Composite pParent)
   {
      // The parent must build its control first; getControl() returns that composite, and the
      // extra groups are appended below the inherited name and location fields.
      super.createControl(pParent);

      Control mainComposite = getControl();

      PlatformUI.getWorkbench().getHelpSystem().setHelp(mainComposite, "org.welvelix.eclipse.ui.create_portlet_project_context");

      // Create Context root name text group
      createContextRootGroup((Composite)mainComposite);
      // Create Deployment directory text group
      createDeploymentDirectoryGroup((Composite)mainComposite);

      // The first validation runs only after both groups exist, so the getters read real widgets
      // instead of returning the empty fallback.
      setPageComplete(validatePage());
      // Show description on opening
      setErrorMessage(null);
      // Clearing both messages after the initial validation shows the page description instead of
      // an error before the user has typed anything, while the page stays incomplete if validation
      // failed.
      setMessage(null);
   }

   /**
    * Gets the specified context root for this web application. <br>
    * <i>Note: The context root is not used during the project creation. It will be used later when
    * you deploy the application.</i>
    * 
    * @return The context root name
    */
   public String getContextRoot()
   {
      // Returns an empty string before createControl has run, so validation and the wizard can
      // call this safely at any time.
      if (mContextRootText == null)
      {
         return "";
      }

      // Trimmed, so whitespace-only input is validated as empty. validatePage can run before this
      // widget exists, and then it sees "".
      return mContextRootText.getText().trim();
   }

   /**
    * Gets the specified deployment folder. <br>
    * <i>Note: The deployment folder is not used during the project creation. It will be used later
    * when you deploy the application.</i>
    * 
    * @return The deployment folder
    */
   public String getDeploymentFolder()
   {
      // Same pre-creation fallback as getContextRoot: an empty string, never null.
      if (mDeploymentDirText == null)
      {
         return "";
      }

      return mDeploymentDirText.getText().trim();
   }

   /**
    * @see WizardNewProjectCreationPage#validatePage()
    */
   protected boolean validatePage()
   {
      // The inherited project name and location checks run first; if they fail, their message
      // stays and the added fields are not checked.
      boolean parentResult = super.validatePage();
      // Error from the parent validation
      if (!parentResult)
      {
         return parentResult;
      }

      // Validate the context root provided by the user
      String contextRoot = getContextRoot();

      IStatus validationStatus = InputTextValidator.validateContextRootName(contextRoot);
      // An INFO status still blocks completion but is shown as a plain message rather than an
      // error; the error is cleared first so only one line shows.
      if (validationStatus.getSeverity() == IStatus.INFO)
      {
         setErrorMessage(null);
         setMessage(validationStatus.getMessage());
         return false;
      }
      else if (validationStatus.getSeverity() != IStatus.OK)
      {
         setMessage(null);
         setErrorMessage(validationStatus.getMessage());
         return false;
      }

      // Validate the deployment directory location
      String deploymentDir = getDeploymentFolder();
      // The deployment directory is only checked once the context root has passed, so at most one
      // problem is reported at a time.
      // Same rules as the context root: INFO is a hint, any other non-OK status is an error, and
      // both block completion.
      validationStatus = InputTextValidator.validateDeploymentDirectory(deploymentDir);
      if (validationStatus.getSeverity() == IStatus.INFO)
      {
         setErrorMessage(null);
         setMessage(validationStatus.getMessage());
         return false;
      }
      else if (validationStatus.getSeverity() != IStatus.OK)
      {
         setMessage(null);
         setErrorMessage(validationStatus.getMessage());
         return false;
      }

      // Everything is fine !
      setErrorMessage(null);
      // Both message slots are reset on success so a message from an earlier failing pass does not
      // remain.
      setMessage(null);
      return true;
   }

   /**
    * Creates the context root group. It will contain a composite with all the necessary widgets to
    * ask the user for the context root.
    * 
    * @param pParent The parent composite
    */
   private void createContextRootGroup(Composite pParent)
   {
      // Create the first group of the page
      Group group = UICompositeUtil.createGroup(pParent, "Context root setting", 1, 1);
      // 1st line: Add a description label
      UICompositeUtil
         .addLabelWithWrapping(
            group,
            "Please provide the context root to use for this web application during deployment. "
               + "Note: the context root is not used during the project creation. It will be used later "
               + "when you deploy the application. Therefore, you can leave it empty if you want, and "
               + "supply a value later in the property page of this project. You can naccess the "
               + "property page by selecting the 'Project -> Properties' menu option", 1);
      // 2nd line: Add a text box for the context root
      mContextRootText = UICompositeUtil.addText(group, "", 1);
      // The listener is attached after the text is created with an empty value, so creation itself
      // does not trigger validation.
      mContextRootText.addListener(SWT.Modify, mTextModifyListener);
   }

   /**
    * Creates the deployment directory group. It will contain a composite with all the necessary
    * widgets to ask the user for the deployment directory.
    * 
    * @param pParent The parent composite
    */
   private void createDeploymentDirectoryGroup(Composite pParent)
   {
      // The font is taken from the parent and applied to the browse button, which is created
      // directly rather than through UICompositeUtil.
      Font font = pParent.getFont();

      // Create the second group of the page
      Group group = UICompositeUtil.createGroup(pParent, "Deployment Directory", 2, 1);
      // 1st line: Add a description label
      UICompositeUtil.addLabelWithWrapping(group, 
         "Please provide the directory that will be used to deploy this web application. "
         + "Note: the deployment directory is not used during the project creation. It will "
         + "be used later when you deploy the application. Therefore, you can leave it empty "
         + "if you want, and supply a value later in the property page of this project. You "
         + "can access the property page by selecting the 'Project -> Properties' menu option.\n\n"
         + "If you installed eXo express on C:\\exo-tomcat, then the deployment directory "
         + "should be C:\\exo-tomcat\\webapps", 2);
      // 2nd line: Add a text box for the deployment directory
      mDeploymentDirText = UICompositeUtil.addText(group, "", 1);
      // Add a browse button for the deployment direcoty
      mBrowseButton = new Button(group, SWT.PUSH);
      // The "&" makes "r" the button's mnemonic.
      mBrowseButton.setText("B&rowse...");
      mBrowseButton.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent event)
         {
            // Use the current deployment directory text, if any, as the starting location
            String loc = "";
            if (mDeploymentDirText != null)
               loc = mDeploymentDirText.getText();
            // The current text is passed on untrimmed; the dialog only uses it as a start folder
            // if it exists on disk.
            handleLocationBrowseButtonPressed(loc);
         }
      });

      mBrowseButton.setEnabled(true);
      mBrowseButton.setFont(font);
      UICompositeUtil.setButtonLayoutData(mBrowseButton);

      // Initialize the deployment directory with the default preference value
      String initialLocation = ExoUIPlugin.getDefault().getPreferenceStore().getString("pref_deployment_dir");
      // The preference value is set before the modify listener is attached, so this initial fill
      // does not trigger validation; createControl validates once afterwards.
      mDeploymentDirText.setText(initialLocation);
      mDeploymentDirText.addListener(SWT.Modify, mTextModifyListener);
   }

   /**
    * Shows the file system browser dialog. Supply the retrieved deployment directory into the
    * input text if necessay (i.e. user has selected a valid directory).<br>
    * <b>Note: </b> THe input location is not set within the input text.
    * 
    * @param pLocation The input deployment directory
    */
   private void handleLocationBrowseButtonPressed(String pLocation)
   {
      // Display a file system directory browser dialog
      // The dialog is parented to the text field's shell.
      DirectoryDialog dialog = new DirectoryDialog(mDeploymentDirText.getShell());
      dialog.setMessage("Please choose the deployment directory location");

      String dirName = pLocation;
      // An empty location leaves the dialog at its platform default start folder.
      if (!dirName.equals("")) //$NON-NLS-1$
      {
         File path = new File(dirName);
         // The typed location is used as the starting folder only if it exists. Path converts its
         // separators to the OS form.
         if (path.exists())
            dialog.setFilterPath(new Path(dirName).toOSString());
      }
      // Display the dialog and retrieve the selected directory location
      String selectedDirectory = dialog.open();
      // dialog.open() returns null when the user cancels, and the text is then left unchanged.
      if (selectedDirectory != null)
      {
         // Setting the text fires SWT.Modify, which revalidates the page.
         mDeploymentDirText.setText(selectedDirectory);
      }
   }
}
