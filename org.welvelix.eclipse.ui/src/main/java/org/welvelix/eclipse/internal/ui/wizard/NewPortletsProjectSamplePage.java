package org.welvelix.eclipse.internal.ui.wizard;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.welvelix.eclipse.internal.ui.sample.SampleWebappContentProvider;
import org.welvelix.eclipse.internal.ui.sample.SampleWebappInitializer;
import org.welvelix.eclipse.internal.ui.sample.SampleWebappLabelProvider;
import org.welvelix.eclipse.internal.ui.sample.SampleWebappProject;

/**
 * <br>
 * This wizard page lets the user pick one of the sample portlet projects.
 * 
 */
public class NewPortletsProjectSamplePage extends WizardPage
{

    private Text mComments;
    private Text mSamplePortletDescription;
    private CheckboxTableViewer mSamplePortletViewer;
    private SampleWebappProject mDefaultProject;

    /**
     * Identifier for this class version.
     */
    public static final String CLASS_VERSION = "$Id: NewPortletsProjectSamplePage.java,v 1.1 2004/04/19 03:37:24 devuser Exp $";

    /**
     * <br>
     * This is the class constructor, it takes the wizard page name as its parameter.
     * 
     * @param pPageName : The name for this wizard page.
     */
    public NewPortletsProjectSamplePage(String pPageName)
    {
        super(pPageName);
        setPageComplete(false);
    }

    /**
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite pParent)
    {
        Composite mainComposite = createFillBothComposite(pParent, 2);
        // display a label
        addLabel(mainComposite, "Sample Portlets Projects :", 1);
        // display a label
        addLabel(mainComposite, "Description :", 1);
        createSampleTableComposite(mainComposite, 1);
        createDescriptionTableComposite(mainComposite, 1);
        createCommentsGroup(mainComposite, 2);
        // The page is complete straight away because selecting no sample is valid, in which case
        // the default project is used.
        setPageComplete(true);
        setErrorMessage(null);
        setMessage(null);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(mainComposite, "org.welvelix.eclipse.ui.select_sample_portlet_projects_context");
        // set the control of this page
        setControl(mainComposite);
    }

    /**
     * <br>
     * This method gets the selected sample portlet projects.
     * 
     * @return the selected sample portlet projects.
     */
    public SampleWebappProject[] getSelectedSampleWebappProjects()
    {
        if (mSamplePortletViewer == null)
        {
            // Before createControl has run, an empty array is returned rather than null, so
            // callers can always iterate the result.
            return new SampleWebappProject[] {};
        }
        Object[] elements = mSamplePortletViewer.getCheckedElements();
        // Returns a fresh empty array for no checked items; given the check listener, the result
        // holds at most one project.
        if (elements == null || elements.length < 1)
        {
            return new SampleWebappProject[] {};
        }
        SampleWebappProject[] result = new SampleWebappProject[elements.length];
        for (int i = 0, sizei = elements.length; i < sizei; i++)
        {
            // This cast assumes the content provider only supplies SampleWebappProject elements.
            result[i] = (SampleWebappProject) elements[i];
        }
        return result;
    }

    /**
     * This method returns the default sample portlet project, which is used if no sample web
     * application was selected.
     * 
     * @return this method returns the default sample portlet project
     */
    public SampleWebappProject getDefaultProject()
    {
        if (mDefaultProject == null)
        {
            // The default project is looked up once and cached; an empty result would throw
            // ArrayIndexOutOfBoundsException when index 0 is read.
            SampleWebappProject[] webapps = SampleWebappInitializer.getSampleWebappProjects("portlet-default");
            // the first default sample portlet project is used
            mDefaultProject = webapps[0];
        }
        return mDefaultProject;
    }

    /**
     * <br>
     * This method toggles the visibility of the wizard page.
     * 
     * @param visible : a boolean to toggle page visibility state.
     */
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        // The comments are filled in each time the page is shown, not when it is created, which
        // also defers loading the default project until it is needed.
        if (visible == true && mComments != null && mSamplePortletViewer != null)
        {
            SampleWebappProject defaultProject = getDefaultProject();
            // set the default sample project comments
            mComments
                    .setText("If you don't select any one of the above sample projects, the wizard will create a default portlet project. "
                            + defaultProject.getDescription());
            Control control = mSamplePortletViewer.getControl();
            if (control != null)
            {
                control.setFocus();
            }
        }
    }

    /**
     * <br>
     * This method creates the comments group.
     * 
     * @param pParent : the parent composite.
     * @param pHorizontalSpan : the group horizontal span.
     */
    private void createCommentsGroup(Composite pParent, int pHorizontalSpan)
    {
        Composite group = createFillBothGroup(pParent, "Comments", 1, pHorizontalSpan);
        mComments = new Text(group, SWT.READ_ONLY | SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.horizontalSpan = pHorizontalSpan;
        mComments.setLayoutData(gridData);
    }

    /**
     * <br>
     * This method creates the sample portlet description text.
     * @param pParent : the parent table composite.
     * @param pHorizontalSpan : the table horizontal span.
     */
    private void createDescriptionTableComposite(Composite pParent, int pHorizontalSpan)
    {
        mSamplePortletDescription = new Text(pParent, SWT.READ_ONLY | SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        // define the grid layout data
        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.horizontalSpan = pHorizontalSpan;

        mSamplePortletDescription.setLayoutData(gridData);
    }

    /**
     * <br>
     * This method creates the sample portlet table composite.
     * 
     * @param pParent : the parent table composite.
     * @param pHorizontalSpan : the table horizontal span.
     */
    private void createSampleTableComposite(Composite pParent, int pHorizontalSpan)
    {
        // HIDE_SELECTION and SINGLE keep the row highlight secondary; the check boxes are what
        // callers actually read.
        mSamplePortletViewer = CheckboxTableViewer.newCheckList(pParent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.HIDE_SELECTION);
        // define the grid layout data
        Control table = mSamplePortletViewer.getControl();
        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.horizontalSpan = pHorizontalSpan;

        table.setLayoutData(gridData);
        table.setFont(pParent.getFont());
        mSamplePortletViewer.setContentProvider(new SampleWebappContentProvider("portlet-sample"));
        mSamplePortletViewer.setLabelProvider(new SampleWebappLabelProvider());
        // The input is a placeholder object; the content provider, built with "portlet-sample",
        // produces the rows.
        mSamplePortletViewer.setInput(new Object());
        mSamplePortletViewer.addCheckStateListener(new ICheckStateListener() {

            /**
             * <br>
             * This listener handles check state changes on the sample portlet project viewer.
             * The check boxes behave like a radio button group, which means that only one sample
             * project can be selected at a time.
             * 
             * @see org.eclipse.jface.viewers.ICheckStateListener#checkStateChanged(org.eclipse.jface.viewers.CheckStateChangedEvent)
             */
            public void checkStateChanged(CheckStateChangedEvent pEvent)
            {
                Object selected = pEvent.getElement();
                boolean selectedstate = pEvent.getChecked();
                // first set all elements unchecked
                mSamplePortletViewer.setAllChecked(false);
                // check selected one "in order to mimic radio group button behaviour"
                mSamplePortletViewer.setChecked(selected, selectedstate);
                // selected a single element in the list
                ISelection selection;
                // Unchecking an item also clears the selection, so no row stays highlighted
                // without its box checked.
                if (selectedstate == false)
                {
                    selection = new StructuredSelection();
                }
                else
                {
                    selection = new StructuredSelection(selected);
                }
                // setSelection fires the selection listener below, which writes the same
                // description a second time; that is harmless.
                mSamplePortletViewer.setSelection(selection, true);

                if (selected instanceof SampleWebappProject && selectedstate == true)
                {
                    // set the corresponding sample project description
                    mSamplePortletDescription.setText(((SampleWebappProject) selected).getDescription());
                }
                else
                {
                    // reset the description
                    mSamplePortletDescription.setText("");
                }
            }
        });

        // Fires when the selection has changed. The source is the viewer.
        mSamplePortletViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            /**
             * <br>
             * This listener shows the description of the first selected sample project.
             */
            public void selectionChanged(SelectionChangedEvent pEvent)
            {
                // An empty selection is ignored here, so an unchecked item's description is
                // cleared only by the check listener.
                if (pEvent.getSelection().isEmpty())
                {
                    return;
                }
                if (pEvent.getSelection() instanceof IStructuredSelection)
                {
                    IStructuredSelection selection = (IStructuredSelection) pEvent.getSelection();
                    Object selected = selection.getFirstElement();
                    // Only the first element counts, which matches the single-selection table.
                    if (selected instanceof SampleWebappProject)
                    {
                        mSamplePortletDescription.setText(((SampleWebappProject) selected).getDescription());
                    }
                }
            }
        });
    }

    /**
     * <br>
     * This method creates a fill composite.
     * 
     * @param pParent : the parent composite.
     * @param pNumColumns : the number of columns.
     */
    private Composite createFillBothComposite(Composite pParent, int pNumColumns)
    {
        // create a new composite
        Composite composite = new Composite(pParent, SWT.NONE);
        // define the grid layout data for this composite
        GridLayout layout = new GridLayout();
        layout.marginHeight = 5;
        layout.marginWidth = 5;
        layout.makeColumnsEqualWidth = true;
        layout.numColumns = pNumColumns;
        // define the general grid layout data
        GridData data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.verticalAlignment = GridData.FILL;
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
     * This method creates a fill group.
     * 
     * @param pParent : the parent composite.
     * @param pTitle : the title group.
     * @param pNumColumns : the number of columns.
     * @param pHorizontalSpan : the group horizontal span.
     */
    private Group createFillBothGroup(Composite pParent, String pTitle, int pNumColumns, int pHorizontalSpan)
    {
        // create a new group
        Group group = new Group(pParent, SWT.NONE);
        group.setText(pTitle);
        // define the grid layout data for this group
        GridLayout layout = new GridLayout();
        layout.marginHeight = 5;
        layout.marginWidth = 5;
        layout.numColumns = pNumColumns;
        // define the general grid layout data
        GridData data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.verticalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.grabExcessVerticalSpace = true;
        data.horizontalSpan = pHorizontalSpan;
        // add this layout to the group
        group.setLayout(layout);
        group.setLayoutData(data);
        group.setFont(pParent.getFont());
        return group;
    }

    /**
     * <br>
     * This method adds a text field at the end of the list, defining the default value, and its
     * alignment.
     * 
     * @param pComp : the parent composite where the text field will be added.
     * @param pTextDefaultValue : the text field default value.
     */
    private Text addText(Composite pComp, String pTextDefaultValue)
    {
        // define the text field
        Text result = new Text(pComp, SWT.SINGLE | SWT.BORDER);

        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        result.setLayoutData(gridData);
        // add the text default value to the field
        result.setText(pTextDefaultValue);
        return result;
    }

    /**
     * <br>
     * This method adds a label at the end of the list, defining its alignment.
     * 
     * @param pComp : the parent composite.
     * @param pText : the text within the label.
     * @param pHorizontalSpan : the label horizontal span.
     */
    private void addLabel(Composite pComp, String pText, int pHorizontalSpan)
    {
        // define the label
        Label label = new Label(pComp, SWT.NONE);
        label.setText(pText);
        // define the grid layout data for this label
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gd.horizontalSpan = pHorizontalSpan;

        label.setLayoutData(gd);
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
        Label label = new Label(pComp, SWT.NONE);
        GridData gd = new GridData();
        gd.horizontalSpan = pColSpan;
        // add the grid layout data to this label
        label.setLayoutData(gd);
    }
}
