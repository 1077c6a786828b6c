package org.welvelix.eclipse.ui.action;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.welvelix.eclipse.internal.ui.wizard.UpgradeToPortletProjectWizard;

/**
 * Called when "Upgrade to Portlet Project" is selected on a Java project: opens the
 * {@link UpgradeToPortletProjectWizard} on it.
 */
public class UpgradeToPortletProjectActionDelegate implements IObjectActionDelegate {

    /**
     * The active part, whose shell is the parent of the wizard dialog.
     */
    IWorkbenchPart mActivePart;

    /**
     * The current selection is always set before we are run.
     */
    ISelection mCurrentSelection;

    /**
     * Stores the active part.
     */
    public void setActivePart(IAction pAction, IWorkbenchPart pTargetPart) {
        mActivePart = pTargetPart;
    }

    /**
     * Only the first element of a structured selection is upgraded; it is a Java project or
     * another element that adapts to a project.
     */
    public void run(IAction pAction) {
        // A null or non-structured selection makes the action do nothing.
        if (!(mCurrentSelection instanceof IStructuredSelection))
            return;

        IProject project = Adapters.adapt(((IStructuredSelection) mCurrentSelection).getFirstElement(), IProject.class);
        // An empty selection, or a first element that does not adapt to a project, gives null, and
        // no wizard opens.
        if (project == null)
            return;

        UpgradeToPortletProjectWizard wizard = new UpgradeToPortletProjectWizard();
        // The wizard gets its project before the dialog opens and creates its pages.
        wizard.init(project);
        // mActivePart supplies the parent shell, so setActivePart must have run before this. The
        // dialog blocks until the wizard closes.
        new WizardDialog(mActivePart.getSite().getShell(), wizard).open();
    }

    /**
     * Called when the selection is changed.  Keep track of
     * the current selection.
     */
    public void selectionChanged(IAction pAction, ISelection pSelection) {
        mCurrentSelection = pSelection;
    }
}
