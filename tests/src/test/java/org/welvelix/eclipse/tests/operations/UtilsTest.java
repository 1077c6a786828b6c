package org.welvelix.eclipse.tests.operations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.Test;
import org.welvelix.eclipse.core.common.Utils;

/**
 * The shared helpers of Utils: comparing strings, finding the very object in an array, and reading
 * and writing the text of a file.
 */
public class UtilsTest {

	/** Two null strings are equivalent; an array index is found by identity, not by equality. */
	@Test
	public void stringsAreComparedByValueAndArrayElementsByIdentity() {
		assertTrue(Utils.isEquivalentString(null, null));
		assertFalse(Utils.isEquivalentString(null, "a"));
		assertFalse(Utils.isEquivalentString("a", null));
		assertTrue(Utils.isEquivalentString("a", new String("a")));

		String a = "a";
		Object[] array = { new String("a"), a };
		assertEquals(1, Utils.getIndexOf(a, array));
		assertEquals(-1, Utils.getIndexOf(new String("a"), array));
		assertEquals(-1, Utils.getIndexOf(a, null));
	}

	/**
	 * A new file is written as UTF-8 and gets that charset, an existing one is replaced; a file is
	 * read in its own charset, and one that is not there cannot be read.
	 */
	@Test
	public void fileTextIsWrittenAsUtf8AndReadInTheFileCharset() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("utils");
		project.create(null);
		project.open(null);
		try {
			IFile file = project.getFile("new.txt");
			Utils.setFileContent(file, "caf\u00e9", null);
			assertEquals("UTF-8", file.getCharset());
			assertArrayEquals("caf\u00e9".getBytes(StandardCharsets.UTF_8), file.getContents().readAllBytes());
			Utils.setFileContent(file, "th\u00e9", null);
			assertEquals("th\u00e9", Utils.getFileContent(file));

			IFile latin = project.getFile("latin.txt");
			latin.create(new ByteArrayInputStream("caf\u00e9".getBytes(StandardCharsets.ISO_8859_1)), true, null);
			latin.setCharset("ISO-8859-1", null);
			assertEquals("caf\u00e9", Utils.getFileContent(latin));
			// An existing file is written in its own charset.
			Utils.setFileContent(latin, "th\u00e9", null);
			assertArrayEquals("th\u00e9".getBytes(StandardCharsets.ISO_8859_1), latin.getContents().readAllBytes());

			try {
				Utils.getFileContent(project.getFile("missing.txt"));
				fail("a missing file cannot be read");
			} catch (IOException expected) {
			}
		} finally {
			project.delete(true, null);
		}
	}
}
