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
import org.eclipse.ui.PlatformUI;
import org.welvelix.eclipse.core.runtime.IExoProjectRuntimeProperties;
import org.welvelix.eclipse.ui.ExoUIPlugin;
import org.welvelix.eclipse.ui.validator.InputTextValidator;

/**
 * This class is used to choose the deployment directory and the deployment type. A portlet
 * project can be deployed as an "Exploded Archive" or as a "Packaged Archive".
 * 
 */
public class NewPortletsProjectDeploymentPage extends WizardPage
{

    /**
     * Identifier for this class version.
     * Constant that is not referenced by any code in this class.
     */
    public static final String CLASS_VERSION = "$Id: NewPortletsProjectDeploymentPage.java,v 1.1 2004/04/19 03:37:24 devuser Exp $";

    /**
     * <br>
     * This control is from where the user can browse the deployment directory location.
     */
    private Button mBrowseButton;

    /**
     * <br>
     * This radio button lets the user choose to deploy the project as an "Exploded Archive".
     */
    private Button mDeploymentOption1;

    /**
     * <br>
     * This radio button lets the user choose to deploy the project as a "Packaged Archive".
     */
    private Button mDeploymentOption2;

    /**
     * <br>
     * This control contains the deployment directory location.
     */
    private Text mDeploymentDirText;

    /**
     * <br>
     * This listener validates the page whenever the deployment directory text is modified.
     */
    private Listener mLocationModifyListener = new Listener()
    {

        /**
         * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
         */
        public void handleEvent(Event e)
        {
            // Runs on every keystroke in the directory field and also on the programmatic setText
            // calls in this class, so the page's completion state always follows the current text.
            setPageComplete(validatePage());
        }
    };

    /**
     * <br>
     * This is the class constructor, it takes the wizard page name as its parameter.
     * 
     * @param pPageName : The name for this wizard page.
     */
    public NewPortletsProjectDeploymentPage(String pPageName)
    {
        super(pPageName);
        // The page starts incomplete, so the wizard cannot finish before createControl has built
        // the controls and validated the initial directory.
        setPageComplete(false);
    }

    /**
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite pParent)
    {
        Composite mainComposite = createFillBothComposite(pParent, 1);
        // Dialog units must be initialized before setButtonLayoutData is called on the browse
        // button, because that method converts dialog units to pixels.
        initializeDialogUnits(pParent);
        // Create various group within this first composite
        createDeploymentDirectoryGroup(mainComposite, 1);
        // The option group is created second, so it appears below the directory group in the
        // single-column composite.
        createDeploymentOptionGroup(mainComposite, 1);
        // Validates the preference value loaded into the directory field, since setText ran before
        // the modify listener was attached and so did not trigger validation.
        // Validation runs after the widgets exist; unlike the settings page, the resulting message
        // is left visible.
        setPageComplete(validatePage());
        PlatformUI.getWorkbench().getHelpSystem().setHelp(mainComposite, "org.welvelix.eclipse.ui.select_portlet_deployment_context");
        // setControl must be given the top composite, or the wizard has no content to show for this
        // page.
        setControl(mainComposite);
    }

    /**
     * <br>
     * This method returns the deployment directory path.
     * 
     * @return this method returns the deployment directory path value.
     */
    public String getDeploymentFolder()
    {
        // Before createControl has run there is no text field, so an empty path is reported and
        // validation treats it the same as an empty field.
        if (mDeploymentDirText == null)
        {
            return "";
        }
        // Leading and trailing blanks are dropped, so a field that holds only spaces is validated
        // as empty.
        return mDeploymentDirText.getText().trim();
    }

    /**
     * This method returns the deployment option that the user wants the web application to be
     * deployed with. 1 means the application will be deployed as an unpacked web application and 2
     * means the application will be deployed as a packaged web application. If the options have not
     * been created yet, unpacked web application is returned by default.
     * 
     * @return this method returns the deployment option that the user wants the web application to
     *         be deployed with.
     */
    public int getDeploymentOption()
    {
        // Before the controls exist, the exploded option (1) is returned, which matches the radio
        // button that is selected initially.
        if (mDeploymentOption1 == null)
        {
            return IExoProjectRuntimeProperties.DEPLOYMENT_OPTION_EXPLODED;
        }
        // Only option 1 is tested, so any state where it is not selected, including neither button
        // being selected, yields 2.
        if (mDeploymentOption1.getSelection() == true)
        {
            // unpacked web application
            return IExoProjectRuntimeProperties.DEPLOYMENT_OPTION_EXPLODED;
        }
        // otherwise packaged web application
        return IExoProjectRuntimeProperties.DEPLOYMENT_OPTION_PACKAGED;
    }

    /**
     * <br>
     * This method toggles the visibility of the wizard page.
     * 
     * @param visible : a boolean to toggle page visibility state.
     */
    public void setVisible(boolean visible)
    {
        // The parent call must run first so the page is shown before focus is requested.
        super.setVisible(visible);
        // Set the focus the the deployment directory location if available
        // The null check matters because the page can be made visible again after its controls are
        // gone, or before they are built.
        if (visible == true && mDeploymentDirText != null)
        {
            mDeploymentDirText.setFocus();
        }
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
        // validate deployment directory
        IStatus validationStatus = InputTextValidator.validateDeploymentDirectory(deploymentDir);
        // An INFO status shows its text as a plain message but still returns false, so the page
        // stays incomplete without showing an error.
        if (validationStatus.getSeverity() == IStatus.INFO)
        {
            this.setErrorMessage(null);
            this.setMessage(validationStatus.getMessage());
            return false;
        }
        else
        {
            // Every severity other than INFO and OK, such as WARNING, ERROR or CANCEL, is shown as
            // an error and blocks the page.
            if (validationStatus.getSeverity() != IStatus.OK)
            {
                this.setMessage(null);
                this.setErrorMessage(validationStatus.getMessage());
                return false;
            }
        }
        // Everything is fine !
        // Both message slots are cleared, so nothing is left over from an earlier INFO or error
        // state.
        this.setErrorMessage(null);
        this.setMessage(null);
        return true;
    }

    /**
     * <br>
     * This method creates the deployment options group.
     * 
     * @param pParent : the parent composite.
     * @param pHorizontalSpan : the group horizontal span.
     */
    private void createDeploymentOptionGroup(Composite pParent, int pHorizontalSpan)
    {
        // font of the parent
        // This font value is not used below; the radio buttons and labels keep their own default
        // font.
        Font font = pParent.getFont();
        String description;

        // Create the second group of the page
        Composite group = createGroup(pParent, "Deployment Option", 1, pHorizontalSpan);
        addLabel(group, "Please select the type of deployment that you prefer :\n\n", 1);

        // first option
        mDeploymentOption1 = createRadioButton(group, "&Exploded Archive");
        // Exploded is preselected so that exactly one radio button in the group is on from the
        // start.
        // This matches the fallback of getDeploymentOption.
        mDeploymentOption1.setSelection(true);
        description = "When you deploy your application using this option, the whole directory \nstructure including files and subdirectories in your project's web content \nfolder will be copied to the deployment folder under a directory with the \nsame name as the context root that you provided earlier.";
        // The indent of 20 pixels lines each description up under its radio button instead of the
        // group's left edge.
        addLabel(group, description, 1, 20);
        // 3rd line: Add a vertical spacer
        createVerticalSpacer(group, 1);

        // second option
        // 4th line: Add some radio button for the deployemnt option selection
        mDeploymentOption2 = createRadioButton(group, "&Packaged Archive");
        // Explicitly unselected, so exactly one option is selected at the start.
        mDeploymentOption2.setSelection(false);
        description = "When you deploy your application using this option, a WAR file is created \nthat contains all the files and subdirectories from your project's web content \nfolder. The WAR file will have the same name as the context root that you \nprovided earlier. The WAR file is then put in the deployment directory.";
        addLabel(group, description, 1, 20);
    }

    /**
     * <br>
     * This method creates the deployment directory group.
     * 
     * @param pParent : the parent composite.
     * @param pHorizontalSpan : the group horizontal span.
     */
    private void createDeploymentDirectoryGroup(Composite pParent, int pHorizontalSpan)
    {
        // font of the parent
        Font font = pParent.getFont();
        String description;
        String initialLocation;

        // Three columns are used: the description spans all three, and the text field and browse
        // button sit on the next row.
        // Create the first group of the page
        Composite group = createGroup(pParent, "Deployment Directory", 3, pHorizontalSpan);
        description = "Please provide the directory that will be used to deploy this web application. "
                + "\nNote: the deployment directory is not used during the project creation. It will "
                + "\nbe used later when you deploy the application. Therefore, you can leave it empty "
                + "\nif you want, and supply a value later in the property page of this project. You "
                + "\ncan access the property page by selecting the 'Project -> Properties' menu option."
                + "\n\n" + "If you installed eXo express on C:\\exo-express, then the deployment directory "
                + "\nshould be C:\\exo-express\\webapps";

        // display a label with a text entry field
        // 1st line: Add a description label
        addLabel(group, description, 3);
        // The field starts empty and is filled from the preference further down, after the browse
        // button has been created.
        // 2nd line: Add a text box for the deployment directory
        mDeploymentDirText = addText(group, "");
        // Add a browse button for the deployment direcoty
        mBrowseButton = new Button(group, SWT.PUSH);
        mBrowseButton.setText("B&rowse..");
        mBrowseButton.addSelectionListener(new SelectionAdapter() {

            /**
             * <br>
             * This method opens the directory dialog, starting from the current deployment
             * directory text.
             * 
             * @param pEvent : a selection event.
             */
            public void widgetSelected(SelectionEvent pEvent)
            {
                String loc = "";
                // The field is created before this listener can fire, so the check is only
                // defensive; an empty string opens the dialog without a start path.
                if (mDeploymentDirText != null)
                {
                    loc = mDeploymentDirText.getText();
                }
                handleLocationBrowseButtonPressed(loc);
            }
        });

        mBrowseButton.setEnabled(true);
        mBrowseButton.setFont(font);
        // This needs initializeDialogUnits, which createControl calls before building the groups.
        setButtonLayoutData(mBrowseButton);

        // use the default deployment directory preference of the UI plugin
        initialLocation = ExoUIPlugin.getDefault().getPreferenceStore().getString("pref_deployment_dir");
        // This is set before the modify listener is attached, so it does not run validation;
        // createControl validates once afterwards.
        mDeploymentDirText.setText(initialLocation);
        // add a listener to validate deployment directory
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
        // create a new directory dialog
        DirectoryDialog dialog = new DirectoryDialog(mDeploymentDirText.getShell());

        dialog.setMessage("Please choose the deployment directory location");
        // Check the current location path
        String dirName = pLocation;
        // The filter path is set only when the typed path exists; otherwise the dialog opens at
        // its platform default location.
        if (dirName.equals("") == false)
        {
            File path = new File(dirName);
            if (path.exists())
            {
                // Path normalises separators, so a value typed with forward slashes becomes a
                // native OS path.
                dialog.setFilterPath(new Path(dirName).toOSString());
            }
        }
        // open a dialog
        String selectedDirectory = dialog.open();
        // A null result means the dialog was cancelled, and the field is left unchanged.
        if (selectedDirectory != null)
        {
            // This setText fires the modify listener, which revalidates the page.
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
        // create a group
        Group group = new Group(pParent, SWT.NONE);
        group.setText(pTitle);
        // define the grid layout for this group
        GridLayout layout = new GridLayout();
        layout.marginHeight = 5;
        layout.marginWidth = 5;
        layout.numColumns = pNumColumns;
        // add the layout data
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
        // create a new composite
        Composite composite = new Composite(pParent, SWT.NONE);
        // define the grid layout data for this composite
        GridLayout layout = new GridLayout();
        layout.marginHeight = 5;
        layout.marginWidth = 5;
        // With a single column, equal column widths have no visible effect; the setting only
        // matters if more columns are added.
        layout.makeColumnsEqualWidth = true;
        layout.numColumns = pNumColumns;
        // define the general grid layout data
        GridData data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.verticalAlignment = GridData.FILL;
        // Grabbing both directions lets the page content take all the space the wizard dialog gives
        // it.
        data.grabExcessHorizontalSpace = true;
        data.grabExcessVerticalSpace = true;
        // add this layout to the composite
        composite.setLayout(layout);
        composite.setLayoutData(data);
        composite.setFont(pParent.getFont());
        return composite;
    }

    /**
     * <br>
     * This method adds a label at the end of the list, defining its alignment.
     * 
     * @param pComp : the parent composite.
     * @param pText : the text within the label.
     * @param pHorizontalSpan : the label horizontal span.
     * @return the newly-created label
     */
    private Label addLabel(Composite pComp, String pText, int pHorizontalSpan)
    {
        // Delegates with an indent of 0.
        return addLabel(pComp, pText, pHorizontalSpan, 0);
    }

    /**
     * <br>
     * This method adds a label at the end of the list, defining its alignment.
     * 
     * @param pComp : the parent composite.
     * @param pText : the text within the label.
     * @param pHorizontalSpan : the label horizontal span.
     * @param pHorizontalIndent : the label horizontal indent.
     * @return the newly-created label
     */
    private Label addLabel(Composite pComp, String pText, int pHorizontalSpan, int pHorizontalIndent)
    {
        // create the label
        Label label = new Label(pComp, SWT.NONE);
        label.setText(pText);
        // define the grid layout data for this label
        // Labels stay left-aligned at their natural width, so the explicit line breaks in the text
        // decide how it wraps.
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gridData.horizontalSpan = pHorizontalSpan;
        gridData.horizontalIndent = pHorizontalIndent;

        label.setLayoutData(gridData);
        return label;
    }

    /**
     * <br>
     * This method adds a text field at the end of the list, defining the default value, and its
     * alignment.
     * 
     * @param pComp : the parent composite where the text field will be added.
     * @param pTextDefaultValue : the text field default value.
     * @return the newly-created text field
     */
    private Text addText(Composite pComp, String pTextDefaultValue)
    {
        // define the text field
        Text result = new Text(pComp, SWT.SINGLE | SWT.BORDER);

        // FILL_HORIZONTAL lets the field absorb the width the description label leaves over, with
        // the browse button in the remaining column.
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        result.setLayoutData(gridData);
        // add the text default value to the field
        result.setText(pTextDefaultValue);
        return result;
    }

    /**
     * <br>
     * This method creates a radio button.
     * 
     * @param pParent : the parent composite.
     * @param pLabel : the radio button label.
     * @return the newly-created radio button
     */
    private Button createRadioButton(Composite pParent, String pLabel)
    {
        // create a radio button
        // Radio buttons with the same parent form one exclusive group, so selecting one clears the
        // other.
        Button button = new Button(pParent, SWT.RADIO | SWT.LEFT);
        button.setText(pLabel);
        // define the grid layout data for this radio button
        GridData data = new GridData();
        button.setLayoutData(data);
        return button;
    }

    /**
     * <br>
     * This method adds a vertical space in a composite.
     * 
     * @param pComp : the parent composite.
     * @param pColSpan : the number of columns spanned by the space.
     */
    private void createVerticalSpacer(Composite pComp, int pColSpan)
    {
        // add an empty blank to the top to provide some separation
        // The empty label takes up one grid row and so acts as vertical spacing.
        Label label = new Label(pComp, SWT.NONE);
        GridData gd = new GridData();
        gd.horizontalSpan = pColSpan;
        // add the grid layout data to this label
        label.setLayoutData(gd);
    }
}
