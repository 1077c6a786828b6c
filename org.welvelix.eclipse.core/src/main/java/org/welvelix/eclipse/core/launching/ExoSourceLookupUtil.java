package org.welvelix.eclipse.core.launching;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.launching.IRuntimeClasspathEntry;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.LibraryLocation;

/**
 * Turns the parts of an eXo Tomcat launch (JVM, portlet projects, Tomcat library groups) into
 * source containers. Each method returns a Set in the order of its entries, so the source path
 * computer can merge the groups without duplicates.
 */
public class ExoSourceLookupUtil {

    /**
     * Only static helpers; no instances are made.
     */
    private ExoSourceLookupUtil() {
    }

    /**
     * The system libraries of the JVM, each with the source attachment its install declares.
     */
    public static Set getVMInstallSourceContainers(IVMInstall pVMInstall) {
        LibraryLocation[] locations = JavaRuntime.getLibraryLocations(pVMInstall);
        // One runtime entry per library location, in the order the install reports them; a JVM
        // with no library locations gives an empty set.
        IRuntimeClasspathEntry[] entries = new IRuntimeClasspathEntry[locations.length];
        for (int i = 0; i < locations.length; i++) {
            // The source attachment and package root are taken from the library location as they
            // are.
            entries[i] = JavaRuntime.newArchiveRuntimeClasspathEntry(locations[i].getSystemLibraryPath(),
                    locations[i].getSystemLibrarySourcePath(), locations[i].getPackageRootPath(), null, null,
                    false);
        }
        return translate(entries);
    }

    /**
     * One Java project source container per portlet project; it covers the project's source
     * folders and the libraries on its build path.
     */
    public static Set getPortletProjectsSourceContainers(IJavaProject[] pProjects) {
        IRuntimeClasspathEntry[] entries = new IRuntimeClasspathEntry[pProjects.length];
        for (int i = 0; i < pProjects.length; i++) {
            // An empty project array gives an empty set.
            entries[i] = JavaRuntime.newProjectRuntimeClasspathEntry(pProjects[i]);
        }
        return translate(entries);
    }

    /**
     * The source containers of resolved archive and project entries, as JDT computes them.
     */
    public static Set translate(IRuntimeClasspathEntry[] pEntries) {
        // The LinkedHashSet keeps the array's order and drops any container equal to an earlier
        // one.
        return new LinkedHashSet(Arrays.asList(JavaRuntime.getSourceContainers(pEntries)));
    }
}
