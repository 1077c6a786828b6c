package org.welvelix.eclipse.ui.action;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.welvelix.eclipse.core.ExoCorePlugin;
import org.welvelix.eclipse.core.IPortletProject;
import org.welvelix.eclipse.core.operation.WebXMLModifyOperation;
import org.welvelix.eclipse.core.operation.helper.IWebXMLModifyStrategy;
import org.welvelix.eclipse.ui.ExoUIPlugin;
import org.welvelix.eclipse.ui.common.WebXMLModifyDialog;
import org.welvelix.eclipse.ui.dialog.ProblemDialog;

/**
 * Action class to modify web.xml to follow exo portlet container requirement.
 */
public class WebXMLModifyAction extends Action implements
        IWebXMLModifyStrategy {
    public static final String CLASS_VERSION = "$Id: WebXMLModifyAction.java,v 1.1 2004/04/19 03:37:26 devuser Exp $";

    public static final String MESSAGE_TITLE = "eXo web.xml Modification";

    private IProject mProject;
    
    private IFile mWebXML;

    private Shell mShell;
    
    // Index of the button pressed in the modify dialog; it starts at "No".
    private int mOverwrite = WebXMLModifyDialog.NO_BUTTON_INDEX;

    /**
     * The shell parents every dialog. The project is turned into a portlet project only when run
     * is called.
     */
    public WebXMLModifyAction(Shell pShell, IProject pProject) {
        mShell = pShell;
        mProject = pProject;
    }

    /**
     * Runs the WebXMLModifyAction.
     */
    @Override
    public void run() {
        super.run();
        WebXMLModifyOperation op = null;
        try {
            IPortletProject portletProject = ExoCorePlugin.createPortletProject(mProject);
            // This action is the modify strategy, so the operation calls back isOkToModify while
            // it runs.
            op = new WebXMLModifyOperation(portletProject, this);
            // The operation is forked and can be cancelled. isOkToModify is then called off the UI
            // thread, which is why openDialog goes through syncExec.
            new ProgressMonitorDialog(mShell).run(true, true,
                    new ExoRunnableAdapter(op));
            IStatus status = op.getStatus();
            if (!status.isOK()) {
                ProblemDialog.open(mShell, MESSAGE_TITLE, null, status);
            }
        } catch (InvocationTargetException e) {
            // Exception from the above operation
            Throwable targetException = e.getTargetException();
            if (targetException instanceof CoreException) {
                // Get the status from the core exception
                IStatus status = ((CoreException) targetException).getStatus();
                ProblemDialog.open(mShell, MESSAGE_TITLE, null, status);
                ExoUIPlugin.log(status);
            } else {
                String message = targetException == null ? e
                        .getLocalizedMessage() : targetException.toString();
                MessageDialog.openError(mShell, MESSAGE_TITLE,
                        "Encountered a problem while trying to detect/modify web.xml as part of the "
                                + "eXo portlet deployment requirement: \n" + message);
                ExoUIPlugin.logError(targetException);
            }
        } catch (CoreException ex) {
            // A CoreException here comes from createPortletProject, before the operation has
            // started.
            IStatus status = ex.getStatus();
            ProblemDialog.open(mShell, MESSAGE_TITLE, null, status);
            ExoUIPlugin.log(status);
        } catch (InterruptedException e) {
            // Do nothing here. The user cancelled the operation.
        }
    }

    /**
     * Show a warning dialog box.
     * 
     * @param pMessage a <code>String</code>.
     */
    private void showWarning(final String pMessage) {
        // syncExec lets this be called from the forked operation thread. It blocks until the
        // dialog is dismissed.
        Display display = mShell.getDisplay();
        display.syncExec(new Runnable() {
            public void run() {
                MessageDialog.openWarning(mShell, MESSAGE_TITLE, pMessage);
            }
        });
    }

    /**
     * Show an error dialog box.
     * 
     * @param pMessage a <code>String</code>.
     */
    private void showError(final String pMessage) {
        Display display = mShell.getDisplay();
        display.syncExec(new Runnable() {
            public void run() {
                MessageDialog.openError(mShell, MESSAGE_TITLE, pMessage);
            }
        });
    }
    
    /**
     * 1st step. Open a dialog to ask if the user wants to modify web.xml
     * 
     * @param pWebXML a <code>IFile</code>.
     * @return an <code>int</code>.
     */
    private int openDialog(IFile pWebXML) {
        mWebXML = pWebXML;
        // syncExec blocks the calling thread until the user answers, so mOverwrite holds the
        // pressed button's index when it is returned.
        mShell.getDisplay().syncExec(new Runnable() {
            public void run() {
                String title = MESSAGE_TITLE;
                String msg = "web.xml must be modified to follow eXo Platform"
                    + " portlet container requirement. Do you want to modify it?";
                WebXMLModifyDialog dialog = new WebXMLModifyDialog(
                        mShell,
                        title,
                        null, // accept the default window icon
                        msg,
                        MessageDialog.QUESTION,
                        WebXMLModifyDialog.YES_BUTTON_INDEX,
                        mWebXML);
                // The result goes into a field because the anonymous Runnable cannot assign a
                // local variable of the enclosing method.
                mOverwrite = dialog.open();
            }
        });
        return mOverwrite;
    }
    
    /**
     * Call back method for the <code>WebXMLModifyOperation</code> runnable.
     * 
     * @param pWebXML a <code>IFile</code>
     * @return <code>true</code> or <code>false</code>.
     */
    public boolean isOkToModify(IFile pWebXML) {
        int dialogReturnCode = openDialog(pWebXML);
        // Index 0 is "Yes". Any other return value, "No" or one from closing the dialog without a
        // button, is a refusal.
        if (dialogReturnCode != WebXMLModifyDialog.YES_BUTTON_INDEX) {
        	return false;
        }
        return true;
    }

}
