/*
 * Extends the generic Tomcat provider with a second Groovy script that computes eXo additions for
 * the same Tomcat home and VM install. Initialization first lets the parent resolve its own id,
 * name and Tomcat script, then resolves the eXo script from the same bundle. getConfiguration asks
 * the parent for the Tomcat configuration and runs the eXo script only when the location or VM
 * install changed since the last run. It then converts the three cached lists and wraps everything
 * in an ExoTomcatRuntimeConfiguration. The cache fields here are separate from the parent's
 * private ones, though both are keyed on the same pair.
 */
package org.welvelix.eclipse.core.launching.provider;

import groovy.lang.Binding;

import java.net.URL;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.launching.IRuntimeClasspathEntry;
import org.eclipse.jdt.launching.IVMInstall;
import org.welvelix.eclipse.core.ExoCorePlugin;
import org.welvelix.eclipse.core.launching.IExoTomcatLocation;
import org.welvelix.eclipse.core.launching.IExoTomcatRuntimeConfiguration;
import org.welvelix.eclipse.core.launching.IExoTomcatRuntimeConfigurationProvider;
import org.welvelix.eclipse.core.launching.ITomcatLocation;
import org.welvelix.eclipse.core.launching.ITomcatRuntimeConfiguration;
import org.welvelix.eclipse.core.launching.VMArgument;
import org.osgi.framework.Bundle;

public class ExoTomcatRuntimeConfigurationProvider extends GenericTomcatRuntimeConfigurationProvider
        implements IExoTomcatRuntimeConfigurationProvider {
    public static final String CLASS_VERSION = "$Id: ExoTomcatRuntimeConfigurationProvider.java,v 1.1 2004/09/20 01:39:14 devuser Exp $";

    /**
     * Stays null when the script URL cannot be made local; the first configuration request then
     * fails inside runScript with a CoreException.
     */
    private URL mExoGroovyScriptLocation = null;

    private IExoTomcatLocation mExoTomcatLocation = null;
    private IVMInstall mVMInstall = null;

    private List mCommonLibraries = null;
    private List mDefaultWebappsLibraries = null;
    private List mVMArguments = null;

    public void setInitializationData(IConfigurationElement pConfig, String pPropertyName, Object pData)
            throws CoreException {
        super.setInitializationData(pConfig, pPropertyName, pData);

        String groovylocationStr = pConfig.getAttribute("exo-groovy-script");

        String bundleName = pConfig.getDeclaringExtension().getNamespace();
        Bundle bundle = Platform.getBundle(bundleName);

        // The attribute is a path inside the declaring bundle, so the script ships with whichever
        // plug-in contributes the extension.
        URL groovyLocationURL = bundle.getEntry(groovylocationStr);

        URL groovyLocation = null;
        try {
            // A failure is logged, not thrown, so initialization still completes and the field
            // keeps its previous value.
            groovyLocation = Platform.asLocalURL(groovyLocationURL);
        } catch (Exception e) {
            ExoCorePlugin.logError(
                    "Encountered an error while trying to determine the location of the groovy script file to figure out eXo Tomcat configuration.",
                    e);
        }

        if (groovyLocation != null) {
            mExoGroovyScriptLocation = groovyLocation;
        }
    }

    private void prepareLibraries(IExoTomcatLocation pExoTomcatLocation, IVMInstall pVMInstall) throws CoreException {
        // The location is compared with equals but the VM install by identity, so an equal yet
        // distinct IVMInstall object still causes a new script run.
        if (mExoTomcatLocation == null || mVMInstall == null || !mExoTomcatLocation.equals(pExoTomcatLocation)
                || mVMInstall != pVMInstall) {
            // Clearing before the run and recording the key only after it means a script that
            // throws leaves the key null, so the next call retries instead of serving half-filled
            // lists.
            reset();
            initializeConfiguration(pExoTomcatLocation, pVMInstall);
            mExoTomcatLocation = pExoTomcatLocation;
            mVMInstall = pVMInstall;
        }
    }

    private void initializeConfiguration(IExoTomcatLocation pExoTomcatLocation, IVMInstall pVMInstall)
            throws CoreException {
        // Setup the binding for the "groovy" script that takes care of figuring
        // out the tomcat configuration
        Binding binding = new Binding();
        // The eXo script receives EXOSRC where the Tomcat script receives TOMCATSRC, and only
        // three of its output variables are read below.
        binding.setVariable("TOMCATHOME", pExoTomcatLocation.getTomcatHome());
        binding.setVariable("EXOSRC", pExoTomcatLocation.getExoSrc());
        binding.setVariable("VMInstall", pVMInstall);

        // Run the script
        runScript(mExoGroovyScriptLocation, binding);

        // Collect the values
        mCommonLibraries = (List) binding.getVariable("commonLibraries");
        mDefaultWebappsLibraries = (List) binding.getVariable("defaultWebappsLibraries");
        mVMArguments = (List) binding.getVariable("VMArguments");
    }

    private void reset() {
        mExoTomcatLocation = null;
        mVMInstall = null;

        mCommonLibraries = null;
        mDefaultWebappsLibraries = null;
        mVMArguments = null;
    }

    /**
     * Synchronized like the parent's method, so calls on one instance from several threads do not
     * interleave in the shared cache fields. The Tomcat part is computed first, through the
     * parent's method. The cast assumes an eXo location is also a Tomcat location.
     */
    public synchronized IExoTomcatRuntimeConfiguration getConfiguration(IExoTomcatLocation pExoTomcatLocation, IVMInstall pVMInstall)
            throws CoreException {
        // Get the tomcat information
        ITomcatRuntimeConfiguration tomcatConfig = getConfiguration((ITomcatLocation) pExoTomcatLocation, pVMInstall);

        // Determine the eXo library information
        prepareLibraries(pExoTomcatLocation, pVMInstall);

        // Convert the eXo library information
        IRuntimeClasspathEntry[] commonLibraries = convertToRuntimeClasspathEntries(mCommonLibraries);
        // Each conversion builds new entries from the cached lists on every call, so
        // configurations returned by separate calls share no arrays or entries.
        IRuntimeClasspathEntry[] defaultWebappsLibraries = convertToRuntimeClasspathEntries(mDefaultWebappsLibraries);
        VMArgument[] VMArguments = convertToVMArguments(mVMArguments);

        // Create the IExoTomcatRuntimeConfiguration object
        IExoTomcatRuntimeConfiguration config = new ExoTomcatRuntimeConfiguration(tomcatConfig, commonLibraries,
                defaultWebappsLibraries, VMArguments);

        return config;
    }
}
