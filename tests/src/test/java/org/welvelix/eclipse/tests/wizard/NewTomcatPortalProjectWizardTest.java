/*
 * Runs the New Tomcat Portal Project wizard on an installation folder taken from the preference
 * set before each wizard is made, with the project always named myportal. One test checks that the
 * settings page is complete only when that folder exists. The other finishes the wizard, edits the
 * custom configuration in the Portal Settings editor that opens, saves, then reopens
 * portal-settings.exo to check the changes were written. tearDown closes the dialog, closes
 * editors without saving, and deletes myportal.
 */
package org.welvelix.eclipse.tests.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.welvelix.eclipse.core.exoservices.Configuration;
import org.welvelix.eclipse.core.exoservices.ServiceConfiguration;
import org.welvelix.eclipse.core.exoservices.ValueParam;
import org.welvelix.eclipse.internal.ui.editor.PortalSettingsEditor;
import org.welvelix.eclipse.internal.ui.wizard.NewTomcatPortalProjectWizard;
import org.welvelix.eclipse.tests.portal.PortalSettingsBuilderTest;
import org.welvelix.eclipse.ui.ExoUIPlugin;

/**
 * The New Tomcat Portal Project wizard on an installation folder, and the Portal Settings editor on
 * the file it creates.
 */
public class NewTomcatPortalProjectWizardTest {

	/**
	 * Looks up the settings page both in NamedProjectWizard and in the tests.
	 */
	private static final String PAGE_NAME = "NewTomcatPortalProjectSettingPage";

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	/**
	 * Only the latest dialog is kept; createWizard overwrites it, so a test that makes two wizards
	 * closes the first itself.
	 */
	private WizardDialog mDialog;

	/**
	 * Names the project before the page builds its controls; the installation folder comes from the
	 * preference the page starts with.
	 */
	private static class NamedProjectWizard extends NewTomcatPortalProjectWizard {
		/**
		 * The name is set after super.addPages, since only then does the page exist, and before
		 * dialog.create builds its controls.
		 */
		public void addPages() {
			super.addPages();
			((WizardNewProjectCreationPage) getPage(PAGE_NAME)).setInitialProjectName("myportal");
		}
	}

	private NewTomcatPortalProjectWizard createWizard(String pInstallationFolder) {
		ExoUIPlugin.getDefault().getPreferenceStore().setValue("pref_installation_dir", pInstallationFolder);
		NewTomcatPortalProjectWizard wizard = new NamedProjectWizard();
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		mDialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		mDialog.create();
		return wizard;
	}

	@After
	public void tearDown() throws Exception {
		if (mDialog != null) {
			mDialog.close();
		}
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
		ResourcesPlugin.getWorkspace().getRoot().getProject("myportal").delete(true, null);
	}

	@Test
	public void thePageRefusesAnInstallationFolderThatDoesNotExist() throws Exception {
		// The subfolder missing is never created, while the empty temporary root passes, so the
		// page only checks that the folder exists.
		assertFalse(createWizard(new File(mTemp.getRoot(), "missing").getPath()).getPage(PAGE_NAME).isPageComplete());
		mDialog.close();
		assertTrue(createWizard(mTemp.getRoot().getPath()).getPage(PAGE_NAME).isPageComplete());
	}

	@Test
	public void finishMakesAPortalProjectWhoseSettingsTheEditorSaves() throws Exception {
		String installation = PortalSettingsBuilderTest.makeInstallation(mTemp.getRoot()).mRoot.getPath();
		assertTrue(createWizard(installation).performFinish());

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("myportal");
		assertTrue(project.hasNature("org.welvelix.eclipse.core.portalnature"));
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// Finish opens the settings editor on the new project and it is expected to be the active
		// one.
		PortalSettingsEditor editor = (PortalSettingsEditor) page.getActiveEditor();
		Configuration custom = editor.getPortalSettings().getCustomPortalConfiguration();
		assertEquals(Arrays.asList("P1"), custom.getServicesKeys());

		ServiceConfiguration added = new ServiceConfiguration();
		added.setKey("Added");
		added.setType("AddedImpl");
		custom.addChild(added);
		((ValueParam) ((ServiceConfiguration) custom.getServiceConfigurations().get(0)).getValueParams().get(0)).setValue("v3");
		// isDirty is only checked after markDirty is called on the settings.
		editor.getPortalSettings().markDirty();
		assertTrue(editor.isDirty());
		// Saves with a null progress monitor; closing with false then asks nothing, as the editor
		// is already clean.
		editor.doSave(null);
		assertFalse(editor.isDirty());
		page.closeEditor(editor, false);

		IFile file = project.getFile("portal-settings.exo");
		// Reopening reads the saved file, so the checks below see what was written, with Added
		// after P1 and the value v3.
		editor = (PortalSettingsEditor) IDE.openEditor(page, file);
		custom = editor.getPortalSettings().getCustomPortalConfiguration();
		assertEquals(Arrays.asList("P1", "Added"), custom.getServicesKeys());
		ServiceConfiguration p1 = (ServiceConfiguration) custom.getServiceConfigurations().get(0);
		assertEquals("v3", ((ValueParam) p1.getValueParams().get(0)).getValue());
	}
}
