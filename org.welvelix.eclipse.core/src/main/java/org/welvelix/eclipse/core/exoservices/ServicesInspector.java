/*
 * Builds merged service configurations for several containers of an installation. Each public
 * method gathers configuration URLs, either from the installation's library folders or from its
 * portal web application. It parses each one with ConfigurationParser using the shared resolver,
 * feeds the results in order to a new ServicesMerger, and returns that merger's combined
 * Configuration. Progress is reported as one unit of work per URL.
 */
package org.welvelix.eclipse.core.exoservices;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class ServicesInspector {
	

	private   IImportConfigurationURLResolver        mResolver  = null;

	/**
	 * Supplies the library folders, JDK version and portal web application folder that decide
	 * which files are read.
	 */
	final private IWelveLixInstallationInfo mInstallationInfo;
	
	public ServicesInspector(IWelveLixInstallationInfo pInstallationInfo, IImportConfigurationURLResolver pResolver) {
		mInstallationInfo = pInstallationInfo;
		mResolver = pResolver;
	}

	public Configuration getRootServices(IProgressMonitor pMonitor) throws IOException {
		if (pMonitor == null) {
			// A null monitor is replaced, so the progress calls below need no null checks.
			pMonitor = new NullProgressMonitor();
		}
		
		ServicesMerger merger = new ServicesMerger();
		List           urls   = new ArrayList();
		
		// The extra JVM-specific file is scanned only when the reported JDK version equals "1.5",
		// compared without regard to case.
		boolean isJDK15 = "1.5".equalsIgnoreCase(mInstallationInfo
				.getJDKVersion());
		List libraryFolders = mInstallationInfo.getLibraryFolders();
		for (Iterator libraryFoldersIterator = libraryFolders.iterator(); libraryFoldersIterator
				.hasNext();) {

			JarsScanner scanner = new JarsScanner((String) libraryFoldersIterator
					.next());
			// URLs are collected for all folders before any parsing, so beginTask knows the total.
			// They follow folder order, with a folder's plain file before its variant, and files
			// added later replace earlier ones in the merger.
			urls.addAll(scanner.scan("/conf/configuration.xml"));
			if (isJDK15) {
				urls.addAll(scanner.scan("/conf/configuration-jvm15.xml"));
			}
		}
		pMonitor.beginTask("RootContainer ", urls.size());
		for(Iterator iterator = urls.iterator(); iterator.hasNext(); ) {
			URL url = (URL)iterator.next();
			// Each parse gets its own SubProgressMonitor worth one unit of the parent's total,
			// with the main label shown before its subtasks.
			merger.add(ConfigurationParser.loadConfiguration(url, mResolver, new SubProgressMonitor(pMonitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK)));
		}
		pMonitor.done();
		return merger.getMergedServices();
	}
	
	public Configuration getCommonPortalServices(IProgressMonitor pMonitor) throws IOException {
		
		if (pMonitor == null) {
			pMonitor = new NullProgressMonitor();
		}
		
		ServicesMerger merger = new ServicesMerger();
		List           urls          = new ArrayList();
		List libraryFolders = mInstallationInfo.getLibraryFolders();
		for (Iterator libraryFoldersIterator = libraryFolders.iterator(); libraryFoldersIterator
				.hasNext();) {
			JarsScanner scanner = new JarsScanner((String) libraryFoldersIterator.next());
			urls.addAll(scanner.scan("/conf/portal/configuration.xml"));
		}

		pMonitor.beginTask("PortalContainer ", urls.size());
		for(Iterator iterator = urls.iterator(); iterator.hasNext(); ) {
			URL url = (URL)iterator.next();
			merger.add(ConfigurationParser.loadConfiguration(url, mResolver, new SubProgressMonitor(pMonitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK)));
		}
		pMonitor.done();
		return merger.getMergedServices();
	}

	public Configuration getCommonPortalSessionServices(IProgressMonitor pMonitor) throws IOException {
		
		if (pMonitor == null) {
			pMonitor = new NullProgressMonitor();
		}
		
		ServicesMerger merger = new ServicesMerger();
		List           urls          = new ArrayList();
		List libraryFolders = mInstallationInfo.getLibraryFolders();
		for (Iterator libraryFoldersIterator = libraryFolders.iterator(); libraryFoldersIterator
				.hasNext();) {
			JarsScanner scanner = new JarsScanner((String) libraryFoldersIterator.next());
			urls.addAll(scanner.scan("/conf/portal/session/configuration.xml"));
		}

		pMonitor.beginTask("PortalSessionContainer ", urls.size());
		for(Iterator iterator = urls.iterator(); iterator.hasNext(); ) {
			URL url = (URL)iterator.next();
			merger.add(ConfigurationParser.loadConfiguration(url, mResolver, new SubProgressMonitor(pMonitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK)));
		}
		pMonitor.done();
		return merger.getMergedServices();
	}
	

	public Configuration getPortalServices(IProgressMonitor pMonitor)	throws IOException {

		if (pMonitor == null) {
			pMonitor = new NullProgressMonitor();
		}

		ServicesMerger merger = new ServicesMerger();
		pMonitor.beginTask("PortalContainer ", 1);
		// The path is appended to the folder string as is, so that string must already be a URL
		// spec; otherwise the URL constructor throws MalformedURLException, an IOException.
		URL url = new URL(mInstallationInfo.getPortalWebappFolder()
				+ "/WEB-INF/conf/configuration.xml");
		merger.add(ConfigurationParser.loadConfiguration(url, mResolver,
				new SubProgressMonitor(pMonitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK)));
		
		pMonitor.done();
		return merger.getMergedServices();
	}
}
