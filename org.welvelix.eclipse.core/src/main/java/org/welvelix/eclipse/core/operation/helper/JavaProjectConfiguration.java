/*
 * Holds the Java-specific view of a project layout: classpath library entries, a default binary
 * folder and a list of JavaProjectSettings. Each settings object added through this class is also
 * appended to the inherited ProjectConfiguration list, so the generic getProjectSettings view
 * includes the Java entries as well.
 */
package org.welvelix.eclipse.core.operation.helper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;

/**
 * <p>This helper class stores configuration of a Java project local file structure:
 * the project libraries, the settings of all found Java projects and the default
 * binary folder.</p>
 */

public class JavaProjectConfiguration extends ProjectConfiguration {
    public static final String CLASS_VERSION = "$Id: JavaProjectConfiguration.java,v 1.1 2004/04/19 03:45:48 devuser Exp $";
    private IClasspathEntry[] mProjectLibraries;
    /**
     * Created lazily on the first add or set and null until then, which the getter turns into an
     * empty array.
     */
    private List mJavaProjectSettings;
    private IPath mDefaultBinaryFolder;

    public void addJavaProjectSettings(JavaProjectSettings pSettings) {
        if (mJavaProjectSettings == null) {
            mJavaProjectSettings = new ArrayList();
        }

        mJavaProjectSettings.add(pSettings);
        addProjectSettings(pSettings);
    }

    public JavaProjectSettings[] getJavaProjectSettings() {
        if (mJavaProjectSettings == null) {
            return new JavaProjectSettings[0];
        }

        JavaProjectSettings[] result = new JavaProjectSettings[mJavaProjectSettings.size()];
        result = (JavaProjectSettings[]) mJavaProjectSettings.toArray(result);

        return result;
    }

    public void setJavaProjectSettings(JavaProjectSettings[] pSetting) {
        if (mJavaProjectSettings == null) {
            mJavaProjectSettings = new ArrayList();
        } else {
            mJavaProjectSettings.clear();
        }

        // After the clear above, a null or empty argument leaves the Java list empty.
        if (pSetting == null || pSetting.length < 1) {
            return;
        }

        final int sizei = pSetting.length;

        for (int i = 0; i < sizei; i++) {
            mJavaProjectSettings.add(pSetting[i]);
            // Each entry is also appended to the inherited list through addProjectSettings.
            addProjectSettings(pSetting[i]);
        }
    }

    public IClasspathEntry[] getProjectLibraries() {
        // Returns the stored array when one was set, otherwise a new zero-length array, so callers
        // never receive null from this getter.
        return (mProjectLibraries == null ? new IClasspathEntry[0]
                : mProjectLibraries);
    }

    public void setProjectLibraries(IClasspathEntry[] pEntries) {
        mProjectLibraries = pEntries;
    }

    public IPath getDefaultBinaryFolder() {
        return mDefaultBinaryFolder;
    }

    public void setDefaultBinaryFolder(IPath pPath) {
        mDefaultBinaryFolder = pPath;
    }
}
