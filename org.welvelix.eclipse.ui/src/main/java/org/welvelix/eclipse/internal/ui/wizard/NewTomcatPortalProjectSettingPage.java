/*
 * Adds three portal settings to the standard new-project wizard page: the Tomcat installation
 * directory, a JDK version and a context root. createControl first builds the parent's name and
 * location controls, then appends the three groups, and finally runs an initial validation with
 * the messages cleared. Every edit to the two text fields goes through one shared listener, which
 * runs validatePage again and updates page completion. validatePage checks the parent's rules,
 * then the context root, then the installation directory, and stops at the first problem. Callers
 * read the settings through getters that return trimmed text.
 */
package org.welvelix.eclipse.internal.ui.wizard;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.welvelix.eclipse.ui.ExoUIPlugin;
import org.welvelix.eclipse.ui.common.UICompositeUtil;
import org.welvelix.eclipse.ui.validator.InputTextValidator;

public class NewTomcatPortalProjectSettingPage extends WizardNewProjectCreationPage {

   /**
    * The JDK version selected for the new portal project
    */
   private Combo mJDKVersion;

   // render UI components
   private Text mInstallationDirText;
   private Button mBrowseButton;
   private Text mContextRootText;

   /**
    * One listener instance is shared by both text fields, so an edit to either field checks the
    * whole page again, not just that field.
    */
   private Listener mTextModifyListener = new Listener() {
      public void handleEvent(Event e)
      {
         // complete flag
         setPageComplete(validatePage());
      }
   };

   /**
    * Creates a wizard page that contains the project setting such as name, etc.
    */
   public NewTomcatPortalProjectSettingPage(String pPageName)
   {
      super(pPageName);
      // The page starts out incomplete, so the wizard cannot move past it until createControl has
      // run a validation.
      setPageComplete(false);
   }

   /**
    * {@inheritDoc}
    */
   public void createControl(Composite pParent)
   {
      // create the UI
      super.createControl(pParent);

      // The parent's control is cast to Composite so the extra groups are laid out after the
      // standard project fields.
      Control mainComposite = getControl();

      // add the portal specific setting groups below the standard project settings
      createInstallationDirectoryGroup((Composite) mainComposite);
      createJDKVersionGroup((Composite) mainComposite);
      createContextRootGroup((Composite) mainComposite);

      // validate
      setPageComplete(validatePage());
      // Messages are cleared after the first validation so a fresh page shows no error, while the
      // completion state from validatePage is kept.
      setErrorMessage(null);
      setMessage(null);
   }

   /**
    * Returns the context root.
    * 
    * @return String the context root.
    */
   public String getContextRoot()
   {
      // Each getter returns an empty string while its control is still null, because validatePage
      // can run before the groups are built.
      if (mContextRootText == null) return "";
      return mContextRootText.getText().trim();
   }

   /**
    * Returns the selected JDK version.
    * 
    * @return String the selected JDK version.
    */
   public String getJDKVersion()
   {
      if (mJDKVersion == null) return "";
      // The combo is read-only and has an item selected, so after creation this returns one of the
      // listed versions, never free text.
      return mJDKVersion.getText().trim();
   }

   /**
    * Returns the specified Tomcat installtion folder.
    * 
    * @return String the Tomcat installtion folder.
    */
   public String getInstallationFolder()
   {
      if (mInstallationDirText == null) return "";
      return mInstallationDirText.getText().trim();
   }

   /**
    * Validates the page on every keystroke within the text fields. this method actually calls
    * {@link WizardNewProjectCreationPage#validatePage()}.
    */
   protected boolean validatePage()
   {
      // The parent's project-name and location checks come first; if they fail, the parent has
      // already set the message.
      boolean parentResult = super.validatePage();
      if (!parentResult) return parentResult;

      String contextRoot = getContextRoot();
      IStatus validationStatus = InputTextValidator.validateContextRootName(contextRoot);
      // The severity from IStatus is compared with IMessageProvider constants, which works because
      // IStatus OK and INFO share their values with NONE and INFORMATION. An info status is shown
      // as a plain message and still blocks completion.
      if (validationStatus.getSeverity() == IMessageProvider.INFORMATION)
      {
         setErrorMessage(null);
         setMessage(validationStatus.getMessage());
         return false;
      }
      // Any severity other than none or info, such as warning or error, is shown as an error
      // message.
      if (validationStatus.getSeverity() != IMessageProvider.NONE)
      {
         setMessage(null);
         setErrorMessage(validationStatus.getMessage());
         return false;
      }

      // The installation directory is checked only once the context root passes, so at most one
      // problem is reported at a time.
      String installationDir = getInstallationFolder();
      validationStatus = InputTextValidator.validateInstallationDirectory(installationDir);
      if (validationStatus.getSeverity() == IMessageProvider.INFORMATION)
      {
         setErrorMessage(null);
         setMessage(validationStatus.getMessage());
         return false;
      }
      if (validationStatus.getSeverity() != IMessageProvider.NONE)
      {
         setMessage(null);
         setErrorMessage(validationStatus.getMessage());
         return false;
      }
     
      // Both messages are cleared so that text left over from an earlier failed check does not
      // stay on screen.
      setErrorMessage(null);
      setMessage(null);
      return true;
   }

   /**
    * renders the context root setting.
    * 
    * @param pParent
    */
   private void createContextRootGroup(Composite pParent)
   {
      Group group = UICompositeUtil.createGroup(pParent, "Context root setting", 1, 1);
      GridData gd = (GridData) group.getLayoutData();
      // The group does not take extra vertical space, which keeps the stacked groups compact.
      gd.grabExcessVerticalSpace = false;

      // instruction label
      UICompositeUtil.addLabelWithWrapping(group,
         "Please provide the context root to use for this portal. (example: /myportal)", 1);

      mContextRootText = UICompositeUtil.addText(group, "", 1);
      mContextRootText.addListener(SWT.Modify, mTextModifyListener);
   }

   /**
    * render the JDK version setting.
    * 
    * @param pParent
    */
   private void createJDKVersionGroup(Composite pParent)
   {
      Font font = pParent.getFont();

      Group group = UICompositeUtil.createGroup(pParent, "eXo Tomcat JDK Version", 1, 1);
      GridData gd = (GridData) group.getLayoutData();
      gd.grabExcessVerticalSpace = false;

      // instruction label
      UICompositeUtil.addLabelWithWrapping(group,
         "Please select the JDK version that eXo Tomcat is using.", 1);

      // The combo is read-only, so the user can only pick one of the added versions.
      mJDKVersion = new Combo(group, SWT.SINGLE | SWT.DROP_DOWN | SWT.READ_ONLY);
      GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
      mJDKVersion.setLayoutData(gridData);
      mJDKVersion.setFont(font);

      // add the supported versions
      mJDKVersion.removeAll();
      mJDKVersion.add("1.4");
      mJDKVersion.add("1.5");
      // Selecting the first item makes "1.4" the default answer from getJDKVersion.
      mJDKVersion.select(0);
   }

   /**
    * renders the installation directory setting.
    * 
    * @param pParent
    */
   private void createInstallationDirectoryGroup(Composite pParent)
   {
      Font font = pParent.getFont();

      // The group has two columns so the text field and the Browse button sit side by side, while
      // the label below spans both.
      Group group = UICompositeUtil
         .createGroup(pParent, "eXo Tomcat Installation Directory", 2, 1);
      GridData gd = (GridData) group.getLayoutData();
      gd.grabExcessVerticalSpace = false;

      // instruction label
      UICompositeUtil
         .addLabelWithWrapping(
            group,
            "Please provide the installation directory of eXo Tomcat. The wizard will then scan the installation directory to obtain the portal settings to use for the portal project that you are about to create.",
            2);

      mInstallationDirText = UICompositeUtil.addText(group, "", 1);

      // browse button
      mBrowseButton = new Button(group, SWT.PUSH);
      mBrowseButton.setText("B&rowse...");
      mBrowseButton.addSelectionListener(new SelectionAdapter() {
         public void widgetSelected(SelectionEvent event)
         {
            String loc = "";
            // The field's current text becomes the dialog's starting point.
            if (mInstallationDirText != null) loc = mInstallationDirText.getText();
            handleLocationBrowseButtonPressed(loc);
         }
      });
      mBrowseButton.setEnabled(true);
      mBrowseButton.setFont(font);
      UICompositeUtil.setButtonLayoutData(mBrowseButton);

      // get initial default
      String initialLocation = ExoUIPlugin.getDefault().getPreferenceStore().getString(
         "pref_installation_dir");
      // The text is filled from the plugin preference before the modify listener is attached, so
      // this does not trigger validation; createControl validates explicitly afterwards.
      mInstallationDirText.setText(initialLocation);
      mInstallationDirText.addListener(SWT.Modify, mTextModifyListener);
   }

   /**
    * Opens a directory dialog to allow the user to choose location
    * 
    * @param pLocation
    *           the initial location
    */
   private void handleLocationBrowseButtonPressed(String pLocation)
   {
      DirectoryDialog dialog = new DirectoryDialog(mInstallationDirText.getShell());
      dialog.setMessage("Please choose the installation directory location");
      String dirName = pLocation;

      // The dialog starts in the given folder only when the text is non-empty and names a path
      // that exists; otherwise it opens at its default location.
      if (!dirName.equals("")) //$NON-NLS-1$
      {
         File path = new File(dirName);
         if (path.exists()) dialog.setFilterPath(new Path(dirName).toOSString());
      }

      String selectedDirectory = dialog.open();
      // A cancelled dialog returns null and leaves the field unchanged; a chosen folder replaces
      // the text, which fires the modify listener and validates the page again.
      if (selectedDirectory != null) mInstallationDirText.setText(selectedDirectory);
   }

}
