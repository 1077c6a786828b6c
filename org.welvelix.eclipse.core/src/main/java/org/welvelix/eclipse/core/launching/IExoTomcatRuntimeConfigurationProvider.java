/*
 * Provider contract for the eXo extension point that ExoLaunching loads, overloading
 * getConfiguration to take an eXo location and return an eXo configuration.
 */
package org.welvelix.eclipse.core.launching;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.launching.IVMInstall;

public interface IExoTomcatRuntimeConfigurationProvider extends
        ITomcatRuntimeConfigurationProvider {
    public static final String CLASS_VERSION = "$Id: IExoTomcatRuntimeConfigurationProvider.java,v 1.1 2004/09/20 01:39:14 jdoe Exp $";

    public IExoTomcatRuntimeConfiguration getConfiguration(IExoTomcatLocation pLocation,
            IVMInstall pVMInstall) throws CoreException;
}
