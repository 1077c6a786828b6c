/*
 * Builds java.util.jar manifests for WAR packaging. create returns a manifest only when the
 * package description asks for a generated one, and null otherwise. createDefault returns a
 * manifest holding just the given version. A generated manifest gets the package's manifest
 * version first, then any entries a subclass adds in putAdditionalEntries.
 */
package org.welvelix.eclipse.core.warpackager;

import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IPackageFragment;

public class ManifestProvider implements IManifestProvider
{
   public Manifest create(WarPackageData pWarPackage) throws CoreException
   {
      if (pWarPackage.isManifestGenerated())
         //Prepare generated Manifest
         return createGeneratedManifest(pWarPackage);

      // Callers get null whenever manifest generation is turned off in the package description.
      return null;
   }

   public Manifest createDefault(String pManifestVersion)
   {
      Manifest manifest = new Manifest();
      //Add version
      manifest.getMainAttributes().put(
         Attributes.Name.MANIFEST_VERSION,
         pManifestVersion);
      return manifest;
   }

   /**
    * Empty hook that subclasses can override to add main-section attributes; it runs after the
    * version has been set.
    */
   protected void putAdditionalEntries(Manifest pManifest, WarPackageData pWarPackage)
   {
   }

   /**
    * Builds a generated Manifest object.
    */
   private Manifest createGeneratedManifest(WarPackageData pWarPackage)
   {
      Manifest manifest = new Manifest();
      //Add version
      putVersion(manifest, pWarPackage);
      putAdditionalEntries(manifest, pWarPackage);
      return manifest;
   }

   private void putVersion(Manifest manifest, WarPackageData pWarPackage)
   {
      manifest.getMainAttributes().put(
         java.util.jar.Attributes.Name.MANIFEST_VERSION,
         pWarPackage.getManifestVersion());
   }
   /**
    * Return string representation of package containing class
    * in the form used by the Manifest
    */
   private String getInManifestFormat(IPackageFragment pPackageFragment)
   {
      String name = pPackageFragment.getElementName();
      // Dotted package names become slash paths with a trailing slash, e.g. "a.b.c" becomes
      // "a/b/c/".
      return new StringBuffer().append(name.replace('.', '/')).append('/').toString();
   }

}
