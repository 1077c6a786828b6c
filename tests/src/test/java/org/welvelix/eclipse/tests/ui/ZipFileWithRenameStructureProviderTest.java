package org.welvelix.eclipse.tests.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.Path;
import org.junit.Test;
import org.welvelix.eclipse.core.filesprovider.ZipFileWithRenameStructureProvider;

/**
 * Renaming of archive entries while they are listed: only the first matching prefix is replaced,
 * other entries pass through, and renamed entries lead back to their archive entries.
 */
public class ZipFileWithRenameStructureProviderTest {

	/**
	 * Elements are cast to ZipEntry, so the list must hold only ZipEntry objects or a
	 * ClassCastException is thrown.
	 */
	private static List<String> names(List pEntries) {
		List<String> names = new ArrayList<String>();
		for (Object entry : pEntries)
			names.add(((ZipEntry) entry).getName());
		return names;
	}

	/**
	 * With the rules a to b and b to c, the entries of a land in b (not further in c), those of b in
	 * c, and unmatched ones keep their name; children and contents of renamed entries are those of
	 * their archive entries.
	 */
	@Test
	public void onlyTheFirstMatchingPrefixIsReplaced() throws Exception {
		File file = File.createTempFile("renamed", ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			// Each entry holds its own name as content, so getContents on a renamed entry shows
			// which archive entry it reads.
			for (String name : new String[] { "a/", "a/x.txt", "b/", "b/y.txt", "d.txt" }) {
				out.putNextEntry(new ZipEntry(name));
				out.write(name.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (ZipFile zip = new ZipFile(file)) {
			ZipFileWithRenameStructureProvider structure = new ZipFileWithRenameStructureProvider(zip);
			// Rule a to b is added before b to c; the assertions below show the result of a/ is
			// not renamed a second time into c/.
			structure.addRenameEntry(new Path("a"), new Path("b"));
			structure.addRenameEntry(new Path("b"), new Path("c"));

			List root = structure.getChildren(structure.getRoot());
			assertEquals("[b/, c/, d.txt]", names(root).toString());
			// Index 0 is a/ under its new name b/, and index 1 is b/ under its new name c/, in the
			// order the assertion above lists them.
			ZipEntry renamedA = (ZipEntry) root.get(0);
			assertTrue(structure.isFolder(renamedA));
			List children = structure.getChildren(renamedA);
			assertEquals("[b/x.txt]", names(children).toString());
			// Content "a/x.txt" shows that b/x.txt is read from archive entry a/x.txt.
			assertEquals("a/x.txt", new String(structure.getContents(children.get(0)).readAllBytes(), StandardCharsets.UTF_8));
			children = structure.getChildren(root.get(1));
			assertEquals("[c/y.txt]", names(children).toString());
			assertEquals("b/y.txt", new String(structure.getContents(children.get(0)).readAllBytes(), StandardCharsets.UTF_8));
		} finally {
			file.delete();
		}
	}
}
