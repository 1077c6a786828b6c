package org.welvelix.eclipse.internal.ui.preference;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.PlatformUI;
import org.welvelix.eclipse.core.ExoCorePlugin;
import org.welvelix.eclipse.core.IPortletProject;
import org.welvelix.eclipse.core.operation.SimplePortletProjectStoreOperation;
import org.welvelix.eclipse.core.runtime.IExoProjectRuntimeProperties;
import org.welvelix.eclipse.internal.ui.wizard.ChangeWebFolderWizard;
import org.welvelix.eclipse.ui.ExoUIPlugin;
import org.welvelix.eclipse.ui.common.UICompositeUtil;
import org.welvelix.eclipse.ui.dialog.ProblemDialog;
import org.welvelix.eclipse.ui.validator.InputTextValidator;

/**
 * Holds the implementation for the web application property page. This class
 * cannot be extended.
 */
public final class WebappPropertyPage extends PropertyPage {
	public static final String CLASS_VERSION = "$Id: WebappPropertyPage.java,v 1.1 2004/04/19 03:37:23 devuser Exp $";

	// Problem dialog titles
	private static final String PROBLEM_TITLE = "Web Application Property Problem";

	// Default web folder location
	public static final String DEFAULT_WEBFOLDER_TEXT = "";
	// Default context root
	public static final String DEFAULT_CONTEXTROOT_TEXT = "";
	// Default deployment directory
	public static final String DEFAULT_DEPLOYMENTDIR_TEXT = "";

	// Project controls
	private Text mWebFolderText;
	private Text mContextRootText;
	// Deployment directory controls
	private Text mDeploymentDirText;
	// Deployment option controls
	private Button mDeploymentOption1;
	private Button mDeploymentOption2;
	private Button mWebFolderBrowseButton;
	private Button mDeploymentDirBrowseButton;
	private Button mDeploymentOverwriteButton;
	private Button mDetectWebXMLButton;
	private Button mWebXMLOverwriteButton;
	private Label mWebXMLOverwriteDesc;
	private Label mWebXMLOverwriteDesc2;
	// Listeners
	private Listener mTextModifyListener = new Listener() {
		public void handleEvent(Event e) {
			// An invalid entry disables OK and Apply, so it is not stored.
			setValid(validatePageInput());
		}
	};
	private SelectionListener mWebXMLOptionsListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent pEvent) {
			updateWebXMLOptions();
		}
	};

	/**
	 * Creates the main content of this property page
	 * 
	 * @param pParent a parent composite to contain the web application property
	 * page main contents
	 * 
	 * @return the newly created widget tree
	 */
	protected Control createContents(Composite pParent) {
		// Help
		PlatformUI.getWorkbench().getHelpSystem().setHelp(pParent, "org.welvelix.eclipse.ui.webapp_property_page_context");
		// Create tabs
		TabFolder folder = new TabFolder(pParent, SWT.NONE);
		// Deployment tab
		Composite deploymentTab = createDeploymentSettingsTab(folder);
		// Dialog Settings tab
		Composite dialogSettingsTab = createDialogSettingsTab(folder);
		// Update the frame with settings from the persistence store
		updateControlsStateFromPersistedData();
		// Update the web.xml options
		updateWebXMLOptions();
		// See if the user entry is valid
		validatePageInput();
		// Create Deployment tab
		TabItem tab1 = new TabItem(folder, SWT.NONE);
		// The tab items are attached after their composites were built and filled, because the
		// tabs are children of the folder anyway.
		tab1.setText("Deployment Settings");
		tab1.setControl(deploymentTab);
		// Create Dialog settings tab
		TabItem tab2 = new TabItem(folder, SWT.NONE);
		tab2.setText("Dialog Settings");
		tab2.setControl(dialogSettingsTab);
		// Return main frame
		return folder;
	}

	/**
	 * Creates the Deployment settings tab.
	 * 
	 * @param pParent a parent composite to contain the deployment settings tab
	 * 
	 * @return the newly created widget tree
	 */
	protected Composite createDeploymentSettingsTab(Composite pParent) {
		// Create a composite to contain the UI
		Composite topComp = UICompositeUtil.createFillBothComposite(pParent, 1, 1);
		// Web folder group
		createWebFolderGroup(topComp);
		// Context root group
		createContextRootGroup(topComp);
		// Deployment directory group
		createDeploymentDirectoryGroup(topComp);
		// Deployment option group
		createDeploymentOptionGroup(topComp);
		// Return the created widget tree
		return topComp;
	}

	/**
	 * Creates the Dialog settings tab.
	 * 
	 * @param pParent a parent composite to contain the dialog settings tab
	 * 
	 * @return the newly created widget tree
	 */
	protected Composite createDialogSettingsTab(Composite pParent) {
		// Create a composite to contain the UI
		Composite topComp = UICompositeUtil.createFillBothComposite(pParent, 1, 1);
		// Overwrite prompt group
		createOverwritePromptGroup(topComp);
		// Overwrite web.xml prompt group
		createOverwriteWebXMLPromptGroup(topComp);
		// Return the created widget tree
		return topComp;
	}

	/**
	 * Handler for when the performOk gets called when the user clicks the 'OK'
	 * button.
	 * 
	 * @return true in case of success
	 * @see PreferencePage#performOk
	 */
	public boolean performOk() {
		// Update the persisted store with updated user input data.
		updatePersistedDataFromControls();
		// Continue OK operation.
		return super.performOk();
	}

	/**
	 * Handler for when the performDefaults get called when the user clicks the
	 * 'default' button.
	 * 
	 * @see PreferencePage#performDefaults
	 */
	protected void performDefaults() {
		// Reset the current state of the page to the default one.
		updateControlsStateFromPersistedData();
		// Continue default operation.
		super.performDefaults();
	}

	/**
	 * Returns the IProject element represented by this property page.
	 * 
	 * @return the IProject element represented by this property page
	 */
	private IProject getProjectElement() {
		IAdaptable adaptable = getElement();
		return (IProject) adaptable.getAdapter(IProject.class);
	}

	/**
	 * Returns null when the folder is unset or any lookup fails. The caller treats null as "keep
	 * the current text".
	 */
	private String getPersistedWebFolder(IProject pProject) {
		String path = null;
		try {
			IPortletProject portletProject = ExoCorePlugin.createPortletProject(pProject);
			IPath ipath = portletProject.getWebFolder();
			if (ipath != null) {
				path = ipath.toString();
			}
		} catch (Exception e) {
		}
		return path;
	}

	/**
	 * Same null contract as getPersistedWebFolder.
	 */
	private String getPersistedContextRoot(IProject pProject) {
		String path = null;
		try {
			IPortletProject portletProject = ExoCorePlugin.createPortletProject(pProject);
			IPath ipath = portletProject.getContextRoot();
			if (ipath != null) {
				path = ipath.toString();
			}
		} catch (Exception e) {
		}
		return path;
	}

	/**
	 * Null when the property is unset or cannot be read.
	 */
	private String getPersistedDeploymentDir(IProject pProject) {
		String path = null;
		try {
			path = pProject.getPersistentProperty(IExoProjectRuntimeProperties.DEPLOYMENT_DIR);
		} catch (Exception e) {
		}
		return path;
	}

	/**
	 * A missing property makes parseInt throw, as does a non-numeric one, and both keep the
	 * default of 1.
	 */
	private int getPersistedDeploymentOption(IProject pProject) {
		int option = IExoProjectRuntimeProperties.DEPLOYMENT_OPTION_DEFAULT;
		try {
			option = Integer.parseInt(pProject.getPersistentProperty(IExoProjectRuntimeProperties.DEPLOYMENT_OPTION));
		} catch (Exception e) {
		}
		return option;
	}

	/**
	 * A missing property keeps true. Any other string than "true" (ignoring case) gives false.
	 */
	private boolean getPersistedDeploymentOverwriteOption(IProject pProject) {
		boolean overwritePrompt = true;
		try {
			String overwritePromptString = pProject.getPersistentProperty(IExoProjectRuntimeProperties.OVERWRITE_PROMPT);
			if (overwritePromptString != null)
				overwritePrompt = new Boolean(overwritePromptString).booleanValue();
		} catch (Exception e) {
		}
		return overwritePrompt;
	}

	/**
	 * Reading has a side effect: when the key is missing or empty, "true" is written back, so the
	 * key exists afterwards. Any stored value other than "true" (ignoring case) reads as false.
	 */
	private boolean getPersistedOverwriteWebXMLPrompt(IProject pProject) {
		boolean result = true;
		String resultString = null;

		try {
			resultString = pProject.getPersistentProperty(IExoProjectRuntimeProperties.OVERWRITE_WEBXML_PROMPT);
			if (resultString == null || resultString.length() < 1) {
				pProject.setPersistentProperty(IExoProjectRuntimeProperties.OVERWRITE_WEBXML_PROMPT, String.valueOf(result));
			} else
				// Get the option
				result = Boolean.valueOf(resultString).booleanValue();
		} catch (Exception e) {
		}
		return result;
	}

	private boolean getPersistedDetectWebXMLOption(IProject pProject) {
		boolean result = true;
		String resultString = null;

		try {
			// Check to see if the key exists.
			resultString = pProject.getPersistentProperty(IExoProjectRuntimeProperties.DETECT_WEBXML_FORMODIFICATION_OPTION);
			if (resultString == null || resultString.length() < 1) {
				// Same write-back as the web.xml prompt: a missing or empty key is stored as
				// "true" on first read.
				pProject.setPersistentProperty(IExoProjectRuntimeProperties.DETECT_WEBXML_FORMODIFICATION_OPTION, String.valueOf(result));
			} else {
				result = Boolean.valueOf(resultString).booleanValue();
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Every control is null-checked, so this can run before or after the widgets exist. Only
	 * non-null persisted strings replace text. performDefaults therefore reloads the stored values
	 * and leaves the DEFAULT_* constants unused.
	 */
	private void updateControlsStateFromPersistedData() {
		String webfolder;
		String contextroot;
		String deploymentdir;
		int deploymentOption;
		boolean overwritePrompt;
		boolean overwriteWebXMLPrompt;
		boolean detectWebXML;
		IProject project = getProjectElement();

		// Grab actual value. If it is null, then keep the current value.
		webfolder = getPersistedWebFolder(project);
		if (mWebFolderText != null && webfolder != null)
			mWebFolderText.setText(webfolder);

		// Grab actual value. If it is null, then keep the current value.
		contextroot = getPersistedContextRoot(project);
		if (mContextRootText != null && contextroot != null)
			mContextRootText.setText(contextroot);

		// Grab actual value. If it is null, then keep the current value.
		deploymentdir = getPersistedDeploymentDir(project);
		if (mDeploymentDirText != null && deploymentdir != null)
			mDeploymentDirText.setText(deploymentdir);

		// Grab actual value. Anything other than option 2 selects option 1.
		deploymentOption = getPersistedDeploymentOption(project);
		// Anything other than 2 selects Exploded, including the fallback value 1 used when the
		// property is missing or unreadable.
		if (mDeploymentOption1 != null && mDeploymentOption2 != null) {
			switch (deploymentOption) {
			case IExoProjectRuntimeProperties.DEPLOYMENT_OPTION_PACKAGED:
				mDeploymentOption1.setSelection(false);
				mDeploymentOption2.setSelection(true);
				break;
			default:
				mDeploymentOption1.setSelection(true);
				mDeploymentOption2.setSelection(false);
				break;
			}
		}

		// Grab actual value.
		overwritePrompt = getPersistedDeploymentOverwriteOption(project);
		if (mDeploymentOverwriteButton != null)
			mDeploymentOverwriteButton.setSelection(overwritePrompt);

		// Grab actual value.
		overwriteWebXMLPrompt = getPersistedOverwriteWebXMLPrompt(project);
		if (mWebXMLOverwriteButton != null)
			mWebXMLOverwriteButton.setSelection(overwriteWebXMLPrompt);

		// Grab actual value.
		detectWebXML = getPersistedDetectWebXMLOption(project);
		if (mDetectWebXMLButton != null)
			mDetectWebXMLButton.setSelection(detectWebXML);
	}

	/**
	 * Everything runs in one try block, so a failure writing one property skips the writes after
	 * it, and the error is only logged. Empty text is turned into null, and a null value removes
	 * that persistent property from the project.
	 */
	private void updatePersistedDataFromControls() {
		String webfolder = null;
		String contextroot = null;
		String deploymentdir = null;
		int deploymentOption = IExoProjectRuntimeProperties.DEPLOYMENT_OPTION_EXPLODED;
		boolean deploymentOverwritePrompt = true;
		boolean webxmlOverwritePrompt = true;
		boolean detectWebXMLOption = true;
		IProject project = getProjectElement();

		try {
			// Get the web folder data from the screen
			if (mWebFolderText != null) {
				webfolder = mWebFolderText.getText();
				// An empty field counts as unset, so the store operation receives null rather than
				// "".
				if (webfolder != null && webfolder.length() < 1)
					webfolder = null;
			}
			// Get the context root data from the screen
			if (mContextRootText != null) {
				contextroot = mContextRootText.getText();
				if (contextroot != null && contextroot.length() < 1)
					contextroot = null;
			}
			// Issue portlet store modification.
			handlePortletProjectStoreUpdate(webfolder, contextroot);
			// Get the deployment directory data from the screen
			if (mDeploymentDirText != null) {
				deploymentdir = mDeploymentDirText.getText();
				if (deploymentdir != null && deploymentdir.length() < 1)
					deploymentdir = null;
			}
			// Update the project
			project.setPersistentProperty(IExoProjectRuntimeProperties.DEPLOYMENT_DIR, deploymentdir);

			// Get the deployment option
			if (mDeploymentOption1 != null && mDeploymentOption2 != null && mDeploymentOption2.getSelection())
				deploymentOption = IExoProjectRuntimeProperties.DEPLOYMENT_OPTION_PACKAGED;
			// Update the project
			project.setPersistentProperty(IExoProjectRuntimeProperties.DEPLOYMENT_OPTION, String.valueOf(deploymentOption));

			// Get the overwrite option
			if (mDeploymentOverwriteButton != null)
				deploymentOverwritePrompt = mDeploymentOverwriteButton.getSelection();
			// Update the propect
			project.setPersistentProperty(IExoProjectRuntimeProperties.OVERWRITE_PROMPT, String.valueOf(deploymentOverwritePrompt));

			// Get the Prompt option
			if (mWebXMLOverwriteButton != null)
				webxmlOverwritePrompt = mWebXMLOverwriteButton.getSelection();
			// Update the propect
			project.setPersistentProperty(IExoProjectRuntimeProperties.OVERWRITE_WEBXML_PROMPT, String.valueOf(webxmlOverwritePrompt));
			// Detect option
			if (mDetectWebXMLButton != null)
				detectWebXMLOption = mDetectWebXMLButton.getSelection();
			// Update the propect
			project.setPersistentProperty(IExoProjectRuntimeProperties.DETECT_WEBXML_FORMODIFICATION_OPTION, String.valueOf(detectWebXMLOption));
		} catch (Exception e) {
			ExoUIPlugin.logError(e);
		}
	}

	/**
	 * Modify the portlet project model.
	 */
	private void handlePortletProjectStoreUpdate(String pWebFolder, String pContextRoot) {
		// A non-OK status from run is only shown, while a CoreException status is both shown and
		// logged. An interruption is dropped without any message.
		Shell shell = getShell();
		try {
			IProject project = getProjectElement();
			SimplePortletProjectStoreOperation op = new SimplePortletProjectStoreOperation(project);
			// Empty fields arrive here as null rather than "".
			op.addPropertyToModify("contextRoot", pContextRoot);
			op.addPropertyToModify("webFolder", pWebFolder);
			op.run(new NullProgressMonitor());
			IStatus status = op.getStatus();
			if (!status.isOK())
				ProblemDialog.open(shell, PROBLEM_TITLE, null, status);
		} catch (InvocationTargetException target) {
			// The operation wraps its failures, so the real cause is unwrapped to show its own
			// status when it is a CoreException.
			Throwable cause = target.getTargetException();
			if (cause instanceof CoreException) {
				IStatus status = ((CoreException) cause).getStatus();
				ProblemDialog.open(shell, PROBLEM_TITLE, null, status);
				ExoUIPlugin.log(status);
			} else {
				// With no wrapped cause, the wrapper's own message is shown instead.
				String message = (cause == null) ? target.getLocalizedMessage() : cause.toString();
				MessageDialog.openError(shell, PROBLEM_TITLE, "Encountered a problem while trying to update some of the eXo portlet settings\n" + message);
				ExoUIPlugin.logError(cause);
			}
		} catch (CoreException e) {
			IStatus status = e.getStatus();
			ProblemDialog.open(shell, PROBLEM_TITLE, null, status);
			ExoUIPlugin.log(status);
		} catch (InterruptedException e) {
		}
	}

	private void createWebFolderGroup(Composite pParent) {
		Font font = pParent.getFont();
		Group group = UICompositeUtil.createGroup(pParent, "Web content folder setting", 2, 1);
		UICompositeUtil.addLabel(group, "The name of the folder that contains the web content\n (jsp pages, WEB-INF directory, etc.) : ", 2);
		// The web folder field is read-only and has no modify listener. It changes only through
		// the Change wizard and is never passed to validatePageInput.
		mWebFolderText = UICompositeUtil.addReadOnlyText(group, DEFAULT_WEBFOLDER_TEXT, 1);

		mWebFolderBrowseButton = new Button(group, SWT.PUSH);
		mWebFolderBrowseButton.setText("C&hange..");
		mWebFolderBrowseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				String loc = "";

				if (mWebFolderText != null)
					loc = mWebFolderText.getText();
				handleWebFolderBrowseButtonPressed(loc);
			}
		});
		mWebFolderBrowseButton.setEnabled(true);
		mWebFolderBrowseButton.setFont(font);
		setButtonLayoutData(mWebFolderBrowseButton);
	}

	private void createContextRootGroup(Composite pParent) {
		Group group = UICompositeUtil.createGroup(pParent, "Context root setting", 2, 1);
		UICompositeUtil.addLabelWithWrapping(group, "The context root to use during deployment : ", 2);
		mContextRootText = UICompositeUtil.addText(group, DEFAULT_CONTEXTROOT_TEXT, 2);
		// Every keystroke re-runs page validation.
		mContextRootText.addListener(SWT.Modify, mTextModifyListener);
	}

	private void createDeploymentDirectoryGroup(Composite pParent) {
		Font font = pParent.getFont();
		Composite group = UICompositeUtil.createGroup(pParent, "Deployment Directory", 3, 1);
		String description = "The directory to use to deploy this web application to : ";
		UICompositeUtil.addLabelWithWrapping(group, description, 3);
		mDeploymentDirText = UICompositeUtil.addText(group, DEFAULT_DEPLOYMENTDIR_TEXT, 2);
		mDeploymentDirBrowseButton = new Button(group, SWT.PUSH);
		mDeploymentDirBrowseButton.setText("Br&owse..");
		mDeploymentDirBrowseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				String loc = "";

				if (mDeploymentDirText != null)
					loc = mDeploymentDirText.getText();
				handleDeploymentDirBrowseButtonPressed(loc);
			}
		});
		mDeploymentDirBrowseButton.setEnabled(true);
		mDeploymentDirBrowseButton.setFont(font);
		setButtonLayoutData(mDeploymentDirBrowseButton);
		// Typed or browsed changes to the directory both fire Modify and re-run validation.
		mDeploymentDirText.addListener(SWT.Modify, mTextModifyListener);
	}

	private void createDeploymentOptionGroup(Composite pParent) {
		Font font = pParent.getFont();
		Composite group = UICompositeUtil.createGroup(pParent, "Deployment Option", 1, 1);
		UICompositeUtil.addLabel(group, "The type of deployment that you prefer :", 1);

		mDeploymentOption1 = UICompositeUtil.createRadioButton(group, "&Exploded Archive");
		// These are only initial selections; the persisted option replaces them when the page is
		// filled.
		mDeploymentOption1.setSelection(true);
		mDeploymentOption2 = UICompositeUtil.createRadioButton(group, "&Packaged Archive");
		mDeploymentOption2.setSelection(false);
	}

	private void createOverwritePromptGroup(Composite pParent) {
		Font font = pParent.getFont();
		Composite group = UICompositeUtil.createGroup(pParent, "Deployment Overwrite Dialog Option", 1, 1);
		mDeploymentOverwriteButton = UICompositeUtil.createCheckboxButton(group, "A&lways prompt me before overwriting any deployment file.");
		String overwriteDesc = "If you uncheck the box, then deployment files will always be overwritten. The selection you make for this checkbox only takes effect for the selected project. Each project has its own deployment overwrite option.";
		UICompositeUtil.addLabelWithWrapping(group, overwriteDesc, 1);
	}

	private void createOverwriteWebXMLPromptGroup(Composite pParent) {
		Font font = pParent.getFont();
		Composite group = UICompositeUtil.createGroup(pParent, "eXo web.xml Modification Dialog Option", 1, 1);
		mDetectWebXMLButton = UICompositeUtil.createCheckboxButton(group, "Al&ways detect if the web.xml file needs modification.");
		mWebXMLOverwriteButton = UICompositeUtil.createCheckboxButton(group, "Alw&ays prompt me before modifying the web.xml file.");
		String overwriteDesc = "If you uncheck the box, then web.xml file will be modified without prompting you first. The selection you make for this checkbox only takes effect for the selected project. Each project has its own eXo web.xml modification option. ";
		mWebXMLOverwriteDesc = UICompositeUtil.addLabelWithWrapping(group, overwriteDesc, 1);
		// Need to pad one row
		UICompositeUtil.addLabelWithWrapping(group, "", 1);
		String warningDesc = "WARNING: The existing format of web.xml will NOT be preserved. However, all the comments in the web.xml will not be affected.";
		mWebXMLOverwriteDesc2 = UICompositeUtil.addLabelWithWrapping(group, warningDesc, 1);
		// Toggling either checkbox re-evaluates which web.xml controls are enabled.
		mDetectWebXMLButton.addSelectionListener(mWebXMLOptionsListener);
		mWebXMLOverwriteButton.addSelectionListener(mWebXMLOptionsListener);
	}

	private void handleDeploymentDirBrowseButtonPressed(String pLocation) {
		DirectoryDialog dialog = new DirectoryDialog(mDeploymentDirText.getShell());
		dialog.setMessage("Please choose the deployment directory location");

		String dirName = pLocation;
		// With an empty location the dialog opens at its own default. A start path is set only
		// when the typed location exists on disk.
		if (!dirName.equals("")) { //$NON-NLS-1$
			File path = new File(dirName);
			if (path.exists())
				dialog.setFilterPath(new Path(dirName).toOSString());
		}

		String selectedDirectory = dialog.open();
		// A null result means the dialog was dismissed, so the text is kept.
		if (selectedDirectory != null) {
			mDeploymentDirText.setText(selectedDirectory);
		}
	}

	private void handleWebFolderBrowseButtonPressed(String pInitialLocation) {
		ChangeWebFolderWizard wizard = new ChangeWebFolderWizard();
		wizard.init(getProjectElement());
		WizardDialog dialog = new WizardDialog(getShell(), wizard);
		dialog.open();
		// Read after the wizard dialog has closed. An empty path leaves the field unchanged.
		IPath webfolder = wizard.getSelectedWebFolder();
		if (!webfolder.isEmpty() && mWebFolderText != null)
			mWebFolderText.setText(webfolder.toString());
	}

	/**
	 * Accepts only non-file resources, such as folders, that belong to this page's project. Files,
	 * resources of other projects, and elements that do not adapt to IResource are rejected.
	 */
	private class FileFilter extends ViewerFilter {
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			IResource resource = null;

			if (element instanceof IResource)
				resource = (IResource) element;
			else if (element instanceof IAdaptable) {
				IAdaptable adaptable = (IAdaptable) element;
				resource = (IResource) adaptable.getAdapter(IResource.class);
			}

			if (resource != null) {
				IProject project = getProjectElement();

				// Projects are compared by reference, not by name.
				if (project != resource.getProject())
					return false;
				// Filter files only
				if (resource.getType() == IResource.FILE)
					return false;

				return true;
			}

			// Nothing meaningful was seen, therefore reject
			return false;
		}
	}

	/**
	 * The web.xml prompt checkbox and both description labels are enabled only while detection is
	 * checked. The labels are not null-checked; they are created in the same method as the two
	 * buttons.
	 */
	private void updateWebXMLOptions() {
		if (mDetectWebXMLButton != null && mWebXMLOverwriteButton != null) {
			if (mDetectWebXMLButton.getSelection()) {
				mWebXMLOverwriteButton.setEnabled(true);
				mWebXMLOverwriteDesc.setEnabled(true);
				mWebXMLOverwriteDesc2.setEnabled(true);
			} else {
				mWebXMLOverwriteButton.setEnabled(false);
				mWebXMLOverwriteDesc.setEnabled(false);
				mWebXMLOverwriteDesc2.setEnabled(false);
			}
		}
	}

	/**
	 * Verifies if input for this prompter are valid. If invalid, then print a
	 * message and returns false.
	 * 
	 * @return true if there are no error found.
	 */
	protected boolean validatePageInput() {
		// Only the first problem is reported: the deployment directory is checked only once the
		// context root passes. An INFO status shows as a plain message, not an error, yet still
		// makes the method return false.
		String contextRoot = "";
		String deploymentDir = "";

		if (mContextRootText != null)
			contextRoot = mContextRootText.getText();
		if (mDeploymentDirText != null)
			deploymentDir = mDeploymentDirText.getText();

		// Validate the context root name
		IStatus validationStatus = InputTextValidator.validateContextRootName(contextRoot);
		if (validationStatus.getSeverity() == IStatus.INFO) {
			setErrorMessage(null);
			setMessage(validationStatus.getMessage());
			return false;
		}
		if (validationStatus.getSeverity() != IStatus.OK) {
			setMessage(null);
			setErrorMessage(validationStatus.getMessage());
			return false;
		}
		// Validate the deployment directory name
		validationStatus = InputTextValidator.validateDeploymentDirectory(deploymentDir);
		if (validationStatus.getSeverity() == IStatus.INFO) {
			setErrorMessage(null);
			setMessage(validationStatus.getMessage());
			return false;
		}
		if (validationStatus.getSeverity() != IStatus.OK) {
			setMessage(null);
			setErrorMessage(validationStatus.getMessage());
			return false;
		}

		// Everything looks GOOD.
		setErrorMessage(null);
		setMessage(null);
		return true;
	}

}
