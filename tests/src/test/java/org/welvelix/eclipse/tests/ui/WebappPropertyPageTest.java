package org.welvelix.eclipse.tests.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.welvelix.eclipse.core.ExoCorePlugin;
import org.welvelix.eclipse.core.IPortletProject;
import org.welvelix.eclipse.core.runtime.IExoProjectRuntimeProperties;
import org.welvelix.eclipse.internal.ui.preference.WebappPropertyPage;

/**
 * The web application property page, opened in the project's properties dialog: it shows the
 * stored settings, stores the changed ones when OK is pressed and refuses invalid entries.
 */
public class WebappPropertyPageTest {

	private IProject mProject;

	private File mDeploymentDir;

	private PreferenceDialog mDialog;

	private WebappPropertyPage mPage;

	// The widgets of the page, in creation order
	private List<Text> mTexts = new ArrayList<Text>();

	private List<Button> mButtons = new ArrayList<Button>();

	@Before
	public void createPortletProject() throws Exception {
		mProject = PortletProjects.create("properties", true);
		mDeploymentDir = Files.createTempDirectory("deploy").toFile();
	}

	@After
	public void deleteProject() throws Exception {
		// The shell is null once OK or Cancel has closed the dialog.
		if (mDialog != null && mDialog.getShell() != null)
			mDialog.close();
		mProject.delete(true, null);
		mDeploymentDir.delete();
	}

	/** Opens the properties dialog of the project on this page, without blocking. */
	private void open() {
		String id = "org.welvelix.eclipse.ui.webappPropertyPage";
		mDialog = PreferencesUtil.createPropertyDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				mProject, id, new String[] { id }, null);
		// Without this, open would run the event loop until the dialog closed, and the test could
		// not drive the page.
		mDialog.setBlockOnOpen(false);
		mDialog.open();
		mPage = (WebappPropertyPage) mDialog.getSelectedPage();
		mTexts.clear();
		mButtons.clear();
		// Only the page's controls are collected, so the dialog's own buttons never enter
		// mButtons.
		collect(mPage.getControl());
	}

	private void collect(Control pControl) {
		if (pControl instanceof Text)
			mTexts.add((Text) pControl);
		if (pControl instanceof Button)
			mButtons.add((Button) pControl);
		if (pControl instanceof Composite)
			for (Control child : ((Composite) pControl).getChildren())
				collect(child);
	}

	/** The page's button whose label starts with the given text, mnemonics left out. */
	private Button button(String pLabel) {
		for (Button button : mButtons)
			if (button.getText().replace("&", "").startsWith(pLabel))
				return button;
		throw new AssertionError(pLabel);
	}

	/** The dialog's button of the given id, such as OK. */
	private Button dialogButton(int pId) {
		// mButtons is swapped out, so collecting the whole shell leaves the page's list unchanged.
		List<Button> pageButtons = mButtons;
		mButtons = new ArrayList<Button>();
		collect(mDialog.getShell());
		List<Button> all = mButtons;
		mButtons = pageButtons;
		for (Button button : all)
			if (Integer.valueOf(pId).equals(button.getData()))
				return button;
		throw new AssertionError(pId);
	}

	private void click(Button pButton) {
		// The selection is toggled, not set; setting it does not clear the other radio buttons, so
		// the tests click both buttons of a pair.
		pButton.setSelection(!pButton.getSelection());
		pButton.notifyListeners(SWT.Selection, new Event());
	}

	private String property(org.eclipse.core.runtime.QualifiedName pKey) throws Exception {
		return mProject.getPersistentProperty(pKey);
	}

	/**
	 * Stored settings fill the fields; the web.xml prompt is enabled only while detection is on.
	 * Without settings the page shows empty fields, exploded deployment and every prompt on, and
	 * stores "true" for the web.xml options it read as missing.
	 */
	@Test
	public void showsTheStoredSettingsAndDefaultsTheMissingOnes() throws Exception {
		open();
		// Index 0 is the web folder, 1 the context root and 2 the deployment directory.
		assertEquals("", mTexts.get(1).getText());
		assertEquals("", mTexts.get(2).getText());
		assertTrue(button("Exploded").getSelection() && !button("Packaged").getSelection());
		assertTrue(button("Always prompt me before overwriting").getSelection());
		assertTrue(button("Always detect").getSelection() && button("Always prompt me before modifying").getSelection());
		assertTrue(button("Always prompt me before modifying").isEnabled());
		// Opening the page has already stored "true" for these missing options.
		assertEquals("true", property(IExoProjectRuntimeProperties.OVERWRITE_WEBXML_PROMPT));
		assertEquals("true", property(IExoProjectRuntimeProperties.DETECT_WEBXML_FORMODIFICATION_OPTION));
		assertTrue(mPage.isValid());
		mDialog.close();

		PortletProjects.store(mProject, "webFolder", "web");
		// Stored without a leading slash; the page shows it exactly as stored.
		PortletProjects.store(mProject, "contextRoot", "hello");
		mProject.setPersistentProperty(IExoProjectRuntimeProperties.DEPLOYMENT_DIR, mDeploymentDir.getPath());
		// "2" is shown as Packaged.
		mProject.setPersistentProperty(IExoProjectRuntimeProperties.DEPLOYMENT_OPTION, "2");
		mProject.setPersistentProperty(IExoProjectRuntimeProperties.OVERWRITE_PROMPT, "no");
		mProject.setPersistentProperty(IExoProjectRuntimeProperties.OVERWRITE_WEBXML_PROMPT, "false");
		mProject.setPersistentProperty(IExoProjectRuntimeProperties.DETECT_WEBXML_FORMODIFICATION_OPTION, "false");
		open();
		assertEquals("web", mTexts.get(0).getText());
		assertEquals("hello", mTexts.get(1).getText());
		assertEquals(mDeploymentDir.getPath(), mTexts.get(2).getText());
		assertTrue(!button("Exploded").getSelection() && button("Packaged").getSelection());
		assertFalse(button("Always prompt me before overwriting").getSelection());
		assertFalse(button("Always detect").getSelection() || button("Always prompt me before modifying").getSelection());
		assertFalse(button("Always prompt me before modifying").isEnabled());
		// Turning detection on enables the prompt check box at once.
		click(button("Always detect"));
		assertTrue(button("Always prompt me before modifying").isEnabled());
	}

	/**
	 * OK stores every field: the context root in the portlet settings, the rest as persistent
	 * properties; an emptied field removes its setting.
	 */
	@Test
	public void okStoresTheChangesAndEmptyFieldsRemoveTheirSetting() throws Exception {
		open();
		mTexts.get(1).setText("changed");
		mTexts.get(2).setText(mDeploymentDir.getPath());
		// Packaged becomes selected, then Exploded is cleared, so OK stores "2".
		click(button("Packaged"));
		click(button("Exploded"));
		click(button("Always prompt me before overwriting"));
		click(button("Always prompt me before modifying"));
		click(button("Always detect"));
		// Pressing OK this way stores the page and closes the dialog.
		dialogButton(IDialogConstants.OK_ID).notifyListeners(SWT.Selection, new Event());

		IPortletProject portletProject = ExoCorePlugin.createPortletProject(mProject);
		// The context root is read back as a Path.
		assertEquals(new Path("changed"), portletProject.getContextRoot());
		assertEquals(mDeploymentDir.getPath(), property(IExoProjectRuntimeProperties.DEPLOYMENT_DIR));
		assertEquals("2", property(IExoProjectRuntimeProperties.DEPLOYMENT_OPTION));
		assertEquals("false", property(IExoProjectRuntimeProperties.OVERWRITE_PROMPT));
		assertEquals("false", property(IExoProjectRuntimeProperties.OVERWRITE_WEBXML_PROMPT));
		assertEquals("false", property(IExoProjectRuntimeProperties.DETECT_WEBXML_FORMODIFICATION_OPTION));

		open();
		mTexts.get(1).setText("");
		mTexts.get(2).setText("");
		dialogButton(IDialogConstants.OK_ID).notifyListeners(SWT.Selection, new Event());
		assertNull(ExoCorePlugin.createPortletProject(mProject).getContextRoot());
		// An emptied directory field removes the property instead of storing "".
		assertNull(property(IExoProjectRuntimeProperties.DEPLOYMENT_DIR));
	}

	/**
	 * A typed deployment directory that does not exist or a nested context root makes the page
	 * invalid, with the first problem (context root before directory) as error and OK disabled;
	 * Restore Defaults brings the stored directory back, and Cancel stores nothing.
	 */
	@Test
	public void invalidEntriesDisableOK() throws Exception {
		mProject.setPersistentProperty(IExoProjectRuntimeProperties.DEPLOYMENT_DIR, mDeploymentDir.getPath());
		open();
		Button ok = dialogButton(IDialogConstants.OK_ID);
		// Validation runs as soon as the text changes; no key events are needed.
		mTexts.get(2).setText(new File(mDeploymentDir, "missing").getPath());
		assertFalse(mPage.isValid() || ok.isEnabled());
		assertEquals("The deployment directory does not exist", mPage.getErrorMessage());

		mTexts.get(1).setText("a/b");
		// With both entries invalid, the context root error is shown first.
		assertEquals("The context root should be a direct child of the root", mPage.getErrorMessage());

		mTexts.get(1).setText("hello");
		// Restore Defaults brings back the stored directory, not an empty field.
		button("Restore Defaults").notifyListeners(SWT.Selection, new Event());
		assertEquals(mDeploymentDir.getPath(), mTexts.get(2).getText());
		assertTrue(mPage.isValid() && ok.isEnabled());
		assertNull(mPage.getErrorMessage());

		mTexts.get(2).setText(new File(mDeploymentDir, "missing").getPath());
		// Cancel discards the invalid directory typed above.
		dialogButton(IDialogConstants.CANCEL_ID).notifyListeners(SWT.Selection, new Event());
		assertEquals(mDeploymentDir.getPath(), property(IExoProjectRuntimeProperties.DEPLOYMENT_DIR));
		// The context root was never stored in this test.
		assertNull(ExoCorePlugin.createPortletProject(mProject).getContextRoot());
	}
}
