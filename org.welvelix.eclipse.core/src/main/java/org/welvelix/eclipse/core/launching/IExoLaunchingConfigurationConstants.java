/*
 * Attribute keys under which launch configurations store their settings, each formed by running
 * the plugin id straight into the attribute name. ExoLaunching.getPortletProjects reads the
 * portlet project list key as a List of project names.
 */
package org.welvelix.eclipse.core.launching;

public interface IExoLaunchingConfigurationConstants {
    public static final String CLASS_VERSION = "$Id: IExoLaunchingConfigurationConstants.java,v 1.1 2004/09/20 01:39:13 jdoe Exp $";

    /** Exo tomcat runtime configuration provider */
    String ATTR_EXO_TOMCAT_RUNTIME_CONFIGURATION_PROVIDER_ID = "org.welvelix.eclipse.coreATTR_EXO_TOMCAT_RUNTIME_CONFIGURATION_PROVIDER_ID";

    /** Tomcat installation directory */
    String ATTR_TOMCAT_INSTALLATION_DIR = "org.welvelix.eclipse.coreATTR_TOMCAT_INSTALLATION_DIR";

    /** Tomcat source directory */
    String ATTR_TOMCAT_SOURCE_DIR = "org.welvelix.eclipse.coreATTR_TOMCAT_SOURCE_DIR";

    /** Exo source directory */
    String ATTR_EXO_SOURCE_DIR = "org.welvelix.eclipse.coreATTR_EXO_SOURCE_DIR";

    /** List of portlet projects */
    String ATTR_PORTLET_PROJECT_LIST = "org.welvelix.eclipse.coreATTR_PORTLET_PROJECT_LIST";

    String ATTR_EXO_SHUTDOWN = "org.welvelix.eclipse.coreATTR_EXO_SHUTDOWN";
}
