/*
 * Checks how PortalSettingsBuilder and ServicesInspector read installations that
 * InstallationFolder builds on disk. It covers the root, session, default-portal and custom-portal
 * configurations a scan derives, and how the JVM version decides which root files are read. It
 * also writes the settings to a workspace file and reads them back, and reads the portal
 * configuration from webapps/portal.war when there is no unpacked webapp.
 */
package org.welvelix.eclipse.tests.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.welvelix.eclipse.tests.portal.InstallationFolder.component;
import static org.welvelix.eclipse.tests.portal.InstallationFolder.globalParam;
import static org.welvelix.eclipse.tests.portal.InstallationFolder.valueParam;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.welvelix.eclipse.core.exoservices.Configuration;
import org.welvelix.eclipse.core.exoservices.DefaultImportConfigurationURLResolver;
import org.welvelix.eclipse.core.exoservices.GlobalParam;
import org.welvelix.eclipse.core.exoservices.ServiceConfiguration;
import org.welvelix.eclipse.core.exoservices.ServicesInspector;
import org.welvelix.eclipse.core.exoservices.ValueParam;
import org.welvelix.eclipse.core.exoservices.ValuesParam;
import org.welvelix.eclipse.core.portal.ExoTomcatInstallationInfo;
import org.welvelix.eclipse.core.portal.PortalSettings;
import org.welvelix.eclipse.core.portal.PortalSettingsBuilder;

/**
 * Building the portal settings from an installation's configuration files, and writing and reading
 * them.
 */
public class PortalSettingsBuilderTest {

	/**
	 * A fresh folder for each test, so installations from different tests never mix.
	 */
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	/**
	 * Two jars and the portal webapp: the webapp replaces P1, removes P2 and sets the global g.
	 */
	public static InstallationFolder makeInstallation(java.io.File pRoot) throws Exception {
		InstallationFolder folder = new InstallationFolder(pRoot);
		// a.jar holds the root services RootA and Jvm15 (in the jvm15 file), the portal defaults
		// g=1 and P1 with v=v1, and the session service S1.
		folder.jar("a.jar",
				"conf/configuration.xml", component("RootA", "RootAImpl", ""),
				"conf/configuration-jvm15.xml", component("Jvm15", "Jvm15Impl", ""),
				"conf/portal/configuration.xml", globalParam("g", "1") + component("P1", "P1Impl", valueParam("v", "v1")),
				"conf/portal/session/configuration.xml", component("S1", "S1Impl", ""));
		// b.jar's root file only imports more.xml from the same jar, so More reaches the root keys
		// only if the import is followed; P2 is a second portal default.
		folder.jar("b.jar",
				"conf/configuration.xml", "<import>jar:/conf/more.xml</import>",
				"conf/more.xml", component("More", "MoreImpl", ""),
				"conf/portal/configuration.xml", component("P2", "P2Impl", ""));
		// The webapp sets g to 2, sets P1's v to v2 and removes P2; this is what the custom
		// configuration is expected to hold.
		folder.file("webapps/portal/WEB-INF/conf/configuration.xml",
				globalParam("g", "2") + component("P1", "P1Impl", valueParam("v", "v2"))
				+ "<remove-configuration>P2</remove-configuration>");
		return folder;
	}

	private static Set keys(Configuration pConfig) {
		return new HashSet(pConfig.getServicesKeys());
	}

	private static String valueOfP1(Configuration pConfig) {
		// Takes the first service and its first value param, so it only suits configurations whose
		// first service is P1, such as the custom one holding P1 alone.
		ServiceConfiguration service = (ServiceConfiguration) pConfig.getServiceConfigurations().get(0);
		return ((ValueParam) service.getValueParams().get(0)).getValue();
	}

	private static ValuesParam global(Configuration pConfig) {
		// The first init param of the first global param; every configuration here has at most the
		// one global g.
		return (ValuesParam) ((GlobalParam) pConfig.getGlobalParam().get(0)).getInitParams().get(0);
	}

	@Test
	public void buildsTheFourConfigurationsAndReadsBackWhatItWrote() throws Exception {
		String root = makeInstallation(mTemp.getRoot()).mRoot.getPath();
		PortalSettings settings = PortalSettingsBuilder.scanPlatform(new ExoTomcatInstallationInfo(root, "1.5"),
				new DefaultImportConfigurationURLResolver(), null);

		// Jvm15 is included because the version passed is 1.5, and More arrives through b.jar's
		// import.
		assertEquals(new HashSet(Arrays.asList("RootA", "Jvm15", "More")), keys(settings.getRootConfiguration()));
		assertTrue(settings.getRootConfiguration().isReadOnly());
		assertEquals(new HashSet(Arrays.asList("S1")), keys(settings.getPortalSessionConfiguration()));
		assertTrue(settings.getPortalSessionConfiguration().isReadOnly());
		// The default portal keeps P2 although the webapp removes it; the removal shows only in
		// the custom configuration.
		assertEquals(new HashSet(Arrays.asList("P1", "P2")), keys(settings.getDefaultPortalConfiguration()));
		assertTrue(global(settings.getDefaultPortalConfiguration()).isSticky());
		Configuration custom = settings.getCustomPortalConfiguration();
		assertFalse(custom.isReadOnly());
		assertEquals(Arrays.asList("P1"), custom.getServicesKeys());
		assertEquals("v2", valueOfP1(custom));
		// The webapp's g=2 replaces the jars' g=1 in the custom configuration.
		assertEquals(Arrays.asList("2"), global(custom).getValues());
		assertTrue(global(custom).isSticky());

		// With version 1.4, configuration-jvm15.xml is skipped, so Jvm15 is not among the root
		// services.
		Configuration jdk14 = new ServicesInspector(new ExoTomcatInstallationInfo(root, "1.4"), null).getRootServices(null);
		assertFalse(jdk14.getServicesKeys().contains("Jvm15"));

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("settings-round-trip");
		project.create(null);
		project.open(null);
		try {
			IFile file = project.getFile("portal-settings.exo");
			PortalSettingsBuilder.writeTo(settings, file);
			// As in the IDE, the context class loader does not see the plug-ins' classes.
			ClassLoader context = Thread.currentThread().getContextClassLoader();
			Thread.currentThread().setContextClassLoader(null);
			PortalSettings read;
			try {
				read = PortalSettingsBuilder.readFrom(file);
			} finally {
				// Restored in finally, so a failed read does not leave later tests without their
				// context class loader.
				Thread.currentThread().setContextClassLoader(context);
			}
			assertEquals(Arrays.asList("P1"), read.getCustomPortalConfiguration().getServicesKeys());
			assertEquals("v2", valueOfP1(read.getCustomPortalConfiguration()));
			assertTrue(read.getRootConfiguration().isReadOnly());
			assertFalse(read.isDirty());
		} finally {
			// Forced delete removes the project and its file even when an assertion above fails.
			project.delete(true, null);
		}
	}

	/**
	 * Without an unpacked portal webapp its configuration is read from webapps/portal.war, and an
	 * installation with neither is refused.
	 */
	@Test
	public void aPortalWarStandsForTheWebappAndAnInstallationWithNeitherIsRefused() throws Exception {
		InstallationFolder folder = new InstallationFolder(mTemp.getRoot());
		folder.jar("a.jar", "conf/configuration.xml", component("RootA", "RootAImpl", ""));
		try {
			PortalSettingsBuilder.scanPlatform(new ExoTomcatInstallationInfo(folder.mRoot.getPath(), "1.4"),
					new DefaultImportConfigurationURLResolver(), null);
			fail("the portal webapp is missing");
		} catch (CoreException e) {
			// With neither webapps/portal nor webapps/portal.war, the scan fails with a
			// CoreException whose status message starts with "Could not scan".
			assertTrue(e.getStatus().getMessage().startsWith("Could not scan"));
		}

		// The war is written as a jar of common/lib would be, then moved to webapps.
		folder.jar("portal.war", "WEB-INF/conf/configuration.xml", component("P1", "P1Impl", ""));
		new java.io.File(folder.mRoot, "webapps").mkdirs();
		// renameTo returns false when the move fails, so this assertion catches a war that never
		// reached webapps.
		assertTrue(new java.io.File(folder.mRoot, "common/lib/portal.war")
				.renameTo(new java.io.File(folder.mRoot, "webapps/portal.war")));
		// The war's WEB-INF/conf/configuration.xml is read as the portal webapp's configuration,
		// which gives P1.
		Configuration custom = new ServicesInspector(new ExoTomcatInstallationInfo(folder.mRoot.getAbsolutePath(), "1.4"),
				null).getPortalServices(null);
		assertEquals(Arrays.asList("P1"), custom.getServicesKeys());
	}
}
