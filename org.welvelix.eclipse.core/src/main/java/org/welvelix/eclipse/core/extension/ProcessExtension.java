package org.welvelix.eclipse.core.extension;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * Walks the contributions of an extension point and hands each of their top-level configuration
 * elements to a processor.
 */
public class ProcessExtension {

	/**
	 * Calls the processor once for every top-level configuration element of every extension of
	 * the extension point. An unknown extension point gives no calls.
	 * 
	 * @param pExtensionPointId
	 *            the full id of the extension point
	 * @param pProcessor
	 *            the processor of the elements
	 * @param pResultCollector
	 *            the container passed on to the processor for its results
	 */
	public static void process(String pExtensionPointId, IExtensionProcessor pProcessor, Object pResultCollector) {
		IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(pExtensionPointId);
		if (extensionPoint == null) {
			return;
		}
		IExtension[] extensions = extensionPoint.getExtensions();
		// Extensions are visited in the order the registry returns them, and each one's elements
		// in its own order. The same collector goes to every call, so results build up across
		// contributions.
		for (int i = 0; i < extensions.length; i++) {
			IConfigurationElement[] members = extensions[i].getConfigurationElements();
			for (int j = 0; j < members.length; j++) {
				pProcessor.process(extensions[i], members[j], pResultCollector);
			}
		}
	}
}
