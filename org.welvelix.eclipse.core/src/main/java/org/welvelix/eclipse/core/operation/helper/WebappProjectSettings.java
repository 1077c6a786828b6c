package org.welvelix.eclipse.core.operation.helper;

import org.eclipse.core.runtime.IPath;
import org.welvelix.eclipse.core.filesprovider.JavaProjectFilesProvider;
import org.welvelix.eclipse.core.filesprovider.WebappProjectFilesProvider;

/**
 * <p>This helper class stores from basic JavaProjectSettings additional settings 
 * for web folders for each potential web project
 * in related src project.</p>
 * The class output folder becomes WEB-INF/classes and the library folder becomes WEB-INF/lib under
 * the web folder.
 */

public class WebappProjectSettings extends JavaProjectSettings {
    public static final String CLASS_VERSION = "$Id: WebappProjectSettings.java,v 1.1 2004/04/19 03:45:48 devuser Exp $";
    private IPath mWebFolder;

    /**
     * pWebFolder must not be null, since both derived folders come from it. For example, web gives
     * web/WEB-INF/classes and web/WEB-INF/lib.
     */
    public WebappProjectSettings(IPath pParentFolder, IPath pSourceFolder,
        IPath pWebFolder) {
        // default web application layout
        super(pParentFolder, pSourceFolder,
            pWebFolder.append("WEB-INF").append("classes"),
            pWebFolder.append("WEB-INF").append("lib"));

        mWebFolder = pWebFolder;
    }

    public IPath getWebFolder() {
        return mWebFolder;
    }

    /**
     * Only webapp providers have a web folder. Other providers get just the base source, binary
     * and library renaming.
     * @see JavaProjectSettings#addRenaming(JavaProjectFilesProvider)
     */
    protected void addRenaming(JavaProjectFilesProvider pProvider) {
        super.addRenaming(pProvider);

        if (pProvider instanceof WebappProjectFilesProvider) {
            WebappProjectFilesProvider webappProvider = (WebappProjectFilesProvider) pProvider;
            IPath providerWeb = webappProvider.getWebFolder();

            if ((providerWeb != null) && (mWebFolder != null) &&
                    !mWebFolder.equals(providerWeb)) {
                pProvider.getStructureProvider().addRenameEntry(providerWeb,
                    mWebFolder);
            }
        }
    }
}
