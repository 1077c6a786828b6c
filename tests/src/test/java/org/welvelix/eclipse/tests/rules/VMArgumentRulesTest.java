package org.welvelix.eclipse.tests.rules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Test;
import org.welvelix.eclipse.core.launching.VMArgument;
import org.welvelix.eclipse.core.launching.VMArgumentFormatter;
import org.welvelix.eclipse.core.launching.VMArgumentType;
import org.welvelix.eclipse.core.launching.VMArgumentsContainer;

/**
 * The rules of the VM arguments the Tomcat scripts hand to the launcher: how a type spec is read,
 * how an argument takes values, how it is written out and what the container keeps of it.
 */
public class VMArgumentRulesTest {

	/**
	 * Values go in through appendValues, so the helper's arguments meet the same duplicate, cap
	 * and path rules as any other append.
	 */
	private static VMArgument arg(String pKey, String pType, String... pValues) {
		VMArgument arg = new VMArgument(pKey, VMArgumentType.parse(pType));
		arg.appendValues(pValues);
		return arg;
	}

	/**
	 * The spec is the assertion message, so a failure names the spec that was read wrongly.
	 */
	private static void assertType(int pCount, int pType, int pSeparator, String pSpec) {
		VMArgumentType type = VMArgumentType.parse(pSpec);
		assertEquals(pSpec, pCount, type.getParameterCount());
		assertEquals(pSpec, pType, type.getParameterType());
		assertEquals(pSpec, pSeparator, type.getKeyValueSeparator());
	}

	/**
	 * C=, P= and S= tokens, key letter in either case, values matched case-insensitively;
	 * defaults are no parameter, unknown type and ASSIGN; a null spec gives null.
	 */
	@Test
	public void parseReadsEachTokenInAnyCaseOverDefaults() {
		assertNull(VMArgumentType.parse(null));
		assertType(VMArgumentType.NO_PARAMETER, VMArgumentType.PARAMATER_TYPE_IS_UNKNOWN,
				VMArgumentType.KEYVALUE_SEPARATOR_IS_ASSIGN, "");
		assertType(VMArgumentType.SINGLE_PARAMETER, VMArgumentType.PARAMETER_TYPE_IS_PATH,
				VMArgumentType.KEYVALUE_SEPARATOR_IS_ATTACH, "C=Single,p=PaTh,S=attach");
		assertType(VMArgumentType.MULTI_PARAMETER, VMArgumentType.PARAMATER_TYPE_IS_UNKNOWN,
				VMArgumentType.KEYVALUE_SEPARATOR_IS_NOSPACE, "c=MULTI,s=NoSpace");
		assertType(VMArgumentType.NO_PARAMETER, VMArgumentType.PARAMATER_TYPE_IS_UNKNOWN,
				VMArgumentType.KEYVALUE_SEPARATOR_IS_SPACE, "s=SPACE");
	}

	/**
	 * Later tokens override earlier ones; an unknown count or separator value leaves the earlier
	 * one, an unknown parameter type resets it; untrimmed and unknown tokens are ignored.
	 */
	@Test
	public void laterTokensOverrideAndUnrecognisedOnesAreIgnored() {
		// c=0 overrides multi with no parameter, p=file is unknown and resets path to unknown, and
		// s=assign overrides space.
		assertType(VMArgumentType.NO_PARAMETER, VMArgumentType.PARAMATER_TYPE_IS_UNKNOWN,
				VMArgumentType.KEYVALUE_SEPARATOR_IS_ASSIGN, "c=multi,c=0,p=path,p=file,s=space,s=assign");
		// c=many and s=colon are unknown values, so single and attach from the earlier tokens
		// stay.
		assertType(VMArgumentType.SINGLE_PARAMETER, VMArgumentType.PARAMATER_TYPE_IS_UNKNOWN,
				VMArgumentType.KEYVALUE_SEPARATOR_IS_ATTACH, "c=single,c=many,s=attach,s=colon");
		// Only the first token is read: " p=path" and " s=space" keep their leading space, "C =
		// single" has inner spaces, and count is no key.
		assertType(VMArgumentType.MULTI_PARAMETER, VMArgumentType.PARAMATER_TYPE_IS_UNKNOWN,
				VMArgumentType.KEYVALUE_SEPARATOR_IS_ASSIGN, "c=multi, p=path, s=space,C = single,count=0");
	}

	/**
	 * No duplicates: a repeated value moves to the end (append) or front (prepend); over the cap
	 * the new value is dropped, so the earlier ones win; null values are ignored.
	 */
	@Test
	public void valuesMoveInsteadOfRepeatingAndTheCapKeepsTheEarlierOnes() {
		// The cap of one keeps 512m and drops 1g and the prepended 2g; appending 512m again only
		// moves it, so it stays alone.
		VMArgument single = arg("-Xmx", "c=single,s=nospace", "512m", "1g");
		single.prependValue("2g");
		single.appendValue("512m");
		assertArrayEquals(new String[] { "512m" }, single.getValues());

		// The repeated a moves to the end, giving b, c, a; prepending x, c keeps their order and
		// moves c forward, giving x, c, b, a.
		VMArgument multi = arg("-Dlist", "c=multi", "a", "b", "c", "a");
		multi.prependValues(new String[] { "x", "c" });
		multi.appendValue(null);
		multi.prependValue(null);
		multi.appendValues(null);
		multi.prependValues(null);
		assertArrayEquals(new String[] { "x", "c", "b", "a" }, multi.getValues());
	}

	/**
	 * Path values are kept in OS form, so one path written in different ways is one value; other
	 * values are kept as given.
	 */
	@Test
	public void pathValuesAreNormalisedToOneOSFormValue() {
		// The expected value is built with the platform separator so the test holds on any OS.
		String endorsed = "/opt/tomcat/endorsed".replace('/', File.separatorChar);
		// The doubled slash and the ".." step both reduce to the same path, so only one value is
		// kept.
		assertArrayEquals(new String[] { endorsed },
				arg("-Djava.endorsed.dirs", "c=multi,p=path", "/opt//tomcat/endorsed", "/opt/tomcat/common/../endorsed")
						.getValues());
		// Without p=path the doubled slash stays as typed.
		assertArrayEquals(new String[] { "/opt//tomcat/endorsed" },
				arg("-Dlist", "c=multi", "/opt//tomcat/endorsed").getValues());
	}

	/** A clone and its original change their values separately. */
	@Test
	public void aCloneHasItsOwnValues() throws Exception {
		VMArgument original = arg("-Dlist", "c=multi", "a");
		VMArgument copy = (VMArgument) original.clone();
		copy.appendValue("b");
		original.appendValue("c");
		assertArrayEquals(new String[] { "a", "c" }, original.getValues());
		assertArrayEquals(new String[] { "a", "b" }, copy.getValues());
	}

	/**
	 * Key, separator, values: "=", ":", " " or nothing; a no-parameter argument is its key alone, a
	 * separator is written even without values, and a null argument or key gives "".
	 */
	@Test
	public void formatWritesTheSeparatorOfTheType() {
		assertEquals("-agentlib:jdwp", VMArgumentFormatter.format(arg("-agentlib", "c=single,s=attach", "jdwp")));
		// Path values are joined with the platform path separator.
		assertEquals("-classpath a" + File.pathSeparator + "b",
				VMArgumentFormatter.format(arg("-classpath", "c=multi,p=path,s=space", "a", "b")));
		// With no parameter both the value and the space separator are left out.
		assertEquals("-server", VMArgumentFormatter.format(arg("-server", "c=0,s=space", "ignored")));
		assertEquals("-Dempty=", VMArgumentFormatter.format(arg("-Dempty", "c=single")));
		assertEquals("", VMArgumentFormatter.format(arg(null, "c=single", "a")));
		assertEquals("", VMArgumentFormatter.format(null));
	}

	/**
	 * The container stores and returns copies, merges later arguments under the stored type, and
	 * skips null keys and arrays; a null key has no values.
	 */
	@Test
	public void theContainerKeepsCopiesUnderTheFirstType() {
		VMArgumentsContainer container = new VMArgumentsContainer();
		VMArgument first = arg("-Dlist", "c=multi,s=assign", "a");
		container.appendVMArgumentValues(first);
		// Changing the argument after storing it leaves the container's copy alone.
		first.appendValue("changed");
		// The stored multi, assign type wins, so b is added next to a rather than replacing it.
		container.appendVMArgumentValues(arg("-Dlist", "c=single,s=nospace", "b"));
		// Changing a returned argument leaves the container's copy alone too.
		container.getVMArguments()[0].appendValue("changed");
		VMArgument prepended = arg("-Dfront", "c=multi", "1");
		container.prependVMArgumentValues(prepended);
		prepended.prependValue("0");
		// An argument without a key is skipped, so only two keys end up stored.
		container.prependVMArgumentValues(arg(null, "c=single", "x"));
		container.appendVMArguments(null);
		container.prependVMArguments(null);

		assertArrayEquals(new String[] { "a", "b" }, container.getVMArgumentValues("-Dlist"));
		assertArrayEquals(new String[] { "1" }, container.getVMArgumentValues("-Dfront"));
		assertEquals(0, container.getVMArgumentValues(null).length);
		assertEquals(2, container.getVMArguments().length);
	}
}
