/*
 * Marks a Tomcat runtime configuration as eXo-specific and adds no methods of its own.
 */
package org.welvelix.eclipse.core.launching;

public interface IExoTomcatRuntimeConfiguration extends ITomcatRuntimeConfiguration {
    public static final String CLASS_VERSION = "$Id: IExoTomcatRuntimeConfiguration.java,v 1.1 2004/09/20 01:39:14 jdoe Exp $";
}
