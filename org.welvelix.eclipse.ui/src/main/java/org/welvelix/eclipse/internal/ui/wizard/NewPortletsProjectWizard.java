package org.welvelix.eclipse.internal.ui.wizard;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.internal.ui.actions.WorkbenchRunnableAdapter;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.OpenFileAction;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.welvelix.eclipse.core.ExoCorePlugin;
import org.welvelix.eclipse.core.IPortletProject;
import org.welvelix.eclipse.core.common.IOverwriteQuery;
import org.welvelix.eclipse.core.operation.PortletProjectCreateOperation;
import org.welvelix.eclipse.core.operation.SimplePortletProjectStoreOperation;
import org.welvelix.eclipse.core.operation.WebXMLModifyOperation;
import org.welvelix.eclipse.core.operation.helper.IWebXMLModifyStrategy;
import org.welvelix.eclipse.core.operation.helper.JavaProjectConfiguration;
import org.welvelix.eclipse.core.runtime.IExoProjectRuntimeProperties;
import org.welvelix.eclipse.internal.ui.sample.SampleWebappInitializer;
import org.welvelix.eclipse.internal.ui.sample.SampleWebappProject;
import org.welvelix.eclipse.ui.ExoUIPlugin;
import org.welvelix.eclipse.ui.ExoUIPluginImages;

/**
 * Allows the user to create a portlet web application project, using a 3 pages
 * wizards (3 pages are available here).<br>
 * This wizard is a <code>INewWizard</code> used as a new project creation
 * wizard.
 */
public class NewPortletsProjectWizard extends Wizard implements INewWizard
{

    /**
     * CVS version for this class
     */
    public static final String CLASS_VERSION = "$Id: NewPortletsProjectWizard.java,v 1.1 2004/04/19 03:37:24 developer Exp $";

    /**
     * true when a fatal error occurred (when this error is caught, this flag is
     * set to true, so the finish button is disabled by {@link #canFinish()})
     */
    protected boolean mFatalErrorOccurred = false;

    // result wizard page
    // first page : contains project name, path and source, web and
    // context root folder
    private NewPortletsProjectSettingPage mProjectSettingPage;
    // second page : selection of the sample webapp
    private NewPortletsProjectSamplePage mProjectSamplePage;
    // third page : deployment settings such as deployment folder and process
    private NewPortletsProjectDeploymentPage mProjectDeploymentPage;

    // the workbench
    private IWorkbench mWorkbench;
    
    // the new project
    private IProject mProject;

    /**
     * Constructs a new <code>NewPortletsProjectWizard</code> with a
     * default title and default image
     */
    public NewPortletsProjectWizard()
    {
        super();

        // All the wizard's pages should have the same title
        setWindowTitle("Create a Java Web Application Project that contains Portlet(s)");
        
        // By default a wizard doesn't force to give a value for the
        // progress monitor
        setNeedsProgressMonitor(true);
        
        // The icon shown when the wizard is proposed
        setDefaultPageImageDescriptor(ExoUIPluginImages.DESC_WIZBAN_NEW_PORTLET_PROJECT);
    }

    /**
     * @see org.eclipse.jface.wizard.IWizard#addPages()
     */
    public void addPages()
    {
        super.addPages();

        // First page
        mProjectSettingPage = new NewPortletsProjectSettingPage("NewPortletsProjectSettingPage");
        mProjectSettingPage.setTitle("Project Settings Page");
        mProjectSettingPage.setDescription("Supply the information necessary to create the project such as name, path, src and web.");
        // Second page
        mProjectSamplePage = new NewPortletsProjectSamplePage("NewPortletsProjectSamplePage");
        mProjectSamplePage.setTitle("Sample Portlets");
        mProjectSamplePage.setDescription("Select a sample portlets project for a quicker start.");
        // Third page
        mProjectDeploymentPage = new NewPortletsProjectDeploymentPage("NewPortletsProjectDeploymentPage");
        mProjectDeploymentPage.setTitle("Deployment Settings Page");
        mProjectDeploymentPage.setDescription("Specify the deployment settings such as deployment directory.");
        
        // add the pages
        addPage(mProjectSettingPage);
        addPage(mProjectSamplePage);
        addPage(mProjectDeploymentPage);
    }

    /**
     * Invoked when clicking the Finish button.
     * Closes the wizard when the 'finish' button is pressed. This method
     * prepares the <code>PortletProjectCreateOperation</code> and
     * runs it.
     * 
     * @param pMonitor
     *            the progress monitor that will be associated with this
     *            operation
     * @throws CoreException
     *             thrown if an error occurred while creating the project
     * @throws InvocationTargetException
     * @throws InterruptedException
     */
    protected void finishPage(IProgressMonitor pMonitor) throws CoreException, InvocationTargetException, InterruptedException
    {
        // Lets finishPage be called without a monitor. Every sub-monitor below is created from
        // this one.
        if (pMonitor == null)
            pMonitor = new NullProgressMonitor();
        try
        {
            // The 1550 ticks are the sum of the sub-steps below: 1000 create + 50 store + 50 + 50
            // persistent properties + 300 build + 100 web.xml = 1550; change this total if a step's
            // share changes.
            pMonitor.beginTask("Creating a portlet project : ", 1500 + 50);

            // Extract info from the pages
            String projectName = getProjectName();
            IPath projectPath = getProjectLocationPath();
            String deploymentFolder = getDeploymentFolder();
            String deploymentOption = getDeploymentOption();
            IPath webFolder = getWebFolder();
            IPath contextRootPath = getContextRootPath();

            // Initialize, build the project configuration information
            pMonitor.subTask("build the project configuration information");
            JavaProjectConfiguration javaConfig = getJavaProjectConfiguration();

            // Initialize the operation
            PortletProjectCreateOperation op = new PortletProjectCreateOperation(javaConfig, projectName, projectPath,
                    new PromptOverwriteQuery());

            // Run the operation
            pMonitor.subTask("initialize and build the project");
            // The sub-monitors get 1000, 50, 300 and 100 units, and the two property writes below
            // report 50 each. Together that is 1550, matching the 1500 + 50 passed to beginTask.
            op.run(new SubProgressMonitor(pMonitor, 1000));

            // Modify some project properties which are not set with the
            // PortletProjectCreateOperation operation, such as the
            // web content folder and the context root
            pMonitor.subTask("adding project properties such as context root");
            // op.getProject() is only usable after op.run has created the project, so the property
            // steps must stay after it.
            SimplePortletProjectStoreOperation storeOp = new SimplePortletProjectStoreOperation(op.getProject());
            // An empty context root gives an empty Path, which is stored here as an empty string.
            storeOp.addPropertyToModify("contextRoot", contextRootPath.toString());
            storeOp.addPropertyToModify("webFolder", webFolder.toString());
            storeOp.run(new SubProgressMonitor(pMonitor, 50));

            // Modify project properties which are dealing with runtime
            // informations such as the deployment folder and the deployement
            // option
            IResource projectResource = op.getJavaProject().getCorrespondingResource();

            // Persistent properties are stored on the project resource, so the project must
            // already exist. Each write reports 50 units.
            projectResource.setPersistentProperty(IExoProjectRuntimeProperties.DEPLOYMENT_DIR, deploymentFolder);
            pMonitor.worked(50);
            projectResource.setPersistentProperty(IExoProjectRuntimeProperties.DEPLOYMENT_OPTION, deploymentOption);
            pMonitor.worked(50);

            // Update some preference informations
            ExoUIPlugin.getDefault().getPreferenceStore().setValue("pref_deployment_dir", deploymentFolder);

            // Specify the new project
            // Set only after creation and property storage succeed, so performFinish reveals nothing
            // if an earlier step throws.
            mProject = op.getProject();
            
            pMonitor.subTask("Compiling source code");
            // Compile the new project
            buildProject(mProject, new SubProgressMonitor(pMonitor, 300));
            
            // modify the web.xml to set the display name to a none null value
            // Failures in this step are logged inside the method and never fail the wizard.
            modifyWebXMLDisplayName(mProject, new SubProgressMonitor(pMonitor, 100));
        }
        finally
        {
            // Runs even when a step throws, so the monitor is always closed.
            pMonitor.done();
        }
    }

    /**
     * Gets the name of the project from this wizard's pages. Should only be called after both pages
     * have successfully validated.
     * 
     * @return java.lang.String the name of the project, as entered by the user.
     * @see org.welvelix.eclipse.internal.ui.wizard.NewPortletsProjectSettingPage#getProjectName()
     */
    protected String getProjectName()
    {
        return mProjectSettingPage.getProjectName();
    }

    /**
     * Gets the location path of the project from this wizard's pages. Should only be called after
     * both pages have successfully validated.
     * 
     * @return org.eclipse.core.runtime.IPath the location path for the project, or null if default
     *         location.
     * @see org.welvelix.eclipse.internal.ui.wizard.NewPortletsProjectSettingPage#getLocationPath()
     */
    protected IPath getProjectLocationPath()
    {
        // Returns null instead of a path when the default location is selected, so
        // PortletProjectCreateOperation receives null in that case.
        if (mProjectSettingPage.useDefaults())
            return null;
        else
            return mProjectSettingPage.getLocationPath();
    }

    /**
     * Gets the deployment folder of the project from this wizard's pages. Should only be called
     * after both pages have successfully validated.
     * 
     * @return String the deployment folder.
     * @see org.welvelix.eclipse.internal.ui.wizard.NewPortletsProjectDeploymentPage#getDeploymentFolder()
     */
    protected String getDeploymentFolder()
    {
        return mProjectDeploymentPage.getDeploymentFolder();
    }

    /**
     * Gets the deployment option of the project from this wizard's pages. Should only be called
     * after both pages have successfully validated.
     * 
     * @return String the deployment option.
     * @see org.welvelix.eclipse.internal.ui.wizard.NewPortletsProjectDeploymentPage#getDeploymentOption()
     */
    protected String getDeploymentOption()
    {
        // The option is turned into a String because persistent properties only hold string
        // values.
        return String.valueOf(mProjectDeploymentPage.getDeploymentOption());
    }

    /**
     * Gets the source folder of the project from this wizard's pages. Should only be called after
     * both pages have successfully validated.
     * 
     * @return IPath the source folder.
     * @see org.welvelix.eclipse.internal.ui.wizard.NewPortletsProjectSettingPage#getSourceFolder()
     */
    protected IPath getSourceFolder()
    {
        return new Path(mProjectSettingPage.getSourceFolder());
    }

    /**
     * Gets the web folder of the project from this wizard's pages. Should only be called after both
     * pages have successfully validated.
     * 
     * @return IPath the web folder.
     * @see org.welvelix.eclipse.internal.ui.wizard.NewPortletsProjectSettingPage#getWebFolder()
     */
    protected IPath getWebFolder()
    {
        return new Path(mProjectSettingPage.getWebFolder());
    }

    /**
     * Gets the context root path of the project from this wizard's pages. Should only be called
     * after both pages have successfully validated.
     * 
     * @return IPath the context root path.
     * @see org.welvelix.eclipse.internal.ui.wizard.NewPortletsProjectSettingPage#getContextRoot()
     */
    protected IPath getContextRootPath()
    {
        return new Path(mProjectSettingPage.getContextRoot());
    }

    /**
     * Returns the configuration that will be used for the java project.<br>
     * The returned configuration is built from the selected
     * <code>SampleWebappProject</code> as well as from the path of the
     * source and the web content folders as specified on the first page.
     * 
     * @return JavaProjectConfiguration the Java website configuration
     */
    protected JavaProjectConfiguration getJavaProjectConfiguration()
    {
        // Get the selected sample webapp project
        SampleWebappProject[] sampleWebapps = mProjectSamplePage.getSelectedSampleWebappProjects();

        // If there is no selected sample webapp then
        // get the default one from the sample page
        SampleWebappProject webappProject;
        // If several samples are selected, only the first is used. If none is selected, the sample
        // page's default project is used.
        if (sampleWebapps.length > 0)
        {
            webappProject = sampleWebapps[0];
        }
        else
            webappProject = mProjectSamplePage.getDefaultProject();

        // Get the sample webapp configuration and initializer
        // and use it to build the configuration object
        return SampleWebappInitializer.getJavaProjectConfiguration(webappProject, null, getSourceFolder(), getWebFolder());
    }

    /**
     * This method is called when 'Finish' button is pressed in the wizard. We
     * will create an operation and run it using wizard as execution context.
     */
    public boolean performFinish()
    {
        // IWorkspaceRunnable.run may only throw CoreException. The checked exceptions from
        // finishPage are therefore wrapped: a failure becomes a CoreException, and an interruption
        // becomes a cancellation.
        IWorkspaceRunnable op = new IWorkspaceRunnable()
        {
            public void run(IProgressMonitor monitor) throws CoreException, OperationCanceledException
            {
                try
                {
                    finishPage(monitor);
                }
                catch (InvocationTargetException eTarget)
                {

                    throw new CoreException(ExoUIPlugin.createErrorStatus(eTarget.getMessage(), eTarget.getTargetException()));
                }
                catch (InterruptedException e)
                {
                    throw new OperationCanceledException(e.getMessage());
                }
            }
        };

        try
        {
            // fork=false runs the work in the UI thread and cancelable=true enables the Cancel
            // button; the adapter wraps the workspace runnable as the container's runnable.
            getContainer().run(false, true, new WorkbenchRunnableAdapter(op));
            // Set only after a run that did not throw.
            // Cleared on success so canFinish depends only on the pages again.
            mFatalErrorOccurred = false;
            
            // reveal the selection
            if (mProject != null)
                revealSelection(mProject);
            
            return true;
        }
        catch (InvocationTargetException e)
        {
            // Creation may already have left a partial project. The flag makes canFinish return
            // false, so Finish stays disabled after the error is shown.
            handleException(e.getTargetException());
            mFatalErrorOccurred = true;
            return false;
        }
        catch (InterruptedException e)
        {
            // A cancelled run disables Finish in the same way as a failure, but no dialog is
            // shown.
            mFatalErrorOccurred = true;
            return false;
        }
    }

    /**
     * Handles the given <code>pTarget</code> exception appropriately.
     * <code>CoreException</code> exceptions are reported by opening an error
     * dialog.
     * 
     * @param pTarget
     *            the exception to handle
     */
    protected void handleException(Throwable pTarget)
    {
        final String title = "Error while creating the project";
        // A CoreException carries an IStatus, so the error dialog can show its details. Any other
        // throwable is logged and shown as a single line of text.
        if (pTarget instanceof CoreException)
        {
            IStatus status = ((CoreException) pTarget).getStatus();
            ExoUIPlugin.log(status);
            ErrorDialog.openError(getShell(), title, status.getMessage(), status);
        }
        else
        {
            ExoUIPlugin.logError(pTarget);
            MessageDialog.openError(getShell(), title, title + " : " + pTarget);
        }
    }

    /**
     * @see org.eclipse.ui.INewWizard#init(org.eclipse.ui.IWorkbench,
     *      org.eclipse.jface.viewers.IStructuredSelection)
     */
    // implements interface method
    public void init(IWorkbench pWorkbench, IStructuredSelection selection)
    {
        mWorkbench = pWorkbench;
    }

    /**
     * Disable the finish button if a fatal error occurred (when the flag
     * <code>mFatalErrorOccurred</code> is set to true)
     * @see org.eclipse.jface.wizard.IWizard#canFinish()
     */
    public boolean canFinish()
    {
        // Once a run has failed or been cancelled, Finish stays off even if every page is
        // complete.
        return super.canFinish() && !mFatalErrorOccurred;
    }

    /**
     * Compiles the <code>pProject</code> project.
     * @param pProject the project to compile/build
     * @param pMonitor the optionnal progress monitor
     * @throws CoreException
     * @see org.eclipse.core.resources.IProject#build(int, org.eclipse.core.runtime.IProgressMonitor)
     */
    protected void buildProject(IProject pProject, IProgressMonitor pMonitor) throws CoreException
    {
        // Runs the incremental builder on the new project before web.xml is modified.
        // Incremental build compiles the generated sources so the new project starts out built.
        pProject.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, pMonitor);
    }

    /**
     * Modify the web.xml display name with a none null value.
     * 
     * @param pProject the newly created web application project
     * @param pMonitor the optional progress monitor (can be <code>null</code>)
     */
    protected void modifyWebXMLDisplayName(IProject pProject, IProgressMonitor pMonitor)
    {
        // Both strategy answers are fixed: no line-ending conversion and no confirmation prompt
        // before web.xml is rewritten.
        IWebXMLModifyStrategy strategy = new IWebXMLModifyStrategy()
        {
            /* (non-Javadoc)
             * @see org.welvelix.eclipse.core.operation.helper.IWebXMLModifyStrategy#detectedMACFormat()
             */
            public boolean detectedMACFormat()
            {
                // the java projects created with this wizard will never have this problem
                return false;
            }

            /* (non-Javadoc)
             * @see org.welvelix.eclipse.core.operation.helper.IWebXMLModifyStrategy#isOkToModify(org.eclipse.core.resources.IFile)
             */
            public boolean isOkToModify(IFile pWebXML)
            {
                // always return true, no need for enduser's confirmation
                return true;
            }
        };
        
        // Modify now the web.xml document to automatically populate the
        // Display-Name field
        try
        {
            // read the Java web application project properties
            IPortletProject project = ExoCorePlugin.createPortletProject(pProject);

            // run the web.xml modifier operation with the given strategy object
            WebXMLModifyOperation op = new WebXMLModifyOperation(project, strategy);
            // Any exception is logged and swallowed, so a web.xml problem never fails the wizard.
            // The display name then just stays unset.
            op.run(pMonitor);
        }
        catch (Exception e)
        {
            // log and continue
            ExoUIPlugin.logError(e);
        }
    }
    
    /**
     * Reveals the given element in the active part and opens it.
     * 
     * @param pToSelect
     *           The element to select.
     */
    protected void revealSelection(final Object pToSelect)
    {
        // Each guard below returns quietly when there is nothing to reveal or no active workbench
        // window or page to reveal it in.
        if (pToSelect == null)
            // do nothing
            return;
        
        if (mWorkbench == null)
            // do nothing
            return;
        
        IWorkbenchWindow ww = mWorkbench.getActiveWorkbenchWindow();
        if (ww == null)
            return;
        
        if (ww.getActivePage() == null)
            return;

        // get the active part
        final IWorkbenchPart focusPart = ww.getActivePage().getActivePart();
        
        // if this part can reveal a selection
        // Only a part that implements ISetSelectionTarget gets the reveal; for any other part
        // nothing is selected or opened.
        if (focusPart instanceof ISetSelectionTarget)
        {
            // show the object inside this part now
            Display d = getShell().getDisplay();
            // Runs later on the UI thread, after performFinish has returned. The selection is
            // revealed and the file opened at that point, not while the wizard is still finishing.
            d.asyncExec(new Runnable()
            {
                public void run()
                {
                    // keeps selection
                    ISelection selection = new StructuredSelection(pToSelect);
                    ((ISetSelectionTarget) focusPart).selectReveal(selection);
                    
                    // open the selected object now
                    // The active window is read again when the runnable executes, not when the reveal
                    // was scheduled.
                    OpenFileAction open = new OpenFileAction(mWorkbench.getActiveWorkbenchWindow().getActivePage());
                    // OpenFileAction acts on its current selection, so the project is passed to it
                    // before run.
                    open.selectionChanged(new StructuredSelection(pToSelect));
                    open.run();
                }
            });
            
        }
    }
    
    /**
     * Prompt the end-user for certain file(s) overwritting or not ?
     * <br>
     * This feature is useful when you want to interactively overwite some files
     * of an existing resource.
     */
    protected class PromptOverwriteQuery implements IOverwriteQuery
    {
        /* (non-JavaDoc)
         * Method declared on IOverwriteQuery
         */
        public String queryOverwrite(String file)
        {
            // The order must match the dialog's button labels: the pressed button's index selects
            // the code (0 YES, 1 NO, 2 ALL, 3 CANCEL).
            String[] returnCodes = {
                    "YES",
                    "NO",
                    "ALL",
                    "CANCEL"};
            int returnVal = openDialog(file);
            // A negative index, returned when the dialog closes without a button press, is treated
            // as CANCEL.
            return returnVal < 0 ? "CANCEL" : returnCodes[returnVal];
        }

        private int openDialog(final String file)
        {
            // A one-element array lets the anonymous Runnable hand back its result. The initial 1
            // (NO) is what is returned if the dialog never sets it.
            final int result[] =
            {
                1
            };
            // syncExec opens the dialog on the UI thread and blocks until it returns, whether the
            // caller is the UI thread or a worker.
            getShell().getDisplay().syncExec(new Runnable()
            {
                public void run()
                {
                    String title = "Overwrite";
                    String msg = "Do you want to overwrite " + file + "?";
                    String[] options = {
                            IDialogConstants.YES_LABEL,
                            IDialogConstants.NO_LABEL,
                            IDialogConstants.YES_TO_ALL_LABEL,
                            IDialogConstants.CANCEL_LABEL};

                    // The last argument makes button 0, Yes, the default button.
                    MessageDialog dialog = new MessageDialog(getShell(), title, null, msg, MessageDialog.QUESTION, options, 0);
                    result[0] = dialog.open();
                }
            });
            return result[0];
        }
    }
    
}
