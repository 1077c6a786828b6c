/*
 * Records the parent folder of one candidate project together with the files providers gathered
 * for it. The provider list is created lazily, and getProjectFilesProviders copies it into a new
 * array, returning a zero-length array while nothing has been added. setProjectFilesProviders
 * replaces its contents. Subclasses such as JavaProjectSettings feed this list through
 * addProjectFilesProvider alongside their own typed lists.
 */
package org.welvelix.eclipse.core.operation.helper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.welvelix.eclipse.core.filesprovider.ProjectFilesProvider;

/**
 * <p>This helper class stores settings including projects files providers for each
 * potential project related to the selected folder.</p>
 */
public class ProjectSettings {
    public static final String CLASS_VERSION = "$Id: ProjectSettings.java,v 1.1 2004/04/19 03:45:48 devuser Exp $";
    private List mProjectFilesProviders;
    /**
     * Set only by the constructor; no setter exists.
     */
    private IPath mParentFolder;

    public ProjectSettings(IPath pParentFolder) {
        mParentFolder = pParentFolder;
    }

    public void addProjectFilesProvider(ProjectFilesProvider pProvider) {
        if (mProjectFilesProviders == null) {
            mProjectFilesProviders = new ArrayList();
        }

        mProjectFilesProviders.add(pProvider);
    }

    public IPath getParentFolder() {
        return mParentFolder;
    }

    public ProjectFilesProvider[] getProjectFilesProviders() {
        if (mProjectFilesProviders == null) {
            return new ProjectFilesProvider[0];
        }

        ProjectFilesProvider[] result = new ProjectFilesProvider[mProjectFilesProviders.size()];
        result = (ProjectFilesProvider[]) mProjectFilesProviders.toArray(result);

        return result;
    }

    public void setProjectFilesProviders(ProjectFilesProvider[] pProviders) {
        if (mProjectFilesProviders == null) {
            mProjectFilesProviders = new ArrayList();
        } else {
            mProjectFilesProviders.clear();
        }

        // After the clear, a null or empty argument leaves the list empty.
        if (pProviders == null || pProviders.length < 1) {
            return;
        }

        final int sizei = pProviders.length;

        for (int i = 0; i < sizei; i++) {
            mProjectFilesProviders.add(pProviders[i]);
        }
    }
}
