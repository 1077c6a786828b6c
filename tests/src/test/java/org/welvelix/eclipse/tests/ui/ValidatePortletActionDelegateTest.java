package org.welvelix.eclipse.tests.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
 * selection, a project through the portlet.xml of its web folder or a file as it is.
 */
public class ValidatePortletActionDelegateTest {

    private IProject mProject;

    private IFile mPortletXML;

    private ValidatePortletActionDelegate mDelegate = new ValidatePortletActionDelegate();

    private DialogAnswerer mAnswerer = new DialogAnswerer();

    @Before
    public void createPortletProject() throws Exception {
        mProject = PortletProjects.create("validated", true);
        PortletProjects.store(mProject, "webFolder", "web");
        mPortletXML = PortletProjects.write(mProject, "web/WEB-INF/portlet.xml", "<?xml version=\"1.0\"?>\n"
                + "<portlet-app xmlns=\"http://java.sun.com/xml/ns/portlet/portlet-app_2_0.xsd\" version=\"2.0\"><bogus/></portlet-app>\n");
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
        int found = mPortletXML.findMarkers("org.welvelix.eclipse.core.portlet_problem", false, IResource.DEPTH_ZERO).length;
        mPortletXML.deleteMarkers(null, true, IResource.DEPTH_INFINITE);
        return found;
    }

    /**
     * A selected project or portlet.xml is validated; a folder, a selection whose first element is
     * not one of them, and a selection that is not structured are not.
     */
    @Test
    public void theFirstSelectedProjectOrFileIsValidated() throws Exception {
        assertEquals(1, validate(new StructuredSelection(mPortletXML)));
        assertEquals(1, validate(new StructuredSelection(mProject)));
        assertEquals(0, validate(new StructuredSelection(mProject.getFolder("web"))));
        assertEquals(0, validate(new StructuredSelection(new Object[] { mProject.getFolder("web"), mPortletXML })));
        ISelection text = () -> false;
        assertEquals(0, validate(text));
        assertNull(mAnswerer.last());
    }

    /** A project without a web folder cannot be validated, which is reported. */
    @Test
    public void aProjectWithoutWebFolderIsReported() throws Exception {
        PortletProjects.store(mProject, "webFolder", null);
        assertEquals(0, validate(new StructuredSelection(mProject)));
        assertTrue(mAnswerer.last(), mAnswerer.last().startsWith("Portlet Validation Problem\n"));
    }
}
