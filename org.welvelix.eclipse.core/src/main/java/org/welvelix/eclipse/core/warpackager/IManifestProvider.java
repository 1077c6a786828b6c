package org.welvelix.eclipse.core.warpackager;

import java.util.jar.Manifest;

import org.eclipse.core.runtime.CoreException;

/**
 * Contract for building the manifest that WarWriter passes to the JarOutputStream when the package
 * uses a manifest.
 */
public interface IManifestProvider {

  /**
   * Creates and gives back the Manifest to put in the specified WAR.
   * @param pWarPackage the description of the WAR package
   * @return Manifest
   */
  public Manifest create(WarPackageData pWarPackage) throws CoreException;

  /**
   * Creates a <code>Manifest</code> object of the specified version number,
   * with no further information in the manifest's main section.
   * @return a default manifest
   */
  public Manifest createDefault(String pManifestVersion);
}
