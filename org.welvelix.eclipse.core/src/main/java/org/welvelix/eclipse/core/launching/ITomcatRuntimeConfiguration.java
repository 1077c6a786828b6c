/*
 * Describes how to start and stop a Tomcat server: its configuration id and name, main class,
 * startup and shutdown program arguments, working directory, several groups of runtime classpath
 * entries, and VM arguments.
 */
package org.welvelix.eclipse.core.launching;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.launching.IRuntimeClasspathEntry;

public interface ITomcatRuntimeConfiguration {
    public static final String CLASS_VERSION = "$Id: ITomcatRuntimeConfiguration.java,v 1.1 2004/09/20 01:39:14 jdoe Exp $";

    public String getConfigurationId();

    public String getConfigurationName();

    public String getMainTypeName();

    public String[] getStartupProgramArguments();

    public String[] getShutdownProgramArguments();

    public IPath getWorkingDirectory();

    public IRuntimeClasspathEntry[] getBinLibraries();

    public IRuntimeClasspathEntry[] getServerLibraries();

    public IRuntimeClasspathEntry[] getCommonLibraries();

    public IRuntimeClasspathEntry[] getSharedLibraries();

    public IRuntimeClasspathEntry[] getServerWebappsLibraries();

    public IRuntimeClasspathEntry[] getDefaultWebappsLibraries();

    public IRuntimeClasspathEntry[] getClasspathLibraries();

    public IRuntimeClasspathEntry[] getEndorsedLibraries();

    /**
     * Returns VMArgument objects, which VMArgumentsContainer can merge by key and
     * VMArgumentFormatter turns into command-line text.
     */
    public VMArgument[] getVMArguments();
}
