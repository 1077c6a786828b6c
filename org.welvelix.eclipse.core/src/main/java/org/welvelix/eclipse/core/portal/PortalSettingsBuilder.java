package org.welvelix.eclipse.core.portal;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.welvelix.eclipse.core.ExoCorePlugin;
import org.welvelix.eclipse.core.common.Utils;
import org.welvelix.eclipse.core.exoservices.Configuration;
import org.welvelix.eclipse.core.exoservices.IWelveLixInstallationInfo;
import org.welvelix.eclipse.core.exoservices.IImportConfigurationURLResolver;
import org.welvelix.eclipse.core.exoservices.ServicesInspector;
import org.welvelix.eclipse.core.exoservices.ServicesMerger;

/**
 * This class is responsible for building and serializing the portal settings
 */
public class PortalSettingsBuilder {

	/**
	 * Total work is 50 units, with 10 for each of five sub-scans. The common portal services are
	 * scanned twice: one result becomes the default configuration and a separate copy goes into
	 * the merge, so the two never share nodes.
	 */
	public static PortalSettings scanPlatform(
			IWelveLixInstallationInfo pInstallationInfo,
			IImportConfigurationURLResolver pResolver, IProgressMonitor pMonitor)
			throws CoreException {

		// A null monitor is allowed and is replaced by a no-op monitor.
		if (pMonitor == null) {
			pMonitor = new NullProgressMonitor();
		}

		ServicesInspector inspector = new ServicesInspector(pInstallationInfo,
				pResolver);

		PortalSettings settings = new PortalSettings();
		try {
			pMonitor.beginTask("", 50);
			settings
					.setRootConfiguration(getRootConfiguration(inspector, pMonitor, 10));

			settings.setDefaultPortalConfiguration(getCommonPortalServices(inspector,
					pMonitor, 10));

			settings.setPortalSessionConfiguration(getCommonPortalSessionServices(
					inspector, pMonitor, 10));

			ServicesMerger merger = new ServicesMerger();
			// Merge order: common services are added first, then the portal services.
			merger.add(getCommonPortalServices(inspector, pMonitor, 10));
			merger.add(getPortalServices(inspector, pMonitor, 10));
			settings.setCustomPortalConfiguration(merger.getMergedServices());
		} catch (IOException e) {
			// done is also called on the failure path so progress reporting ends before the
			// exception is thrown.
			pMonitor.done();
			IStatus status = ExoCorePlugin
					.createErrorStatus(
							"Could not scan the eXo Platform installation directory for available services. Please make sure that you have the correct path specified.",
							e);
			throw new CoreException(status);
		}

		pMonitor.done();
		return settings;
	}

	public static void writeTo(PortalSettings pSettings, IFile pFile)
			throws CoreException {
		// Transient fields are not serialized, so listeners and the dirty flag are not written
		// out.
		XStream xstream = new XStream(new DomDriver());
		String content = xstream.toXML(pSettings);
		Utils.setFileContent(pFile, content, null);
	}

	public static PortalSettings readFrom(IFile pFile) throws CoreException {
		try {
			String content = Utils.getFileContent(pFile);
			XStream xstream = new XStream(new DomDriver());
			// Under OSGi neither XStream's own class loader nor the thread's context class loader
			// sees the settings classes, so they are loaded through this plug-in's class loader.
			xstream.setClassLoader(PortalSettingsBuilder.class.getClassLoader());
			// Deserialization is limited to the XStream default security allow-list plus types
			// under the org.welvelix.eclipse.core package tree.
			XStream.setupDefaultSecurity(xstream);
			xstream.allowTypesByWildcard(new String[] { "org.welvelix.eclipse.core.**" });
			return (PortalSettings) xstream.fromXML(content);
		} catch (IOException e) {
			IStatus status = ExoCorePlugin.createErrorStatus(
					"unable to read the portal settings", e);
			throw new CoreException(status);
		}
	}

	/**
	 * Returns the root services, marked read-only
	 * 
	 * @return Configuration describing those services
	 * @throws IOException
	 */
	private static Configuration getRootConfiguration(ServicesInspector pInspector,
			IProgressMonitor pMonitor, int pWorkUnits) throws IOException {
		// The sub-monitor consumes pWorkUnits of the parent's work and puts the main task label in
		// front of subtask labels.
		Configuration config = pInspector.getRootServices(new SubProgressMonitor(
				pMonitor, pWorkUnits, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
		config.setReadOnly(true);
		return config;
	}

	/**
	 * Returns the common portal services, with their global params marked sticky
	 * 
	 * @return Configuration describing those services
	 * @throws IOException
	 */
	private static Configuration getCommonPortalServices(
			ServicesInspector pInspector, IProgressMonitor pMonitor, int pWorkUnits)
			throws IOException {
		Configuration config = pInspector.getCommonPortalServices(new SubProgressMonitor(
				pMonitor, pWorkUnits,
				SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
		config.markGlobalParamsSticky();

		return config;
	}

	/**
	 * Returns the common portal session services, marked read-only
	 * 
	 * @return Configuration describing those services
	 * @throws IOException
	 */
	private static Configuration getCommonPortalSessionServices(
			ServicesInspector pInspector, IProgressMonitor pMonitor, int pWorkUnits)
			throws IOException {
		Configuration config = pInspector.getCommonPortalSessionServices(new SubProgressMonitor(
				pMonitor, pWorkUnits,
				SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
		config.setReadOnly(true);
		return config;
	}

	/**
	 * Returns the portal services
	 * 
	 * @return Configuration describing those services
	 * @throws IOException
	 */
	private static Configuration getPortalServices(ServicesInspector pInspector,
			IProgressMonitor pMonitor, int pWorkUnits) throws IOException {
		Configuration config = pInspector.getPortalServices(new SubProgressMonitor(
				pMonitor, pWorkUnits,
				SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
		return config;
	}

}
