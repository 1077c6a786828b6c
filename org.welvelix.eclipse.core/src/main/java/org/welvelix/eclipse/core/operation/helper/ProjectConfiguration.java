/*
 * Keeps an ordered list of ProjectSettings for a project's local file structure, created lazily on
 * the first add or set. The getter copies the list into a new array and returns a zero-length
 * array when nothing was ever stored.
 */
package org.welvelix.eclipse.core.operation.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>This helper class stores configuration of a project local file structure.
 * It stores settings of all found projects.</p>
 */

public class ProjectConfiguration {
    public static final String CLASS_VERSION = "$Id: ProjectConfiguration.java,v 1.1 2004/04/19 03:45:48 devuser Exp $";
    private List mProjectSettings;

    public void addProjectSettings(ProjectSettings pSettings) {
        if (mProjectSettings == null) {
            mProjectSettings = new ArrayList();
        }

        mProjectSettings.add(pSettings);
    }

    public ProjectSettings[] getProjectSettings() {
        if (mProjectSettings == null) {
            return new ProjectSettings[0];
        }

        ProjectSettings[] result = new ProjectSettings[mProjectSettings.size()];
        result = (ProjectSettings[]) mProjectSettings.toArray(result);

        return result;
    }

    /**
     * Replaces the whole list: it is cleared first, and a null or empty argument leaves it empty
     * rather than unchanged.
     */
    public void setProjectSettings(ProjectSettings[] pSetting) {
        if (mProjectSettings == null) {
            mProjectSettings = new ArrayList();
        } else {
            mProjectSettings.clear();
        }

        if (pSetting == null || pSetting.length < 1) {
            return;
        }

        final int sizei = pSetting.length;

        for (int i = 0; i < sizei; i++) {
            mProjectSettings.add(pSetting[i]);
        }
    }
}
