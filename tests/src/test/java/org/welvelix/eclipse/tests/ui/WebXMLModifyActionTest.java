package org.welvelix.eclipse.tests.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.welvelix.eclipse.core.runtime.IExoProjectRuntimeProperties;
import org.welvelix.eclipse.ui.action.WebXMLModifyAction;
import org.welvelix.eclipse.ui.common.WebXMLModifyDialog;

/**
 * The web.xml modification run before a deployment, with its "always prompt me" choice kept per
 * project, and its detection option.
 */
public class WebXMLModifyActionTest {

    private static final String WEB_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\" \"http://java.sun.com/dtd/web-app_2_3.dtd\">\n"
            + "<web-app>\n</web-app>\n";

    private IProject mProject;

    private IProject mOtherProject;

    private IFile mWebXML;

    /**
     * Evaluated for each test instance, on the UI thread.
     */
    private Shell mShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

    private DialogAnswerer mAnswerer = new DialogAnswerer();

    @Before
    public void createPortletProjects() throws Exception {
        mProject = PortletProjects.create("webxmlPrompt", true);
        PortletProjects.store(mProject, "webFolder", "web");
        // This context root gives the display name "hello" that modify looks for.
        PortletProjects.store(mProject, "contextRoot", "/hello");
        mWebXML = PortletProjects.write(mProject, "web/WEB-INF/web.xml", WEB_XML);
        mOtherProject = PortletProjects.create("otherPrompt", true);
    }

    @After
    public void deleteProjects() throws Exception {
        mAnswerer.stop();
        mProject.delete(true, null);
        mOtherProject.delete(true, null);
    }

    /** Runs the action with the given dialog answers; tells whether web.xml was modified and restores it. */
    private boolean modify(String... pAnswers) throws Exception {
        mAnswerer.answer(pAnswers);
        new WebXMLModifyAction(mShell, mProject).run();
        // Read before web.xml is restored, so the result reflects this run only.
        String text = new String(mWebXML.getContents().readAllBytes(), StandardCharsets.UTF_8);
        // Each run starts from the unmodified web.xml.
        PortletProjects.write(mProject, "web/WEB-INF/web.xml", WEB_XML);
        return text.contains("<display-name>hello</display-name>");
    }

    private String prompt(IProject pProject) throws Exception {
        return pProject.getPersistentProperty(IExoProjectRuntimeProperties.OVERWRITE_WEBXML_PROMPT);
    }

    /**
     * "No" keeps web.xml and the prompt; unchecking "always prompt" leaves only "Yes" and stops the
     * prompts of this project only.
     */
    @Test
    public void theAlwaysPromptChoiceIsKeptPerProject() throws Exception {
        assertFalse(modify("No"));
        // Exactly one dialog was shown, with the action's title followed by its message.
        assertEquals(1, mAnswerer.mShown.size());
        assertTrue(mAnswerer.last().startsWith(WebXMLModifyAction.MESSAGE_TITLE + "\nweb.xml must be modified"));
        assertEquals("true", prompt(mProject));

        // "!" unchecks "always prompt" before Yes is pressed; that choice disables No.
        assertTrue(modify("!Yes"));
        assertTrue(mAnswerer.last().endsWith("\ndisabled: No"));
        assertEquals("false", prompt(mProject));

        // No answers are queued, yet no dialog appears (the count stays 2), because the prompt was
        // turned off.
        assertTrue(modify());
        assertEquals(2, mAnswerer.mShown.size());

        // The other project still asks, and answers No
        mAnswerer.answer("No");
        // The dialog for the other project must still ask, since the choice is stored per project.
        WebXMLModifyDialog dialog = new WebXMLModifyDialog(mShell, "title", null, "message", MessageDialog.QUESTION, 0,
                mOtherProject.getFile("web.xml"));
        // open blocks, but the answerer's timer runs in its event loop and presses No.
        assertEquals(WebXMLModifyDialog.NO_BUTTON_INDEX, dialog.open());
        assertEquals(3, mAnswerer.mShown.size());
        assertEquals("true", prompt(mOtherProject));
    }

    /**
     * With detection off web.xml is left alone without asking; a dialog closed without an answer
     * leaves it alone too; a project that cannot be read reports its problem.
     */
    @Test
    public void detectionOffSkipsAndAClosedDialogRefuses() throws Exception {
        mProject.setPersistentProperty(IExoProjectRuntimeProperties.DETECT_WEBXML_FORMODIFICATION_OPTION, "false");
        // No dialog at all is shown when detection is off.
        assertFalse(modify());
        assertNull(mAnswerer.last());

        mProject.setPersistentProperty(IExoProjectRuntimeProperties.DETECT_WEBXML_FORMODIFICATION_OPTION, "true");
        // No answer is queued, so the dialog is closed by its close box; this leaves web.xml and
        // the prompt setting unchanged.
        assertFalse(modify());
        assertEquals(1, mAnswerer.mShown.size());
        assertEquals("true", prompt(mProject));

        // A closed project cannot be read; the error dialog is recorded because the answerer
        // turned automated mode off.
        mOtherProject.close(null);
        new WebXMLModifyAction(mShell, mOtherProject).run();
        assertTrue(mAnswerer.last(), mAnswerer.last().startsWith(WebXMLModifyAction.MESSAGE_TITLE + "\n"));
        assertTrue(mAnswerer.last(), mAnswerer.last().contains("not accessible"));
    }
}
