/*
 * Wires four configurations into one PortalSettings and attaches Nodes.Recorder listeners to some
 * of them. It then fires update, add and remove events about nodes at different depths, and about
 * nodes outside every held configuration. Finally it reads back what each recorder collected in
 * mEvents. Each recorded event is a list of the event name followed by its arguments, so a whole
 * event can be compared with Arrays.asList.
 */
package org.welvelix.eclipse.tests.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.welvelix.eclipse.tests.model.Nodes.configuration;
import static org.welvelix.eclipse.tests.model.Nodes.service;
import static org.welvelix.eclipse.tests.model.Nodes.valueParam;

import java.util.Arrays;

import org.junit.Test;
import org.welvelix.eclipse.core.exoservices.Configuration;
import org.welvelix.eclipse.core.exoservices.ServiceConfiguration;
import org.welvelix.eclipse.core.exoservices.ValueParam;
import org.welvelix.eclipse.core.portal.PortalSettings;
import org.welvelix.eclipse.tests.model.Nodes.Recorder;

/**
 * The change listeners of the portal settings, and what of the settings is left out when they are
 * saved.
 */
public class PortalSettingsTest {

	/**
	 * An event goes to the listeners of the configuration at the root of the changed node; a
	 * listener is kept once, only for one of the four configurations held, and can be removed from
	 * one or from all.
	 */
	@Test
	public void aListenerHearsOnlyTheConfigurationItWasAddedFor() {
		// The value sits two levels below custom, so its event must be traced up to that
		// configuration. unheld is never given to the settings.
		ValueParam value = valueParam("v", "1");
		ServiceConfiguration service = service("S", "SImpl", value);
		Configuration custom = configuration(service);
		Configuration root = configuration();
		Configuration unheld = configuration();
		PortalSettings settings = new PortalSettings();
		settings.setCustomPortalConfiguration(custom);
		settings.setRootConfiguration(root);
		settings.setDefaultPortalConfiguration(configuration());
		settings.setPortalSessionConfiguration(configuration());
		Recorder onCustom = new Recorder();
		Recorder onRoot = new Recorder();
		Recorder onUnheld = new Recorder();
		settings.addConfigurationChangedListener(custom, onCustom);
		// Adding the same listener again and adding null have no visible effect: custom's recorder
		// ends up with exactly one entry per event.
		settings.addConfigurationChangedListener(custom, onCustom);
		settings.addConfigurationChangedListener(custom, null);
		settings.addConfigurationChangedListener(root, onRoot);
		// Listeners added for a configuration the settings do not hold, or for null, never hear
		// anything.
		settings.addConfigurationChangedListener(unheld, onUnheld);
		settings.addConfigurationChangedListener(null, onUnheld);

		settings.fireConfigurationElementUpdated(value);
		settings.fireConfigurationElementAdded(service);
		ValueParam gone = valueParam("gone", null);
		settings.fireConfigurationElementRemoved(service, gone);
		// Events about a node with no configuration above it, a value that is not a node, or an
		// unheld configuration reach no listener, so only the first three events are recorded.
		settings.fireConfigurationElementUpdated(valueParam("loose", "1"));
		settings.fireConfigurationElementUpdated("not a node");
		settings.fireConfigurationElementAdded(unheld);
		assertEquals(3, onCustom.mEvents.size());
		assertEquals(Arrays.asList("updated", value), onCustom.mEvents.get(0));
		assertEquals(Arrays.asList("added", service), onCustom.mEvents.get(1));
		assertEquals(Arrays.asList("removed", service, gone), onCustom.mEvents.get(2));
		assertTrue(onRoot.mEvents.isEmpty());
		assertTrue(onUnheld.mEvents.isEmpty());

		// onCustom moves from custom to root. An event about a configuration itself goes to that
		// configuration's listeners, so only the root update adds to onCustom's events.
		settings.addConfigurationChangedListener(root, onCustom);
		settings.removeConfigurationChangedListener(custom, onCustom);
		settings.fireConfigurationElementUpdated(custom);
		settings.fireConfigurationElementUpdated(root);
		assertEquals(4, onCustom.mEvents.size());
		assertEquals(Arrays.asList("updated", root), onCustom.mEvents.get(3));
		// The one-argument remove takes the listener off every configuration, while onRoot keeps
		// hearing root updates, two by now.
		settings.removeConfigurationChangedListener(onCustom);
		settings.fireConfigurationElementUpdated(root);
		assertEquals(4, onCustom.mEvents.size());
		assertEquals(2, onRoot.mEvents.size());
	}
}
