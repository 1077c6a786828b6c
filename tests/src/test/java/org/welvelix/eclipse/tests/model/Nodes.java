/*
 * Static factories build exoservices nodes with plain setters, and a listener logs the change
 * events of a PortalSettings. Lists are passed in as new ArrayLists so wizards can grow or shrink
 * them. Services and configurations take their children through addChild, so each child is placed
 * as the model places it. Recorder keeps every event in arrival order for tests to compare whole.
 */
package org.welvelix.eclipse.tests.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.welvelix.eclipse.core.exoservices.Configuration;
import org.welvelix.eclipse.core.exoservices.ObjectParam;
import org.welvelix.eclipse.core.exoservices.PropertiesParam;
import org.welvelix.eclipse.core.exoservices.Property;
import org.welvelix.eclipse.core.exoservices.ServiceConfiguration;
import org.welvelix.eclipse.core.exoservices.ValueParam;
import org.welvelix.eclipse.core.exoservices.ValuesParam;
import org.welvelix.eclipse.core.portal.IPortalSettingsConfigurationChangedListener;
import org.welvelix.eclipse.core.portal.model.ValueHolder;

/**
 * Builds the nodes of a configuration tree the way the parser and the wizards fill them, and
 * records the change events a portal settings object sends.
 */
public class Nodes {

	public static ValueParam valueParam(String pName, String pValue) {
		ValueParam param = new ValueParam();
		param.setName(pName);
		param.setValue(pValue);
		return param;
	}

	public static ValuesParam valuesParam(String pName, String... pValues) {
		ValuesParam param = new ValuesParam();
		param.setName(pName);
		// A new ArrayList because Arrays.asList returns a fixed-size list, and the wizards add and
		// remove values.
		param.setValues(new ArrayList(Arrays.asList(pValues)));
		return param;
	}

	public static Property property(String pName, String pValue) {
		Property property = new Property();
		property.setName(pName);
		property.setValue(pValue);
		return property;
	}

	public static PropertiesParam propertiesParam(String pName, Property... pProperties) {
		PropertiesParam param = new PropertiesParam();
		param.setName(pName);
		// Resizable for the same reason, since the property wizard adds properties and the page
		// removes them.
		param.setProperties(new ArrayList(Arrays.asList(pProperties)));
		return param;
	}

	public static ObjectParam objectParam(String pName, String pType, Property... pProperties) {
		ObjectParam param = new ObjectParam();
		param.setName(pName);
		param.setType(pType);
		param.setProperties(new ArrayList(Arrays.asList(pProperties)));
		return param;
	}

	public static ValueHolder holder(String pValue) {
		ValueHolder holder = new ValueHolder();
		holder.setValue(pValue);
		return holder;
	}

	/**
	 * A service holding the given parameters, each added through addChild.
	 */
	public static ServiceConfiguration service(String pKey, String pType, Object... pParams) {
		ServiceConfiguration service = new ServiceConfiguration();
		// pKey may be null, giving a service identified only by its type.
		service.setKey(pKey);
		service.setType(pType);
		for (int i = 0; i < pParams.length; i++) {
			service.addChild(pParams[i]);
		}
		return service;
	}

	/**
	 * A configuration holding the given global parameters and services, each added through addChild.
	 */
	public static Configuration configuration(Object... pChildren) {
		Configuration config = new Configuration();
		for (int i = 0; i < pChildren.length; i++) {
			config.addChild(pChildren[i]);
		}
		return config;
	}

	/**
	 * Records each event as a list: its kind followed by its arguments.
	 */
	public static class Recorder implements IPortalSettingsConfigurationChangedListener {

		/**
		 * Each entry is a list of the event kind followed by its arguments, so tests compare whole
		 * events with Arrays.asList.
		 */
		public final List mEvents = new ArrayList();

		public void ConfigurationElementRemoved(Object pParent, Object pChild) {
			// A removal carries both parent and child, so its entry has three items; the add and
			// update entries have two.
			mEvents.add(Arrays.asList("removed", pParent, pChild));
		}

		public void ConfigurationElementAdded(Object pElement) {
			mEvents.add(Arrays.asList("added", pElement));
		}

		public void ConfigurationElementUpdated(Object pElement) {
			mEvents.add(Arrays.asList("updated", pElement));
		}
	}
}
