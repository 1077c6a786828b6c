package org.welvelix.eclipse.internal.ui.wizard;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.help.WorkbenchHelp;
import org.welvelix.eclipse.ui.ExoUIPlugin;
import org.welvelix.eclipse.ui.validator.InputTextValidator;

/**
 * Page used within the new webapp project wizard dialog in order to select the deployment
 * directory and the deployment option.
 */
public class NewPortletsProjectDeploymentPage extends WizardPage
{

   /**
    * Constant that is not referenced by any code in this class.
    */
   public static final String CLASS_VERSION =
      "$Id: NewPortletsProjectDeploymentPage.java,v 1.1 2004/04/19 03:37:24 devuser Exp $";

   /**
    * Webapp deployment directory text
    */
   private Text mDeploymentDirText;
   /**
    * Browse button
    */
   private Button mBrowseButton;
   /**
    * Exploded deployment option radio button
    */
   private Button mDeploymentOption1;
   /**
    * Packaged deployment option radio button
    */
   private Button mDeploymentOption2;
   /**
    * Location modification listener
    */
   private Listener mLocationModifyListener = new Listener()
   {
      public void handleEvent(Event e)
      {
         // Every edit of the directory revalidates the page and updates Next/Finish.
         setPageComplete(validatePage());
      }
   };

   /**
    * DeploymentPage constructor.
    * 
    * @param pPageName WizardPage name
    */
   public NewPortletsProjectDeploymentPage(String pPageName)
   {
      super(pPageName);
      // Incomplete until createControl runs the first validation.
      setPageComplete(false);
   }

   /**
    * @see org.eclipse.jface.dialogs.IDialogPage#createControl(Composite)
    */
   public void createControl(Composite pParent)
   {
      Composite mainComposite = createFillBothComposite(pParent, 1);
      // Dialog units must be initialized before setButtonLayoutData is used for the browse button
      // in createDeploymentDirectoryGroup.
      initializeDialogUnits(pParent);

      // Create various group within this first composite
      createDeploymentDirectoryGroup(mainComposite, 1);
      // The option group is created second, so it appears below the directory group in the
      // single-column composite.
      createDeploymentOptionGroup(mainComposite, 1);

      // Validation runs after the widgets exist; unlike the settings page, the resulting message
      // is left visible.
      setPageComplete(validatePage());
      WorkbenchHelp.setHelp(mainComposite, "org.welvelix.eclipse.ui.select_portlet_deployment_context");
      // setControl must be given the top composite, or the wizard has no content to show for this
      // page.
      setControl(mainComposite);
   }

   /**
    * Gets the specified deployment folder.
    * 
    * @return The deployment folder
    */
   public String getDeploymentFolder()
   {
      if (mDeploymentDirText == null)
      {
         return "";
      }

      return mDeploymentDirText.getText().trim();
   }

   /**
    * Gets the specified deployment option.
    * 
    * @return The deployment option: 1 for exploded, 2 for packaged
    */
   public int getDeploymentOption()
   {
      // Before the radio buttons exist, the default is 1 (exploded), the same as the initial
      // selection.
      if (mDeploymentOption1 == null)
      {
         return 1;
      }

      if (mDeploymentOption1.getSelection())
      {
         return 1;
      }
      else
      {
         // Any state other than option 1 selected is treated as packaged; with two radio buttons
         // in the same group that means option 2.
         return 2;
      }
   }

   /**
    * @see WizardPage#setVisible(boolean)
    */
   public void setVisible(boolean visible)
   {
      // The parent call must run first so the page is shown before focus is requested.
      super.setVisible(visible);

      // Set the focus the the deployment directory location if available
      if (visible && mDeploymentDirText != null)
         mDeploymentDirText.setFocus();
   }

   /**
    * Validates the page. According to the retrieved directory location, a message (info, error or
    * none) will be shown in the message line.
    * 
    * @return <code>true</code> if the page validation was successfull, <code>false</code>
    *         otherwise
    */
   protected boolean validatePage()
   {
      String deploymentDir = getDeploymentFolder();

      IStatus validationStatus = InputTextValidator.validateDeploymentDirectory(deploymentDir);
      // INFO blocks completion but is shown as a normal message; any other non-OK severity is
      // shown as an error.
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
      // Both messages are cleared on success so an earlier message does not remain visible.
      setMessage(null);
      return true;
   }

   /**
    * Creates the deployment option group. It will contain a composite with all the necessary
    * widgets to ask the user for the deployment option.
    * 
    * @param pParent The parent composite
    */
   private void createDeploymentOptionGroup(Composite pParent, int pHorizontalSpan)
   {
      // This font value is not used below; the radio buttons and labels keep their own default
      // font.
      Font font = pParent.getFont();

      // Create the second group of the page
      Composite group = createGroup(pParent, "Deployment Option", 1, pHorizontalSpan);
      addLabel(group, "Please select the type of deployment that you prefer :\n\n", 1);
      // Add the radio button for the exploded deployment option
      mDeploymentOption1 = createRadioButton(group, "&Exploded Archive");
      // Exploded is selected at the start, which matches the fallback of getDeploymentOption.
      mDeploymentOption1.setSelection(true);
      String option1Desc =
         "When you deploy your application using this option, the whole directory \n"
            + "structure including files and subdirectories in your project's web content \n"
            + "folder will be copied to the deployment folder under a directory with the \n"
            + "same name as the context root that you provided earlier.";
      // The 20-pixel indent lines the description up under the radio button text.
      addLabel(group, option1Desc, 1, 20);
      // 3rd line: Add a vertical spacer
      createVerticalSpacer(group, 1);
      // 4th line: Add some radio button for the deployemnt option selection
      mDeploymentOption2 = createRadioButton(group, "&Packaged Archive");
      // Explicitly unselected, so exactly one option is selected at the start.
      mDeploymentOption2.setSelection(false);

      String option2Desc =
         "When you deploy your application using this option, a WAR file is created \n"
            + "that contains all the files and subdirectories from your project's web content \n"
            + "folder. The WAR file will have the same name as the context root that you \n"
            + "provided earlier. The WAR file is then put in the deployment directory.";
      addLabel(group, option2Desc, 1, 20);
   }

   /**
    * Creates the deployment directory group. It will contain a composite with all the necessary
    * widgets to ask the user for the deployment directory.
    * 
    * @param pParent The parent composite
    */
   private void createDeploymentDirectoryGroup(Composite pParent, int pHorizontalSpan)
   {
      Font font = pParent.getFont();

      // Create the first group of the page
      Composite group = createGroup(pParent, "Deployment Directory", 3, pHorizontalSpan);
      // 1st line: Add a description label
      String description = "Please provide the directory that will be used to deploy this web application. \n"
         + "Note: the deployment directory is not used during the project creation. It will \n"
         + "be used later when you deploy the application. Therefore, you can leave it empty \n"
         + "if you want, and supply a value later in the property page of this project. You \n"
         + "can access the property page by selecting the 'Project -> Properties' menu option.\n\n"
         + "If you installed eXo express on C:\\exo-express, then the deployment directory \n"
         + "should be C:\\exo-express\\webapps";

      // The description spans all 3 columns; the text box and browse button then fill two of them
      // on the next row.
      addLabel(group, description, 3);
      // 2nd line: Add a text box for the deployment directory
      mDeploymentDirText = addText(group, "");

      // Add a browse button for the deployment direcoty
      mBrowseButton = new Button(group, SWT.PUSH);
      mBrowseButton.setText("B&rowse..");
      mBrowseButton.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent event)
         {
            String loc = "";
            if (mDeploymentDirText != null)
               loc = mDeploymentDirText.getText();
            handleLocationBrowseButtonPressed(loc);
         }
      });

      mBrowseButton.setEnabled(true);
      mBrowseButton.setFont(font);
      // This needs initializeDialogUnits, which createControl calls before building the groups.
      setButtonLayoutData(mBrowseButton);

      // Initialize the deployment directory with the default preference value
      String initialLocation = ExoUIPlugin.getDefault().getPreferenceStore().getString("pref_deployment_dir");

      // The preference value is filled in before the listener is attached, so the first validation
      // happens in createControl.
      mDeploymentDirText.setText(initialLocation);
      mDeploymentDirText.addListener(SWT.Modify, mLocationModifyListener);

   }

   /**
    * Shows a dialog that lets the user select a deployment directory. If the user selects a
    * directory, it is put into the deployment directory text.
    * 
    * @param pLocation The default deployment directory location
    */
   private void handleLocationBrowseButtonPressed(String pLocation)
   {
      // Display a file system directory browser dialog
      DirectoryDialog dialog = new DirectoryDialog(mDeploymentDirText.getShell());
      dialog.setMessage("Please choose the deployment directory location");

      String dirName = pLocation;
      if (!dirName.equals("")) //$NON-NLS-1$
      {
         File path = new File(dirName);
         // Only an existing path becomes the start folder; anything else leaves the dialog at its
         // default.
         if (path.exists())
            dialog.setFilterPath(new Path(dirName).toOSString());
      }
      // Display the dialog and retrieve the selected directory location
      String selectedDirectory = dialog.open();
      // A null return means cancel, and the text is then kept as it was.
      if (selectedDirectory != null)
      {
         // This fires SWT.Modify and therefore validates the page.
         mDeploymentDirText.setText(selectedDirectory);
      }
   }

   // -- SWT GUI helper functions --

   /**
    * Creates a new group with the given parameters. The group has a 5 pixel margin around all
    * edges.
    * 
    * @param pParent the parent composite
    * @param pTitle the title to be displayed
    * @param pNumColumns the number of columns
    * @param pHorizontalSpan the horizontal span for the layout data
    * @return the newly-created group
    */
   private Group createGroup(Composite pParent, String pTitle, int pNumColumns, int pHorizontalSpan)
   {
      Group group = new Group(pParent, SWT.NONE);
      group.setText(pTitle);

      GridLayout layout = new GridLayout();
      layout.marginHeight = 5;
      layout.marginWidth = 5;
      layout.numColumns = pNumColumns;

      GridData data = new GridData();
      // Fills the cell both ways but does not grab extra space, so the group takes the width of
      // its column.
      data.horizontalAlignment = GridData.FILL;
      data.verticalAlignment = GridData.FILL;
      data.horizontalSpan = pHorizontalSpan;

      group.setLayout(layout);
      group.setLayoutData(data);
      group.setFont(pParent.getFont());
      return group;
   }

   /**
    * Creates a new composite with the given parameters. The composite has a 5 pixel margin around
    * all edges and fills the available space.
    * 
    * @param pParent the parent composite
    * @param pNumColumns the number of columns
    * @return the newly-created composite
    */
   private Composite createFillBothComposite(Composite pParent, int pNumColumns)
   {
      Composite composite = new Composite(pParent, SWT.NONE);

      // GridLayout
      GridLayout layout = new GridLayout();
      layout.marginHeight = 5;
      layout.marginWidth = 5;
      // Equal-width columns keep multi-column layouts even; with the single column used here this
      // has no visible effect.
      layout.makeColumnsEqualWidth = true;
      layout.numColumns = pNumColumns;

      // Layout data
      GridData data = new GridData();
      data.horizontalAlignment = GridData.FILL;
      data.verticalAlignment = GridData.FILL;
      // Grabbing both directions lets the page content take all the space the wizard dialog gives
      // it.
      data.grabExcessHorizontalSpace = true;
      data.grabExcessVerticalSpace = true;

      composite.setLayout(layout);
      composite.setLayoutData(data);
      composite.setFont(pParent.getFont());
      return composite;
   }

   /**
    * Convenience method to add a label.
    * 
    * @param pComp a composite
    * @param pText the text for the label
    * @param pHorizontalSpan the horizontal span for the layout data
    * @return the newly-created label
    */
   private Label addLabel(Composite pComp, String pText, int pHorizontalSpan)
   {
      // Delegates with an indent of 0.
      return addLabel(pComp, pText, pHorizontalSpan, 0);
   }

   /**
    * Convenience method to add a label.
    * 
    * @param pComp a composite
    * @param pText the text for the label
    * @param pHorizontalSpan the horizontal span for the layout data
    * @param pHorizontalIndent the horizontal indent for the layout data
    * @return the newly-created label
    */
   private Label addLabel(Composite pComp, String pText, int pHorizontalSpan, int pHorizontalIndent)
   {
      Label label = new Label(pComp, SWT.NONE);
      label.setText(pText);
      // Labels stay left-aligned at their natural width, so the explicit line breaks in the text
      // decide how it wraps.
      GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
      gridData.horizontalSpan = pHorizontalSpan;
      gridData.horizontalIndent = pHorizontalIndent;
      label.setLayoutData(gridData);

      return label;
   }

   /**
    * Convenience method to add a single-line text field.
    * 
    * @param pComp a composite
    * @param pTextDefaultValue the default text
    * @return the newly-created text field
    */
   private Text addText(Composite pComp, String pTextDefaultValue)
   {
      Text result = new Text(pComp, SWT.SINGLE | SWT.BORDER);
      // The text box fills the rest of the row next to the browse button.
      GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
      result.setLayoutData(gridData);
      result.setText(pTextDefaultValue);
      return result;
   }

   /**
    * Convenience method to create a radio button.
    * 
    * @param pParent a composite
    * @param pLabel the radio button label
    * @return the newly-created radio button
    */
   private Button createRadioButton(Composite pParent, String pLabel)
   {
      // Radio buttons with the same parent form one exclusive group, so selecting one clears the
      // other.
      Button button = new Button(pParent, SWT.RADIO | SWT.LEFT);
      button.setText(pLabel);
      GridData data = new GridData();
      button.setLayoutData(data);
      return button;
   }

   /**
    * Create a vertical spacer.
    * 
    * @param pComp a composite
    * @param pColSpan the number of columns
    */
   private void createVerticalSpacer(Composite pComp, int pColSpan)
   {
      // The empty label takes up one grid row and so acts as vertical spacing.
      Label label = new Label(pComp, SWT.NONE);
      GridData gd = new GridData();
      gd.horizontalSpan = pColSpan;
      label.setLayoutData(gd);
   }
}
