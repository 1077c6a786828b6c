package org.welvelix.eclipse.core.common;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Helpers shared by the portal configuration model and the editors: comparing strings, finding
 * an object in an array, and reading and writing the text of a workspace file.
 */
public class Utils {

	/**
	 * @return true when both strings are null, or both are equal
	 */
	public static boolean isEquivalentString(String pFirst, String pSecond) {
		// Null-safe: two nulls are equal, null and a string are not.
		return pFirst == null ? pSecond == null : pFirst.equals(pSecond);
	}

	/**
	 * @return the index of the very object in the array, -1 when it is not there
	 */
	public static int getIndexOf(Object pObject, Object[] pArray) {
		if (pArray == null)
			return -1;
		for (int i = 0; i < pArray.length; i++) {
			// Identity, not equals: an equal but distinct object is not found.
			if (pArray[i] == pObject)
				return i;
		}
		return -1;
	}

	public static String getFileContent(IFile pFile) throws IOException {
		try {
			// Forced, so a file out of sync with the file system is still read.
			InputStream in = pFile.getContents(true);
			try {
				// Decoded with the file's charset, the inherited one when none is set on the file.
				return new String(in.readAllBytes(), pFile.getCharset());
			} finally {
				in.close();
			}
		} catch (CoreException e) {
			// Wrapped so callers handle a single exception type.
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Writes the content in the file's charset; a file that does not exist is created as UTF-8.
	 */
	public static void setFileContent(IFile pFile, String pContent, IProgressMonitor pMonitor) throws CoreException {
		if (pFile.exists()) {
			// Forced, and the previous content is kept in the local history.
			pFile.setContents(new ByteArrayInputStream(pContent.getBytes(Charset.forName(pFile.getCharset()))), true, true, pMonitor);
		} else {
			pFile.create(new ByteArrayInputStream(pContent.getBytes(StandardCharsets.UTF_8)), true, pMonitor);
			// The charset is recorded after creation so later reads decode the bytes as the UTF-8
			// they were written in.
			pFile.setCharset("UTF-8", pMonitor);
		}
	}
}
