package org.welvelix.eclipse.tests.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.welvelix.eclipse.tests.model.Nodes.configuration;
import static org.welvelix.eclipse.tests.model.Nodes.holder;
import static org.welvelix.eclipse.tests.model.Nodes.objectParam;
import static org.welvelix.eclipse.tests.model.Nodes.propertiesParam;
import static org.welvelix.eclipse.tests.model.Nodes.property;
import static org.welvelix.eclipse.tests.model.Nodes.service;
import static org.welvelix.eclipse.tests.model.Nodes.valueParam;
import static org.welvelix.eclipse.tests.model.Nodes.valuesParam;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.junit.Test;
import org.welvelix.eclipse.core.exoservices.Configuration;
import org.welvelix.eclipse.core.exoservices.GlobalParam;
import org.welvelix.eclipse.core.exoservices.ObjectParam;
import org.welvelix.eclipse.core.exoservices.Property;
import org.welvelix.eclipse.core.exoservices.ServiceConfiguration;
import org.welvelix.eclipse.core.exoservices.ValueParam;
import org.welvelix.eclipse.core.exoservices.ValuesParam;
import org.welvelix.eclipse.ui.common.PortalConfigurationContentProvider;
import org.welvelix.eclipse.ui.common.PortalConfigurationLabelProvider;

/**
 * The content and label providers of the configuration trees.
 */
public class PortalConfigurationProvidersTest {

	/**
	 * The input's children are the top-level items; a trimming provider shows every Parameter as a
	 * leaf; hasChildren agrees with getChildren, and elements that are not nodes have none.
	 */
	@Test
	public void theContentProviderTrimsParameterValuesOnlyWhenAsked() {
		ValueParam value = valueParam("v", "1");
		ServiceConfiguration service = service("S", "SImpl", value);
		Property property = property("k", "w");
		ObjectParam object = objectParam("o", "O", property);
		ServiceConfiguration empty = service("E", "EImpl");
		GlobalParam global = new GlobalParam();
		global.addChild(valuesParam("g", "x"));
		Configuration config = configuration(service, global, empty);
		service.addChild(object);

		PortalConfigurationContentProvider full = new PortalConfigurationContentProvider();
		PortalConfigurationContentProvider trimmed = new PortalConfigurationContentProvider(true);
		// The global parameters come first, although they were added after the first service.
		assertArrayEquals(new Object[] { global, service, empty }, full.getElements(config));
		assertArrayEquals(full.getElements(config), trimmed.getElements(config));
		// The trimming provider keeps the service's own child order, object before value.
		assertArrayEquals(new Object[] { object, value }, trimmed.getChildren(service));
		assertTrue(trimmed.hasChildren(service));
		assertFalse(full.hasChildren(empty));
		assertSame(service, full.getParent(value));

		// The full provider shows the value holder under a ValueParam; the trimming one returns
		// null rather than an empty array.
		assertEquals(1, full.getChildren(value).length);
		assertTrue(full.hasChildren(value));
		assertNull(trimmed.getChildren(value));
		assertFalse(trimmed.hasChildren(value));
		// Trimming makes every Parameter a leaf, global ones included; a Property is not a
		// Parameter and keeps its holder.
		assertFalse(trimmed.hasChildren(object));
		assertFalse(trimmed.hasChildren(global.getInitParams().get(0)));
		assertTrue(trimmed.hasChildren(property));

		// Elements that are not nodes have null children and no parent.
		assertNull(full.getChildren("text"));
		assertFalse(full.hasChildren("text"));
		assertNull(full.getParent("text"));
	}

	/**
	 * A service shows its key, else its type; an ObjectParam its name, else its type; other
	 * parameters and properties their name; a value its text with control characters escaped;
	 * anything null or unknown shows as an empty text.
	 */
	@Test
	public void theLabelTextDependsOnTheKindOfNode() {
		PortalConfigurationLabelProvider labels = new PortalConfigurationLabelProvider();
		assertEquals("Global Parameters", labels.getText(new GlobalParam()));
		assertEquals("K", labels.getText(service("K", "KImpl")));
		// An empty key falls back to the type, just as a null one would.
		assertEquals("KImpl", labels.getText(service("", "KImpl")));
		assertEquals("", labels.getText(service(null, null)));
		assertEquals("o", labels.getText(objectParam("o", "O")));
		assertEquals("O", labels.getText(objectParam("", "O")));
		assertEquals("", labels.getText(objectParam(null, null)));
		assertEquals("vs", labels.getText(valuesParam("vs")));
		assertEquals("", labels.getText(propertiesParam(null)));
		assertEquals("k", labels.getText(property("k", "w")));
		assertEquals("", labels.getText(property(null, "w")));
		// Tab and newline show as backslash-t and backslash-n, so the label stays on one line.
		assertEquals("a\\tb\\nc", labels.getText(holder("a\tb\nc")));
		assertEquals("", labels.getText(holder(null)));
		assertEquals("", labels.getText("text"));
	}

	/**
	 * Each kind of node has its own image, ValueParam and ValuesParam sharing one; an image is made
	 * once and reused until dispose, which frees it, and unknown elements have none.
	 */
	@Test
	public void eachKindOfNodeHasItsOwnCachedImage() {
		PortalConfigurationLabelProvider labels = new PortalConfigurationLabelProvider();
		Object[] kinds = { service("S", "T"), new GlobalParam(), objectParam("o", "O"), propertiesParam("p"),
				valueParam("v", "1"), property("k", "w"), holder("x") };
		Set images = new HashSet();
		for (int i = 0; i < kinds.length; i++) {
			images.add(labels.getImage(kinds[i]));
		}
		// Seven kinds give seven distinct images.
		assertEquals(kinds.length, images.size());
		Image values = labels.getImage(new ValuesParam());
		// Images are cached per kind, not per element: two new instances get the same image.
		assertSame(labels.getImage(new ValueParam()), values);
		assertNull(labels.getImage("text"));

		// dispose frees the cached images, and the next request makes a new one.
		labels.dispose();
		assertTrue(values.isDisposed());
		Image again = labels.getImage(new ValuesParam());
		assertNotSame(values, again);
		assertFalse(again.isDisposed());
		// Disposing again frees the image made after the first dispose.
		labels.dispose();
	}
}
