package org.welvelix.eclipse.core.exoservices;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

/**
 * Finds a given entry in the jars of one library folder.
 */
public class JarsScanner {

	private final File mFolder;

	/**
	 * @param pFolder
	 *          the path of the library folder
	 */
	public JarsScanner(String pFolder) {
		mFolder = new File(pFolder);
	}

	/**
	 * Looks for the entry in each jar of the folder (not in its sub folders), in the order of the
	 * jar file names.
	 * 
	 * @param pEntry
	 *          the path of the entry in the jar, for example "/conf/configuration.xml"
	 * @return the <code>jar:</code> URLs of the entry, one for each jar holding it; empty when the
	 *         folder does not exist
	 * @throws IOException
	 *           when a jar can not be read
	 */
	public List scan(String pEntry) throws IOException {
		List result = new ArrayList();
		File[] jars = mFolder.listFiles(new FilenameFilter() {
			public boolean accept(File pDir, String pName) {
				// Case-insensitive: "A.JAR" is scanned too.
				return pName.toLowerCase().endsWith(".jar");
			}
		});
		// listFiles gives null when the folder is missing or is not a directory.
		if (jars == null) {
			return result;
		}
		// listFiles gives no order; sorting makes the scan order, and so the merge order, stable.
		Arrays.sort(jars);
		// Zip entry names have no leading slash: "/conf/configuration.xml" is looked up as
		// "conf/configuration.xml".
		String entryName = pEntry.startsWith("/") ? pEntry.substring(1) : pEntry;
		for (int i = 0; i < jars.length; i++) {
			ZipFile jar = new ZipFile(jars[i]);
			try {
				if (jar.getEntry(entryName) != null) {
					// For example "jar:file:/lib/a.jar!/conf/configuration.xml".
					result.add(new URL("jar:" + jars[i].toURI() + "!/" + entryName));
				}
			} finally {
				// Closed even when the lookup fails.
				jar.close();
			}
		}
		return result;
	}
}
