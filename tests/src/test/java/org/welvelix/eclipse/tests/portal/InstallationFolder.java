package org.welvelix.eclipse.tests.portal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds a small eXo Tomcat installation in a temporary folder, laid out as ExoTomcatInstallationInfo
 * and ServicesInspector read it: jars in common/lib carrying conf/.../configuration.xml, and the
 * portal webapp's WEB-INF/conf/configuration.xml.
 */
public class InstallationFolder {

	public final File mRoot;

	public InstallationFolder(File pRoot) {
		mRoot = pRoot;
	}

	/**
	 * A null key leaves out the key element. All values are inserted as they are, without XML
	 * escaping.
	 */
	public static String component(String pKey, String pType, String pInitParams) {
		return "<component>" + (pKey == null ? "" : "<key>" + pKey + "</key>") + "<type>" + pType + "</type>"
				+ "<init-params>" + pInitParams + "</init-params></component>";
	}

	public static String valueParam(String pName, String pValue) {
		return "<value-param><name>" + pName + "</name><value>" + pValue + "</value></value-param>";
	}

	/**
	 * Wraps one values-param holding a single value in global-init-params.
	 */
	public static String globalParam(String pName, String pValue) {
		return "<global-init-params><values-param><name>" + pName + "</name><value>" + pValue
				+ "</value></values-param></global-init-params>";
	}

	/**
	 * Writes a jar into common/lib holding configuration files: entry path, content, entry path,
	 * content...; each content is wrapped in a configuration element.
	 */
	public void jar(String pName, String... pEntries) throws IOException {
		File lib = new File(mRoot, "common/lib");
		lib.mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(lib, pName)))) {
			// Arguments come in pairs of entry path and content. An odd count makes pEntries[i +
			// 1] throw ArrayIndexOutOfBoundsException.
			for (int i = 0; i < pEntries.length; i += 2) {
				out.putNextEntry(new ZipEntry(pEntries[i]));
				out.write(configuration(pEntries[i + 1]).getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
	}

	/**
	 * Writes a configuration file under the installation.
	 */
	public File file(String pPath, String pContent) throws IOException {
		File file = new File(mRoot, pPath);
		// Creates the missing directories. An existing directory is left as it is.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), configuration(pContent).getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/**
	 * The declared UTF-8 encoding matches the bytes written by the callers.
	 */
	private static String configuration(String pContent) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<configuration>" + pContent + "</configuration>";
	}
}
