package org.welvelix.eclipse.tests.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.EnvironmentTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.sourcelookup.SourceLookupTab;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.welvelix.eclipse.core.ExoCorePlugin;
import org.welvelix.eclipse.core.launching.ExoLaunching;
import org.welvelix.eclipse.core.launching.IExoLaunchingConfigurationConstants;
import org.welvelix.eclipse.internal.ui.launching.ExoSourcePortletsTab;
import org.welvelix.eclipse.internal.ui.launching.ExoTomcatHomeTab;
import org.welvelix.eclipse.internal.ui.launching.ExoTomcatJDKTab;
import org.welvelix.eclipse.internal.ui.launching.ExoTomcatLaunchTabGroup;

/**
 * The eXo Tomcat launch configuration tabs as the Run Configurations dialog drives them: the tab
 * group's tabs are created on a shell, given defaults, initialized from a configuration of the eXo
 * Tomcat type, validated while the user edits them, and applied to another working copy.
 */
public class ExoTomcatLaunchTabsTest
{
	/**
	 * Used as the installation directory and as the parent of the source directories.
	 */
	private static final String HOME = System.getProperty("exo.tomcat.home");

	private static final String PROVIDER = IExoLaunchingConfigurationConstants.ATTR_EXO_TOMCAT_RUNTIME_CONFIGURATION_PROVIDER_ID;

	private static final String INSTALLATION = IExoLaunchingConfigurationConstants.ATTR_TOMCAT_INSTALLATION_DIR;

	private static final String TOMCAT_SOURCE = IExoLaunchingConfigurationConstants.ATTR_TOMCAT_SOURCE_DIR;

	private static final String EXO_SOURCE = IExoLaunchingConfigurationConstants.ATTR_EXO_SOURCE_DIR;

	private static final String PORTLETS = IExoLaunchingConfigurationConstants.ATTR_PORTLET_PROJECT_LIST;

	private static final String VM_TYPE = IJavaLaunchConfigurationConstants.ATTR_VM_INSTALL_TYPE;

	private static final String VM_NAME = IJavaLaunchConfigurationConstants.ATTR_VM_INSTALL_NAME;

	/** The attributes the three eXo tabs read and write. */
	private static final String[] ATTRIBUTES =
		new String[] { PROVIDER, INSTALLATION, TOMCAT_SOURCE, EXO_SOURCE, PORTLETS, VM_TYPE, VM_NAME };

	/**
	 * Compared exactly with the Home tab's error message.
	 */
	private static final String INSTALLATION_ERROR = "You must specify a Tomcat installation directory";

	private Shell mShell;

	private LaunchDialog mDialog = new LaunchDialog();

	private ExoTomcatLaunchTabGroup mGroup = new ExoTomcatLaunchTabGroup();

	private List<IProject> mProjects = new ArrayList<IProject>();

	@Before
	public void setUp()
	{
		// A fresh shell per test; some tests dispose it themselves, hence the check in tearDown.
		mShell = new Shell();
	}

	@After
	public void tearDown() throws CoreException
	{
		// Disposing the group disposes its tabs and their images.
		mGroup.dispose();
		if (!mShell.isDisposed())
		{
			mShell.dispose();
		}
		for (IProject project : mProjects)
		{
			// Deletes the contents too, even if they are out of sync with the file system.
			project.delete(true, true, null);
		}
	}

	/**
	 * The group's tabs, in dialog order, with their controls created on the shell as the dialog
	 * creates them. Projects the Portlets tab should list must exist before this is called.
	 */
	private ILaunchConfigurationTab[] createTabs()
	{
		// Debug mode, as the debug group's dialog would pass.
		mGroup.createTabs(mDialog, ILaunchManager.DEBUG_MODE);
		ILaunchConfigurationTab[] tabs = mGroup.getTabs();
		// The dialog hands these same tabs back through getTabs.
		mDialog.mTabs = tabs;
		for (ILaunchConfigurationTab tab : tabs)
		{
			// The dialog is set before the controls are made, as the real dialog does it.
			tab.setLaunchConfigurationDialog(mDialog);
			tab.createControl(mShell);
		}
		return tabs;
	}

	private static ILaunchConfigurationWorkingCopy newConfiguration() throws CoreException
	{
		return DebugPlugin.getDefault().getLaunchManager()
			.getLaunchConfigurationType(ExoLaunching.EXO_TOMCAT_CONFIGURATION_TYPE_ID)
			.newInstance(null, "exo-tabs-test");
	}

	private void newProject(String pName, boolean pPortlet) throws CoreException
	{
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(pName);
		project.create(null);
		// The project must be open before its description can be read.
		project.open(null);
		IProjectDescription description = project.getDescription();
		// The Portlets tab should list only portlet projects; the plain one has only the Java
		// nature.
		description.setNatureIds(pPortlet ? new String[] { JavaCore.NATURE_ID, ExoCorePlugin.PORTLET_NATURE_ID }
			: new String[] { JavaCore.NATURE_ID });
		project.setDescription(description, null);
		mProjects.add(project);
	}

	/**
	 * Depth first, each control before its children, which gives the top-to-bottom order widgets
	 * relies on.
	 */
	private static List<Control> controls(Control pControl)
	{
		List<Control> all = new ArrayList<Control>();
		all.add(pControl);
		if (pControl instanceof Composite)
		{
			for (Control child : ((Composite) pControl).getChildren())
			{
				all.addAll(controls(child));
			}
		}
		return all;
	}

	/** The widgets of the given kind on the tab, top to bottom. */
	private static <T> List<T> widgets(ILaunchConfigurationTab pTab, Class<T> pKind)
	{
		List<T> found = new ArrayList<T>();
		for (Control control : controls(pTab.getControl()))
		{
			if (pKind.isInstance(control))
			{
				found.add(pKind.cast(control));
			}
		}
		return found;
	}

	private static void press(ILaunchConfigurationTab pTab, String pText)
	{
		for (Button button : widgets(pTab, Button.class))
		{
			if (pText.equals(button.getText()))
			{
				// Sends the selection event directly, running the button's listeners as a click
				// would.
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		// A renamed button fails here instead of being silently skipped.
		throw new AssertionError("no button " + pText);
	}

	/**
	 * The tab group lists the three eXo tabs before the platform's, none of the eXo tabs writes a
	 * default, and each attribute they show comes back under the same key when applied; the provider
	 * is found by its id ignoring case and stored under its own id.
	 */
	@Test
	public void tabGroupWritesNoDefaultsAndAppliesBackEveryAttributeItShows() throws CoreException
	{
		newProject("portletsA", true);
		newProject("portletsB", true);
		ILaunchConfigurationTab[] tabs = createTabs();
		List<Class> kinds = new ArrayList<Class>();
		for (ILaunchConfigurationTab tab : tabs)
		{
			kinds.add(tab.getClass());
		}
		assertEquals(Arrays.asList(ExoTomcatHomeTab.class, ExoTomcatJDKTab.class, ExoSourcePortletsTab.class,
			EnvironmentTab.class, SourceLookupTab.class, CommonTab.class), kinds);

		ILaunchConfigurationWorkingCopy defaults = newConfiguration();
		mGroup.setDefaults(defaults);
		for (String key : ATTRIBUTES)
		{
			assertFalse(key, defaults.hasAttribute(key));
		}

		String providerId = ExoLaunching.getDefaultExoTomcatRuntimeConfigurationProvider().getConfigurationId();
		IVMInstall vm = JavaRuntime.getDefaultVMInstall();
		ILaunchConfigurationWorkingCopy config = newConfiguration();
		// Stored upper-case to show that the provider lookup ignores case.
		config.setAttribute(PROVIDER, providerId.toUpperCase());
		config.setAttribute(INSTALLATION, HOME);
		config.setAttribute(TOMCAT_SOURCE, HOME + "/lib");
		config.setAttribute(EXO_SOURCE, HOME + "/conf");
		config.setAttribute(PORTLETS, Arrays.asList("portletsA", "portletsB"));
		config.setAttribute(VM_TYPE, vm.getVMInstallType().getId());
		config.setAttribute(VM_NAME, vm.getName());
		mGroup.initializeFrom(config);
		// Only the three eXo tabs are checked; the platform tabs are given none of their
		// attributes.
		for (int i = 0; i < 3; i++)
		{
			assertTrue(tabs[i].getName(), tabs[i].isValid(config));
		}

		ILaunchConfigurationWorkingCopy applied = newConfiguration();
		mGroup.performApply(applied);
		// Applying writes the provider's own id, so the expected value is set back to it.
		config.setAttribute(PROVIDER, providerId);
		for (String key : ATTRIBUTES)
		{
			// A missing key reads as null, so an attribute present on only one side fails.
			assertEquals(key, config.getAttributes().get(key), applied.getAttributes().get(key));
		}
	}

	/**
	 * The Home tab is valid only with an installation directory, and typing validates before the
	 * dialog re-reads the message; an unknown stored provider leaves the version unselected and
	 * applying keeps the stored id, while empty directories remove their attributes. Switching tabs
	 * neither re-reads nor applies, and a configuration without the attributes clears the fields.
	 */
	@Test
	public void homeTabNeedsAnInstallationDirectoryAndKeepsAnUnknownProvider() throws CoreException
	{
		// With no configuration there is nothing to check, so the tab is valid.
		assertTrue(new ExoTomcatHomeTab().isValid(null));
		ExoTomcatHomeTab home = (ExoTomcatHomeTab) createTabs()[0];
		// The dialog records the active tab's message, so this tab is made active first.
		mDialog.setActiveTab(home);
		Combo version = widgets(home, Combo.class).get(0);
		List<Text> texts = widgets(home, Text.class);
		Text installation = texts.get(0);

		ILaunchConfigurationWorkingCopy config = newConfiguration();
		home.initializeFrom(config);
		assertEquals(ExoLaunching.getDefaultExoTomcatRuntimeConfigurationProvider().getConfigurationName(),
			version.getText());
		assertFalse(home.isValid(config));
		assertEquals(INSTALLATION_ERROR, home.getErrorMessage());
		// An invalid tab can still be saved.
		assertTrue(home.canSave());

		int buttonUpdates = mDialog.mButtonUpdates;
		installation.setText(HOME);
		// The message is already clear right after typing, so the tab validated before asking the
		// dialog to update.
		assertNull(mDialog.lastMessage());
		assertTrue(mDialog.mButtonUpdates > buttonUpdates);
		installation.setText("");
		assertEquals(INSTALLATION_ERROR, mDialog.lastMessage());

		config.setAttribute(PROVIDER, "no.such.provider");
		config.setAttribute(INSTALLATION, HOME);
		config.setAttribute(TOMCAT_SOURCE, HOME);
		home.initializeFrom(config);
		// A second initialization must not add the providers again; the item count below checks
		// that.
		home.initializeFrom(config);
		assertEquals("", version.getText());
		assertEquals(ExoLaunching.getExoTomcatRuntimeConfigurationProviders().length, version.getItemCount());
		assertEquals(HOME, installation.getText());
		// Clearing the second field, the Tomcat source directory, removes that attribute on apply.
		texts.get(1).setText("");
		ILaunchConfigurationWorkingCopy applied = newConfiguration();
		// Preset values show that an unselected version keeps the stored provider id while empty
		// directories remove theirs.
		applied.setAttribute(PROVIDER, "kept.provider");
		applied.setAttribute(TOMCAT_SOURCE, "/old/tomcat");
		applied.setAttribute(EXO_SOURCE, "/old/exo");
		home.performApply(applied);
		assertEquals("kept.provider", applied.getAttribute(PROVIDER, (String) null));
		assertEquals(HOME, applied.getAttribute(INSTALLATION, (String) null));
		assertFalse(applied.hasAttribute(TOMCAT_SOURCE));
		assertFalse(applied.hasAttribute(EXO_SOURCE));

		installation.setText("/elsewhere");
		// Neither call may write to applied or read config back into the fields.
		home.deactivated(applied);
		home.activated(config);
		assertEquals(HOME, applied.getAttribute(INSTALLATION, (String) null));
		assertEquals("/elsewhere", installation.getText());

		home.initializeFrom(newConfiguration());
		assertEquals("", installation.getText());
		assertEquals("", texts.get(1).getText());
		// isValid is called with the controls disposed and must still answer true.
		mShell.dispose();
		assertTrue(home.isValid(config));
	}

	/**
	 * The JDK tab lists the installed JREs and shows the stored one only when both its type and name
	 * are stored; choosing validates at once. Applying stores the type of the install with that name
	 * and, with nothing chosen, removes both attributes.
	 */
	@Test
	public void jdkTabNeedsTypeAndNameAndAppliesTheTypeOfTheNamedInstall() throws CoreException
	{
		assertTrue(new ExoTomcatJDKTab().isValid(null));
		ExoTomcatJDKTab jdk = (ExoTomcatJDKTab) createTabs()[1];
		mDialog.setActiveTab(jdk);
		Combo combo = widgets(jdk, Combo.class).get(0);
		IVMInstall vm = JavaRuntime.getDefaultVMInstall();

		ILaunchConfigurationWorkingCopy config = newConfiguration();
		// Only the name is stored, so no JRE is shown.
		config.setAttribute(VM_NAME, vm.getName());
		jdk.initializeFrom(config);
		// Initialized twice to show the JRE list is not filled twice.
		jdk.initializeFrom(config);
		int installs = 0;
		// Every install of every install type is listed.
		for (int i = 0; i < JavaRuntime.getVMInstallTypes().length; i++)
		{
			installs += JavaRuntime.getVMInstallTypes()[i].getVMInstalls().length;
		}
		assertEquals(installs, combo.getItemCount());
		assertEquals("", combo.getText());
		assertFalse(jdk.isValid(config));
		assertEquals("You must specify a JRE", jdk.getErrorMessage());

		combo.select(combo.indexOf(vm.getName()));
		// select fires no event, so the Modify a user would cause is sent by hand.
		combo.notifyListeners(SWT.Modify, new Event());
		assertNull(mDialog.lastMessage());

		// A type is now stored, even one that matches no install type, which is enough for the
		// name to be shown.
		config.setAttribute(VM_TYPE, "no.such.type");
		jdk.initializeFrom(config);
		assertEquals(vm.getName(), combo.getText());
		ILaunchConfigurationWorkingCopy applied = newConfiguration();
		// Applying looks the install up by name and stores its real type, not the stored one.
		jdk.performApply(applied);
		assertEquals(vm.getVMInstallType().getId(), applied.getAttribute(VM_TYPE, (String) null));
		assertEquals(vm.getName(), applied.getAttribute(VM_NAME, (String) null));

		// An empty name leaves nothing chosen.
		config.setAttribute(VM_NAME, "");
		jdk.initializeFrom(config);
		combo.notifyListeners(SWT.Modify, new Event());
		assertEquals("You must specify a JRE", mDialog.lastMessage());
		jdk.performApply(applied);
		assertFalse(applied.hasAttribute(VM_TYPE));
		assertFalse(applied.hasAttribute(VM_NAME));
		mShell.dispose();
		assertTrue(jdk.isValid(config));
	}

	/**
	 * The Portlets tab starts all unchecked when no list is stored, even after showing one; Select
	 * All, Deselect All and checking a row each update the dialog, and applying stores the checked
	 * projects' names, or removes the list when none is checked.
	 */
	@Test
	public void portletsTabStoresTheCheckedProjectsOrNoList() throws Exception
	{
		newProject("portletsA", true);
		newProject("portletsB", true);
		newProject("plain", false);
		ExoSourcePortletsTab portlets = (ExoSourcePortletsTab) createTabs()[2];
		mDialog.setActiveTab(portlets);
		ILaunchConfigurationWorkingCopy config = newConfiguration();
		config.setAttribute(PORTLETS, Arrays.asList("portletsB"));
		portlets.initializeFrom(config);
		// Showing a configuration without a list after one with a list leaves every row unchecked.
		portlets.initializeFrom(newConfiguration());
		ILaunchConfigurationWorkingCopy applied = newConfiguration();
		// Preset so that its removal shows.
		applied.setAttribute(PORTLETS, Arrays.asList("portletsB"));
		portlets.performApply(applied);
		assertFalse(applied.hasAttribute(PORTLETS));

		int buttonUpdates = mDialog.mButtonUpdates;
		press(portlets, "S&elect All");
		// Each press causes exactly one button update.
		assertEquals(buttonUpdates + 1, mDialog.mButtonUpdates);
		portlets.performApply(applied);
		List<String> open = new ArrayList<String>();
		for (IProject project : ExoCorePlugin.getAllOpenPortletProjects(null))
		{
			open.add(project.getName());
		}
		assertTrue(open.containsAll(Arrays.asList("portletsA", "portletsB")));
		// The stored list follows the order of getAllOpenPortletProjects, which can include other
		// open portlet projects; the plain project is not among them.
		assertEquals(open, applied.getAttribute(PORTLETS, (List) null));

		press(portlets, "Dese&lect All");
		assertEquals(buttonUpdates + 2, mDialog.mButtonUpdates);
		portlets.performApply(applied);
		assertFalse(applied.hasAttribute(PORTLETS));

		Table table = widgets(portlets, Table.class).get(0);
		TableItem row = null;
		for (TableItem item : table.getItems())
		{
			// Rows carry their project as data; mProjects.get(1) is portletsB.
			if (mProjects.get(1).equals(item.getData()))
			{
				row = item;
			}
		}
		// setChecked fires nothing, so the check event SWT would send is built by hand.
		row.setChecked(true);
		Event check = new Event();
		check.detail = SWT.CHECK;
		check.item = row;
		table.notifyListeners(SWT.Selection, check);
		assertEquals(buttonUpdates + 3, mDialog.mButtonUpdates);
		portlets.performApply(applied);
		assertEquals(Arrays.asList("portletsB"), applied.getAttribute(PORTLETS, (List) null));
	}

	/**
	 * Each eXo tab creates its image once and reuses it; dispose releases it, and a later request
	 * creates a fresh one.
	 */
	@Test
	public void tabImagesAreReusedUntilDisposedThenCreatedAnew()
	{
		ILaunchConfigurationTab[] tabs =
			new ILaunchConfigurationTab[] { new ExoTomcatHomeTab(), new ExoTomcatJDKTab(), new ExoSourcePortletsTab() };
		for (ILaunchConfigurationTab tab : tabs)
		{
			Image image = tab.getImage();
			// The same image comes back until dispose.
			assertSame(image, tab.getImage());
			tab.dispose();
			assertTrue(image.isDisposed());
			Image fresh = tab.getImage();
			assertNotSame(image, fresh);
			assertFalse(fresh.isDisposed());
			// Releases the fresh image too.
			tab.dispose();
		}
	}

	/**
	 * Stands in for the Run Configurations dialog: each time a tab asks for the message to be
	 * updated it records the active tab's error message, as the dialog shows it, and it counts the
	 * button updates.
	 */
	private static class LaunchDialog implements ILaunchConfigurationDialog
	{
		/**
		 * Empty until createTabs sets the group's tabs.
		 */
		private ILaunchConfigurationTab[] mTabs = new ILaunchConfigurationTab[0];

		private ILaunchConfigurationTab mActiveTab;

		private List<String> mMessages = new ArrayList<String>();

		private int mButtonUpdates;

		String lastMessage()
		{
			// Only called after at least one updateMessage.
			return mMessages.get(mMessages.size() - 1);
		}

		public void updateMessage()
		{
			// Records null when no tab is active as well as when the active tab has no error.
			mMessages.add(mActiveTab == null ? null : mActiveTab.getErrorMessage());
		}

		public void updateButtons()
		{
			mButtonUpdates++;
		}

		public String getMode()
		{
			return ILaunchManager.DEBUG_MODE;
		}

		public ILaunchConfigurationTab[] getTabs()
		{
			return mTabs;
		}

		public ILaunchConfigurationTab getActiveTab()
		{
			return mActiveTab;
		}

		public void setActiveTab(ILaunchConfigurationTab pTab)
		{
			mActiveTab = pTab;
		}

		public void setActiveTab(int pIndex)
		{
			mActiveTab = mTabs[pIndex];
		}

		public String generateName(String pName)
		{
			return DebugPlugin.getDefault().getLaunchManager().generateLaunchConfigurationName(pName);
		}

		public void setName(String pName)
		{
		}

		public void run(boolean pFork, boolean pCancelable, IRunnableWithProgress pRunnable)
			throws InvocationTargetException, InterruptedException
		{
			// Runs the task at once on the calling thread, whatever pFork and pCancelable say.
			pRunnable.run(new NullProgressMonitor());
		}
	}
}
