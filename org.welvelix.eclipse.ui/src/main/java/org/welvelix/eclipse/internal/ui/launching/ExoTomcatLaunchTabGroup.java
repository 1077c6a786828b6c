/*
 * Assembles the tabs shown when editing this kind of launch configuration, placing the Home, JDK
 * and ExoSourcePortletsTab tabs before the platform's environment, source lookup and common tabs.
 */
package org.welvelix.eclipse.internal.ui.launching;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.EnvironmentTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.sourcelookup.SourceLookupTab;

public class ExoTomcatLaunchTabGroup extends AbstractLaunchConfigurationTabGroup
{
	public static final String CLASS_VERSION = "$Id: ExoTomcatLaunchTabGroup.java,v 1.1 2004/09/20 01:42:56 developer Exp $";

	public void createTabs(ILaunchConfigurationDialog pDialog, String pMode)
	{
		// The same six tabs are created for every launch mode, in this display order.
		ILaunchConfigurationTab[] tabs =
			new ILaunchConfigurationTab[] {
				new ExoTomcatHomeTab(),
				new ExoTomcatJDKTab(),
				new ExoSourcePortletsTab(),
				new EnvironmentTab(),
				new SourceLookupTab(),
				new CommonTab()
			};
		setTabs(tabs);
	}
}
