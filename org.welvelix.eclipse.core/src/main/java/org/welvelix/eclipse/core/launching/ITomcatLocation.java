/*
 * Holds a Tomcat home directory and a source directory as mutable strings.
 */
package org.welvelix.eclipse.core.launching;

public interface ITomcatLocation {
    public String getTomcatHome();

    public String getTomcatSrc();

    public void setTomcatHome(String tomcatHome);

    public void setTomcatSrc(String tomcatSrc);
}
