/*
 * Loads and caches the Tomcat and eXo Tomcat runtime configuration providers contributed through
 * two Eclipse extension points, and offers helpers used when launching. Each provider array is
 * built lazily on its first getter call by instantiating the class attribute of every
 * configuration element; failures are logged as one combined status and left out of the array. The
 * eXo lookups find providers by id or name ignoring case, and the first registered provider is the
 * default. Other helpers join runtime classpath entries, test a launch configuration type id, and
 * turn the portlet project names stored in a launch configuration into Java projects.
 */
package org.welvelix.eclipse.core.launching;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.IRuntimeClasspathEntry;
import org.welvelix.eclipse.core.ExoCorePlugin;

public class ExoLaunching {
    /** List of all registered tomcat configuration providers */
    private static ITomcatRuntimeConfigurationProvider[] mTomcatConfigProviders = null;

    /** List of all registered exo tomcat configuration providers */
    private static IExoTomcatRuntimeConfigurationProvider[] mExoTomcatConfigProviders = null;

    /** The id of the tomcat configuration providers extension point. */
    public static final String TOMCAT_EXTENSION_POINT_ID = "org.welvelix.eclipse.core.tomcatRuntimeConfigurationProviders"; //$NON-NLS-1$

    /** The id of the exo tomcat configuration providers extension point. */
    public static final String EXO_TOMCAT_EXTENSION_POINT_ID = "org.welvelix.eclipse.core.exoTomcatRuntimeConfigurationProviders"; //$NON-NLS-1$

    /** The id of the exo tomcat launch configuration type */
    public static final String EXO_TOMCAT_CONFIGURATION_TYPE_ID = "org.welvelix.eclipse.core.launching.ExoTomcatLaunchConfigurationType";

    /**
     * Static helpers only; the private constructor prevents instances.
     */
    private ExoLaunching() {
    }

    /**
     * Reads every contribution to the eXo extension point in registry order and instantiates its
     * class attribute. It is called only from the synchronized getter while the array is null, and
     * on return the array is non-null even when nothing loads.
     */
    private static synchronized void initializeExoTomcatRuntimeConfigurationProviders() {
        IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(
                EXO_TOMCAT_EXTENSION_POINT_ID);
        IConfigurationElement[] configs = extensionPoint.getConfigurationElements();
        // The MultiStatus starts as OK and takes on the most severe status added to it, so isOK
        // turns false as soon as one provider fails.
        MultiStatus status = new MultiStatus("org.welvelix.eclipse.core", IStatus.OK,
                "An error occured while trying to read all available eXo Tomcat Runtime Configuration Providers",
                null);

        // Slots line up with configs, and a slot whose creation threw stays null until the
        // compaction below.
        mExoTomcatConfigProviders = new IExoTomcatRuntimeConfigurationProvider[configs.length];

        for (int i = 0; i < configs.length; i++) {
            try {
                IExoTomcatRuntimeConfigurationProvider eXoTomcatConfigProvider = (IExoTomcatRuntimeConfigurationProvider) configs[i]
                        .createExecutableExtension("class"); //$NON-NLS-1$
                mExoTomcatConfigProviders[i] = eXoTomcatConfigProvider;
            } catch (CoreException e) {
                status.add(e.getStatus());
            }
        }

        // Compaction runs only after a failure and keeps registry order: with three contributions
        // where the second fails, [p1, null, p3] becomes [p1, p3].
        if (!status.isOK()) {
            // log errors
            ExoCorePlugin.log(status);

            // remove invalid config entries from the list
            List temp = new ArrayList(mExoTomcatConfigProviders.length);
            for (int i = 0; i < mExoTomcatConfigProviders.length; i++) {
                if (mExoTomcatConfigProviders[i] == null) {
                    continue;
                } else {
                    temp.add(mExoTomcatConfigProviders[i]);
                }
            }

            // toArray fills an array sized to the list, so the field ends with no null slots.
            mExoTomcatConfigProviders = new IExoTomcatRuntimeConfigurationProvider[temp.size()];
            mExoTomcatConfigProviders = (IExoTomcatRuntimeConfigurationProvider[]) temp
                    .toArray(mExoTomcatConfigProviders);
        }

    }

    /**
     * Same steps as the eXo loader, for the plain Tomcat extension point and its own cached array.
     */
    private static synchronized void initializeTomcatRuntimeConfigurationProviders() {
        IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(
                TOMCAT_EXTENSION_POINT_ID);
        IConfigurationElement[] configs = extensionPoint.getConfigurationElements();
        MultiStatus status = new MultiStatus(
                "org.welvelix.eclipse.core",
                IStatus.OK,
                "An error occured while trying to read all available Tomcat Runtime Configuration Providers",
                null);

        mTomcatConfigProviders = new ITomcatRuntimeConfigurationProvider[configs.length];

        for (int i = 0; i < configs.length; i++) {
            try {
                ITomcatRuntimeConfigurationProvider tomcatConfigProvider = (ITomcatRuntimeConfigurationProvider) configs[i]
                        .createExecutableExtension("class"); //$NON-NLS-1$
                mTomcatConfigProviders[i] = tomcatConfigProvider;
            } catch (CoreException e) {
                status.add(e.getStatus());
            }
        }

        if (!status.isOK()) {
            // log errors
            ExoCorePlugin.log(status);

            // remove invalid config entries from the list
            List temp = new ArrayList(mTomcatConfigProviders.length);
            for (int i = 0; i < mTomcatConfigProviders.length; i++) {
                if (mTomcatConfigProviders[i] == null) {
                    continue;
                } else {
                    temp.add(mTomcatConfigProviders[i]);
                }
            }

            mTomcatConfigProviders = new ITomcatRuntimeConfigurationProvider[temp.size()];
            mTomcatConfigProviders = (ITomcatRuntimeConfigurationProvider[]) temp
                    .toArray(mTomcatConfigProviders);
        }
    }

    /**
     * The first call triggers the registry read. Later calls return the cached array itself, not a
     * copy, so callers must not modify it. Synchronized like the read, so a concurrent first call
     * waits for the array to be filled.
     */
    public static synchronized IExoTomcatRuntimeConfigurationProvider[] getExoTomcatRuntimeConfigurationProviders() {
        if (mExoTomcatConfigProviders == null)
            initializeExoTomcatRuntimeConfigurationProviders();
        return mExoTomcatConfigProviders;
    }

    /**
     * Returns the first provider in registry order, or null when none loaded.
     */
    public static IExoTomcatRuntimeConfigurationProvider getDefaultExoTomcatRuntimeConfigurationProvider() {
        IExoTomcatRuntimeConfigurationProvider[] exoTomcatConfigProviders = getExoTomcatRuntimeConfigurationProviders();

        if (exoTomcatConfigProviders == null || exoTomcatConfigProviders.length < 1)
            return null;

        return exoTomcatConfigProviders[0];
    }

    /**
     * Compares each provider's getConfigurationId with pId ignoring case and returns the first
     * match; a null pId or no match gives null.
     */
    public static IExoTomcatRuntimeConfigurationProvider getExoTomcatRuntimeConfigurationProvider(
            String pId) {
        IExoTomcatRuntimeConfigurationProvider[] exoTomcatConfigProviders = getExoTomcatRuntimeConfigurationProviders();

        if (exoTomcatConfigProviders == null || pId == null)
            return null;

        int sizei = exoTomcatConfigProviders.length;
        for (int i = 0; i < sizei; i++) {
            if (exoTomcatConfigProviders[i].getConfigurationId().compareToIgnoreCase(pId) == 0)
                return exoTomcatConfigProviders[i];
        }

        return null;
    }

    /**
     * Same search by getConfigurationName, so a provider named Default is found by default or
     * DEFAULT.
     */
    public static IExoTomcatRuntimeConfigurationProvider getExoTomcatRuntimeConfigurationProviderWithName(
            String pName) {
        IExoTomcatRuntimeConfigurationProvider[] exoTomcatConfigProviders = getExoTomcatRuntimeConfigurationProviders();

        if (exoTomcatConfigProviders == null || pName == null)
            return null;

        int sizei = mExoTomcatConfigProviders.length;
        for (int i = 0; i < sizei; i++) {
            if (exoTomcatConfigProviders[i].getConfigurationName().compareToIgnoreCase(pName) == 0)
                return exoTomcatConfigProviders[i];
        }

        return null;
    }

    /**
     * Loads on the first call like the eXo getter and returns the shared cached array.
     */
    public static synchronized ITomcatRuntimeConfigurationProvider[] getTomcatRuntimeConfigurationProviders() {
        if (mTomcatConfigProviders == null)
            initializeTomcatRuntimeConfigurationProviders();
        return mTomcatConfigProviders;
    }

    /**
     * True only for the exact eXo Tomcat launch configuration type id; the comparison is
     * case-sensitive.
     */
    public static boolean isExoConfigurationType(String pId) {
        if (pId == null)
            return false;

        if (EXO_TOMCAT_CONFIGURATION_TYPE_ID.equals(pId))
            return true;

        return false;
    }

    /**
     * Builds a new array with the entries of the first array followed by those of the second; a
     * null array counts as empty and duplicates are kept, so [a] and [a, b] give [a, a, b].
     */
    public static IRuntimeClasspathEntry[] appendRuntimeClasspathEntries(
            IRuntimeClasspathEntry[] pEntries1, IRuntimeClasspathEntry[] pEntries2) {
        List result = new ArrayList();

        if (pEntries1 != null) {
            int sizei = pEntries1.length;
            for (int i = 0; i < sizei; i++)
                result.add(pEntries1[i]);
        }

        if (pEntries2 != null) {
            int sizei = pEntries2.length;
            for (int i = 0; i < sizei; i++)
                result.add(pEntries2[i]);
        }

        IRuntimeClasspathEntry[] resultarray = new IRuntimeClasspathEntry[result.size()];
        return (IRuntimeClasspathEntry[]) result.toArray(resultarray);
    }

    /**
     * Returns Java projects for the names in the configuration's portlet project list that are
     * also among the open portlet projects the plugin reports, in the order of that report.
     */
    public static IJavaProject[] getPortletProjects(ILaunchConfiguration pConfig,
            IProgressMonitor pMonitor) throws CoreException {
        List result = new ArrayList();

        // A missing attribute comes back as null, which means no portlet projects.
        List projects = pConfig.getAttribute(
                IExoLaunchingConfigurationConstants.ATTR_PORTLET_PROJECT_LIST,
                (List) null);
        if (projects == null)
            return new IJavaProject[0];

        IProject[] openProjects = null;
        try {
            openProjects = ExoCorePlugin.getAllOpenPortletProjects(pMonitor);
            if (openProjects == null)
                return new IJavaProject[0];
        } catch (InterruptedException e) {
            return new IJavaProject[0];
        }

        IJavaProject javaproject;
        IProject project;
        String name;
        int sizei = openProjects.length;
        for (int i = 0; i < sizei; i++) {
            name = openProjects[i].getName();
            // The list holds project names, so membership is tested by name, and listed names with
            // no open project are dropped without notice.
            if (!projects.contains(name))
                continue;

            project = openProjects[i];
            // Skips handles that are null, no longer exist or are closed, so each returned project
            // was open when checked.
            if (project == null || !project.exists() || !project.isOpen())
                continue;
            javaproject = JavaCore.create(project);
            result.add(javaproject);
        }

        return (IJavaProject[]) result.toArray(new IJavaProject[result.size()]);
    }
}
