/*
 * Contract for the providers ExoLaunching instantiates from its extension points; the lookups
 * there match getConfigurationId or getConfigurationName ignoring case.
 */
package org.welvelix.eclipse.core.launching;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.launching.IVMInstall;

public interface ITomcatRuntimeConfigurationProvider {
    public ITomcatRuntimeConfiguration getConfiguration(ITomcatLocation pLocation,
            IVMInstall pVMInstall) throws CoreException;

    public String getConfigurationName();

    public String getConfigurationId();
}
