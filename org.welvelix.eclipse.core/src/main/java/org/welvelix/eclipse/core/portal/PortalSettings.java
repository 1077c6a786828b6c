package org.welvelix.eclipse.core.portal;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.welvelix.eclipse.core.exoservices.Configuration;
import org.welvelix.eclipse.core.portal.model.INode;

/**
 * This class holds both the specific settings for a portal and its available
 * services configurations. The configurations held are the root
 * configuration, the default portal configuration, the portal session
 * configuration and the custom portal configuration.
 */
public class PortalSettings {

	/**
	 * Transient, so after deserialization this map is null until a listener is added. That is why
	 * the fire methods check it for null and addListener creates it on demand.
	 */
	private transient Map mConfigurationChangedListenersMap;

	/**
	 * Transient, so a deserialized settings object always starts out clean.
	 */
	private transient boolean mDirty;

	private String mContextRoot;

	private String mInstallationDirectory;

	private String mJDKVersion;

	private Configuration mCustomPortalConfiguration;

	private Configuration mDefaultPortalConfiguration;

	private Configuration mPortalSessionConfiguration;

	private Configuration mRootConfiguration;

	public PortalSettings() {
		mDirty = false;
		mConfigurationChangedListenersMap = new HashMap();
	}

	/**
	 * @return Returns the customPortalConfiguration.
	 */
	public Configuration getCustomPortalConfiguration() {
		return mCustomPortalConfiguration;
	}

	/**
	 * @param pCustomPortalConfiguration
	 *          The customPortalConfiguration to set.
	 */
	public void setCustomPortalConfiguration(Configuration pCustomPortalConfiguration) {
		mCustomPortalConfiguration = pCustomPortalConfiguration;
	}

	/**
	 * @return Returns the defaultPortalConfiguration.
	 */
	public Configuration getDefaultPortalConfiguration() {
		return mDefaultPortalConfiguration;
	}

	/**
	 * @param pDefaultPortalConfiguration
	 *          The defaultPortalConfiguration to set.
	 */
	public void setDefaultPortalConfiguration(Configuration pDefaultPortalConfiguration) {
		mDefaultPortalConfiguration = pDefaultPortalConfiguration;
	}

	/**
	 * @return Returns the portalSessionConfiguration.
	 */
	public Configuration getPortalSessionConfiguration() {
		return mPortalSessionConfiguration;
	}

	/**
	 * @param pPortalSessionConfiguration
	 *          The portalSessionConfiguration to set.
	 */
	public void setPortalSessionConfiguration(Configuration pPortalSessionConfiguration) {
		mPortalSessionConfiguration = pPortalSessionConfiguration;
	}

	/**
	 * @return Returns the rootConfiguration.
	 */
	public Configuration getRootConfiguration() {
		return mRootConfiguration;
	}

	/**
	 * @param pRootConfiguration
	 *          The rootConfiguration to set.
	 */
	public void setRootConfiguration(Configuration pRootConfiguration) {
		mRootConfiguration = pRootConfiguration;
	}

	/**
	 * @return Returns the installationDirectory.
	 */
	public String getInstallationDirectory() {
		return mInstallationDirectory;
	}

	/**
	 * @param pInstallationDirectory
	 *          The installationDirectory to set.
	 */
	public void setInstallationDirectory(String pInstallationDirectory) {
		mInstallationDirectory = pInstallationDirectory;
	}

	/**
	 * @return Returns the jDKVersion.
	 */
	public String getJDKVersion() {
		return mJDKVersion;
	}

	/**
	 * @param pJDKVersion
	 *          The jDKVersion to set.
	 */
	public void setJDKVersion(String pJDKVersion) {
		mJDKVersion = pJDKVersion;
	}

	/**
	 * @return Returns the contextRoot.
	 */
	public String getContextRoot() {
		return mContextRoot;
	}

	/**
	 * @param pContextRoot
	 *          The contextRoot to set.
	 */
	public void setContextRoot(String pContextRoot) {
		mContextRoot = pContextRoot;
	}

	/**
	 * Mark this portal settings object dirty
	 */
	public void markDirty() {
		mDirty = true;
	}

	/**
	 * @return true if the portal settings object has been modified
	 */
	public boolean isDirty() {
		return mDirty;
	}

	/**
	 * Mark this portal settings object clean
	 */
	public void markClean() {
		mDirty = false;
	}

	/**
	 * Fire element added events to any listeners attached to the config's root
	 * configuration. The managed configurations are:
	 * <ul>
	 * <li>mRootConfiguration</li>
	 * <li>mDefaultPortalConfiguration</li>
	 * <li>mPortalSessionConfiguration</li>
	 * <li>mCustomPortalConfiguration</li>
	 * </ul>
	 * 
	 * @param pElement
	 */
	public void fireConfigurationElementAdded(Object pElement) {
		// find the root of the tree upon which the change occured
		Configuration config = findConfiguration(pElement);

		if (config != null && mConfigurationChangedListenersMap != null) {
			Set listeners = (Set) mConfigurationChangedListenersMap.get(config);
			if (listeners != null) {
				Iterator iterator = listeners.iterator();
				while (iterator.hasNext()) {
					IPortalSettingsConfigurationChangedListener listener = (IPortalSettingsConfigurationChangedListener) iterator
							.next();
					listener.ConfigurationElementAdded(pElement);
				}
			}
		}
	}

	/**
	 * Fire element updated events to any listeners attached to the config's root
	 * configuration. The managed configurations are:
	 * <ul>
	 * <li>mRootConfiguration</li>
	 * <li>mDefaultPortalConfiguration</li>
	 * <li>mPortalSessionConfiguration</li>
	 * <li>mCustomPortalConfiguration</li>
	 * </ul>
	 * 
	 * @param pElement
	 */
	public void fireConfigurationElementUpdated(Object pElement) {
		// find the root of the tree upon which the update occured
		Configuration config = findConfiguration(pElement);

		if (config != null && mConfigurationChangedListenersMap != null) {
			Set listeners = (Set) mConfigurationChangedListenersMap.get(config);
			if (listeners != null) {
				Iterator iterator = listeners.iterator();
				while (iterator.hasNext()) {
					IPortalSettingsConfigurationChangedListener listener = (IPortalSettingsConfigurationChangedListener) iterator
							.next();
					listener.ConfigurationElementUpdated(pElement);
				}
			}
		}
	}

	/**
	 * Fire element removed events to any listeners attached to the config's root
	 * configuration. The managed configurations are:
	 * <ul>
	 * <li>mRootConfiguration</li>
	 * <li>mDefaultPortalConfiguration</li>
	 * <li>mPortalSessionConfiguration</li>
	 * <li>mCustomPortalConfiguration</li>
	 * </ul>
	 * 
	 * @param pParent
	 * @param pChild
	 */
	public void fireConfigurationElementRemoved(Object pParent, Object pChild) {
		// find the root of the tree upon which the removal occured
		Configuration config = findConfiguration(pParent);

		if (config != null && mConfigurationChangedListenersMap != null) {
			Set listeners = (Set) mConfigurationChangedListenersMap.get(config);
			if (listeners != null) {
				Iterator iterator = listeners.iterator();
				while (iterator.hasNext()) {
					IPortalSettingsConfigurationChangedListener listener = (IPortalSettingsConfigurationChangedListener) iterator
							.next();
					listener.ConfigurationElementRemoved(pParent, pChild);
				}
			}
		}
	}

	/**
	 * A listener is registered only for one of the four configurations held right now, compared by
	 * identity. A null or unmanaged configuration is silently ignored, and adding the same
	 * listener twice still stores it once.
	 */
	public void addConfigurationChangedListener(Configuration pConfig,
			IPortalSettingsConfigurationChangedListener pListener) {
		if (pListener == null) {
			return;
		}
		if (!isManagedConfiguration(pConfig)) {
			return;
		}
		mConfigurationChangedListenersMap = addListener(
				mConfigurationChangedListenersMap, pConfig, pListener);
	}

	public void removeConfigurationChangedListener(Configuration pConfig,
			IPortalSettingsConfigurationChangedListener pListener) {
		if (pListener == null) {
			return;
		}
		if (!isManagedConfiguration(pConfig)) {
			return;
		}

		removeListener(mConfigurationChangedListenersMap, pConfig, pListener);
	}

	/**
	 * Removes the listener from every configuration it was registered with.
	 */
	public void removeConfigurationChangedListener(
			IPortalSettingsConfigurationChangedListener pListener) {
		removeListener(mConfigurationChangedListenersMap, pListener);
	}

	/**
	 * Recurses through getParent until it reaches a Configuration. It returns null for a null
	 * value, a non-INode value, or a chain that ends without one.
	 */
	public static Configuration findConfiguration(Object pNode) {
		if (pNode == null || !(pNode instanceof INode)) {
			return null;
		}

		if (pNode instanceof Configuration) {
			return (Configuration) pNode;
		}
		INode node = (INode) pNode;
		return findConfiguration(node.getParent());
	}

	private void removeListener(Map pMap, Object pListener) {
		if (pMap == null || pListener == null) {
			return;
		}
		// remove listener for ALL keys
		Collection values = pMap.values();
		Iterator iterator = values.iterator();
		while (iterator.hasNext()) {
			Set listeners = (Set) iterator.next();
			listeners.remove(pListener);
		}
	}

	private void removeListener(Map pMap, Object pKey, Object pListener) {
		if (pMap == null) {
			return;
		}
		Set listeners = (Set) pMap.get(pKey);
		if (listeners == null) {
			return;
		}
		listeners.remove(pListener);
	}

	private Map addListener(Map pMap, Object pKey, Object pListener) {
		Map result = (pMap != null) ? pMap : new HashMap();

		Set listeners = (Set) result.get(pKey);
		if (listeners == null) {
			listeners = new HashSet();
		}

		listeners.add(pListener);

		result.put(pKey, listeners);

		return result;
	}

	/**
	 * Identity comparison, so an equal but distinct Configuration counts as unmanaged. If a
	 * configuration is replaced through its setter, listeners added earlier stay keyed to the old
	 * instance.
	 */
	private boolean isManagedConfiguration(Configuration pConfig) {
		if (pConfig == null) {
			return false;
		}
		return (pConfig == mRootConfiguration)
				|| (pConfig == mDefaultPortalConfiguration)
				|| (pConfig == mPortalSessionConfiguration)
				|| (pConfig == mCustomPortalConfiguration);
	}
}
