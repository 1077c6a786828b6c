package org.welvelix.eclipse.ui.action;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.welvelix.eclipse.core.operation.ValidatePortletDeploymentDescriptorOperation;
import org.welvelix.eclipse.ui.ExoUIPlugin;
import org.welvelix.eclipse.ui.dialog.ProblemDialog;

/**
 * Called when the "Validate Portlet" is selected.
 */
public class ValidatePortletActionDelegate implements IObjectActionDelegate {

    public static final String CLASS_VERSION = "$Id: ValidatePortletActionDelegate.java,v 1.1 2004/04/19 03:37:26 devuser Exp $";
    
    private static final String VALIDATION_PROBLEM_TITLE = "Portlet Validation Problem";
    
    /**
     * The action is always set before we are run.  Store the active
     * part for purposes of showing warnings and errors.
     */
    IWorkbenchPart mActivePart;
    
    /**
     * The current selection is always set before we are run.  Store
     * the current selection.
     */
    ISelection mCurrentSelection;
    
    /**
     * Stores the active part.
     */
    public void setActivePart(IAction pAction, IWorkbenchPart pTargetPart) {
        mActivePart = pTargetPart;
    }

    /**
     * Only the first element of a structured selection is validated. Any other selection, or a
     * first element that is not a file, makes this a no-op.
     */
    public void run(IAction pAction) {
    	if (!(mCurrentSelection instanceof IStructuredSelection)) 
		    return;
    	
		Object firstElement = ((IStructuredSelection) mCurrentSelection).getFirstElement();
		if (!(firstElement instanceof IFile)) 
		    return;

		IFile portletFile = (IFile) firstElement;

		handleValidation(portletFile);
    }

    /**
     * Runs the validation of the given portlet file and reports any problems.
     */
    private void handleValidation(IFile pPortletFile) {
        // This relies on setActivePart having been called before run. The shell is the parent of
        // the progress dialog and of every problem dialog below.
        Shell shell = mActivePart.getSite().getShell();
        ValidatePortletDeploymentDescriptorOperation op = null;
        try {
            op = new ValidatePortletDeploymentDescriptorOperation(pPortletFile);
            // The operation is forked off the UI thread and can be cancelled. This call blocks
            // until it ends, so the status is read only afterwards.
            new ProgressMonitorDialog(shell).run(true, true, new ExoRunnableAdapter(op));
            IStatus status = op.getStatus();
            // A non-OK status from a normal finish is shown but not logged. Only the exception
            // paths below write to the plugin log.
            if (!status.isOK()) {
                ProblemDialog.open(shell, VALIDATION_PROBLEM_TITLE, null, status);
            }
        } catch (InvocationTargetException e) {
            // Exception from the above operation
            Throwable targetException = e.getTargetException();
            if (targetException instanceof CoreException) {
                // Get the status from the core exception
                IStatus status = ((CoreException) targetException).getStatus();
                ProblemDialog.open(shell, VALIDATION_PROBLEM_TITLE, null, status);
                ExoUIPlugin.log(status);
            } else {
                // If the wrapper carries no target exception, its own message is shown instead.
                String message = targetException == null
                ? e.getLocalizedMessage()
                : targetException.toString();
                MessageDialog.openError(shell, VALIDATION_PROBLEM_TITLE,
                        "Encountered a problem while trying to "
                        + "validate all portlets\n" + message);
                ExoUIPlugin.logError(targetException);
            }
        } catch (InterruptedException e) {
            // Do nothing here. The user cancelled the operation.
        }
    }
    
    /**
     * Called when the selection is changed.  Keep track of
     * the current selection.
     */
    public void selectionChanged(IAction pAction, ISelection pSelection) {
        mCurrentSelection = pSelection;
    }
}
