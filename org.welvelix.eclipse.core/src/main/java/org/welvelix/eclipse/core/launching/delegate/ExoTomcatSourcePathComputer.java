/*
 * Computes the source lookup containers for the same launch configurations the launch delegate
 * runs. It reads the location and provider through the delegate's static helpers, and the provider
 * gets the computed JVM to produce the runtime configuration whose library groups are searched.
 * The JVM containers, the portlet project containers and each Tomcat library group are merged into
 * one ordered set without duplicates. A shutdown launch gets an empty array.
 */
package org.welvelix.eclipse.core.launching.delegate;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourcePathComputerDelegate;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;
import org.welvelix.eclipse.core.launching.ExoLaunching;
import org.welvelix.eclipse.core.launching.ExoSourceLookupUtil;
import org.welvelix.eclipse.core.launching.IExoTomcatLocation;
import org.welvelix.eclipse.core.launching.IExoTomcatRuntimeConfiguration;
import org.welvelix.eclipse.core.launching.IExoTomcatRuntimeConfigurationProvider;

public class ExoTomcatSourcePathComputer implements ISourcePathComputerDelegate {
  /**
   * The shutdown check comes before beginTask, so a shutdown launch returns without validating
   * directories or reporting progress. Otherwise two units are reported: one after the runtime
   * configuration is built and one for merging the containers.
   */
  public ISourceContainer[] computeSourceContainers(ILaunchConfiguration pConfig, IProgressMonitor pMonitor) throws CoreException {
    boolean shutdown = ExoTomcatLaunchConfigurationDelegate.isShutdownLaunch(pConfig);
    if (shutdown) {
      return new ISourceContainer[0];
    }
    
    if (pMonitor == null) {
      pMonitor = new NullProgressMonitor();
    }
    pMonitor.beginTask("calculating eXo Platform with Tomcat source lookup paths  ", 2);
    
    // locate various configurations
    IExoTomcatLocation exoTomcatLocation = ExoTomcatLaunchConfigurationDelegate.getLocation(pConfig);
    // The provider gets the JVM resolved from the launch configuration, so the library groups it
    // reports follow the JVM chosen for the launch.
    IVMInstall vminstall = JavaRuntime.computeVMInstall(pConfig);
    IExoTomcatRuntimeConfigurationProvider provider = ExoTomcatLaunchConfigurationDelegate.getConfigurationProvider(pConfig);
      
    pMonitor.subTask("preparing Tomcat configuration source lookup paths, this might take a few seconds .. ");
    
    // generate runtime configuration
    IExoTomcatRuntimeConfiguration config = provider.getConfiguration(exoTomcatLocation, vminstall);
    
    // check for cancellation
    if (pMonitor.isCanceled()) {
      // On cancellation an empty array is returned, not a partial one.
      return new ISourceContainer[0];
    }
    
    pMonitor.subTask("preparing the source lookup paths ");
    pMonitor.worked(1);
    
    // prepare the source lookup path
    ISourceContainer[] result = prepareSourceContainers(vminstall, config, pConfig, new SubProgressMonitor(pMonitor, 1));        
    pMonitor.done();
    return result;
  }
  
  /**
   * Merges the containers from the JVM, the portlet projects and every Tomcat library group into
   * one set. Duplicates collapse by the containers' equals. The set keeps insertion order, so the
   * returned array follows the order in which groups are added and the portlet projects' sources
   * are looked up before the Tomcat libraries'.
   */
  private static ISourceContainer[] prepareSourceContainers(IVMInstall pVMInstall, IExoTomcatRuntimeConfiguration pConfig, ILaunchConfiguration pLaunchConfig, IProgressMonitor pMonitor) throws CoreException {
    Set vmLibrariesSourceLocations = ExoSourceLookupUtil.getVMInstallSourceContainers(pVMInstall);
    // The portlet projects are read from the launch configuration, using the sub-monitor passed
    // in.
    IJavaProject portletProjects[] = ExoLaunching.getPortletProjects(pLaunchConfig, pMonitor);
    Set portletProjectsSourceLocations = ExoSourceLookupUtil.getPortletProjectsSourceContainers(portletProjects);
    Set endorsedLibrariesSourceLocations = ExoSourceLookupUtil.translate(pConfig.getEndorsedLibraries());
    Set binLibrariesSourceLocations = ExoSourceLookupUtil.translate(pConfig.getBinLibraries());
    Set serverLibrariesSourceLocations = ExoSourceLookupUtil.translate(pConfig.getServerLibraries());
    Set commonLibrariesSourceLocations = ExoSourceLookupUtil.translate(pConfig.getCommonLibraries());
    Set sharedLibrariesSourceLocations = ExoSourceLookupUtil.translate(pConfig.getSharedLibraries());
    Set serverWebappsLibrariesSourceLocations = ExoSourceLookupUtil.translate(pConfig.getServerWebappsLibraries());
    Set defaultWebappsLibrariesSourceLocations = ExoSourceLookupUtil.translate(pConfig.getDefaultWebappsLibraries());

    // For example, a container present in both the JVM set and the endorsed set stays at its JVM
    // position, because addAll of an element already present changes nothing.
    Set sourceLocations = new LinkedHashSet();
    sourceLocations.addAll(vmLibrariesSourceLocations);
    sourceLocations.addAll(portletProjectsSourceLocations);
    sourceLocations.addAll(endorsedLibrariesSourceLocations);
    sourceLocations.addAll(binLibrariesSourceLocations);
    sourceLocations.addAll(serverLibrariesSourceLocations);
    sourceLocations.addAll(commonLibrariesSourceLocations);
    sourceLocations.addAll(sharedLibrariesSourceLocations);
    sourceLocations.addAll(serverWebappsLibrariesSourceLocations);
    sourceLocations.addAll(defaultWebappsLibrariesSourceLocations);
    
    // The typed array argument makes toArray return an ISourceContainer array, so the cast holds.
    return (ISourceContainer []) sourceLocations.toArray(new ISourceContainer[sourceLocations.size()]);
  }
}
