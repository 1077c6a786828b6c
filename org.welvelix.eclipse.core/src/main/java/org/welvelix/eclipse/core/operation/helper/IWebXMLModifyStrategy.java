package org.welvelix.eclipse.core.operation.helper;

import org.eclipse.core.resources.IFile;

/**
 * <p>Interface for a strategy deciding whether a web.xml file may be modified.</p>
 */
public interface IWebXMLModifyStrategy {
    /**
     * Interface fields are implicitly public, static and final, so every implementer inherits this
     * constant.
     */
    public static final String CLASS_VERSION = "$Id: IWebXMLModifyStrategy.java,v 1.1 2004/04/19 03:45:48 devuser Exp $";

    /**
     * Decides whether the given web.xml file may be modified.
     *
     * @param webXMLFile a web.xml file
     * @return a <code>boolean</code> indicating whether continuation is approved
     *          or not.
     */
    public boolean isOkToModify(IFile webXMLFile);
}
