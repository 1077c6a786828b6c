package org.welvelix.eclipse.internal.ui.preference;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.welvelix.eclipse.core.ExoCorePlugin;
import org.welvelix.eclipse.core.operation.RemovePortletValidationMarkersOperation;
import org.welvelix.eclipse.core.operation.ValidatePortletDeploymentDescriptorOperation;
import org.welvelix.eclipse.internal.ui.preference.helper.GroupBooleanFieldEditor;
import org.welvelix.eclipse.internal.ui.preference.helper.ValidatorVersionTableFieldEditor;
import org.welvelix.eclipse.ui.ExoUIPlugin;
import org.welvelix.eclipse.ui.action.ExoRunnableAdapter;
import org.welvelix.eclipse.ui.common.PreferencesWrapper;
import org.welvelix.eclipse.ui.dialog.ProblemDialog;

/**
 * Portlet validation preference page.
 */
public class ExoPluginPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage
{

	public static final String CLASS_VERSION = "$Id: ExoPluginPreferencePage.java,v 1.1 2004/04/19 03:37:23 devuser Exp $"; //$NON-NLS-1$

	/** Title of the group. */
	private static final String ENABLE_VALIDATION_GROUP_TITLE = "Portlet validation settings";

	/** Description of the group. */
	private static final String ENABLE_VALIDATION_GROUP_DESCRIPTION = "If you uncheck the box, then the portlet validator will not run when projects are built.  However, if you disable portlet validation, you still can manually validate portlet.xml file by right clicking on it and choosing 'validate portlet' option from the popup context menu.";

	/** Title for the removal of validation errors dialog. */
	private static final String REMOVAL_VALIDATION_TITLE = "Regarding portlet validation errors";

	/** Message for the removal of validation errors dialog. */
	private static final String REMOVAL_VALIDATION_MESSAGE = "Because you chose to disable portlet validation, would you like to clear all existing portlet validation error messages?";

	/** Title for the portlet validation dialog. */
	private static final String VALIDATE_ALL_TITLE = "Regarding portlet validation";

	/** Message for the portlet validation dialog. */
	private static final String VALIDATE_ALL_MESSAGE = "Because you chose to enable portlet validation after it was disabled, would you like to validate all portlet.xml across all projects, right now?";

	/** Title for the dialog shown when an operation reports a problem status. */
	private static final String PROBLEM_TITLE = "Portlet Validation Error Removal Problem";

	/** Title for the dialog shown when an operation fails. */
	private static final String VALIDATION_PROBLEM_TITLE = "Portlet Validation Error Removal Problem";

	/** Workbench passed to this page. */
	private IWorkbench mWorkbench;

	/** Validation enablement when the page was opened or last applied. */
	private boolean mStartStateOfValidation = true;

	/** Has removal been completed. */
	private boolean mDoneRemoval = false;

	/** Has validation been completed for all projects. */
	private boolean mDoneValidation = false;

	/**
	 * Creates a new preference page that is initialized to use the eXo
	 * core plugin preference store.
	 */
	public ExoPluginPreferencePage()
	{
		super(FieldEditorPreferencePage.GRID);
		IPreferenceStore store = new PreferencesWrapper(ExoCorePlugin.getDefault());
		setPreferenceStore(store);
		// The baseline is read once from the store when the page is built, before any field editor
		// can change it.
		mStartStateOfValidation = store.getBoolean("portlet.validation.enable"); //$NON-NLS-1$
	}

	/**
	 * Creates the field editors.
	 */
	protected void createFieldEditors()
	{
		GroupBooleanFieldEditor validationSettings = new GroupBooleanFieldEditor("portlet.validation.enable", //$NON-NLS-1$
			"&Perform portlet validation automatically", ENABLE_VALIDATION_GROUP_TITLE, ENABLE_VALIDATION_GROUP_DESCRIPTION,
			getFieldEditorParent());
		ValidatorVersionTableFieldEditor versionTable = new ValidatorVersionTableFieldEditor(getFieldEditorParent());

		addField(validationSettings);
		addField(versionTable);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "org.welvelix.eclipse.ui.validation_preference_page_context"); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk()
	 */
	public boolean performOk()
	{
		// The field editors store their values first, so the read below sees the value just
		// applied.
		boolean result = super.performOk();

		boolean currentState = getPreferenceStore().getBoolean("portlet.validation.enable"); //$NON-NLS-1$
		// If no change in state from start, then do nothing.
		if (currentState != mStartStateOfValidation)
		{
			// Disabling validation and the removal work has not been
			// presented to the user yet
			if (!currentState && !mDoneRemoval)
			{
				// Ask whether to remove all validation messages
				if (MessageDialog.openQuestion(getShell(), REMOVAL_VALIDATION_TITLE, REMOVAL_VALIDATION_MESSAGE))
				{
					handleValidationErrorRemoval();
				}
				// Flip the flags
				mDoneRemoval = true;
				mDoneValidation = false;
				// Recording the new state as the baseline lets a later Apply on this page detect
				// the next change from here.
				mStartStateOfValidation = currentState;
			}
			// Enabling validation again and the validation work has not been
			// presented to the user yet
			else if (currentState && !mDoneValidation)
			{
				// Ask whether to validate all portlet descriptors
				if (MessageDialog.openQuestion(getShell(), VALIDATE_ALL_TITLE, VALIDATE_ALL_MESSAGE))
				{
					handleValidationForAllProjects();
				}
				// Flip the flags
				mDoneValidation = true;
				mDoneRemoval = false;
				mStartStateOfValidation = currentState;
			}
		}
		return result;
	}

	/**
	 * Removes all validation markers from portlet descriptor files.
	 */
	private void handleValidationErrorRemoval()
	{
		Shell shell = getShell();
		RemovePortletValidationMarkersOperation op = null;
		try
		{
			op = new RemovePortletValidationMarkersOperation();
			// Runs forked and cancellable; cancelling lands in the InterruptedException handler,
			// which shows nothing.
			new ProgressMonitorDialog(shell).run(true, true, new ExoRunnableAdapter(op));
			// A status that is not OK is shown to the user but, unlike the exception path, is not
			// logged.
			IStatus status = op.getStatus();
			if (!status.isOK())
			{
				ProblemDialog.open(shell, PROBLEM_TITLE, null, status);
			}
		}
		catch (InvocationTargetException target)
		{
			Throwable cause = target.getTargetException();
			// A CoreException carries its own status, which is shown in the problem dialog and
			// logged.
			if (cause instanceof CoreException)
			{
				IStatus status = ((CoreException) cause).getStatus();
				ProblemDialog.open(shell, VALIDATION_PROBLEM_TITLE, null, status);
				ExoUIPlugin.log(status);
			}
			else
			{
				// When the wrapped exception carries no cause, the wrapper's own message is shown
				// instead.
				String message = (cause == null ? target.getLocalizedMessage() : cause.toString());
				MessageDialog.openError(shell, VALIDATION_PROBLEM_TITLE, "Encountered a problem while trying to remove validaton errors\n" + message);
				ExoUIPlugin.logError(cause);
			}
		}
		catch (InterruptedException ex)
		{
			// Operation cancelled; nothing to do
		}
	}

	/**
	 * Validates the portlet descriptors of all projects.
	 */
	private void handleValidationForAllProjects()
	{
		Shell shell = getShell();
		ValidatePortletDeploymentDescriptorOperation op = null;
		try
		{
			op = new ValidatePortletDeploymentDescriptorOperation();
			// Same forked, cancellable run as the removal; only the operation and the message text
			// differ.
			new ProgressMonitorDialog(shell).run(true, true, new ExoRunnableAdapter(op));
			IStatus status = op.getStatus();
			if (!status.isOK())
			{
				ProblemDialog.open(shell, PROBLEM_TITLE, null, status);
			}
		}
		catch (InvocationTargetException target)
		{
			Throwable cause = target.getTargetException();
			if (cause instanceof CoreException)
			{
				IStatus status = ((CoreException) cause).getStatus();
				ProblemDialog.open(shell, VALIDATION_PROBLEM_TITLE, null, status);
				ExoUIPlugin.log(status);
			}
			else
			{
				String message = (cause == null ? target.getLocalizedMessage() : cause.toString());
				MessageDialog.openError(shell, VALIDATION_PROBLEM_TITLE, "Encountered a problem while trying to validate all portlets\n" + message);
				ExoUIPlugin.logError(cause);
			}
		}
		catch (InterruptedException ex)
		{
			// Operation cancelled; nothing to do
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench pWorkbench)
	{
		// The workbench is kept only to find the active window's shell.
		mWorkbench = pWorkbench;
	}

	/**
	 * Gets the shell at runtime
	 * 
	 * @return The shell.
	 */
	public Shell getShell()
	{
		// Returns null while init has not run or no workbench window is active; the dialogs then
		// open with no parent shell.
		if (mWorkbench == null)
			return null;
		if (mWorkbench.getActiveWorkbenchWindow() == null)
			return null;
		return mWorkbench.getActiveWorkbenchWindow().getShell();
	}
}
