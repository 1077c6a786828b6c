/*
 * Builds small configuration trees with the Nodes factory methods and checks the parameter model
 * only through its public calls: isEquivalent and the static list helpers, getCopy, and the INode
 * methods getChildren, addChild and removeChild. Each test makes its own nodes, so no state is
 * shared between tests. Many checks read getParent to tell which objects a node has taken over and
 * which it has let go. checkSingleHolder runs one sequence of calls on both a ValueParam and a
 * Property through a getter and setter passed in.
 */
package org.welvelix.eclipse.tests.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.junit.Test;
import org.welvelix.eclipse.core.exoservices.ObjectParam;
import org.welvelix.eclipse.core.exoservices.Parameter;
import org.welvelix.eclipse.core.exoservices.PropertiesParam;
import org.welvelix.eclipse.core.exoservices.Property;
import org.welvelix.eclipse.core.exoservices.ServiceConfiguration;
import org.welvelix.eclipse.core.exoservices.ValueParam;
import org.welvelix.eclipse.core.exoservices.ValuesParam;
import org.welvelix.eclipse.core.portal.model.INode;
import org.welvelix.eclipse.core.portal.model.ValueHolder;

/**
 * The rules of the configuration tree's nodes: when two parameters are equivalent, copies that
 * share nothing with their original, which children each node stores and how it lets them go, and
 * the keys it lists.
 */
public class ParameterModelTest {

	/**
	 * Sticky flag, name and description must match first; then each kind compares its own fields,
	 * lists by position, and a parameter of another kind is never equivalent.
	 */
	@Test
	public void equivalenceComparesTheSharedFieldsThenThoseOfEachKind() {
		// A copy must be equivalent to its source; each later copy then changes one field, so that
		// single difference is what makes the comparison fail.
		ValueParam value = valueParam("n", "v");
		value.setDescription("d");
		assertTrue(value.isEquivalent(value.getCopy()));
		ValueParam other = (ValueParam) value.getCopy();
		other.setSticky(true);
		assertFalse(value.isEquivalent(other));
		other = (ValueParam) value.getCopy();
		// A null description against "d" counts as a difference, not just one text against
		// another.
		other.setDescription(null);
		assertFalse(value.isEquivalent(other));
		other = (ValueParam) value.getCopy();
		other.setValue("w");
		assertFalse(value.isEquivalent(other));
		// Same name and description as value but another class, so only the kind can make this
		// false.
		ValuesParam sameFields = valuesParam("n");
		sameFields.setDescription("d");
		assertFalse(value.isEquivalent(sameFields));
		// A null argument gives false rather than an exception.
		assertFalse(value.isEquivalent(null));

		ValuesParam values = valuesParam("n", "x", "y");
		assertTrue(values.isEquivalent(valuesParam("n", "x", "y")));
		// The same values in reverse order are not equivalent, so the lists are compared by
		// position and not as sets.
		assertFalse(values.isEquivalent(valuesParam("n", "y", "x")));
		ValuesParam appearing = valuesParam("n", "x", "y");
		appearing.setAppearIn("a.xml");
		// The two differ only in appearIn, which therefore takes part in the comparison.
		assertFalse(values.isEquivalent(appearing));
		assertTrue(new ValuesParam().isEquivalent(new ValuesParam()));
		// Two default instances are equivalent, but a default instance is not equivalent to one
		// made by valuesParam(null).
		assertFalse(new ValuesParam().isEquivalent(valuesParam(null)));

		ObjectParam object = objectParam("o", "T", property("a", "1"), property("b", "2"));
		assertTrue(object.isEquivalent(objectParam("o", "T", property("a", "1"), property("b", "2"))));
		// Only the type differs, so an ObjectParam compares its type as well.
		assertFalse(object.isEquivalent(objectParam("o", "U", property("a", "1"), property("b", "2"))));
		assertFalse(object.isEquivalent(objectParam("o", "T", property("b", "2"), property("a", "1"))));
		// Property values are compared too; a null value against "2" counts as a difference.
		assertFalse(object.isEquivalent(objectParam("o", "T", property("a", "1"), property("b", null))));
		// Same name and properties but another kind is not equivalent, and the next line checks
		// the other direction.
		assertFalse(object.isEquivalent(propertiesParam("o", property("a", "1"), property("b", "2"))));
		assertFalse(propertiesParam("o").isEquivalent(objectParam("o", null)));
		assertTrue(new PropertiesParam().isEquivalent(new PropertiesParam()));
		assertFalse(new PropertiesParam().isEquivalent(propertiesParam(null)));

		// The list helpers compare element by element. A copy matches, but the same elements in
		// another order, a shorter list, or a list against null do not. Two null lists are
		// equivalent.
		List list = Arrays.asList(valueParam("a", "1"), valuesParam("b", "2"));
		assertTrue(Parameter.isEquivalentParameterList(list, Parameter.getCopyParameterList(list)));
		assertFalse(Parameter.isEquivalentParameterList(list, Arrays.asList(valuesParam("b", "2"), valueParam("a", "1"))));
		assertFalse(Parameter.isEquivalentParameterList(list, list.subList(0, 1)));
		assertFalse(Parameter.isEquivalentParameterList(list, null));
		assertTrue(Parameter.isEquivalentParameterList(null, null));
		// Elements that are not Parameters give false even when they are equal.
		assertFalse(Parameter.isEquivalentParameterList(Arrays.asList("a"), Arrays.asList("a")));
	}

	/**
	 * A copy has the same content, sticky flag included, but no parent, and changing it leaves the
	 * original as it was; null lists stay null and only Parameters are copied.
	 */
	@Test
	public void aCopySharesNothingWithItsOriginal() {
		// One parameter of each kind, two of them with nested properties, so the copy can be
		// checked at every depth.
		ServiceConfiguration service = service("K", "T", valueParam("v", "1"), valuesParam("vs", "a"),
				propertiesParam("p", property("k", "w")), objectParam("o", "O", property("f", "s")));
		service.setAppearIn("a.xml");
		((Parameter) service.getValuesParams().get(0)).setSticky(true);
		// configuration(service) places the service in a configuration, so the null parent checked
		// below comes from the copy.
		configuration(service);

		ServiceConfiguration copy = (ServiceConfiguration) service.getCopy();
		assertNull(copy.getParent());
		// Key, type and appearIn are joined into one string so that one assertion checks all
		// three.
		assertEquals("K T a.xml", copy.getKey() + " " + copy.getType() + " " + copy.getAppearIn());
		assertTrue(Parameter.isEquivalentParameterList(service.getValueParams(), copy.getValueParams()));
		assertTrue(Parameter.isEquivalentParameterList(service.getValuesParams(), copy.getValuesParams()));
		assertTrue(Parameter.isEquivalentParameterList(service.getPropertiesParams(), copy.getPropertiesParams()));
		assertTrue(Parameter.isEquivalentParameterList(service.getObjectParams(), copy.getObjectParams()));
		// The copied parameters have no parent either, while the sticky flag set above is carried
		// over, as the equivalence of the values lists shows.
		assertNull(((Parameter) copy.getValuesParams().get(0)).getParent());

		((ValueParam) copy.getValueParams().get(0)).setValue("2");
		((ValuesParam) copy.getValuesParams().get(0)).getValues().add("b");
		((Property) ((PropertiesParam) copy.getPropertiesParams().get(0)).getProperties().get(0)).setValue("x");
		((Property) ((ObjectParam) copy.getObjectParams().get(0)).getProperties().get(0)).setName("g");
		((ObjectParam) copy.getObjectParams().get(0)).getProperties().add(property("h", "t"));
		copy.getValueParams().add(valueParam("extra", null));
		// Every edit above went through the copy, including additions to its lists. The original
		// keeps its first value, list size, values and property names, so neither the lists nor
		// the nodes in them are shared.
		assertEquals("1", ((ValueParam) service.getValueParams().get(0)).getValue());
		assertEquals(1, service.getValueParams().size());
		assertEquals(Arrays.asList("a"), ((ValuesParam) service.getValuesParams().get(0)).getValues());
		assertEquals("w", ((Property) ((PropertiesParam) service.getPropertiesParams().get(0)).getProperties().get(0)).getValue());
		assertEquals(Arrays.asList("f"), ((ObjectParam) service.getObjectParams().get(0)).getPropertiesKeys());

		// A null list in the source stays null in the copy rather than becoming an empty list.
		assertNull(((ValuesParam) new ValuesParam().getCopy()).getValues());
		assertNull(((ObjectParam) new ObjectParam().getCopy()).getProperties());
		assertNull(((PropertiesParam) new PropertiesParam().getCopy()).getProperties());
		assertNull(((ServiceConfiguration) new ServiceConfiguration().getCopy()).getValueParams());
		assertNull(Parameter.getCopyParameterList(null));
		// Elements that are not Parameters are dropped, so a two-element input gives a one-element
		// copy.
		assertEquals(1, Parameter.getCopyParameterList(Arrays.asList("x", valueParam("a", "1"))).size());
	}

	/**
	 * A ValueParam or a Property shows its value as one ValueHolder that it keeps in step with the
	 * value: adding a holder only takes its value, removing its own holder clears the value, and a
	 * holder with a null value clears both.
	 */
	@Test
	public void aValueParamOrAPropertyKeepsOneHolderInStepWithItsValue() {
		ValueParam param = new ValueParam();
		// Method references let one routine check both classes through their own getter and
		// setter.
		checkSingleHolder(param, param::getValue, param::setValue);
		Property property = new Property();
		checkSingleHolder(property, property::getValue, property::setValue);
	}

	/**
	 * pNode must have no value yet, and pValue and pSetValue must read and write that node's
	 * value.
	 */
	private static void checkSingleHolder(INode pNode, Supplier<String> pValue, Consumer<String> pSetValue) {
		// With no value, the node shows no holder at all.
		assertEquals(0, pNode.getChildren().length);
		pSetValue.accept("a");
		// Setting a value creates one holder, whose parent is the node.
		ValueHolder holder = (ValueHolder) pNode.getChildren()[0];
		assertEquals("a", holder.getValue());
		assertSame(pNode, holder.getParent());

		ValueHolder added = holder("b");
		// Adding a holder copies its value "b" into the existing holder instead of storing the
		// added one. A Property and null are ignored, so the children stay the single original
		// holder.
		pNode.addChild(added);
		pNode.addChild(new Property());
		pNode.addChild(null);
		assertEquals("b", pValue.get());
		assertArrayEquals(new Object[] { holder }, pNode.getChildren());
		assertEquals("b", holder.getValue());

		// added was never stored, so removing it fails. Only the node's own holder can be removed,
		// which clears the value and unlinks that holder.
		assertFalse(pNode.removeChild(added));
		assertFalse(pNode.removeChild(null));
		assertTrue(pNode.removeChild(holder));
		assertNull(pValue.get());
		assertNull(holder.getParent());
		assertEquals(0, pNode.getChildren().length);
		// Removing the same holder a second time returns false.
		assertFalse(pNode.removeChild(holder));

		pSetValue.accept("c");
		holder = (ValueHolder) pNode.getChildren()[0];
		// A holder with a null value empties the node as removing its holder does, unlinking the
		// holder made for "c".
		pNode.addChild(holder(null));
		assertNull(pValue.get());
		assertNull(holder.getParent());
		assertEquals(0, pNode.getChildren().length);
	}

	/**
	 * The holders of a ValuesParam are made once and parallel its values: removing a holder removes
	 * the value at its position, and only while the text still matches that value.
	 */
	@Test
	public void aValuesParamKeepsItsHoldersParallelToItsValues() {
		// "a" at positions 0 and 2 shows that removal goes by position, not by text.
		ValuesParam param = valuesParam("vs", "a", "b", "a");
		Object[] holders = param.getChildren();
		// Calling getChildren again gives the same holders, element for element.
		assertArrayEquals(holders, param.getChildren());
		assertEquals(3, holders.length);
		assertSame(param, ((ValueHolder) holders[2]).getParent());

		// Removing the third holder drops the value at index 2 and leaves the first "a" in place.
		assertTrue(param.removeChild(holders[2]));
		assertEquals(Arrays.asList("a", "b"), param.getValues());
		assertNull(((ValueHolder) holders[2]).getParent());
		assertFalse(param.removeChild(holders[2]));
		// A new holder with the text "a" is not one of the param's holders, so it is refused.
		assertFalse(param.removeChild(holder("a")));
		((ValueHolder) holders[1]).setValue("changed");
		// Once a holder's text no longer matches the value at its position ("changed" against
		// "b"), removal is refused and both lists stay at two.
		assertFalse(param.removeChild(holders[1]));
		assertEquals(Arrays.asList("a", "b"), param.getValues());
		assertEquals(2, param.getChildren().length);

		ValueHolder added = holder("c");
		// An added holder is stored as given and its value appended; a holder with a null value is
		// ignored.
		param.addChild(added);
		param.addChild(holder(null));
		assertEquals(Arrays.asList("a", "b", "c"), param.getValues());
		assertEquals(3, param.getChildren().length);
		assertSame(added, param.getChildren()[2]);
		assertSame(param, added.getParent());

		// Replacing the value list unlinks the old holders and builds one holder for "z".
		param.setValues(new ArrayList(Arrays.asList("z")));
		assertNull(added.getParent());
		assertEquals(1, param.getChildren().length);
		assertEquals("z", ((ValueHolder) param.getChildren()[0]).getValue());

		// A ValuesParam made with no list still accepts a holder, which starts a list with its
		// value.
		ValuesParam empty = new ValuesParam();
		empty.addChild(holder("first"));
		assertEquals(Arrays.asList("first"), empty.getValues());
	}

	/**
	 * ObjectParam and PropertiesParam store only Properties, give their properties themselves as
	 * parent when asked for children, and list the non-empty property names, duplicates kept.
	 */
	@Test
	public void objectAndPropertiesParamsStoreOnlyProperties() {
		// The same sequence runs on both classes through INode.
		INode[] params = { new ObjectParam(), new PropertiesParam() };
		for (int i = 0; i < params.length; i++) {
			INode param = params[i];
			Property a = property("a", "1");
			Property blank = property("", "2");
			Property unnamed = property(null, "3");
			Property again = property("a", "4");
			param.addChild(a);
			param.addChild(blank);
			param.addChild(unnamed);
			param.addChild(again);
			// A holder and null are ignored; only the four Properties are stored, in order of
			// adding, the duplicate name included.
			param.addChild(holder("x"));
			param.addChild(null);
			List properties = param instanceof ObjectParam ? ((ObjectParam) param).getProperties()
					: ((PropertiesParam) param).getProperties();
			assertEquals(Arrays.asList(a, blank, unnamed, again), properties);
			assertSame(param, a.getParent());
			// The keys leave out the empty and null names but keep "a" twice.
			assertEquals(Arrays.asList("a", "a"), param instanceof ObjectParam ? ((ObjectParam) param).getPropertiesKeys()
					: ((PropertiesParam) param).getPropertiesKeys());

			Property listed = property("b", "5");
			// A property put straight into the list has no parent until getChildren runs, which
			// sets the node as parent of each property it returns.
			properties.add(listed);
			assertNull(listed.getParent());
			assertSame(listed, param.getChildren()[4]);
			assertSame(param, listed.getParent());

			// An equal-looking but distinct Property is refused, so removal matches the instance.
			assertFalse(param.removeChild(property("a", "1")));
			assertTrue(param.removeChild(a));
			assertNull(a.getParent());
			assertFalse(param.removeChild(a));
			// Five properties less a leave four.
			assertEquals(4, properties.size());
		}
	}

	/**
	 * A service stores each parameter kind in its own list, shows them object, properties, values,
	 * value, and lists their trimmed names value, values, properties, object.
	 */
	@Test
	public void aServiceKeepsEachParameterKindInItsOwnList() {
		ServiceConfiguration service = new ServiceConfiguration();
		// The spaces around " v " are trimmed when the keys are listed below.
		ValueParam value = valueParam(" v ", "1");
		ValuesParam values = valuesParam("vs");
		PropertiesParam properties = propertiesParam("p");
		ObjectParam object = objectParam("o", "O");
		ValueParam unnamed = valueParam("", "2");
		// setValueParams takes the list as given, so value gets no parent at this point.
		service.setValueParams(new ArrayList(Arrays.asList(value)));
		service.addChild(object);
		service.addChild(values);
		service.addChild(properties);
		service.addChild(unnamed);
		// A Property and null are not parameters and are ignored.
		service.addChild(property("k", "w"));
		service.addChild(null);

		assertEquals(Arrays.asList(value, unnamed), service.getValueParams());
		assertEquals(Arrays.asList(values), service.getValuesParams());
		assertEquals(Arrays.asList(properties), service.getPropertiesParams());
		assertEquals(Arrays.asList(object), service.getObjectParams());
		assertNull(value.getParent());
		// Children come kind by kind (object, properties, values, value), not in the order they
		// were added.
		assertArrayEquals(new Object[] { object, properties, values, value, unnamed }, service.getChildren());
		// getChildren has now set the service as parent of the value param placed by
		// setValueParams.
		assertSame(service, value.getParent());
		// Keys come in another order than the children, with " v " trimmed and the empty name left
		// out.
		assertEquals(Arrays.asList("v", "vs", "p", "o"), service.getParametersKeys());

		assertTrue(service.removeChild(values));
		assertNull(values.getParent());
		assertFalse(service.removeChild(values));
		assertFalse(service.removeChild(null));
		// The unnamed param can be removed even though it has no key.
		assertTrue(service.removeChild(unnamed));
		assertEquals(Arrays.asList("v", "p", "o"), service.getParametersKeys());
		assertEquals(Arrays.asList(value), service.getValueParams());
	}
}
