package org.welvelix.eclipse.tests.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jdt.launching.IRuntimeClasspathEntry;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.welvelix.eclipse.core.launching.ExoLaunching;
import org.welvelix.eclipse.core.launching.IExoLaunchingConfigurationConstants;
import org.welvelix.eclipse.core.launching.IExoTomcatLocation;
import org.welvelix.eclipse.core.launching.IExoTomcatRuntimeConfigurationProvider;
import org.welvelix.eclipse.core.launching.delegate.ExoTomcatLaunchConfigurationDelegate;
import org.welvelix.eclipse.core.launching.delegate.ExoTomcatLocation;
import org.welvelix.eclipse.core.launching.delegate.TomcatLocation;

/**
 * How the eXo Tomcat launcher comes to its runtime configuration: the provider lookups of
 * ExoLaunching, the installation locations and their equality, the providers' script runs and
 * their failures, and the configurations the delegate refuses before anything is started.
 */
public class TomcatLaunchingRulesTest {

	/**
	 * Installation folder for the launch tests, from a system property of the test run.
	 */
	private static final String HOME = System.getProperty("exo.tomcat.home");

	private static final String CORE = "org.welvelix.eclipse.core";

	private static final String EXO_ID = "org.welvelix.eclipse.core.launching.exoTomcat";

	/**
	 * Fields in order: class, configuration id, configuration name, eXo script; every provider
	 * shares the Tomcat script.
	 */
	private static final String PROVIDER = "<provider class=\"%s\" configuration-id=\"%s\" configuration-name=\"%s\""
			+ " tomcat-groovy-script=\"scripts/tomcat.groovy\" exo-groovy-script=\"%s\"/>";

	private static final String PROVIDER_CLASS = "org.welvelix.eclipse.core.launching.provider.ExoTomcatRuntimeConfigurationProvider";

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private Contributions mContributions = new Contributions();

	@After
	public void tearDown() throws Exception {
		mContributions.removeAll();
		// With the contributions gone, ExoLaunching still holds providers made from them until
		// they are forgotten.
		forgetProviders();
	}

	/** Makes ExoLaunching read its providers from the registry again on the next request. */
	private static void forgetProviders() throws ReflectiveOperationException {
		// ExoLaunching caches its providers in this static field; the test depends on its name.
		Field providers = ExoLaunching.class.getDeclaredField("mExoTomcatConfigProviders");
		providers.setAccessible(true);
		providers.set(null, null);
	}

	/** A new provider made from the plug-in's own contribution, its caches empty. */
	private static IExoTomcatRuntimeConfigurationProvider newProvider() throws CoreException {
		// The plug-in's own contribution comes first in the registry, as the lookup test shows;
		// each call makes a new instance.
		return (IExoTomcatRuntimeConfigurationProvider) Platform.getExtensionRegistry()
				.getConfigurationElementsFor(ExoLaunching.EXO_TOMCAT_EXTENSION_POINT_ID)[0].createExecutableExtension("class");
	}

	private static ExoTomcatLocation location(String pTomcatHome, String pTomcatSrc, String pExoSrc) {
		ExoTomcatLocation location = new ExoTomcatLocation();
		location.setTomcatHome(pTomcatHome);
		location.setTomcatSrc(pTomcatSrc);
		location.setExoSrc(pExoSrc);
		return location;
	}

	private static ILaunchConfigurationWorkingCopy newConfiguration(String pHome, String pProviderId) throws CoreException {
		ILaunchConfigurationWorkingCopy config = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType(ExoLaunching.EXO_TOMCAT_CONFIGURATION_TYPE_ID).newInstance(null, "exo-tomcat-rules");
		config.setAttribute(IExoLaunchingConfigurationConstants.ATTR_TOMCAT_INSTALLATION_DIR, pHome);
		config.setAttribute(IExoLaunchingConfigurationConstants.ATTR_EXO_TOMCAT_RUNTIME_CONFIGURATION_PROVIDER_ID, pProviderId);
		return config;
	}

	private static void assertLaunchFails(ILaunchConfigurationWorkingCopy pConfig, String pMessage) {
		try {
			pConfig.launch(ILaunchManager.RUN_MODE, null);
			fail("launched without " + pMessage);
		} catch (CoreException e) {
			assertTrue(e.getStatus().getMessage(), e.getStatus().getMessage().contains(pMessage));
		}
	}

	/**
	 * Lookups by id and by name ignore case and take the first match in registry order; the
	 * default is the first provider; null or unknown ids and names find nothing; a contribution
	 * whose class can't be made is left out. The launch type id, by contrast, must match exactly.
	 */
	@Test
	public void providersAreFoundIgnoringCaseAndTheFirstMatchWins() throws Exception {
		// The first added id is the plug-in's own in upper case; the third's name differs only in
		// case from the first provider's; the second's class doesn't exist.
		mContributions.add(CORE, ExoLaunching.EXO_TOMCAT_EXTENSION_POINT_ID,
				String.format(PROVIDER, PROVIDER_CLASS, EXO_ID.toUpperCase(), "Second", "scripts/exo-tomcat.groovy")
						+ String.format(PROVIDER, "no.such.Provider", "broken", "Broken", "scripts/exo-tomcat.groovy")
						+ String.format(PROVIDER, PROVIDER_CLASS, "third", "EXO PLATFORM ON TOMCAT 6 OR LATER",
								"scripts/exo-tomcat.groovy"));
		// Without this the cached providers would hide the new contributions.
		forgetProviders();

		IExoTomcatRuntimeConfigurationProvider[] providers = ExoLaunching.getExoTomcatRuntimeConfigurationProviders();
		// The plug-in's own provider and the two that can be made; the broken one is left out.
		assertEquals(3, providers.length);
		assertEquals(EXO_ID, providers[0].getConfigurationId());
		assertSame(providers[0], ExoLaunching.getDefaultExoTomcatRuntimeConfigurationProvider());
		// Both the plug-in's provider and the first added one match; the earlier wins.
		assertSame(providers[0], ExoLaunching.getExoTomcatRuntimeConfigurationProvider(EXO_ID.toUpperCase()));
		assertSame(providers[2], ExoLaunching.getExoTomcatRuntimeConfigurationProvider("Third"));
		// The same holds for names: the plug-in's provider wins over "third".
		assertSame(providers[0], ExoLaunching.getExoTomcatRuntimeConfigurationProviderWithName("eXo platform on tomcat 6 or later"));
		assertSame(providers[1], ExoLaunching.getExoTomcatRuntimeConfigurationProviderWithName("second"));
		assertNull(ExoLaunching.getExoTomcatRuntimeConfigurationProvider("broken"));
		assertNull(ExoLaunching.getExoTomcatRuntimeConfigurationProvider(null));
		assertNull(ExoLaunching.getExoTomcatRuntimeConfigurationProviderWithName(null));

		assertTrue(ExoLaunching.isExoConfigurationType(ExoLaunching.EXO_TOMCAT_CONFIGURATION_TYPE_ID));
		// The type id must match in case.
		assertFalse(ExoLaunching.isExoConfigurationType(ExoLaunching.EXO_TOMCAT_CONFIGURATION_TYPE_ID.toUpperCase()));
		assertFalse(ExoLaunching.isExoConfigurationType(null));
	}

	/**
	 * Locations are equal when their folders are the same paths however written, a null folder
	 * counting as an empty one; an eXo location also compares the eXo sources and only equals eXo
	 * locations, while a Tomcat location compares any location by its Tomcat folders.
	 */
	@Test
	public void locationsAreEqualWhenTheirFoldersAreTheSamePaths() {
		ExoTomcatLocation location = location("/opt/tomcat", null, "/src/exo");
		// A double slash, bin/.. and a trailing slash give the same path, and "" equals a null
		// Tomcat source.
		assertEquals(location, location("/opt//tomcat/bin/../", "", "/src/exo/"));
		assertNotEquals(location, location("/opt/tomcat2", null, "/src/exo"));
		assertNotEquals(location, location("/opt/tomcat", "/src/tomcat", "/src/exo"));
		assertNotEquals(location, location("/opt/tomcat", null, null));
		assertFalse(location.equals(null));
		assertFalse(location.equals("/opt/tomcat"));

		TomcatLocation tomcat = new TomcatLocation();
		tomcat.setTomcatHome("/opt/tomcat");
		// A Tomcat location compares only Tomcat folders, so it equals the eXo one, but not the
		// other way round.
		assertTrue(tomcat.equals(location));
		assertFalse(location.equals(tomcat));
	}

	/**
	 * The scripts run again only for another location: an equal one, its paths written otherwise,
	 * reuses the earlier results; another eXo source folder gives fresh ones, eXo's libraries
	 * after Tomcat's.
	 */
	@Test
	public void scriptsRunAgainOnlyForAnotherLocation() throws Exception {
		IExoTomcatRuntimeConfigurationProvider provider = newProvider();
		IVMInstall vm = JavaRuntime.getDefaultVMInstall();
		File home = mFolder.newFolder("tomcat");
		// An empty Tomcat folder gives no libraries.
		assertEquals(0, provider.getConfiguration(location(home.getPath(), null, null), vm).getCommonLibraries().length);

		File tomcatJar = new File(home, "lib/tomcat.jar");
		File exoJar = new File(home, "common/lib/exo.jar");
		assertTrue(tomcatJar.getParentFile().mkdirs() && tomcatJar.createNewFile());
		assertTrue(exoJar.getParentFile().mkdirs() && exoJar.createNewFile());
		// The jars exist now, but the location equals the last one, so the cached empty result
		// comes back.
		assertEquals(0, provider.getConfiguration(location(home.getPath() + "/", "", null), vm).getCommonLibraries().length);

		// Only the eXo source folder differs, which makes the scripts run again.
		IRuntimeClasspathEntry[] libraries = provider.getConfiguration(location(home.getPath(), null, "/src/exo"), vm)
				.getCommonLibraries();
		assertEquals(2, libraries.length);
		assertEquals(tomcatJar.getPath(), libraries[0].getPath().toOSString());
		assertEquals(exoJar.getPath(), libraries[1].getPath().toOSString());
		// The eXo library gets the eXo source folder as its source attachment.
		assertEquals(new Path("/src/exo"), libraries[1].getSourceAttachmentPath());
	}

	/**
	 * A location without a Tomcat folder, or an eXo script that can't be found, fails the
	 * configuration with a CoreException naming the script, and so the launch, before anything
	 * is started.
	 */
	@Test
	public void aScriptThatCannotRunFailsTheConfigurationAndTheLaunch() throws Exception {
		try {
			// Without a Tomcat folder the Tomcat script fails, and its name is in the message.
			newProvider().getConfiguration(location(null, null, null), JavaRuntime.getDefaultVMInstall());
			fail("configured without a Tomcat folder");
		} catch (CoreException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("scripts/tomcat.groovy"));
		}

		// A provider whose eXo script isn't there.
		mContributions.add(CORE, ExoLaunching.EXO_TOMCAT_EXTENSION_POINT_ID,
				String.format(PROVIDER, PROVIDER_CLASS, "rules.noscript", "No script", "scripts/missing.groovy"));
		forgetProviders();
		// The missing script shows as a null file, and the launch fails before anything starts.
		assertLaunchFails(newConfiguration(HOME, "rules.noscript"), "groovy script file [null]");
	}

	/**
	 * The delegate refuses a Tomcat or eXo source folder that is given but missing, and takes an
	 * empty one as it is, unchecked.
	 */
	@Test
	public void sourceFoldersAreCheckedOnlyWhenGiven() throws Exception {
		ILaunchConfigurationWorkingCopy config = newConfiguration(HOME, EXO_ID);
		config.setAttribute(IExoLaunchingConfigurationConstants.ATTR_TOMCAT_SOURCE_DIR, HOME + "-missing-src");
		assertLaunchFails(config, "Tomcat source directory");
		// Emptied so the checks go on to the eXo source folder.
		config.setAttribute(IExoLaunchingConfigurationConstants.ATTR_TOMCAT_SOURCE_DIR, "");
		config.setAttribute(IExoLaunchingConfigurationConstants.ATTR_EXO_SOURCE_DIR, HOME + "-missing-exo");
		assertLaunchFails(config, "eXo Platform source directory");

		config.setAttribute(IExoLaunchingConfigurationConstants.ATTR_EXO_SOURCE_DIR, "");
		// Empty folders come back as "", not null.
		IExoTomcatLocation location = ExoTomcatLaunchConfigurationDelegate.getLocation(config);
		assertEquals("", location.getTomcatSrc());
		assertEquals("", location.getExoSrc());
	}
}
