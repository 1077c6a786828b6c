/*
 * Wraps a Tomcat runtime configuration and adds eXo extras to it. The constructor merges
 * everything once. The VM arguments of the wrapped configuration come first and the eXo arguments
 * follow. Common and default-webapps libraries are combined through
 * ExoLaunching.appendRuntimeClasspathEntries, with the Tomcat entries passed first. Those three
 * results are kept in fields, and every other getter reads straight through to the wrapped
 * configuration at call time.
 */
package org.welvelix.eclipse.core.launching.provider;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.launching.IRuntimeClasspathEntry;
import org.welvelix.eclipse.core.launching.ExoLaunching;
import org.welvelix.eclipse.core.launching.IExoTomcatRuntimeConfiguration;
import org.welvelix.eclipse.core.launching.ITomcatRuntimeConfiguration;
import org.welvelix.eclipse.core.launching.VMArgument;
import org.welvelix.eclipse.core.launching.VMArgumentsContainer;

public class ExoTomcatRuntimeConfiguration implements IExoTomcatRuntimeConfiguration
{
    public static final String CLASS_VERSION = "$Id: ExoTomcatRuntimeConfiguration.java,v 1.1 2004/09/20 01:39:14 devuser Exp $";

    /**
     * Source of every value this class does not merge; it must be non-null, because the
     * constructor calls it at once.
     */
    private ITomcatRuntimeConfiguration mTomcatConfig;
    private VMArgument[] mVMArguments;
    private IRuntimeClasspathEntry[] mCommonLibraries;
    private IRuntimeClasspathEntry[] mDefaultWebappsLibraries;

    public ExoTomcatRuntimeConfiguration(ITomcatRuntimeConfiguration pTomcatRuntimeConfiguration, IRuntimeClasspathEntry[] pExoCommonLibraries, IRuntimeClasspathEntry[] pExoDefaultWebappsLibraries, VMArgument[] pExoVMArgument)
    {
        super();

        mTomcatConfig = pTomcatRuntimeConfiguration;

        VMArgument[] tomcatVMAgruments = mTomcatConfig.getVMArguments();
        // A null eXo array becomes an empty one so the second append always receives an array;
        // with no eXo arguments the result holds only Tomcat's arguments.
        if(pExoVMArgument == null)
            pExoVMArgument = new VMArgument[0];

        {
            VMArgumentsContainer container = new VMArgumentsContainer();

            // Append tomcat's arguments, and then exo's arguments
            container.appendVMArguments(tomcatVMAgruments);
            container.appendVMArguments(pExoVMArgument);

            // The merged array is taken once here, and getVMArguments returns this same array on
            // every call rather than rebuilding it.
            mVMArguments = container.getVMArguments();
        }

        // The eXo libraries are passed as given, null included, with the Tomcat entries as the
        // first argument; the same applies to the default-webapps libraries on the next line.
        mCommonLibraries = ExoLaunching.appendRuntimeClasspathEntries(mTomcatConfig.getCommonLibraries(), pExoCommonLibraries);
        mDefaultWebappsLibraries = ExoLaunching.appendRuntimeClasspathEntries(mTomcatConfig.getDefaultWebappsLibraries(), pExoDefaultWebappsLibraries);
    }

    public String getConfigurationId()
    {
        return mTomcatConfig.getConfigurationId();
    }

    public String getConfigurationName()
    {
        return mTomcatConfig.getConfigurationName();
    }

    public String getMainTypeName()
    {
        return mTomcatConfig.getMainTypeName();
    }

    public String[] getStartupProgramArguments()
    {
        return mTomcatConfig.getStartupProgramArguments();
    }

    public String[] getShutdownProgramArguments()
    {
        return mTomcatConfig.getShutdownProgramArguments();
    }

    public IPath getWorkingDirectory()
    {
        return mTomcatConfig.getWorkingDirectory();
    }

    public IRuntimeClasspathEntry[] getBinLibraries()
    {
        return mTomcatConfig.getBinLibraries();
    }

    public IRuntimeClasspathEntry[] getServerLibraries()
    {
        return mTomcatConfig.getServerLibraries();
    }

    public IRuntimeClasspathEntry[] getCommonLibraries()
    {
        return mCommonLibraries;
    }

    public IRuntimeClasspathEntry[] getSharedLibraries()
    {
        return mTomcatConfig.getSharedLibraries();
    }

    public IRuntimeClasspathEntry[] getServerWebappsLibraries()
    {
        return mTomcatConfig.getServerWebappsLibraries();
    }

    public IRuntimeClasspathEntry[] getDefaultWebappsLibraries()
    {
        return mDefaultWebappsLibraries;
    }

    public IRuntimeClasspathEntry[] getClasspathLibraries()
    {
        return mTomcatConfig.getClasspathLibraries();
    }

    public IRuntimeClasspathEntry[] getEndorsedLibraries()
    {
        return mTomcatConfig.getEndorsedLibraries();
    }

    public VMArgument[] getVMArguments()
    {
        return mVMArguments;
    }
}
