package org.welvelix.eclipse.tests.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.welvelix.eclipse.ui.action.ValidatePortletActionDelegate;

/**
 * Which selections the "Validate Portlet" action validates: the first element of a structured
 * selection, when it is a file.
 */
public class ValidatePortletActionDelegateTest {

    private IProject mProject;

    private IFile mPortletXML;

    private ValidatePortletActionDelegate mDelegate = new ValidatePortletActionDelegate();

    /**
     * Created with each test instance on the UI thread, so any dialog the action opens is
     * recorded; stopped after each test.
     */
    private DialogAnswerer mAnswerer = new DialogAnswerer();

    @Before
    public void createPortletProject() throws Exception {
        mProject = PortletProjects.create("validated", true);
        PortletProjects.store(mProject, "webFolder", "web");
        // The extra element makes the descriptor invalid, which is expected to give exactly one
        // problem.
        mPortletXML = PortletProjects.write(mProject, "web/WEB-INF/portlet.xml", "<?xml version=\"1.0\"?>\n"
                + "<portlet-app xmlns=\"http://java.sun.com/xml/ns/portlet/portlet-app_2_0.xsd\" version=\"2.0\"><bogus/></portlet-app>\n");
        // The action is given an active part before it runs.
        mDelegate.setActivePart(null, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                .showView(IPageLayout.ID_PROBLEM_VIEW));
    }

    @After
    public void deleteProject() throws Exception {
        mAnswerer.stop();
        mProject.delete(true, null);
    }

    /** Runs the action on the selection; the number of problems it found, which are then removed. */
    private int validate(ISelection pSelection) throws Exception {
        mDelegate.selectionChanged(null, pSelection);
        mDelegate.run(null);
        // Only problem markers of this type on the file itself are counted.
        int found = mPortletXML.findMarkers("org.welvelix.eclipse.core.portlet_problem", false, IResource.DEPTH_ZERO).length;
        // All markers are removed so each call starts from none.
        mPortletXML.deleteMarkers(null, true, IResource.DEPTH_INFINITE);
        return found;
    }

    /**
     * A selected portlet.xml is validated; a folder, a selection whose first element is not a
     * file, and a selection that is not structured are not.
     */
    @Test
    public void theFirstSelectedFileIsValidated() throws Exception {
        assertEquals(1, validate(new StructuredSelection(mPortletXML)));
        assertEquals(0, validate(new StructuredSelection(mProject.getFolder("web"))));
        // The file is the second element, so it is not validated.
        assertEquals(0, validate(new StructuredSelection(new Object[] { mProject.getFolder("web"), mPortletXML })));
        ISelection text = () -> false;
        assertEquals(0, validate(text));
        // No selection may make the action show a dialog.
        assertNull(mAnswerer.last());
    }
}
