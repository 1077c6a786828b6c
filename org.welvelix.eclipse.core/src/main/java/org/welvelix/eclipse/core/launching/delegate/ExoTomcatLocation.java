package org.welvelix.eclipse.core.launching.delegate;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.welvelix.eclipse.core.launching.IExoTomcatLocation;

/**
 * Extends the Tomcat location with an eXo source directory, which also takes part in equality.
 */
public class ExoTomcatLocation extends TomcatLocation implements IExoTomcatLocation {
  /** Defines the version identifier of this class. */
  public static final String CLASS_VERSION = "$Id: ExoTomcatLocation.java,v 1.1 2004/09/20 01:39:14 devuser Exp $";

  private String mExoSrc;

  public String getExoSrc() {
    return mExoSrc;
  }

  public void setExoSrc(String pExoSrc) {
    mExoSrc = pExoSrc;
  }

  /**
   * Equal only when the Tomcat home and source match in the superclass and the eXo sources match
   * too. Null is compared as Path.EMPTY, and paths are normalised through Path. hashCode
   * is not overridden alongside this equals.
   */
  public boolean equals(Object pExoTomcatLocation) {
    if (pExoTomcatLocation == null) {
      return false;
    }
    if (this == pExoTomcatLocation) {
      return true;
    }
    if (!(pExoTomcatLocation instanceof IExoTomcatLocation)) {
      return false;
    }
    boolean tomcatsame = super.equals(pExoTomcatLocation);
    if (tomcatsame) {
      IExoTomcatLocation location = (IExoTomcatLocation) pExoTomcatLocation;
      IPath exoSrc1 = mExoSrc == null ? Path.EMPTY : new Path(mExoSrc);
      IPath exoSrc2 = location.getExoSrc() == null ? Path.EMPTY : new Path(location.getExoSrc());
      return exoSrc1.equals(exoSrc2);
    }
    return false;
  }
}
