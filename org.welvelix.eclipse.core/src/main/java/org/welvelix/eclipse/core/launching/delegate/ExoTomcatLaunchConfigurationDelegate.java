/*
 * Starts a JVM that runs a Tomcat server, built from a launch configuration's attributes. launch
 * first validates the Tomcat and source directories through getLocation, picks the JVM, and looks
 * up a runtime configuration provider by id. That provider builds a runtime configuration, which
 * supplies the main type, the start and stop arguments, the classpath entries, the VM arguments
 * and the working directory. These values are turned into strings, packed into a
 * VMRunnerConfiguration and handed to the JVM's runner for the requested mode. The public static
 * helpers are also called by the source path computer, so both classes read the same attributes
 * with the same checks.
 */
package org.welvelix.eclipse.core.launching.delegate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jdt.launching.AbstractJavaLaunchConfigurationDelegate;
import org.eclipse.jdt.launching.ExecutionArguments;
import org.eclipse.jdt.launching.IRuntimeClasspathEntry;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMRunner;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.VMRunnerConfiguration;
import org.welvelix.eclipse.core.ExoCorePlugin;
import org.welvelix.eclipse.core.launching.ExoLaunching;
import org.welvelix.eclipse.core.launching.IExoLaunchingConfigurationConstants;
import org.welvelix.eclipse.core.launching.IExoTomcatLocation;
import org.welvelix.eclipse.core.launching.IExoTomcatRuntimeConfiguration;
import org.welvelix.eclipse.core.launching.IExoTomcatRuntimeConfigurationProvider;
import org.welvelix.eclipse.core.launching.VMArgument;
import org.welvelix.eclipse.core.launching.VMArgumentsContainer;

/**
 * This launch configuration delegate enables to run or debug JVM processes that
 * use eXo Platform and Tomcat.
 */

public class ExoTomcatLaunchConfigurationDelegate extends AbstractJavaLaunchConfigurationDelegate {
  /** Defines the version identifier of this class. */
  public static final String CLASS_VERSION = "$Id: ExoTomcatLaunchConfigurationDelegate.java,v 1.2 2004/10/10 05:39:05 devuser Exp $";

  /**
   * Start and stop launches share one runtime configuration and differ only in the program
   * arguments chosen, so a stop runs the same main type, classpath and VM arguments. Progress
   * totals three units: one once the runner configuration is built and two passed to the runner.
   */
  public void launch(ILaunchConfiguration pConfig, String pMode, ILaunch pLaunch, IProgressMonitor pMonitor) throws CoreException {
    if (pMonitor == null) {
      pMonitor = new NullProgressMonitor();
    }
    pMonitor.beginTask("starting eXo Platform with Tomcat  ", 3);

    // locate various configurations
    boolean shutdown = isShutdownLaunch(pConfig);
    // Each of these three lookups throws CoreException on a missing or invalid setting, so a bad
    // configuration fails before the provider does any work.
    IExoTomcatLocation exoTomcatLocation = getLocation(pConfig);
    // The inherited verifyVMInstall throws if the configured JVM install cannot be found, so
    // vminstall is non-null below.
    IVMInstall vminstall = verifyVMInstall(pConfig);
    IExoTomcatRuntimeConfigurationProvider provider = getConfigurationProvider(pConfig);

    pMonitor.subTask("preparing Tomcat configuration, this might take a few seconds .. ");

    // generate runtime configuration
    IExoTomcatRuntimeConfiguration config = provider.getConfiguration(exoTomcatLocation, vminstall);

    String mainTypeName = config.getMainTypeName();
    // Both argument arrays are joined with single spaces, and ExecutionArguments re-parses the
    // joined string into an array later on.
    String startupArgs = getString(config.getStartupProgramArguments(), " ");
    String shutdownArgs = getString(config.getShutdownProgramArguments(), " ");
    IRuntimeClasspathEntry[] classpathEntries = config.getClasspathLibraries();
    VMArgument[] vmarguments = config.getVMArguments();
    // The container takes the provider's VMArgument objects, and its toString gives the one VM
    // argument string that ExecutionArguments parses.
    VMArgumentsContainer container = new VMArgumentsContainer();
    container.appendVMArguments(vmarguments);
    
    // The provider's classpath entries are resolved against the launch configuration into plain
    // file-system locations.
    String[] classpath = resolveRuntimeClasspathEntries(classpathEntries, pConfig);

    // The shutdown attribute decides which of the two prepared argument strings is used.
    String pgmArgs = shutdown ? shutdownArgs : startupArgs;
    String vmArgs = container.toString();

    // Checked after the provider has done its work, which can take several seconds, and before any
    // JVM runner is requested.
    if (pMonitor.isCanceled()) {
      return;
    }
    
    pMonitor.subTask("preparing the JRE ");
    
    // getVMRunner returns null when the install has no runner for this mode, for example debug,
    // which is handled just below.
    IVMRunner runner = vminstall.getVMRunner(pMode);
    if (runner == null) {
      throw new CoreException(ExoCorePlugin.createErrorStatus("The selected VM does not support debugging or running Java applications. Please choose a different JVM.", null));
    }
    
    // The working directory comes from the runtime configuration, not from the launch
    // configuration, and is converted to the platform's path form.
    String workingDirName = config.getWorkingDirectory().toOSString();

    // Program & VM args
    ExecutionArguments execArgs = new ExecutionArguments(vmArgs, pgmArgs);
    
    // VM-specific attributes
    Map vmAttributesMap = getVMSpecificAttributesMap(pConfig);

    // Environment variables
    String[] envp = DebugPlugin.getDefault().getLaunchManager().getEnvironment(pConfig);

    // Create VM config
    VMRunnerConfiguration runConfig = new VMRunnerConfiguration(mainTypeName, classpath);
    runConfig.setProgramArguments(execArgs.getProgramArgumentsArray());
    runConfig.setVMArguments(execArgs.getVMArgumentsArray());
    runConfig.setWorkingDirectory(workingDirName);
    // VM-specific attributes and environment still come from the launch configuration itself, so a
    // user's launch settings apply on top of the provider's setup.
    runConfig.setVMSpecificAttributesMap(vmAttributesMap);
    runConfig.setEnvironment(envp);

    if (pMonitor.isCanceled()) {
      return;
    }
    // Accounts for the first of the three units declared in beginTask.
    pMonitor.worked(1);

    // Launch the configuration - 2 units of work
    if (pMonitor.isCanceled()) {
      return;
    }

    // The runner gets the remaining two units through a sub-monitor, so its progress stays within
    // this task.
    runner.run(runConfig, pLaunch, new SubProgressMonitor(pMonitor, 2));

    // check for cancellation
    if (pMonitor.isCanceled()) {
      return;
    }

    pMonitor.done();
  }

  /**
   * Returns false when the attribute is absent, so a configuration that never sets it starts the
   * server.
   */
  public static boolean isShutdownLaunch(ILaunchConfiguration pConfig) throws CoreException {
    return pConfig.getAttribute(IExoLaunchingConfigurationConstants.ATTR_EXO_SHUTDOWN, false);
  }

  /**
   * Only the Tomcat installation directory is required, and it must exist. Each source directory
   * is checked only when it is non-null and non-empty, and it is stored as given; for example, an
   * empty source attribute passes without a check and is stored as "".
   */
  public static IExoTomcatLocation getLocation(ILaunchConfiguration pConfig) throws CoreException {
      
    // Tomcat
      
    String tomcatDir = pConfig.getAttribute(IExoLaunchingConfigurationConstants.ATTR_TOMCAT_INSTALLATION_DIR, (String) null);
    if (tomcatDir == null) {
      throw new CoreException(ExoCorePlugin.createErrorStatus("Tomcat installation directory is not specified. Please specify one.", null));
    }
    IPath tomcatDirPath = new Path(tomcatDir);
    // Existence is tested on the file system through IPath.toFile, so a relative path is resolved
    // against the JVM's current directory.
    if (!tomcatDirPath.toFile().exists()) {
      throw new CoreException(ExoCorePlugin.createErrorStatus("Tomcat installation directory ["+tomcatDirPath+"] does not exist. Please specify another one.", null));
    }

    String tomcatSrcDir = pConfig.getAttribute(IExoLaunchingConfigurationConstants.ATTR_TOMCAT_SOURCE_DIR, (String) null);
    if ((tomcatSrcDir != null) && (tomcatSrcDir.length() > 0)) {
      IPath tomcatSrcDirPath = new Path(tomcatSrcDir);
      if (!tomcatSrcDirPath.toFile().exists()) {
        throw new CoreException(ExoCorePlugin.createErrorStatus("Tomcat source directory ["+tomcatSrcDirPath+"] does not exist. Please specify another one.", null));
      }
    }

    // eXo
    String exoSrcDir = pConfig.getAttribute(IExoLaunchingConfigurationConstants.ATTR_EXO_SOURCE_DIR, (String) null);
    if ((exoSrcDir != null) && (exoSrcDir.length() > 0)) {
      IPath exoSrcDirPath = new Path(exoSrcDir);        
      if (!exoSrcDirPath.toFile().exists()) {
        throw new CoreException(ExoCorePlugin.createErrorStatus("eXo Platform source directory ["+exoSrcDirPath+"] does not exist. Please specify another one.", null));
      }
    }
    
    IExoTomcatLocation exoTomcatLocation = new ExoTomcatLocation();        
    exoTomcatLocation.setTomcatHome(tomcatDir);
    exoTomcatLocation.setTomcatSrc(tomcatSrcDir);
    exoTomcatLocation.setExoSrc(exoSrcDir);

    return exoTomcatLocation;
  }

  /**
   * A missing provider id and an id that matches no registered provider give two different errors;
   * a non-null return is always a registered provider.
   */
  public static IExoTomcatRuntimeConfigurationProvider getConfigurationProvider(ILaunchConfiguration pConfig) throws CoreException {

    // eXo
    String providerId = pConfig.getAttribute(IExoLaunchingConfigurationConstants.ATTR_EXO_TOMCAT_RUNTIME_CONFIGURATION_PROVIDER_ID, (String) null);
    if (providerId != null) {
      IExoTomcatRuntimeConfigurationProvider provider = ExoLaunching.getExoTomcatRuntimeConfigurationProvider(providerId);
      if (provider != null) {
        return provider;
      } else {
        throw new CoreException(ExoCorePlugin.createErrorStatus("Can not find the specified eXo Platform version. Please choose another one.", null));
      }
    } else {
      throw new CoreException(ExoCorePlugin.createErrorStatus("No eXo Platform version was specified. Please specify a version.", null));
    }
  }
  
  /**
   * JavaRuntime expands the entries in the context of the launch configuration. Entries whose
   * location is null are dropped, so the result can be shorter than the resolved array.
   */
  private static String []resolveRuntimeClasspathEntries(IRuntimeClasspathEntry[] pEntries, ILaunchConfiguration pConfig) throws CoreException {
    IRuntimeClasspathEntry resolvedEntries[] = JavaRuntime.resolveRuntimeClasspath(pEntries, pConfig);
    List stringEntries = new ArrayList(resolvedEntries.length);
    for (int i = 0; i < resolvedEntries.length; i++) {
      String location = resolvedEntries[i].getLocation();
      if (location != null) {
        stringEntries.add(location);
      }
    }
    return (String []) stringEntries.toArray(new String[stringEntries.size()]);
  }
  
  /**
   * The separator goes only between elements. For example, {"a","b"} with " " gives "a b", {"a"}
   * gives "a", and null or an empty array gives "".
   */
  private static String getString(String []pStrings, String pSeparator) {
    StringBuffer sb = new StringBuffer();
    if (pStrings != null) {
      for (int i = 0, sizei = pStrings.length; i < sizei; i++) {
        sb.append(pStrings[i]);
        if (i < (sizei - 1)) {
          sb.append(pSeparator);
        }
      }
    }
    return sb.toString();
  }
}
