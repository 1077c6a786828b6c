/*
 * Callbacks for configuration element changes; removal reports the parent and the removed child.
 */
package org.welvelix.eclipse.core.portal;

public interface IPortalSettingsConfigurationChangedListener {
	public void ConfigurationElementRemoved(Object pParent, Object pChild);

	public void ConfigurationElementAdded(Object pElement);

	public void ConfigurationElementUpdated(Object pElement);
}
