/*
 * Builds one image descriptor per icon file of this plug-in when the class is first loaded, and
 * exposes them as constants so every caller shares the same descriptors. Each constant goes
 * through a single helper that looks the file up under icons/ in this bundle and puts in the
 * platform's missing-image descriptor when the lookup fails, so none of the constants is null.
 */
package org.welvelix.eclipse.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The images of the UI plug-in. The icons under icons/ are blank placeholders.
 */
public class ExoUIPluginImages {

	/**
	 * Each name is a file name relative to icons/; for example obj_global_param.png resolves to
	 * icons/obj_global_param.png in this plug-in's bundle.
	 */
	public static final ImageDescriptor DESC_OBJ_GLOBAL_PARAM = create("obj_global_param.png");
	public static final ImageDescriptor DESC_OBJ_JDK_HOME = create("obj_jdk_home.png");
	public static final ImageDescriptor DESC_OBJ_PARAM_KEY = create("obj_param_key.png");
	public static final ImageDescriptor DESC_OBJ_PARAM_OBJ = create("obj_param_obj.png");
	public static final ImageDescriptor DESC_OBJ_PARAM_PRO = create("obj_param_pro.png");
	public static final ImageDescriptor DESC_OBJ_PARAM_VALUE = create("obj_param_value.png");
	public static final ImageDescriptor DESC_OBJ_PARAM_VALUES = create("obj_param_values.png");
	public static final ImageDescriptor DESC_OBJ_SERVICES = create("obj_services.png");
	public static final ImageDescriptor DESC_OBJ_SOURCE_PORTLET_TAB = create("obj_source_portlet_tab.png");
	public static final ImageDescriptor DESC_OBJ_TOMCAT_HOME = create("obj_tomcat_home.png");
	public static final ImageDescriptor DESC_OVR_PORTLET_V10 = create("ovr_portlet_v10.png");
	public static final ImageDescriptor DESC_OVR_PORTLET_V11 = create("ovr_portlet_v11.png");
	public static final ImageDescriptor DESC_OVR_PORTLET_V20 = create("ovr_portlet_v20.png");
	public static final ImageDescriptor DESC_OVR_WEBFOLDER = create("ovr_webfolder.png");
	public static final ImageDescriptor DESC_WIZBAN_ADD_PORTLET_LIBRARY = create("wizban_add_portlet_library.png");
	public static final ImageDescriptor DESC_WIZBAN_CHANGE_WEB_FOLDER = create("wizban_change_web_folder.png");
	public static final ImageDescriptor DESC_WIZBAN_EXO_GLOBAL_PARAM = create("wizban_exo_global_param.png");
	public static final ImageDescriptor DESC_WIZBAN_EXO_SERVICES = create("wizban_exo_services.png");
	public static final ImageDescriptor DESC_WIZBAN_EXO_SERVICES_PARAM = create("wizban_exo_services_param.png");
	public static final ImageDescriptor DESC_WIZBAN_NEW_PORTLET_PROJECT = create("wizban_new_portlet_project.png");

	private static ImageDescriptor create(String pFile) {
		// imageDescriptorFromPlugin returns null when the bundle cannot be found or the path does
		// not resolve, and the descriptor loads no image until one is created from it.
		ImageDescriptor descriptor = AbstractUIPlugin.imageDescriptorFromPlugin(ExoUIPlugin.PLUGIN_ID, "icons/" + pFile);
		// The missing-image descriptor draws a small red square, so a wrong file name shows up on
		// screen instead of failing later with null.
		return descriptor != null ? descriptor : ImageDescriptor.getMissingImageDescriptor();
	}
}
