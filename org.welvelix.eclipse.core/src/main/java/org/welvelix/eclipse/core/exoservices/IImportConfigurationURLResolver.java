package org.welvelix.eclipse.core.exoservices;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Turns the text of an <code>&lt;import&gt;</code> element of a configuration file into the URL
 * of the imported file.
 */
public interface IImportConfigurationURLResolver {

	/**
	 * @param pConfigurationURL
	 *          the URL of the configuration file that holds the import
	 * @param pImport
	 *          the text of the import element
	 * @return the URL of the imported file, or <code>null</code> when it can not be located, in
	 *         which case the import is skipped
	 * @throws MalformedURLException
	 *           when the import gives a URL that is not well formed
	 */
	public URL resolve(URL pConfigurationURL, String pImport) throws MalformedURLException;
}
