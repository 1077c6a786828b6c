/*
 * Computes how to launch Tomcat by running a Groovy script, read from the contributing plug-in,
 * against a given Tomcat home, Tomcat source location and VM install. setInitializationData must
 * run first, because it records the configuration id and name and resolves the script URL. Each
 * getConfiguration call refreshes the cached script results only when the location or VM install
 * differs from the last run. It then converts the cached lists into string arrays, runtime
 * classpath entries and VM arguments, and packs them into a new TomcatRuntimeConfiguration. The
 * script exchanges data with this class only through named variables of a Binding.
 */
package org.welvelix.eclipse.core.launching.provider;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.launching.IRuntimeClasspathEntry;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;
import org.welvelix.eclipse.core.ExoCorePlugin;
import org.welvelix.eclipse.core.launching.ITomcatLocation;
import org.welvelix.eclipse.core.launching.ITomcatRuntimeConfiguration;
import org.welvelix.eclipse.core.launching.ITomcatRuntimeConfigurationProvider;
import org.welvelix.eclipse.core.launching.VMArgument;
import org.welvelix.eclipse.core.launching.VMArgumentType;
import org.welvelix.eclipse.core.launching.VMArgumentsContainer;
import org.osgi.framework.Bundle;

/**
 *
 * This class takes a TOMCATHOME and VMInstall to determine
 * the configuration information for starting up Tomcat.
 *
 */
public class GenericTomcatRuntimeConfigurationProvider
	implements ITomcatRuntimeConfigurationProvider, IExecutableExtension
{
	public static final String CLASS_VERSION = "$Id: GenericTomcatRuntimeConfigurationProvider.java,v 1.1 2004/09/20 01:39:14 devuser Exp $";
	
	private String mConfigurationId = null;
	private String mConfigurationName = null;
	
	/**
	 * Left null when the script URL cannot be resolved; the first getConfiguration call then ends
	 * in a CoreException from runScript.
	 */
	private URL mGroovyScriptLocation = null;
    
	/**
	 * Key of the cached script results; the fields from mMainTypeName down hold the values read
	 * from the binding for this key.
	 */
	private ITomcatLocation mTomcatLocation = null;
	private IVMInstall mVMInstall = null;
	
	private String mMainTypeName = null;
	private List mStartupProgramArguments = null;
	private List mShutdownProgramArguments = null;
	private String mWorkingDirectory = null;
	private List mBinLibraries = null;
	private List mServerLibraries = null;
	private List mCommonLibraries = null;
	private List mSharedLibraries = null;
	private List mServerWebappsLibraries = null;
	private List mDefaultWebappsLibraries = null;
	private List mClasspathLibraries = null;
	private List mEndorsedLibraries = null;
	private List mVMArguments = null;
	
	public void setInitializationData(IConfigurationElement pConfig, String pPropertyName, Object pData) throws CoreException {
		// Both attributes are returned unchanged by the getters and passed into every
		// configuration built.
		mConfigurationId = pConfig.getAttribute("configuration-id");
		mConfigurationName = pConfig.getAttribute("configuration-name");
		
		String groovylocationStr = pConfig.getAttribute("tomcat-groovy-script");
		
		String bundleName = pConfig.getDeclaringExtension().getNamespace();
		Bundle bundle = Platform.getBundle(bundleName);
		
		URL groovyLocationURL = bundle.getEntry(groovylocationStr);
		
		URL groovyLocation = null;
		try
		{
			groovyLocation = Platform.asLocalURL(groovyLocationURL);
		}
		catch (Exception e)
		{
			ExoCorePlugin.logError("Encountered an error while trying to determine the location of the groovy script file to figure out Tomcat configuration.", e);
		}
		
		if (groovyLocation != null)
		{
			mGroovyScriptLocation = groovyLocation;
		}
	}
	
	/**
	 * Synchronized because prepareLibraries writes the cache fields; the returned configuration is
	 * a new object on each call, built from the cached lists.
	 */
	public synchronized ITomcatRuntimeConfiguration getConfiguration(ITomcatLocation pTomcatLocation, IVMInstall pVMInstall) throws CoreException {
		// Determine the configuration of the Tomcat installation
		prepareLibraries(pTomcatLocation, pVMInstall);
		
		// Convert the string arguments into arrays.
		String[] startupArguments = convertToStringArray(mStartupProgramArguments);
		String[] shutdownArguments = convertToStringArray(mShutdownProgramArguments);
		
		IPath workingDirectory = new Path(mWorkingDirectory);
		
		// Convert the path entry libraries into proper runtime path entries.
		IRuntimeClasspathEntry[] binLibraries = convertToRuntimeClasspathEntries(mBinLibraries);
		IRuntimeClasspathEntry[] serverLibraries = convertToRuntimeClasspathEntries(mServerLibraries);
		IRuntimeClasspathEntry[] commonLibraries = convertToRuntimeClasspathEntries(mCommonLibraries);
		IRuntimeClasspathEntry[] sharedLibraries = convertToRuntimeClasspathEntries(mSharedLibraries);
		IRuntimeClasspathEntry[] serverWebappsLibraries = convertToRuntimeClasspathEntries(mServerWebappsLibraries);
		IRuntimeClasspathEntry[] defaultWebappsLibraries = convertToRuntimeClasspathEntries(mDefaultWebappsLibraries);
		IRuntimeClasspathEntry[] classpathLibraries = convertToRuntimeClasspathEntries(mClasspathLibraries);
		IRuntimeClasspathEntry[] endorsedLibraries = convertToRuntimeClasspathEntries(mEndorsedLibraries);
		
		VMArgument[] VMArguments = convertToVMArguments(mVMArguments);
		
		// Create the TomcatRuntimeConfiguration object.
		ITomcatRuntimeConfiguration config =
			new TomcatRuntimeConfiguration(
				mConfigurationId,
				mConfigurationName,
				mMainTypeName,
				startupArguments,
				shutdownArguments,
				workingDirectory,
				binLibraries,
				serverLibraries,
				commonLibraries,
				sharedLibraries,
				serverWebappsLibraries,
				defaultWebappsLibraries,
				classpathLibraries,
				endorsedLibraries,
				VMArguments);
		
		return config;
	}
	
	/**
	 * The location is matched with equals and the VM install by identity; any null key, as after
	 * construction or reset, forces a script run.
	 */
	private void prepareLibraries(ITomcatLocation pTomcatLocation, IVMInstall pVMInstall) throws CoreException {
		// See if we have previously computed the paths based on the same tomcatLocation
		// and vmInstall.
		if (mTomcatLocation == null ||
			mVMInstall == null ||
			mTomcatLocation.equals(pTomcatLocation) == false ||
			mVMInstall != pVMInstall) {
			
			// Reset the information
			reset();
			
			// Initialize configuration information.
			initializeConfiguration(pTomcatLocation, pVMInstall);
			
			// Recorded only after initializeConfiguration returns, so a failing script leaves the
			// key null and the next call runs the script again.
			mTomcatLocation = pTomcatLocation;
			mVMInstall = pVMInstall;
		}
	}
	
	/**
	 * Clears the key as well as the results, so prepareLibraries treats the next call as a miss
	 * until a run completes.
	 */
	private void reset() {
		mTomcatLocation = null;
		mVMInstall = null;
		
		mMainTypeName = null;
		mStartupProgramArguments = null;
		mShutdownProgramArguments = null;
		mWorkingDirectory = null;
		mBinLibraries = null;
		mServerLibraries = null;
		mCommonLibraries = null;
		mSharedLibraries = null;
		mServerWebappsLibraries = null;
		mDefaultWebappsLibraries = null;
		mClasspathLibraries = null;
		mEndorsedLibraries = null;
		mVMArguments = null;
	}
	
	/**
	 * Returns the script's final value, which the callers here ignore; they read the variables the
	 * script sets on the binding instead. Classes are resolved through the loader of this object's
	 * runtime class, so a subclass instance uses the subclass's loader.
	 */
	protected Object runScript(URL pScriptLocation, Binding pBinding) throws CoreException {
		try
		{
			// Get a groovyshell
			String script = readScript(pScriptLocation);
			GroovyShell shell = new GroovyShell(this.getClass().getClassLoader(), pBinding);
			
			// Run the script
			return shell.evaluate(script);
		}
		catch (IOException ioe)
		{
			// IOException is caught first so read failures get their own message; anything else,
			// including script compile or runtime errors, falls to the general handler.
			throw new CoreException(ExoCorePlugin.createErrorStatus("Encountered a problem while trying to read groovy script file [" + pScriptLocation + "].",ioe));
		}
		catch (Exception e)
		{
			throw new CoreException(ExoCorePlugin.createErrorStatus("Encountered a problem while processing groovy script file [" + pScriptLocation + "].", e));
		}
	}
	
	
	private void initializeConfiguration(ITomcatLocation pTomcatLocation, IVMInstall pVMInstall) throws CoreException {
		// Setup the binding for the "groovy" script that takes care of figuring out the tomcat configuration
		Binding binding = new Binding();
		// These three names are the only inputs the script is given.
		binding.setVariable("TOMCATHOME", pTomcatLocation.getTomcatHome());
		binding.setVariable("TOMCATSRC", pTomcatLocation.getTomcatSrc());
		binding.setVariable("VMInstall", pVMInstall);
		
		// Run the script
		runScript(mGroovyScriptLocation, binding);
		
		// And collect the results
		mMainTypeName = (String)binding.getVariable("mainTypeName");
		// Every name read here must have been set by the script, since Groovy's
		// Binding.getVariable throws MissingPropertyException for an unknown name, and a value of
		// the wrong type fails the cast with ClassCastException. Either way the exception escapes
		// getConfiguration uncaught.
		mStartupProgramArguments = (List)binding.getVariable("startupArguments");
		mShutdownProgramArguments = (List)binding.getVariable("shutdownArguments");
		mWorkingDirectory = (String)binding.getVariable("suggestedWorkingDirectory");
		mBinLibraries = (List)binding.getVariable("binLibraries");
		mServerLibraries = (List)binding.getVariable("serverLibraries");
		mCommonLibraries = (List)binding.getVariable("commonLibraries");
		mSharedLibraries = (List)binding.getVariable("sharedLibraries");
		mServerWebappsLibraries = (List)binding.getVariable("serverWebappsLibraries");
		mDefaultWebappsLibraries = (List)binding.getVariable("defaultWebappsLibraries");
		mClasspathLibraries = (List)binding.getVariable("classpathLibraries");
		mEndorsedLibraries = (List)binding.getVariable("endorsedLibraries");
		mVMArguments = (List)binding.getVariable("VMArguments");
	}
	
	/**
	 * A null list, as when the script sets the variable to null, gives an empty array; otherwise
	 * every element must be a String, or toArray throws ArrayStoreException.
	 */
	protected static String[] convertToStringArray(List pList) {
		if (pList == null) {
			return new String[0];
		} else {
			String[] resultarray = new String[pList.size()];
			return (String[])pList.toArray(resultarray);
		}
	}
	
	/**
	 * Each element must be a Map with optional string keys classes, src and src-root. For example,
	 * a map with classes /tc/lib/a.jar and src /src/a.zip yields an archive entry for a.jar with
	 * that source attachment and no source root. A missing classes key gives an entry on
	 * Path.EMPTY, and a null list gives an empty array.
	 */
	protected static IRuntimeClasspathEntry[] convertToRuntimeClasspathEntries(List pList) {
		List result = new ArrayList();
		
		if (pList != null) {
			for (Iterator iterator = pList.iterator(); iterator.hasNext();) {
				Map map = (Map)iterator.next();
				
				String classesStr = (String)map.get("classes");
				String srcStr = (String)map.get("src");
				String srcrootStr = (String)map.get("src-root");
				
				IPath classesPath = classesStr == null ? Path.EMPTY : new Path(classesStr);
				IPath srcPath = srcStr == null ? null : new Path(srcStr);
				IPath srcrootPath = srcrootStr == null ? null : new Path(srcrootStr);
				
				IRuntimeClasspathEntry entry = JavaRuntime.newArchiveRuntimeClasspathEntry(classesPath);
				
				if (srcPath != null) {
					entry.setSourceAttachmentPath(srcPath);
				}
				
				if (srcrootPath != null) {
					entry.setSourceAttachmentRootPath(srcrootPath);
				}
				
				result.add(entry);
			}
		}
		
		IRuntimeClasspathEntry[] resultarray = new IRuntimeClasspathEntry[result.size()];
		return (IRuntimeClasspathEntry[])result.toArray(resultarray);
	}
	
	/**
	 * Each element must be a Map with string keys key, value and type, and the type string goes
	 * through VMArgumentType.parse. One VMArgument holding a single value is built per map and
	 * handed to the container in list order.
	 */
	protected static VMArgument[] convertToVMArguments(List pList) {
		VMArgumentsContainer container = new VMArgumentsContainer();
		
		if (pList != null) {
			for (Iterator iterator = pList.iterator(); iterator.hasNext();) {
				Map map = (Map)iterator.next();
				
				String key = (String)map.get("key");
				String value = (String)map.get("value");
				String type = (String)map.get("type");
				
				// Create a VMArgument object with the name and type of the argument
				VMArgument entry = new VMArgument(key, VMArgumentType.parse(type));
				
				// Append the value into the entry object
				entry.appendValue(value);
				
				// Append the value into the container
				container.appendVMArgumentValues(entry);
			}
		}
		
		return container.getVMArguments();
	}
	
	/**
	 * Reads character by character through the platform default charset, and closes the stream.
	 */
	protected static String readScript(URL pURL) throws IOException {
		StringBuffer sb = new StringBuffer();
		
		URLConnection connection = pURL.openConnection();
		
		InputStream input = connection.getInputStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(input));
		
		int c;
		
		try {
			// Reading stops when read returns -1 at end of stream, so an empty resource gives an
			// empty string.
			while ((c = reader.read()) != -1) {
				sb.append((char)c);
			}
		} finally {
			reader.close();
		}
		
		return sb.toString();
	}
	
	/**
	 * Null when the extension declares no configuration-id attribute.
	 */
	public String getConfigurationId() {
		return mConfigurationId;
	}
	
	public String getConfigurationName() {
		return mConfigurationName;
	}
}
