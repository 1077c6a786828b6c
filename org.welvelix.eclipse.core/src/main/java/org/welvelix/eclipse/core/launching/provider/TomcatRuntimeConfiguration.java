/*
 * Keeps the identity, main type name, startup and shutdown program arguments, working directory,
 * eight library groups and JVM arguments of one Tomcat runtime in fields behind the
 * ITomcatRuntimeConfiguration getters. Nothing is checked, derived or changed after the
 * constructor, so each getter returns exactly what its matching constructor parameter was.
 */
package org.welvelix.eclipse.core.launching.provider;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.launching.IRuntimeClasspathEntry;
import org.welvelix.eclipse.core.launching.ITomcatRuntimeConfiguration;
import org.welvelix.eclipse.core.launching.VMArgument;

/**
 * The Tomcat runtime configuration computed by GenericTomcatRuntimeConfigurationProvider from its
 * Groovy script. It only holds the values given at construction; the arrays are returned as they
 * were given, not copied.
 */
public class TomcatRuntimeConfiguration implements ITomcatRuntimeConfiguration
{
    /**
     * There are no setters, so the identifier and the name stay as constructed for the life of the
     * object.
     */
    private String mConfigurationId;
    private String mConfigurationName;
    private String mMainTypeName;
    /**
     * Startup and shutdown arguments are kept as two separate arrays of the same type, so swapping
     * them at construction goes unnoticed by the compiler.
     */
    private String[] mStartupProgramArguments;
    private String[] mShutdownProgramArguments;
    private IPath mWorkingDirectory;
    /**
     * Eight library groups, each an IRuntimeClasspathEntry array, which is the form
     * ExoSourceLookupUtil.translate takes to turn a group into an ordered set of source
     * containers.
     */
    private IRuntimeClasspathEntry[] mBinLibraries;
    private IRuntimeClasspathEntry[] mServerLibraries;
    private IRuntimeClasspathEntry[] mCommonLibraries;
    private IRuntimeClasspathEntry[] mSharedLibraries;
    private IRuntimeClasspathEntry[] mServerWebappsLibraries;
    private IRuntimeClasspathEntry[] mDefaultWebappsLibraries;
    private IRuntimeClasspathEntry[] mClasspathLibraries;
    private IRuntimeClasspathEntry[] mEndorsedLibraries;
    private VMArgument[] mVMArguments;

    /**
     * The parameters come in the order of the getters of ITomcatRuntimeConfiguration.
     */
    public TomcatRuntimeConfiguration(String pConfigurationId, String pConfigurationName, String pMainTypeName,
            String[] pStartupProgramArguments, String[] pShutdownProgramArguments, IPath pWorkingDirectory,
            IRuntimeClasspathEntry[] pBinLibraries, IRuntimeClasspathEntry[] pServerLibraries,
            IRuntimeClasspathEntry[] pCommonLibraries, IRuntimeClasspathEntry[] pSharedLibraries,
            IRuntimeClasspathEntry[] pServerWebappsLibraries, IRuntimeClasspathEntry[] pDefaultWebappsLibraries,
            IRuntimeClasspathEntry[] pClasspathLibraries, IRuntimeClasspathEntry[] pEndorsedLibraries,
            VMArgument[] pVMArguments)
    {
        // The constructor only assigns, in parameter order. A null argument is stored as null, so
        // a getter may return null rather than an empty array, and callers that loop over a group
        // need their own null check.
        mConfigurationId = pConfigurationId;
        mConfigurationName = pConfigurationName;
        mMainTypeName = pMainTypeName;
        mStartupProgramArguments = pStartupProgramArguments;
        mShutdownProgramArguments = pShutdownProgramArguments;
        mWorkingDirectory = pWorkingDirectory;
        // The eight library parameters share one type and sit next to each other, so passing two
        // of them in the wrong order still compiles. The parameter order in the constructor
        // comment is the only guard.
        mBinLibraries = pBinLibraries;
        mServerLibraries = pServerLibraries;
        mCommonLibraries = pCommonLibraries;
        mSharedLibraries = pSharedLibraries;
        mServerWebappsLibraries = pServerWebappsLibraries;
        mDefaultWebappsLibraries = pDefaultWebappsLibraries;
        mClasspathLibraries = pClasspathLibraries;
        mEndorsedLibraries = pEndorsedLibraries;
        mVMArguments = pVMArguments;
    }

    public String getConfigurationId()
    {
        return mConfigurationId;
    }

    public String getConfigurationName()
    {
        return mConfigurationName;
    }

    public String getMainTypeName()
    {
        return mMainTypeName;
    }

    public String[] getStartupProgramArguments()
    {
        return mStartupProgramArguments;
    }

    public String[] getShutdownProgramArguments()
    {
        return mShutdownProgramArguments;
    }

    public IPath getWorkingDirectory()
    {
        return mWorkingDirectory;
    }

    public IRuntimeClasspathEntry[] getBinLibraries()
    {
        return mBinLibraries;
    }

    public IRuntimeClasspathEntry[] getServerLibraries()
    {
        return mServerLibraries;
    }

    public IRuntimeClasspathEntry[] getCommonLibraries()
    {
        return mCommonLibraries;
    }

    public IRuntimeClasspathEntry[] getSharedLibraries()
    {
        return mSharedLibraries;
    }

    public IRuntimeClasspathEntry[] getServerWebappsLibraries()
    {
        return mServerWebappsLibraries;
    }

    public IRuntimeClasspathEntry[] getDefaultWebappsLibraries()
    {
        return mDefaultWebappsLibraries;
    }

    public IRuntimeClasspathEntry[] getClasspathLibraries()
    {
        return mClasspathLibraries;
    }

    public IRuntimeClasspathEntry[] getEndorsedLibraries()
    {
        return mEndorsedLibraries;
    }

    /**
     * Like every other getter here, this returns the stored reference with no default, so a
     * configuration built with null JVM arguments yields null.
     */
    public VMArgument[] getVMArguments()
    {
        return mVMArguments;
    }
}
