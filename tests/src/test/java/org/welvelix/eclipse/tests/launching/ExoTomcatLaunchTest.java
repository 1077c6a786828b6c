/*
 * Integration tests for the Tomcat launch configuration type, using the installation directory
 * named by the system property exo.tomcat.home. The start test copies that installation to a
 * temporary directory and rewrites the 8080 and 8005 ports in server.xml to free loopback ports.
 * It then launches through the launch manager, polls HTTP until it gets a 200 status, and stops
 * Tomcat through the stop action's drop-down menu. The other tests check the error messages of
 * invalid configurations, and which projects the portlets tab and the source path computer accept.
 * tearDown terminates and removes every launch, deletes the projects newProject recorded and
 * deletes the copied installation.
 */
package org.welvelix.eclipse.tests.launching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.sourcelookup.containers.JavaProjectSourceContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;
import org.welvelix.eclipse.core.ExoCorePlugin;
import org.welvelix.eclipse.core.launching.ExoLaunching;
import org.welvelix.eclipse.core.launching.IExoLaunchingConfigurationConstants;
import org.welvelix.eclipse.core.launching.delegate.ExoTomcatSourcePathComputer;
import org.welvelix.eclipse.internal.ui.launching.ExoSourcePortletsTab;
import org.welvelix.eclipse.ui.action.StopExoServerMenuActionDelegate;
import org.welvelix.eclipse.ui.launching.ExoUILaunching;

/**
 * The eXo Tomcat launch configuration on the stand-in installation (system property
 * exo.tomcat.home): start and stop through the real delegate, its refusals, and the source lookup
 * and portlets tab that go with it. Tomcat runs on a copy of the installation whose ports are free
 * localhost ones.
 */
public class ExoTomcatLaunchTest {

	/**
	 * Two minutes of polling in waitFor, for Tomcat both to start answering and to terminate.
	 */
	private static final long TIMEOUT_MILLIS = 120000;

	private static final String HOME = System.getProperty("exo.tomcat.home");

	private File mInstallation;

	/**
	 * Grows by one with each newProject call, so tearDown deletes exactly the projects a test
	 * created.
	 */
	private IProject[] mProjects = new IProject[0];

	@After
	public void tearDown() throws Exception {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		// Launches are terminated and then removed so that none carries over into the next test;
		// the stop menu assertion expects exactly one item.
		for (ILaunch launch : manager.getLaunches()) {
			if (launch.canTerminate())
				launch.terminate();
		}
		manager.removeLaunches(manager.getLaunches());
		for (IProject project : mProjects)
			project.delete(true, true, null);
		// Null in tests that never copied the installation.
		if (mInstallation != null) {
			try (Stream<Path> paths = Files.walk(mInstallation.toPath())) {
				// Reverse order visits each directory's contents before the directory itself,
				// because File.delete cannot remove a non-empty directory.
				paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}

	@Test
	public void runsTomcatAndStopsItFromTheStopDropDown() throws Exception {
		// Only the HTTP port is kept, for polling; the shutdown port matters only inside
		// server.xml.
		int httpPort = freePort();
		mInstallation = copyInstallation(httpPort, freePort());
		ILaunchConfigurationWorkingCopy config = newConfiguration(mInstallation.getPath(),
				ExoLaunching.getDefaultExoTomcatRuntimeConfigurationProvider().getConfigurationId());

		// doSave turns the working copy into a stored configuration before launching it.
		ILaunch launch = config.doSave().launch(ILaunchManager.RUN_MODE, null);
		assertTrue(Arrays.asList(ExoUILaunching.getExoLaunches()).contains(launch));
		// The VM arguments of both scripts, merged, reach Tomcat's JVM.
		String commandLine = launch.getProcesses()[0].getAttribute(IProcess.ATTR_CMDLINE);
		assertTrue(commandLine, commandLine.contains("-Dcatalina.home=" + mInstallation.getPath()));
		assertTrue(commandLine, commandLine.contains("-Xmx512m"));
		// The command line must end with Tomcat's Bootstrap main class and its "start" argument.
		assertTrue(commandLine, commandLine.endsWith("org.apache.catalina.startup.Bootstrap start"));
		// httpStatus returns -1 until Tomcat accepts connections, so this loops until the server
		// answers with 200.
		assertTrue("Tomcat answers", waitFor(() -> httpStatus(httpPort) == 200));

		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		StopExoServerMenuActionDelegate stop = new StopExoServerMenuActionDelegate();
		stop.init(window);
		Menu menu = stop.getMenu(window.getShell());
		// One item because tearDown removed the launches of earlier tests; the item is labelled
		// with the configuration's name.
		assertEquals(1, menu.getItemCount());
		assertEquals(config.getName(), menu.getItem(0).getText());
		// Sends the Selection event a click on the menu item would send.
		menu.getItem(0).notifyListeners(SWT.Selection, new Event());
		assertTrue("Tomcat stops", waitFor(launch::isTerminated));
		// The process must end with exit value 0 after the stop.
		assertEquals(0, launch.getProcesses()[0].getExitValue());
		stop.dispose();
	}

	@Test
	public void refusesMissingInstallationOrUnknownProvider() {
		String provider = ExoLaunching.getDefaultExoTomcatRuntimeConfigurationProvider().getConfigurationId();
		assertLaunchFails(newConfiguration(null, provider), "not specified");
		assertLaunchFails(newConfiguration(HOME + "-missing", provider), "does not exist");
		assertLaunchFails(newConfiguration(HOME, "no.such.provider"), "Can not find");
		assertLaunchFails(newConfiguration(HOME, null), "No eXo Platform version");
	}

	@Test
	public void sourceLookupAndPortletsTabTakeOnlyOpenPortletProjects() throws Exception {
		// An open portlet project, a closed portlet project and a plain Java project, so that only
		// the first one qualifies.
		IProject portlets = newProject("portlets", true);
		IProject closed = newProject("closedPortlets", true);
		closed.close(null);
		newProject("plain", false);
		ILaunchConfigurationWorkingCopy config = newConfiguration(HOME,
				ExoLaunching.getDefaultExoTomcatRuntimeConfigurationProvider().getConfigurationId());
		// All three names are listed, but only "portlets" should come back from the tab.
		config.setAttribute(IExoLaunchingConfigurationConstants.ATTR_PORTLET_PROJECT_LIST,
				Arrays.asList("plain", "closedPortlets", "portlets"));

		// The tab's controls need a parent shell, which the finally block disposes even if an
		// assertion fails.
		Shell shell = new Shell();
		try {
			ExoSourcePortletsTab tab = new ExoSourcePortletsTab();
			tab.createControl(shell);
			tab.initializeFrom(config);
			// A fresh configuration, so the project list it ends up holding can only have come
			// from performApply.
			ILaunchConfigurationWorkingCopy applied = newConfiguration(HOME, null);
			tab.performApply(applied);
			assertEquals(Arrays.asList("portlets"),
					applied.getAttribute(IExoLaunchingConfigurationConstants.ATTR_PORTLET_PROJECT_LIST, (List) null));
		} finally {
			shell.dispose();
		}

		// Kept as a raw list so that indexOf and subList can be used; the lambdas cast each
		// element.
		List containers = Arrays.asList(new ExoTomcatSourcePathComputer().computeSourceContainers(config, null));
		assertTrue(containers.stream().anyMatch(c -> ((ISourceContainer) c).getName().endsWith("exo-services-standin.jar")));
		assertTrue(containers.stream().anyMatch(c -> ((ISourceContainer) c).getName().endsWith("bootstrap.jar")));
		// The portlet project's sources are looked up before those of the installation's libraries.
		int project = containers.indexOf(new JavaProjectSourceContainer(JavaCore.create(portlets)));
		assertTrue(project >= 0);
		// No container whose name contains "exo-tomcat" may come before the project's container.
		assertTrue(containers.subList(0, project).stream().noneMatch(c -> ((ISourceContainer) c).getName().contains("exo-tomcat")));
		// With the shutdown attribute set, the computer returns no containers at all.
		config.setAttribute(IExoLaunchingConfigurationConstants.ATTR_EXO_SHUTDOWN, true);
		assertEquals(0, new ExoTomcatSourcePathComputer().computeSourceContainers(config, null).length);
	}

	/**
	 * Builds an unsaved working copy named exo-tomcat-test, wrapping CoreException so it can be
	 * called inside expressions and in a method that declares no exceptions.
	 */
	private static ILaunchConfigurationWorkingCopy newConfiguration(String pHome, String pProviderId) {
		try {
			ILaunchConfigurationWorkingCopy config = DebugPlugin.getDefault().getLaunchManager()
					.getLaunchConfigurationType(ExoLaunching.EXO_TOMCAT_CONFIGURATION_TYPE_ID)
					.newInstance(null, "exo-tomcat-test");
			config.setAttribute(IExoLaunchingConfigurationConstants.ATTR_TOMCAT_INSTALLATION_DIR, pHome);
			config.setAttribute(IExoLaunchingConfigurationConstants.ATTR_EXO_TOMCAT_RUNTIME_CONFIGURATION_PROVIDER_ID,
					pProviderId);
			return config;
		} catch (CoreException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Launches the unsaved copy and expects a CoreException whose status message contains
	 * pMessage; that message is also used as the failure text when it does not match.
	 */
	private static void assertLaunchFails(ILaunchConfigurationWorkingCopy pConfig, String pMessage) {
		try {
			pConfig.launch(ILaunchManager.RUN_MODE, null);
			fail("launched without " + pMessage);
		} catch (CoreException e) {
			assertTrue(e.getStatus().getMessage(), e.getStatus().getMessage().contains(pMessage));
		}
	}

	/**
	 * Always gives the project the Java nature, adds the portlet nature when pPortlet is true, and
	 * records the project for tearDown.
	 */
	private IProject newProject(String pName, boolean pPortlet) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(pName);
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(pPortlet ? new String[] { JavaCore.NATURE_ID, ExoCorePlugin.PORTLET_NATURE_ID }
				: new String[] { JavaCore.NATURE_ID });
		project.setDescription(description, null);
		mProjects = Arrays.copyOf(mProjects, mProjects.length + 1);
		mProjects[mProjects.length - 1] = project;
		return project;
	}

	/** A copy of the stand-in installation with the given HTTP and shutdown ports. */
	private static File copyInstallation(int pHttpPort, int pShutdownPort) throws IOException {
		// Files.walk lists each directory before its contents, so every directory is created empty
		// in the target before any of its files are copied into it. Resolving through a string
		// keeps the relative path independent of which file system the source belongs to.
		Path source = Paths.get(HOME);
		Path target = Files.createTempDirectory("exo-tomcat");
		try (Stream<Path> paths = Files.walk(source)) {
			for (Path path : (Iterable<Path>) paths::iterator)
				Files.copy(path, target.resolve(source.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
		Path serverXml = target.resolve("conf/server.xml");
		// Every literal port="8080" or port="8005" attribute in the file is replaced, so all of
		// Tomcat's listeners on those ports move to the free ports.
		String xml = new String(Files.readAllBytes(serverXml), StandardCharsets.UTF_8)
				.replace("port=\"8080\"", "port=\"" + pHttpPort + "\"")
				.replace("port=\"8005\"", "port=\"" + pShutdownPort + "\"");
		Files.write(serverXml, xml.getBytes(StandardCharsets.UTF_8));
		return target.toFile();
	}

	private static int freePort() throws IOException {
		// Binding to port 0 on the loopback address lets the system choose a free port; the socket
		// is closed on return so Tomcat can bind that port.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}

	private static int httpStatus(int pPort) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + pPort + "/").openConnection();
			// A short connect timeout keeps each poll quick while Tomcat is still down; the longer
			// read timeout allows for a slow first response.
			connection.setConnectTimeout(1000);
			connection.setReadTimeout(10000);
			return connection.getResponseCode();
		} catch (IOException e) {
			// Any I/O failure counts as "not yet", so waitFor keeps polling.
			return -1;
		}
	}

	/** Waits, handling UI events, until the condition holds or the timeout has passed. */
	private static boolean waitFor(BooleanSupplier pCondition) throws InterruptedException {
		long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
		while (!pCondition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			// Dispatches pending SWT events between polls so UI work the launch or the stop action
			// posts can run; this relies on the test running on the display thread, where
			// Display.getCurrent is not null.
			while (Display.getCurrent().readAndDispatch()) {
			}
			Thread.sleep(250);
		}
		return true;
	}
}
