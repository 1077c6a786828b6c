package org.welvelix.eclipse.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.welvelix.eclipse.core.launching.VMArgument;
import org.welvelix.eclipse.core.launching.VMArgumentFormatter;
import org.welvelix.eclipse.core.launching.VMArgumentType;
import org.welvelix.eclipse.core.launching.VMArgumentsContainer;

/**
 * The merging of VM arguments by key that the Tomcat launcher rests on.
 */
public class VMArgumentsContainerTest {

	private static VMArgument arg(String pKey, String pType, String... pValues) {
		VMArgument arg = new VMArgument(pKey, VMArgumentType.parse(pType));
		arg.appendValues(pValues);
		return arg;
	}

	@Test
	public void mergesValuesOfTheSameKeyInAppendAndPrependOrder() {
		VMArgumentsContainer container = new VMArgumentsContainer();
		container.appendVMArguments(new VMArgument[] { arg("-Dlist", "c=multi,s=assign", "a", "b") });
		container.appendVMArgumentValues(arg("-Dlist", "c=multi", "b", "c"));
		container.prependVMArgumentValues(arg("-Dlist", "c=multi", "x"));
		assertArrayEquals(new String[] { "x", "a", "b", "c" }, container.getVMArgumentValues("-Dlist"));
		assertEquals(1, container.getVMArguments().length);
		assertEquals("-Dlist=x,a,b,c", container.toString());
	}

	@Test
	public void singleValuedArgumentKeepsItsFirstValue() {
		VMArgumentsContainer container = new VMArgumentsContainer();
		container.appendVMArgumentValues(arg("-Xmx", "c=single,s=nospace", "512m"));
		container.appendVMArgumentValues(arg("-Xmx", "c=single,s=nospace", "1g"));
		assertArrayEquals(new String[] { "512m" }, container.getVMArgumentValues("-Xmx"));
		assertEquals("-Xmx512m", VMArgumentFormatter.format(container.getVMArguments()[0]));
	}

	@Test
	public void pathValuesAreJoinedWithThePathSeparatorAndEmptyKeysSkipped() {
		VMArgumentsContainer container = new VMArgumentsContainer();
		container.appendVMArgumentValues(arg("-Djava.endorsed.dirs", "c=multi,p=path,s=assign", "/a/lib", "/b/lib"));
		container.appendVMArgumentValues(arg("", "c=multi", "ignored"));
		container.appendVMArgumentValues(null);
		assertEquals("-Djava.endorsed.dirs=/a/lib:/b/lib", container.toString());
		assertEquals(0, container.getVMArgumentValues("unknown").length);
	}
}
