package org.welvelix.eclipse.internal.core.library;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.welvelix.eclipse.core.ExoCorePlugin;
import org.welvelix.eclipse.core.extension.IExtensionProcessor;
import org.welvelix.eclipse.core.extension.ProcessExtension;
import org.welvelix.eclipse.core.library.ExoPortletLibraryContainer;
import org.osgi.framework.Bundle;

/**
 * Provides the classpath containers for the portlet libraries contributed by extensions. There is
 * one container per declared version, and the containers are cached after they are first built.
 */
public class ExoPortletLibraryInitializer extends ClasspathContainerInitializer
    implements IExtensionProcessor {

  public static final String CLASS_VERSION = "$Id: ExoPortletLibraryInitializer.java,v 1.1 2004/04/19 17:48:25 jdoe Exp $";

  public static final String PORTLET_LIBRARY_DESC_PREFIX = "eXo Portlet Library"; //$NON-NLS-1$

  /**
   * The first segment of the container path of the portlet library.
   */
  public static final String EXO_PORTLET_LIBRARY_PATH = "org.welvelix.eclipse.core.EXO_PORTLET_LIBRARY"; //$NON-NLS-1$

  /** The id of the extension point providing the portlet libraries */
  public static final String EXTENSION_POINT_ID = "org.welvelix.eclipse.core.exoPortletLibraryProviders"; //$NON-NLS-1$

  /** Used to retrieve the version string specified in the extension */
  public static final String EXTENSION_ATTRIBUTE_VALUE = "value"; //$NON-NLS-1$

  /**
   * Used to retrieve the jar file to be included in the libraries specified in
   * the extension
   */
  public static final String EXTENSION_ATTRIBUTE_LOCATION = "location"; //$NON-NLS-1$

  /**
   * Used to retrieve the jar source file to be included in the libraries
   * specified in the extension
   */
  public static final String EXTENSION_ATTRIBUTE_SRC_LOCATION = "src-location"; //$NON-NLS-1$

  /** Used to retrieve the order of processing in the extension */
  public static final String EXTENSION_ATTRIBUTE_ORDER = "order"; //$NON-NLS-1$

  /** the default processing order of library entries */
  public static final String EXTENSION_ATTRIBUTE_ORDER_DEFAULT = "1"; //$NON-NLS-1$

  /** The sub extension library name in the exo portlet library extension */
  public static final String EXTENSION_NAME_LIBRARY = "library"; //$NON-NLS-1$

  /** The cached result from extension processing for library containers */
  private ExoPortletLibraryContainer[] mExoPortletLibraries = null;

  /**
   * 
   * @param pContainerPath
   *          the library container path to initialize.
   * @param pProject
   *          the java project where library is used.
   * @throws CoreException
   *           if initialization failed.
   */
  public void initialize(IPath pContainerPath, IJavaProject pProject)
      throws CoreException {
    // Unknown paths under this container id still resolve to the newest library. Only paths with a
    // different first segment give null.
    ExoPortletLibraryContainer container = getPortletLibrary(pContainerPath);
    if (container == null) {
      // could not find library container specified by path so return
      return;
    }
    // The containers are bound to this single project. A null monitor is passed.
    JavaCore.setClasspathContainer(pContainerPath,
        new IJavaProject[] { pProject },
        new IClasspathContainer[] { container }, null);
  }

  /**
   * Retrieves the exo portlet library matching the path. This method iterates
   * through the libraries defined by extensions of the extension point. If no
   * match is found the first library is returned.
   * 
   * @param pContainerPath
   *          the exo library path
   * @return the exo portlet library matching the container path, the first
   *         container if no match is found.
   */
  public ExoPortletLibraryContainer getPortletLibrary(IPath pContainerPath) {
    ExoPortletLibraryContainer result = null;
    boolean initialized = false;
    // An empty or null path, or a path with another first segment, gives null.
    if (pContainerPath != null && pContainerPath.segmentCount() >= 1) {
      if (pContainerPath.segment(0).equals(EXO_PORTLET_LIBRARY_PATH)) {
        // only handle specific exo portlet library entry containers
        ExoPortletLibraryContainer[] libraries = getPortletLibraries();
        if (libraries == null || libraries.length < 1) {
          return result;
        }
        int sizei = libraries.length;
        // The loop does not stop at a match, so with duplicate paths the last match wins.
        for (int i = 0; i < sizei; i++) {
          IPath libraryPath = libraries[i].getPath();
          if (pContainerPath.equals(libraryPath)) {
            result = libraries[i];
            initialized = true;
          }
        }
        // When no path matches, the fallback is index 0, which is the highest version after the
        // descending sort in getPortletLibraries.
        if (!initialized) {
          result = libraries[0]; // setting to the first one
          initialized = true;
        }
      }
      return result;
    }
    return result;
  }

  public String getDescription(IPath pContainerPath, IJavaProject pProject) {
    String description = super.getDescription(pContainerPath, pProject);
    if (pContainerPath != null && pContainerPath.segmentCount() >= 1
        && pContainerPath.segment(0).equals(EXO_PORTLET_LIBRARY_PATH)) {
      // finding the description of an exo portlet library and not another
      // library category
      int size = pContainerPath.segmentCount();
      // A two-segment path such as EXO_PORTLET_LIBRARY/1.0 describes that version as "eXo Portlet
      // Library [1.0]". The library itself is not looked up for this.
      if (size == 2) {
        // container of specific version
        description = PORTLET_LIBRARY_DESC_PREFIX + " [" //$NON-NLS-1$ 
            + pContainerPath.segment(1) + "]"; //$NON-NLS-1$
      } else {
        // container of the first portlet library
        ExoPortletLibraryContainer[] containers = getPortletLibraries();
        // getPortletLibraries never returns null, so checking the length is enough here.
        if (containers.length > 0) {
          description = containers[0].getDescription();
        } else {
          description = PORTLET_LIBRARY_DESC_PREFIX;
        }

      }
      return description;
    }
    return description;
  }

  public boolean canUpdateClasspathContainer(IPath containerPath,
      IJavaProject project) {
    return false;
  }

  /**
   * Used to parse the portlet library extension added by the user.
   * @param pExtension
   *          the extension to process
   * @param pMember
   *          the extension without the extension name specified - it is the
   *          sum of all child elements
   * @param pResultCollector
   *          the container used to collect the results found in the extension
   *          which is cast to the type of the container specified to be passed
   *          to it.
   */
  public void process(IExtension pExtension, IConfigurationElement pMember,
      Object pResultCollector) {
    if (pResultCollector == null) {
      return;
    }
    // The collector must be a Map from version string to a List of PortletLibraryEntry. Otherwise
    // the cast throws ClassCastException.
    Map resultCollector = (Map) pResultCollector;
    // get the version and all library child elements of the Extension
    String version = pMember.getAttribute(EXTENSION_ATTRIBUTE_VALUE);
    IConfigurationElement[] elements = pMember
        .getChildren(EXTENSION_NAME_LIBRARY);
    // Process based on version, all library jar entries belonging to a version
    // do belong to the same exo portlet library container.
    List classPaths = (List) resultCollector.get(version);
    if (classPaths == null) {
      classPaths = new ArrayList();
      resultCollector.put(version, classPaths);
    }
    for (int j = 0; j < elements.length; j++) {
      IConfigurationElement element = elements[j];
      PortletLibraryEntry entry = getPortletLibraryEntry(pExtension, element);
      // Entries that failed to resolve are already logged and are skipped here.
      if (entry != null) {
        classPaths.add(entry);
      }
    }
  }

  /**
   * Retrieves all exo library containers in a cached instance variable. The
   * empty result is cached.
   * 
   * @return a list of all found portlet libraries.
   */
  public ExoPortletLibraryContainer[] getPortletLibraries() {
    // Once computed, the array is reused, including when it is empty. Extensions added later are
    // not picked up by this instance.
    if (mExoPortletLibraries != null) {
      // libraries were already computed, reuse them
      return mExoPortletLibraries;
    }
    Map resultCollector = new HashMap();
    ProcessExtension.process(EXTENSION_POINT_ID, this, resultCollector);
    List containerList = new ArrayList();
    // Iterates over library jar entries, per version creates an exo library
    // container - ensuring that all jar entries belonging to the same version do
    // belong to the same container.
    Iterator iterator = resultCollector.keySet().iterator();
    while (iterator.hasNext()) {
      String version = (String) iterator.next();
      List classPaths = (List) resultCollector.get(version);
      if (classPaths == null) {
        // ignore
      } else {
        // set classPaths order
        if (classPaths.size() >= 1) {
          // order based on entry values
          Collections.sort(classPaths, new Comparator() {

            /**
             * Compares the portlet library entries by their order
             */
            public int compare(Object pLeft, Object pRight) {
              Integer leftInt = new Integer(
                  ((PortletLibraryEntry) pLeft).getOrder());
              Integer rightInt = new Integer(
                  ((PortletLibraryEntry) pRight).getOrder());
              return leftInt.compareTo(rightInt);
            }
          });
          IClasspathEntry[] classpathEntryArray = new IClasspathEntry[classPaths
              .size()];
          Iterator iterator2 = classPaths.iterator();
          int i = 0;
          while (iterator2.hasNext()) {
            classpathEntryArray[i] = ((PortletLibraryEntry) iterator2.next())
                .getClasspathEntry();
            i++;
          }
          String libraryContainerDesc = PORTLET_LIBRARY_DESC_PREFIX + " [" //$NON-NLS-1$
              + version + "]"; //$NON-NLS-1$
          // The container path is the library id followed by the version, for example
          // EXO_PORTLET_LIBRARY/1.0. This is the same two-segment form that getPortletLibrary and
          // getDescription match.
          ExoPortletLibraryContainer container = new ExoPortletLibraryContainer(
              new Path(EXO_PORTLET_LIBRARY_PATH).append(version),
              libraryContainerDesc, classpathEntryArray, version);
          containerList.add(container);
        }
      }
    }
    // Order found exo portlet library containers based on library versions
    Collections.sort(containerList, new Comparator() {

      /** Compares library containers */
      public int compare(Object pLeft, Object pRight) {
        // The version strings must be parseable by PluginVersionIdentifier. A malformed version
        // makes the comparator throw during the sort.
        PluginVersionIdentifier leftVer = new PluginVersionIdentifier((
            (ExoPortletLibraryContainer) pLeft).getVersion());
        PluginVersionIdentifier rightVer = new PluginVersionIdentifier(
            ((ExoPortletLibraryContainer) pRight).getVersion());
        // Versions without a qualifier get the qualifier "z" so that they
        // rank above qualified versions with the same number.
        String leftVerQ = leftVer.getQualifierComponent();
        if (leftVerQ.length() < 1) {
          // For example, 1.0.0 becomes 1.0.0.z, which ranks above 1.0.0.beta because the
          // qualifiers are compared as strings.
          leftVer = new PluginVersionIdentifier(leftVer.toString() + ".z"); //$NON-NLS-1$
        }
        String rightVerQ = rightVer.getQualifierComponent();
        if (rightVerQ.length() < 1) {
          rightVer = new PluginVersionIdentifier(rightVer.toString() + ".z"); //$NON-NLS-1$
        }
        // Compare based on versions
        // Number sort (not String)
        int result = 0;
        if (leftVer.isPerfect(rightVer)) {
          result = 0;
        } else if (leftVer.isGreaterThan(rightVer)) {
          result = 1;
        } else {
          result = -1;
        }
        // Go for reverse sort, the latest versions will be on top
        return -1 * result;
      }
    });
    ExoPortletLibraryContainer[] containerArray = new ExoPortletLibraryContainer[containerList
        .size()];
    containerArray = (ExoPortletLibraryContainer[]) containerList
        .toArray(containerArray);
    mExoPortletLibraries = containerArray;
    return mExoPortletLibraries;
  }

  /**
   * Processes a library element of the extension and returns the resulting
   * classpath entry.
   * 
   * @param pExtension
   *          the extension to be processed
   * @param pMember
   *          the library element of the extension
   * @return the found library entry or null if no valid entry is found.
   */
  private PortletLibraryEntry getPortletLibraryEntry(IExtension pExtension,
      IConfigurationElement pMember) {
    PortletLibraryEntry result = null;
    // The location of the library of an exo portlet library
    String location = pMember.getAttribute(EXTENSION_ATTRIBUTE_LOCATION);
    // The source file to be used
    String srcLocation = pMember.getAttribute(EXTENSION_ATTRIBUTE_SRC_LOCATION);
    // the order of processing of the specified entries
    String orderString = pMember.getAttribute(EXTENSION_ATTRIBUTE_ORDER);
    try {
      // The namespace of the extension identifies the contributing bundle
      String bundleName = pExtension.getNamespace();
      Bundle bundle = Platform.getBundle(bundleName);

      // get the URL of the jar inside the plugin
      URL fileURL = bundle.getEntry(new Path(location).toString());
      // asLocalURL makes the bundle entry available as a local file, so the library path points to
      // the file system.
      String jarLocation = Platform.asLocalURL(fileURL).getFile();
      // get the URL of the source inside the plugin
      IPath sourcePath = null;
      if (srcLocation != null && srcLocation.length() > 0) {
        URL srcURL = bundle.getEntry(new Path(srcLocation).toString());
        sourcePath = new Path(Platform.asLocalURL(srcURL).getFile());
      }

      int order = Integer.parseInt(EXTENSION_ATTRIBUTE_ORDER_DEFAULT);
      if (orderString != null && orderString.length() > 0) {
        // A non-numeric order throws NumberFormatException, so the whole entry is dropped rather
        // than falling back to the default order.
        order = Integer.parseInt(orderString);
      }
      IClasspathEntry ce = JavaCore.newLibraryEntry(new Path(jarLocation),
          sourcePath, null);
      result = new PortletLibraryEntry(ce, order);
    } catch (Exception e) {
      ExoCorePlugin
          .logError(
              "Encountered an error while trying to process the libraries entries for the exo portlet library providers extension", //$NON-NLS-1$
              e);
    }
    return result;
  }

  /** A classpath entry associated with extension point values */
  private class PortletLibraryEntry {

    private IClasspathEntry mClasspathEntry;

    private int mOrder;

    /**
     * Creates a portlet library entry
     * 
     * @param pClasspathEntry
     *          the classpath entry to be added
     * @param pOrder
     *          the order of the entry
     */
    public PortletLibraryEntry(IClasspathEntry pClasspathEntry, int pOrder) {
      mClasspathEntry = pClasspathEntry;
      mOrder = pOrder;
    }

    /**
     * @return Returns the order of handling of the classpath entry handled in
     *         the extension.
     */
    public int getOrder() {
      return mOrder;
    }

    /**
     * @return Returns the classpath entry to be added
     */
    public IClasspathEntry getClasspathEntry() {
      return mClasspathEntry;
    }
  }
}
