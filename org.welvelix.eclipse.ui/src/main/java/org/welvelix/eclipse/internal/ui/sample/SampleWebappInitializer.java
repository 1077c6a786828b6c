package org.welvelix.eclipse.internal.ui.sample;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.welvelix.eclipse.core.filesprovider.WebappProjectFilesProvider;
import org.welvelix.eclipse.core.filesprovider.ZipFileWithRenameStructureProvider;
import org.welvelix.eclipse.core.operation.helper.JavaProjectConfiguration;
import org.welvelix.eclipse.core.operation.helper.WebappProjectSettings;
import org.welvelix.eclipse.ui.ExoUIPlugin;

/**
 * <b>Function : </b>SampleWebappInitializer lists the sample projects contributed to the
 * sampleWebapps extension point and builds from one of them the configuration of a new web
 * application project.<br>
 * Each sample is a zip archive holding its source folder under <code>src</code> and its web folder
 * under <code>web</code>; the cached token of a sample is the URL of its archive.
 */
public class SampleWebappInitializer {

  /** **************** CONSTANT ************************ */
  public static final String SAMPLE_WEBAPPS_EXTENSION_POINT = ExoUIPlugin.PLUGIN_ID + ".sampleWebapps";

  /** The source folder of every sample archive */
  public static final IPath SAMPLE_SOURCE_FOLDER = new Path("src");

  /** The web folder of every sample archive */
  public static final IPath SAMPLE_WEB_FOLDER = new Path("web");

  /** The eXo Portlet Library container of the portlet API the samples are written for */
  public static final IPath PORTLET_LIBRARY_CONTAINER = new Path("org.welvelix.eclipse.core.EXO_PORTLET_LIBRARY").append("1.0");

  /** ***************** METHOD ************************ */

  /**
   * Returns the contributed sample projects of the given kind, such as "portlet-default",
   * "portlet-sample" or "portlet-upgrade", in the order of their contributions.
   */
  public static SampleWebappProject[] getSampleWebappProjects(String pKind) {
    // Holds the matching samples in registry order. The order of unrelated kinds does not matter.
    List result = new ArrayList();
    IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(SAMPLE_WEBAPPS_EXTENSION_POINT);
    for (int i = 0; i < elements.length; i++) {
      IConfigurationElement element = elements[i];
      // A contribution without a kind attribute never matches. A null pKind throws here.
      if (!pKind.equals(element.getAttribute("kind")))
        continue;

      // The archive and the icon are found in the contributing bundle
      String contributor = element.getContributor().getName();
      // Paths in the contribution are resolved against the bundle that declared it, not against
      // this plug-in.
      Bundle bundle = Platform.getBundle(contributor);
      // FileLocator.find gives null when the archive path is absent from the bundle. The sample is
      // still listed, with a null token.
      URL archive = FileLocator.find(bundle, new Path(element.getAttribute("archive")), null);
      // The icon path is also relative to the contributing plug-in.
      ImageDescriptor icon = AbstractUIPlugin.imageDescriptorFromPlugin(contributor, element.getAttribute("icon"));
      if (icon == null)
        icon = ImageDescriptor.getMissingImageDescriptor();

      // The archive URL becomes the sample's cached token, and getUpgradeWebappSettings reads it
      // back from there.
      result.add(new SampleWebappProject(archive, pKind, element.getAttribute("title"), element.getAttribute("description"), icon));
    }
    // With no contribution of the kind the result is an empty array, never null.
    return (SampleWebappProject[]) result.toArray(new SampleWebappProject[result.size()]);
  }

  /**
   * Returns the configuration of a new portlet project made of the given sample: its build path
   * holds the JRE and the eXo Portlet Library, its output folder is WEB-INF/classes of the web
   * folder, and the sample's files are imported under the given source and web folders.
   * 
   * @param pSample the sample project whose files are imported
   * @param pParentFolder the folder of the project that holds the source and web folders, null for
   *          the project itself
   * @param pSourceFolder the source folder, relative to the parent folder
   * @param pWebFolder the web folder, relative to the parent folder
   */
  public static JavaProjectConfiguration getJavaProjectConfiguration(SampleWebappProject pSample, IPath pParentFolder,
      IPath pSourceFolder, IPath pWebFolder) {
    // The build path lists the default JRE first and then the eXo Portlet Library container.
    JavaProjectConfiguration config = new JavaProjectConfiguration();
    config.setProjectLibraries(new IClasspathEntry[] { JavaRuntime.getDefaultJREContainerEntry(),
        JavaCore.newContainerEntry(PORTLET_LIBRARY_CONTAINER) });

    // Built before the binary folder is taken, because that folder comes from these settings.
    WebappProjectSettings settings = getUpgradeWebappSettings(pSample, pParentFolder, pSourceFolder, pWebFolder);
    // The default binary folder is relative to the project, the settings' folders to the parent folder
    IPath binaryFolder = settings.getBinaryFolder();
    // For example, a parent folder "sub" and a binary folder "web/WEB-INF/classes" give
    // "sub/web/WEB-INF/classes".
    if (pParentFolder != null)
      binaryFolder = pParentFolder.append(binaryFolder);
    config.setDefaultBinaryFolder(binaryFolder);

    // The settings are added after the default binary folder is set, and their folders stay
    // relative to the parent folder.
    config.addJavaProjectSettings(settings);
    return config;
  }

  /**
   * Returns the settings of a web application made of the given sample: the sample's files are
   * imported under the given source and web folders, its classes and libraries go to WEB-INF/classes
   * and WEB-INF/lib of the web folder. Without a source folder the sample's source folder keeps its
   * name.
   * 
   * @param pSample the sample project whose files are imported
   * @param pParentFolder the folder of the project that holds the source and web folders, null for
   *          the project itself
   * @param pSourceFolder the source folder, relative to the parent folder, or null
   * @param pWebFolder the web folder, relative to the parent folder
   */
  public static WebappProjectSettings getUpgradeWebappSettings(SampleWebappProject pSample, IPath pParentFolder,
      IPath pSourceFolder, IPath pWebFolder) {
    // The settings are created before the archive is opened, so they exist even when opening
    // fails.
    WebappProjectSettings settings = new WebappProjectSettings(pParentFolder, pSourceFolder, pWebFolder);
    try {
      // A new provider for each call, since the settings register their renamings on it
      URL archive = FileLocator.toFileURL((URL) pSample.getCachedToken());
      ZipFileWithRenameStructureProvider provider = new ZipFileWithRenameStructureProvider(new ZipFile(new File(archive.getPath())));
      // The archive's src and web folders are mapped onto the given source and web folders,
      // starting from the archive root.
      settings.addJavaProjectFilesProvider(new WebappProjectFilesProvider(provider.getRoot(), provider, SAMPLE_SOURCE_FOLDER,
          SAMPLE_WEB_FOLDER));
    } catch (IOException e) {
      // The settings are returned without the sample's files
      ExoUIPlugin.logError("Could not open the archive of the sample " + pSample.getTitle(), e);
    }
    // Always returns the settings; after an IOException they carry no files provider.
    return settings;
  }
}
