/*
 * Checks the rules by which ServicesMerger combines configurations parsed from XML files that
 * InstallationFolder writes into a JUnit temporary folder. Configurations are added in order. A
 * later service with the same key, or the same type when it has no key, replaces the earlier one.
 * A later global param replaces the earlier value but keeps the sticky flag. A
 * remove-configuration entry drops a service whether that service came from an earlier file or a
 * later one.
 */
package org.welvelix.eclipse.tests.exoservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.welvelix.eclipse.tests.portal.InstallationFolder.component;
import static org.welvelix.eclipse.tests.portal.InstallationFolder.globalParam;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.welvelix.eclipse.core.exoservices.Configuration;
import org.welvelix.eclipse.core.exoservices.ConfigurationParser;
import org.welvelix.eclipse.core.exoservices.GlobalParam;
import org.welvelix.eclipse.core.exoservices.ServiceConfiguration;
import org.welvelix.eclipse.core.exoservices.ServicesMerger;
import org.welvelix.eclipse.core.exoservices.ValuesParam;
import org.welvelix.eclipse.tests.portal.InstallationFolder;

/**
 * The replace and remove rules by which the configurations of several files are merged.
 */
public class ServicesMergerTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	/**
	 * Writes the content under the given name in the temporary folder and parses it from its file
	 * URL.
	 */
	private Configuration load(String pName, String pContent) throws Exception {
		InstallationFolder folder = new InstallationFolder(mTemp.getRoot());
		return ConfigurationParser.loadConfiguration(folder.file(pName, pContent).toURI().toURL(), null, null);
	}

	/**
	 * Matches on the key, or on the type when the key is null, the same identity that the merged
	 * key list reports for keyless components such as "T". Returns null when no service matches.
	 */
	private static ServiceConfiguration service(Configuration pConfig, String pKey) {
		for (Iterator iterator = pConfig.getServiceConfigurations().iterator(); iterator.hasNext();) {
			ServiceConfiguration service = (ServiceConfiguration) iterator.next();
			if (pKey.equals(service.getKey() != null ? service.getKey() : service.getType())) {
				return service;
			}
		}
		return null;
	}

	@Test
	public void aLaterServiceOrGlobalParamReplacesTheEarlierOneAndKeepsItSticky() throws Exception {
		Configuration first = load("a.xml", globalParam("g", "1") + component("K", "First", "") + component(null, "T", ""));
		// Only the first file's global params are marked sticky, so the later assertion shows that
		// the flag survives replacement.
		first.markGlobalParamsSticky();
		ServicesMerger merger = new ServicesMerger();
		merger.add(first);
		// The component with neither key nor type contributes nothing; the key set asserted below
		// holds only "K" and "T".
		merger.add(load("b.xml", globalParam("g", "2") + component("K", "Second", "") + component(null, "T", "")
				+ "<component><description>neither key nor type</description></component>"));

		Configuration merged = merger.getMergedServices();
		assertEquals(new HashSet(Arrays.asList("K", "T")), new HashSet(merged.getServicesKeys()));
		assertEquals("Second", service(merged, "K").getType());
		// The keyless "T" from b.xml replaced the one from a.xml, which appearIn shows.
		assertTrue(service(merged, "T").getAppearIn().endsWith("b.xml"));
		ValuesParam global = (ValuesParam) ((GlobalParam) merged.getGlobalParam().get(0)).getInitParams().get(0);
		// The value comes from the later file, while the sticky flag comes from the earlier one.
		assertEquals(Arrays.asList("2"), global.getValues());
		assertTrue(global.isSticky());
	}

	@Test
	public void aRemovalDropsTheServiceFromEveryFileEvenALaterOne() throws Exception {
		ServicesMerger merger = new ServicesMerger();
		merger.add(load("a.xml", component("X", "X", "") + component("Kept", "Kept", "")));
		// Removes X, which was added earlier, and Y, which appears only in c.xml added afterwards.
		merger.add(load("b.xml", "<remove-configuration>X</remove-configuration><remove-configuration>Y</remove-configuration>"));
		// Uses the list overload of add, which merges by the same rules as adding one
		// configuration.
		merger.add(Arrays.asList(load("c.xml", component("Y", "Y", ""))));

		assertEquals(Arrays.asList("Kept"), merger.getMergedServices().getServicesKeys());
		// A second call returns the same result, so getMergedServices can be called repeatedly
		// without changing the merger.
		assertEquals(Arrays.asList("Kept"), merger.getMergedServices().getServicesKeys());
	}
}
