package org.welvelix.eclipse.internal.ui.wizard;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.ui.PlatformUI;
import org.welvelix.eclipse.ui.validator.InputTextValidator;

/**
 * The first page (page order) of the <code>NewPortletsProjectWizard</code>.
 * <br>
 * Allows entering the project name, the project path, the source folder name,
 * the web content folder name and the context root to be used when publishing
 * the web application.
 */
public class NewPortletsProjectSettingPage extends WizardNewProjectCreationPage
{

    /**
     * CVS version for this class
     */
    public static final String CLASS_VERSION = "$Id: NewPortletsProjectSettingPage.java,v 1.1 2004/04/19 03:37:24 developer Exp $";

    /**
     * The default name for the source folder: src
     */
    public static final String DEFAULT_SRC = "src";

    /**
     * The default name for the web content folder: web-content
     */
    public static final String DEFAULT_WEB = "web-content";

    // private instance vars
    private Text mSourceFolderText;
    private Text mWebFolderText;
    private Text mContextRootText;

    /**
     * Constructs a new <code>NewPortletsProjectSettingPage</code> with the given
     * name
     * 
     * @param pPageName
     *            the name of the page
     */
    public NewPortletsProjectSettingPage(String pPageName)
    {
        // Keeps Finish disabled until createControl has built the fields and run the first
        // validation.
        super(pPageName);
        setPageComplete(false);
    }

    /* (non-JavaDoc) Method declared in IDialogPage. */
    public void createControl(Composite pParent)
    {
        // The main composite that will hold all the sub-composites
        final Composite mainComposite = createFillBothComposite(pParent, 1);

        // The inherited project name and location controls are built inside mainComposite, so the
        // groups below stack under them in the same single-column layout.
        super.createControl(mainComposite); // super will place the controls directly on the parent composite
        Control composite = getControl();
        PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "org.welvelix.eclipse.ui.create_portlet_project_context"); //$NON-NLS-1$

        // Create the source folder group
        createSourceFolderGroup(mainComposite);

        // Create the web content folder group
        createWebFolderGroup(mainComposite);

        // Create the context root group
        createContextRootGroup(mainComposite);

        // Update the 'finish' button status
        setPageComplete(validatePage());
        // The validation call above may have set a message for the still-empty project name. Both
        // messages are cleared so the page opens without an error, while Finish still follows the
        // validation result.
        setErrorMessage(null);
        setMessage(null);

        PlatformUI.getWorkbench().getHelpSystem().setHelp(mainComposite, "org.welvelix.eclipse.ui.create_portlet_project_context");
        // Replaces the control registered by super.createControl, so the wizard shows the outer
        // composite holding the inherited name/location controls and the three groups. It must
        // stay after the super call, which sets its own control.
        setControl(mainComposite);
    }

    /**
     * Returns the name of the source folder.
     * 
     * @return String the name of the source folder
     */
    public String getSourceFolder()
    {
        // validatePage can run before the groups exist, for instance while super.createControl is
        // still building its controls. Returning "" keeps validation from failing on a null field.
        if (mSourceFolderText == null)
            return "";
        // Trimmed so leading or trailing spaces never reach the validator or the folder path built
        // from this value.
        return mSourceFolderText.getText().trim();
    }

    /**
     * Returns the name of the web folder.
     * 
     * @return String the name of the web folder
     */
    public String getWebFolder()
    {
        if (mWebFolderText == null)
            return "";
        return mWebFolderText.getText().trim();
    }

    /**
     * Returns the name of the context root.
     * 
     * @return String the name of the context root
     */
    public String getContextRoot()
    {
        if (mContextRootText == null)
            return "";
        return mContextRootText.getText().trim();
    }

    /**
     * A page specific protected method that validates page, enabling/disabling
     * the wizard's 'finish' button, and updating any message used to describes
     * the errors/warnings.
     * 
     * @return boolean
     */
    protected boolean validatePage()
    {
        // The inherited name and location checks come first and keep their own messages. The
        // folder fields are only checked once those pass.
        boolean parentResult = super.validatePage();
        if (!parentResult)
            return parentResult;

        // Validate source folder name
        String sourceFolder = getSourceFolder();
        IStatus validationStatus = InputTextValidator.validateSourceFolderName(sourceFolder);
        // An INFO status is shown as a plain message rather than an error, but it still blocks
        // completion. The fields are checked in order (source, web, context root), and only the
        // first one that fails is reported.
        if (validationStatus.getSeverity() == IStatus.INFO)
        {
            // Only one kind of message is shown at a time, so the other kind is cleared first.
            setErrorMessage(null);
            setMessage(validationStatus.getMessage());
            return false;
        }
        else if (validationStatus.getSeverity() != IStatus.OK)
        {
            // Any severity other than OK or INFO (warning, error, cancel) is reported as an error
            // and blocks completion.
            setMessage(null);
            setErrorMessage(validationStatus.getMessage());
            return false;
        }

        // Validate web content folder name
        String webFolder = getWebFolder();
        validationStatus = InputTextValidator.validateWebFolderName(webFolder);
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

        // Validate context root
        String contextRoot = getContextRoot();
        validationStatus = InputTextValidator.validateContextRootName(contextRoot);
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

        // All validations pass OK
        setErrorMessage(null);
        setMessage(null);
        return true;
    }

    /**
     * Creates the source folder group.
     * 
     * @param pParent
     *            the parent composite
     */
    private void createSourceFolderGroup(Composite pParent)
    {
        // sub-composite that will deal with the source folder :
        // Group title
        final Group group = createFillBothGroup(pParent, "Source folder setting", 2);

        // Create controls to select the source folder
        addLabel(group,
                "Please provide the name of the folder that will contain \n" + "the source code once the project is created : ", 2);
        mSourceFolderText = addText(group, DEFAULT_SRC);
        // Revalidates on every keystroke, so Finish and the message always match the current text.
        mSourceFolderText.addListener(SWT.Modify, mTextModifyListener);
    }

    /**
     * Creates the web content folder group.
     * 
     * @param pParent
     *            the parent composite
     */
    private void createWebFolderGroup(Composite pParent)
    {
        // sub-composite that will deal with the web content folder :
        // Group title
        final Group group = createFillBothGroup(pParent, "Web content folder setting", 2);

        // Create controls select the web content folder
        addLabel(group, "Please provide the name of the folder that will contain \n" + "the web content (jsp pages, WEB-INF directory, etc.) : ", 2);
        mWebFolderText = addText(group, DEFAULT_WEB);
        mWebFolderText.addListener(SWT.Modify, mTextModifyListener);
    }

    /**
     * Creates the context root group.
     * 
     * @param pParent
     *            the parent composite
     */
    private void createContextRootGroup(Composite pParent)
    {
        // sub-composite that will deal with the context root :
        // Group title
        final Group group = createFillBothGroup(pParent, "Context root setting", 2);

        // Create controls to enter the context root
        addLabel(group,
                "Please provide the context root to use for this web application during deployment. \n"
                        + "Note: the context root is not used during the project creation. It will be used \n"
                        + "later when you deploy the application. Therefore, you can leave it empty if you \n"
                        + "want, and supply a value later in the property page of this project. You can \n"
                        + "access the property page by selecting the 'Project -> Properties' menu option", 2);
        // The context root starts empty, unlike the folder fields, which start with DEFAULT_SRC
        // and DEFAULT_WEB.
        mContextRootText = addText(group, "");
        mContextRootText.addListener(SWT.Modify, mTextModifyListener);
    }

    /**
     * Creates a composite with the given number of columns. The composite
     * will fill both the horizontal and vertical space of the parent composite
     * when the later is resized.
     * 
     * @param pParent
     *            the parent composite
     * @param pNumColumns
     *            the number of columns
     */
    private Composite createFillBothComposite(Composite pParent, int pNumColumns)
    {
        Composite composite = new Composite(pParent, SWT.NONE);
        GridLayout layout = new GridLayout();
        // The composite and groups all use the same 5-pixel margins, so their contents line up.
        layout.marginHeight = 5;
        layout.marginWidth = 5;
        // Layout with specified number of columns
        layout.numColumns = pNumColumns;

        // GridData that fill the screen, horizontally and vertically
        GridData data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.verticalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.grabExcessVerticalSpace = true;

        composite.setLayout(layout);
        composite.setLayoutData(data);
        composite.setFont(pParent.getFont());
        return composite;
    }

    /**
     * Creates a group with the given title and number of columns. The group
     * will fill both the horizontal and vertical space of the parent composite
     * when the later is resized.
     * 
     * @param pParent
     *            the parent composite
     * @param pTitle
     *            the title of the group
     * @param pNumColumns
     *            the number of columns
     */
    private Group createFillBothGroup(Composite pParent, String pTitle, int pNumColumns)
    {
        Group group = new Group(pParent, SWT.NONE);
        group.setText(pTitle);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 5;
        layout.marginWidth = 5;
        // Layout with specified number of columns
        layout.numColumns = pNumColumns;

        // GridData that fill the screen, horizontally and vertically
        GridData data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.verticalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.grabExcessVerticalSpace = true;

        group.setLayout(layout);
        group.setLayoutData(data);
        group.setFont(pParent.getFont());
        return group;
    }

    /**
     * Adds a text field to the given composite with the default value
     * <code>pTextDefaultValue</code>.
     * 
     * @param pComp
     *            the parent composite
     * @param pTextDefaultValue
     *            the default value of the text
     */
    private Text addText(Composite pComp, String pTextDefaultValue)
    {
        // Text field where the user can enter the value :
        Text result = new Text(pComp, SWT.BORDER | SWT.SINGLE);
        // Each group has two columns. The label spans both, and this field fills one column and
        // grows with the group.
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        result.setLayoutData(gridData);
        result.setText(pTextDefaultValue);
        return result;
    }

    /**
     * Adds a label to the given composite that uses
     * <code>pHorizontalSpan</code> columns. Keeps the GridLayout's columns for
     * the other composite's controls.
     * 
     * @param pComp
     *            the parent composite
     * @param pText
     *            the label's text
     * @param pHorizontalSpan
     *            the number of columns to span
     */
    private void addLabel(Composite pComp, String pText, int pHorizontalSpan)
    {
        Label label = new Label(pComp, SWT.NONE);
        label.setText(pText);
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        // Spanning the given number of columns puts the label on a row of its own above its text
        // field.
        gd.horizontalSpan = pHorizontalSpan;
        label.setLayoutData(gd);
    }

    /**
     * Create a nice vertical spacer on the provided composite, that span many
     * columns.
     * 
     * @param pComp
     *            the parent composite
     * @param pColSpan
     *            the number of columns to span
     */
    private void createVerticalSpacer(Composite pComp, int pColSpan)
    {
        Label label = new Label(pComp, SWT.NONE);
        GridData gd = new GridData();
        gd.horizontalSpan = pColSpan;
        label.setLayoutData(gd);
    }

    /**
     * The listener that listen to the modification of the folders name or the
     * context root.
     */
    private Listener mTextModifyListener = new Listener()
    {
        /**
         * Validate the page on each modification
         * 
         * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
         */
        public void handleEvent(Event e)
        {
            // Validate the page after the modification of any of the text
            // fields
            setPageComplete(validatePage());
        }
    };

}
