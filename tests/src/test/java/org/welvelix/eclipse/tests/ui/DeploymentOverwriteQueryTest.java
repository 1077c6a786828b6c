package org.welvelix.eclipse.tests.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.welvelix.eclipse.core.common.IOverwriteQuery;
import org.welvelix.eclipse.core.runtime.IExoProjectRuntimeProperties;
import org.welvelix.eclipse.ui.common.DeploymentOverwriteQuery;

/**
 * The answers of the overwrite query asked during a deployment: each dialog button gives its
 * answer, "Yes to all" and an unchecked "always prompt" stop the questions.
 */
public class DeploymentOverwriteQueryTest {

    private IProject mProject;

    /**
     * The active window's shell is the dialogs' parent.
     */
    private Shell mShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

    private DialogAnswerer mAnswerer = new DialogAnswerer();

    @Before
    public void createProject() throws Exception {
        mProject = PortletProjects.create("overwrite", true);
    }

    @After
    public void deleteProject() throws Exception {
        mAnswerer.stop();
        mProject.delete(true, null);
    }

    /**
     * Yes, No and Cancel give their answers and a closed dialog cancels; "Yes to all" answers ALL
     * for the rest of this query without asking, while a new query asks again.
     */
    @Test
    public void eachButtonGivesItsAnswerAndYesToAllStopsTheQuestions() throws Exception {
        DeploymentOverwriteQuery query = new DeploymentOverwriteQuery(mProject, mShell);
        // Answers are given in order to the next three dialogs.
        mAnswerer.answer("Yes", "No", "Cancel");
        assertEquals(IOverwriteQuery.YES, query.queryOverwrite("/deploy/a.jsp"));
        // "Always prompt" was left checked, so "true" is stored.
        assertEquals("true", mProject.getPersistentProperty(IExoProjectRuntimeProperties.OVERWRITE_PROMPT));
        assertEquals(IOverwriteQuery.NO, query.queryOverwrite("/deploy/a.jsp"));
        assertEquals(IOverwriteQuery.CANCEL, query.queryOverwrite("/deploy/a.jsp"));
        // No answer is left, so the dialog is closed, which cancels.
        assertEquals(IOverwriteQuery.CANCEL, query.queryOverwrite("/deploy/a.jsp"));
        assertTrue(mAnswerer.last().startsWith("Overwrite\nDo you want to overwrite\n/deploy/a.jsp?\n"));

        mAnswerer.answer("Yes to All");
        assertEquals(IOverwriteQuery.ALL, query.queryOverwrite("/deploy/a.jsp"));
        // A different file, yet no dialog: four before plus the one for a.jsp make five.
        assertEquals(IOverwriteQuery.ALL, query.queryOverwrite("/deploy/b.jsp"));
        assertEquals(5, mAnswerer.mShown.size());

        mAnswerer.answer("No");
        // A new query asks again.
        assertEquals(IOverwriteQuery.NO, new DeploymentOverwriteQuery(mProject, mShell).queryOverwrite("/deploy/b.jsp"));
        assertEquals(6, mAnswerer.mShown.size());
    }

    /**
     * Unchecking "always prompt" leaves only "Yes to all" and stores the choice on the project, so
     * later queries answer ALL without asking; a long file name is broken between segments.
     */
    @Test
    public void uncheckingAlwaysPromptOverwritesWithoutAsking() throws Exception {
        // Two 40-character segments make the name long enough to be broken.
        char[] a = new char[40];
        char[] b = new char[40];
        Arrays.fill(a, 'a');
        Arrays.fill(b, 'b');
        String longName = "/" + new String(a) + "/" + new String(b) + "/c.jsp";
        // The leading "!" has the answerer uncheck "always prompt" before pressing "Yes to All".
        mAnswerer.answer("!Yes to All");
        assertEquals(IOverwriteQuery.ALL, new DeploymentOverwriteQuery(mProject, mShell).queryOverwrite(longName));
        String shown = mAnswerer.last();
        // The break falls after the first segment's slash.
        assertTrue(shown, shown.contains("\n/" + new String(a) + "/\n" + new String(b) + "/c.jsp?\n"));
        assertTrue(shown, shown.endsWith("\ndisabled: Cancel No Yes"));
        assertEquals("false", mProject.getPersistentProperty(IExoProjectRuntimeProperties.OVERWRITE_PROMPT));

        // A new query reads the stored "false" and answers without a dialog, so only one was ever
        // shown.
        assertEquals(IOverwriteQuery.ALL, new DeploymentOverwriteQuery(mProject, mShell).queryOverwrite("/deploy/a.jsp"));
        assertEquals(1, mAnswerer.mShown.size());
    }
}
