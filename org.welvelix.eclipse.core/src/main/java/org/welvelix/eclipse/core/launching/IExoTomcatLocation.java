/*
 * Adds an eXo source directory to a Tomcat location's home and source directories.
 */
package org.welvelix.eclipse.core.launching;

public interface IExoTomcatLocation extends ITomcatLocation {
    public String getExoSrc();
    
    public void setExoSrc(String exoSrc);
}
