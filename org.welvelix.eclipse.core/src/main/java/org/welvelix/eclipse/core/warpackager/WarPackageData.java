package org.welvelix.eclipse.core.warpackager;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.welvelix.eclipse.core.common.IOverwriteQuery;

/**
 * Mutable description of one WAR export, read by WarWriter and ManifestProvider.
 */
public class WarPackageData {

  private String mManifestVersion;

  private Object[] mElements;

  private IPath mWarLocation;

  //compression: default true. Can be changed by the caller/configurer
  private boolean mCompress;

  //Is there a Manifest. Default setting is true. Can be changed by the caller/configurer.
  private boolean mUsesManifest;

  //Are all Manfiest related information available and can be packaged into a generated Manifest.
  private boolean mGenerateManifest;
  //WAR file comment
  private String mComment;

  private IManifestProvider mManifestProvider;

  /**
   * Constructor for WarPackageData.
   */
  public WarPackageData() {
    // Defaults: compressed, empty relative location, manifest used and generated.
    setCompress(true);
    // An empty path is non-null, so isValid does not fail on location until a real path is set.
    setWarLocation(new Path(""));
    setUsesManifest(true);
    setGenerateManifest(true);
  }

  /**
   * isCompressed  
   *
   * Does the war file use compression or not. Default is <code>true</code>.
   * @return the property
   */
  public boolean isCompressed() {
    return mCompress;
  }
  /**
   * Setter      
   * @param pState the state of the compression property
   *
   */
  public void setCompress(boolean pState) {
    mCompress = pState;
  }

  /**
   * getWarLocation    
   * @return the location of the desired war
   *
   */
  public IPath getWarLocation() {
    return mWarLocation;
  }
  /**
   * setWarLocation      
   * @param pWarLocation the location of the desired war
   *
   */
  public void setWarLocation(IPath pWarLocation) {
    mWarLocation = pWarLocation;
  }
  /**
   * isManifestGenerated      
   * @return   true, if the war will get a generated Manifest.
   */
  public boolean isManifestGenerated() {
    return mGenerateManifest;
  }
  /**
   * setGenerateManifest     
   * @param pState whether a generated manifest is to be used
   */
  public void setGenerateManifest(boolean pState) {
    mGenerateManifest = pState;
  }

  /**
   * Returns the manifestVersion.
   * @return the version of the Manifest
   */
  public String getManifestVersion() {
    // An unset version falls back to "1.0"; setting null restores that default.
    if (mManifestVersion == null)
      return "1.0";

    return mManifestVersion;
  }

  /**
   * Sets the manifest version used in the archive. If not set
   * default is 1.0 will be used.
   * @param pManifestVersion The version to set
   */
  public void setManifestVersion(String pManifestVersion) {
    mManifestVersion = pManifestVersion;
  }

  /**
   * getManifestProvider  
   *
   * @return the provider which will give us a Manifest.
   */
  public IManifestProvider getManifestProvider() {
    // Lazily creates the default provider, so callers never get null from this getter.
    if (mManifestProvider == null)
      mManifestProvider = new ManifestProvider();

    return mManifestProvider;
  }
  /**
   * setManifestProvider  
   * @param pManifestProvider a Manifest provider
   */
  public void setManifestProvider(IManifestProvider pManifestProvider) {
    mManifestProvider = pManifestProvider;
  }

  /**
   * getElements    
   * @return the elementes which will get exported into the WAR
   *
   */
  public Object[] getElements() {
    // Never returns null; an unset or null array is replaced by an empty one, which isValid then
    // rejects.
    if (mElements == null)
      setElements(new Object[0]);

    return mElements;
  }

  /**
   * setElements      
   * @param pElements the elements which will be exported into WAR
   */
  public void setElements(Object[] pElements) {
    mElements = pElements;
  }

  public String getComment() {
    return mComment;
  }

  public void setComment(String pComment) {
    mComment = pComment;
  }

  public boolean usesManifest() {
    return mUsesManifest;
  }

  public void setUsesManifest(boolean pState) {
    mUsesManifest = pState;
  }

  /**
   * createWarWriter  
   *
   * @param pOverwriteQuery An overwrite query used when the WAR file already exists
   * @return a new WarWriter
   * @throws CoreException if there are problems writing to WAR.
   */
  public WarWriter createWarWriter(IOverwriteQuery pOverwriteQuery) throws CoreException {

    return new WarWriter(this, pOverwriteQuery);
  }

  /**
   * isValid            
   * @return true if the given WAR specification is valid
   */
  public boolean isValid() {
    // Valid only with at least one element, a location and a generated manifest; the null check on
    // elements can never fail because getElements never returns null.
    return getElements() != null && getElements().length > 0 && getWarLocation() != null && isManifestAccessible();
  }

  /**
   * isManifestAccessible        
   *
   * @return If the state of the Manifest entry in the given WAR description is accessible. 
   */
  public boolean isManifestAccessible() {

    // True only when the manifest is generated; this does not depend on usesManifest.
    if (isManifestGenerated())
      return true;

    return false;
  }
}
