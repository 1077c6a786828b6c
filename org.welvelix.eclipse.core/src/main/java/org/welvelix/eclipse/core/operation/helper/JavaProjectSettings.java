/*
 * Holds the source, binary and library folder chosen for one candidate Java project and the files
 * providers that feed it. Adding a provider, singly or as a whole array, first registers rename
 * entries on that provider's structure provider, mapping the provider's own folders onto the
 * folders held here. The provider is then stored both in this class's typed list and in the
 * inherited ProjectSettings list.
 */
package org.welvelix.eclipse.core.operation.helper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.welvelix.eclipse.core.filesprovider.JavaProjectFilesProvider;

/**
 * <p>This helper class stores settings including project files providers and
 * source folder, binary folder and library folder for each potential web project
 * in related src project.</p>
 */

public class JavaProjectSettings extends ProjectSettings {
    public static final String CLASS_VERSION = "$Id: JavaProjectSettings.java,v 1.1 2004/04/19 03:45:48 devuser Exp $";
    /**
     * Created lazily; the getter returns an empty array while it is still null.
     */
    private List mJavaProjectFilesProviders;
    private IPath mSourceFolder;
    private IPath mBinaryFolder;
    private IPath mLibraryFolder;

    public JavaProjectSettings(IPath pParentFolder, IPath pSourceFolder,
        IPath pBinaryFolder, IPath pLibraryFolder) {
        super(pParentFolder);

        mSourceFolder = pSourceFolder;
        mBinaryFolder = pBinaryFolder;
        mLibraryFolder = pLibraryFolder;
    }

    public void addJavaProjectFilesProvider(JavaProjectFilesProvider pProvider) {
        if (mJavaProjectFilesProviders == null) {
            mJavaProjectFilesProviders = new ArrayList();
        }

        // Renaming runs before the provider is stored, so its structure provider already carries
        // the mappings once the provider is visible through either list. A null provider fails
        // here with a NullPointerException.
        addRenaming(pProvider);

        mJavaProjectFilesProviders.add(pProvider);
        addProjectFilesProvider(pProvider);
    }

    public JavaProjectFilesProvider[] getJavaProjectFilesProviders() {
        if (mJavaProjectFilesProviders == null) {
            return new JavaProjectFilesProvider[0];
        }

        JavaProjectFilesProvider[] result = new JavaProjectFilesProvider[mJavaProjectFilesProviders.size()];
        result = (JavaProjectFilesProvider[]) mJavaProjectFilesProviders.toArray(result);

        return result;
    }

    public void setJavaProjectFilesProviders(
        JavaProjectFilesProvider[] pProviders) {
        if (mJavaProjectFilesProviders == null) {
            mJavaProjectFilesProviders = new ArrayList();
        } else {
            mJavaProjectFilesProviders.clear();
        }

        if (pProviders == null || pProviders.length < 1) {
            return;
        }

        final int sizei = pProviders.length;

        for (int i = 0; i < sizei; i++) {
            addRenaming(pProviders[i]);
            mJavaProjectFilesProviders.add(pProviders[i]);
            addProjectFilesProvider(pProviders[i]);
        }
    }

    /**
     * For each of the three folders, a rename entry is added only when both the provider's folder
     * and this object's folder are non-null and differ. For example, a provider source folder
     * src/java against a settings source folder src adds the mapping src/java to src, while equal
     * or missing folders add nothing. WebappProjectSettings overrides this hook to add the same
     * check for the web folder.
     */
    protected void addRenaming(JavaProjectFilesProvider pProvider) {
        IPath providerSource = pProvider.getSourceFolder();

        if ((providerSource != null) && (mSourceFolder != null) &&
                !mSourceFolder.equals(providerSource)) {
            pProvider.getStructureProvider().addRenameEntry(providerSource,
                mSourceFolder);
        }

        IPath providerBinary = pProvider.getBinaryFolder();

        if ((providerBinary != null) && (mBinaryFolder != null) &&
                !mBinaryFolder.equals(providerBinary)) {
            pProvider.getStructureProvider().addRenameEntry(providerBinary,
                mBinaryFolder);
        }

        IPath providerLibrary = pProvider.getLibraryFolder();

        if ((providerLibrary != null) && (mLibraryFolder != null) &&
                !mLibraryFolder.equals(providerLibrary)) {
            pProvider.getStructureProvider().addRenameEntry(providerLibrary,
                mLibraryFolder);
        }
    }

    public IPath getBinaryFolder() {
        return mBinaryFolder;
    }

    public IPath getSourceFolder() {
        return mSourceFolder;
    }

    public IPath getLibraryFolder() {
        return mLibraryFolder;
    }
}
