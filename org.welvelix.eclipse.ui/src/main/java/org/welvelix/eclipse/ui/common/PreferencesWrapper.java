package org.welvelix.eclipse.ui.common;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.welvelix.eclipse.core.ExoCorePlugin;

/**
 * Presents the preferences of the core plug-in as a JFace preference store, so that UI preference
 * pages can edit settings that the core plug-in reads.
 */
public class PreferencesWrapper extends ScopedPreferenceStore {

    /**
     * Creates a store over the instance-scope preferences of the given plug-in; values are saved
     * to the workspace when the preference dialog saves its stores.
     *
     * @param pPlugin the plug-in whose preferences are edited
     */
    public PreferencesWrapper(ExoCorePlugin pPlugin) {
        // The preference node is named after the core plug-in's symbolic name, so values stored
        // through this store are the ones the core plug-in finds in its own instance-scope
        // preferences.
        super(InstanceScope.INSTANCE, pPlugin.getBundle().getSymbolicName());
    }
}
