package org.welvelix.eclipse.core.extension;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;

/**
 * Handles the contributions to one extension point, one configuration element at a time, on
 * behalf of ProcessExtension.
 */
public interface IExtensionProcessor {

	/**
	 * Processes one top-level configuration element of a contribution.
	 * 
	 * @param pExtension
	 *            the extension (contribution) the element belongs to
	 * @param pMember
	 *            the top-level configuration element of the extension
	 * @param pResultCollector
	 *            the container that the processor fills with its results
	 */
	public void process(IExtension pExtension, IConfigurationElement pMember, Object pResultCollector);
}
