/*
 * Declares QualifiedName keys for per-project runtime options, all under the qualifier
 * org.welvelix.eclipse.core, together with the values and defaults those options take. It contains
 * constants only.
 */
package org.welvelix.eclipse.core.runtime;

import org.eclipse.core.runtime.QualifiedName;

public interface IExoProjectRuntimeProperties {
    public static final String CLASS_VERSION = "$Id: IExoProjectRuntimeProperties.java,v 1.1 2004/04/19 03:45:48 devuser Exp $";
    public static final QualifiedName PORTLET_PROJECT = new QualifiedName("org.welvelix.eclipse.core",
            "portlet_project");

    /*
     * Deployment options
     */
    public static final QualifiedName DEPLOYMENT_DIR = new QualifiedName("org.welvelix.eclipse.core",
            "deployment_dir");

    /*
     * deployment as option
     */
    public static final QualifiedName DEPLOYMENT_OPTION = new QualifiedName("org.welvelix.eclipse.core",
            "deployment_option");

    /**
     * There are two separate prompt switches, one for overwriting in general and one for web.xml,
     * and both default to on (true).
     */
    public static final QualifiedName OVERWRITE_PROMPT = new QualifiedName("org.welvelix.eclipse.core",
            "overwrite_prompt");

    public static final QualifiedName OVERWRITE_WEBXML_PROMPT = new QualifiedName("org.welvelix.eclipse.core",
            "overwrite_webxml_prompt");

    public static final QualifiedName DETECT_WEBXML_FORMODIFICATION_OPTION = new QualifiedName("org.welvelix.eclipse.core",
            "detect_webxml_formodification_option");

    public static final boolean OVERWRITE_PROMPT_ON = true;
    public static final boolean OVERWRITE_PROMPT_OFF = false;
    public static final boolean OVERWRITE_PROMPT_DEFAULT = OVERWRITE_PROMPT_ON;
    public static final boolean OVERWRITE_WEBXML_PROMPT_DEFAULT = OVERWRITE_PROMPT_ON;

    /**
     * Integer codes for the deployment option; the default is exploded, value 1.
     */
    public static final int DEPLOYMENT_OPTION_EXPLODED = 1;
    public static final int DEPLOYMENT_OPTION_PACKAGED = 2;
    public static final int DEPLOYMENT_OPTION_DEFAULT = DEPLOYMENT_OPTION_EXPLODED;

    public static final boolean DETECT_WEBXML_FORMODIFICATION_OPTION_ENABLED = true;
    /**
     * Derived by negation, so it is false and always the opposite of the enabled value.
     */
    public static final boolean DETECT_WEBXML_FORMODIFICATION_OPTION_DISABLED = !DETECT_WEBXML_FORMODIFICATION_OPTION_ENABLED;
    public static final boolean DETECT_WEBXML_FORMODIFICATION_OPTION_DEFAULT = DETECT_WEBXML_FORMODIFICATION_OPTION_ENABLED;
}
