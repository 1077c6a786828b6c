package org.welvelix.eclipse.core.launching.delegate;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.welvelix.eclipse.core.launching.ITomcatLocation;

/**
 * Holds the Tomcat home and source directory as plain strings. Equality compares them as paths.
 */
public class TomcatLocation implements ITomcatLocation {
  /** Defines the version identifier of this class. */
  public static final String CLASS_VERSION = "$Id: TomcatLocation.java,v 1.1 2004/09/20 01:39:14 devuser Exp $";
  
  private String mTomcatHome;
  private String mTomcatSrc;
  
  public String getTomcatHome() {
    return mTomcatHome;
  }

  public String getTomcatSrc() {
    return mTomcatSrc;
  }
  
  public void setTomcatHome(String pTomcatHome) {
    mTomcatHome = pTomcatHome;
  }
  
  public void setTomcatSrc(String pTomcatSrc) {
    mTomcatSrc = pTomcatSrc;
  }

  /**
   * Any ITomcatLocation may be compared, not only this class. Null fields become Path.EMPTY, so
   * null equals an empty path, and Path normalisation makes differently written paths to the same
   * place equal. hashCode is not overridden to match.
   */
  public boolean equals(Object pTomcatLocation) {
    if (pTomcatLocation == null) {
      return false;
    }
    if (this == pTomcatLocation) {
      return true;
    }
    if (!(pTomcatLocation instanceof ITomcatLocation)) {
      return false;
    }
    ITomcatLocation location = (ITomcatLocation)pTomcatLocation;
    IPath tomcatHome1 = mTomcatHome == null ? Path.EMPTY : new Path(mTomcatHome);
    IPath tomcatSrc1 = mTomcatSrc == null ? Path.EMPTY : new Path(mTomcatSrc);
    IPath tomcatHome2 = location.getTomcatHome() == null ? Path.EMPTY : new Path(location.getTomcatHome());
    IPath tomcatSrc2 = location.getTomcatSrc() == null ? Path.EMPTY : new Path(location.getTomcatSrc());    
    return tomcatHome1.equals(tomcatHome2) && tomcatSrc1.equals(tomcatSrc2);
  }
}
