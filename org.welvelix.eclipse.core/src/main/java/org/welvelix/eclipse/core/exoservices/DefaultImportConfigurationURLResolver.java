package org.welvelix.eclipse.core.exoservices;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Resolves imports the way the portal's configuration manager names them:
 * <ul>
 * <li><code>war:/conf/x.xml</code> is taken from the WEB-INF folder of the webapp holding the
 * importing file (<code>WEB-INF/conf/x.xml</code>); an importing file outside a webapp can not
 * resolve it,</li>
 * <li><code>jar:/conf/x.xml</code> and <code>classpath:/conf/x.xml</code> are taken from the jar
 * holding the importing file; an importing file outside a jar can not resolve them,</li>
 * <li>a full URL (<code>file:</code>, <code>http:</code>, ...) is used as it is,</li>
 * <li>anything else is relative to the importing file.</li>
 * </ul>
 */
public class DefaultImportConfigurationURLResolver implements IImportConfigurationURLResolver {

	private static final String WAR_PREFIX = "war:";

	private static final String JAR_PREFIX = "jar:/";

	private static final String CLASSPATH_PREFIX = "classpath:";

	private static final String WEB_INF = "/WEB-INF";

	/**
	 * @see org.welvelix.eclipse.core.exoservices.IImportConfigurationURLResolver#resolve(URL, String)
	 */
	public URL resolve(URL pConfigurationURL, String pImport) throws MalformedURLException {
		// A blank import resolves to null, so it is skipped.
		if (pImport == null || pImport.trim().length() < 1) {
			return null;
		}
		String path = pImport.trim();
		String base = pConfigurationURL.toString();

		if (path.startsWith(WAR_PREFIX)) {
			// The slash keeps a folder such as "/WEB-INFO" from matching.
			// "file:/srv/app/WEB-INF/conf/c.xml" with "war:/conf/x.xml" gives
			// "file:/srv/app/WEB-INF/conf/x.xml".
			int webInf = base.indexOf(WEB_INF + "/");
			if (webInf < 0) {
				return null;
			}
			return new URL(base.substring(0, webInf + WEB_INF.length()) + withLeadingSlash(path.substring(WAR_PREFIX.length())));
		}
		// "jar:" without a slash, as in "jar:file:/a.jar!/x.xml", does not match here and is used
		// as a full URL below.
		if (path.startsWith(JAR_PREFIX) || path.startsWith(CLASSPATH_PREFIX)) {
			int jarSeparator = base.indexOf("!/");
			if (!base.startsWith("jar:") || jarSeparator < 0) {
				return null;
			}
			String entry = path.startsWith(JAR_PREFIX) ? path.substring(JAR_PREFIX.length()) : path.substring(CLASSPATH_PREFIX.length());
			// The "!" is kept: "jar:file:/l/a.jar!/conf/c.xml" with "classpath:conf/x.xml" gives
			// "jar:file:/l/a.jar!/conf/x.xml".
			return new URL(base.substring(0, jarSeparator + 1) + withLeadingSlash(entry));
		}
		// A colon after the first character is taken as the end of a scheme.
		if (path.indexOf(':') > 0) {
			return new URL(path);
		}
		// Relative to the importing file: "other.xml" is looked up next to it.
		return new URL(pConfigurationURL, path);
	}

	private String withLeadingSlash(String pPath) {
		return pPath.startsWith("/") ? pPath : "/" + pPath;
	}
}
