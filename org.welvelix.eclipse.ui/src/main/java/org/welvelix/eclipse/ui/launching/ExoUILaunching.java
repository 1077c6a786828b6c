/*
 * Gathers, from the Eclipse debug launch manager, the launches whose configuration is of an exo
 * type, leaving out private configurations. A launch with no configuration is dropped. If the
 * private flag cannot be read, the error is logged and the launch still goes to the type check. If
 * the type cannot be read, the launch is logged and dropped.
 */
package org.welvelix.eclipse.ui.launching;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.welvelix.eclipse.core.ExoCorePlugin;
import org.welvelix.eclipse.core.launching.ExoLaunching;

/** 
 * Launching helper for UI Plugin
 *
 */
public class ExoUILaunching
{    
	/**
	 *  Class version id
	 */
	public static final String CLASS_VERSION = 
		"$Id: ExoUILaunching.java,v 1.1 2004/09/20 01:42:59 devuser Exp $" ;

    public static final String DEBUG_EXO_LAUNCH_GROUP_ID = 
        "org.welvelix.eclipse.ui.launching.DebugExoServerLaunchGroup";
	
	/**
	 * Obtain the currently active exo launch configurations.
	 * 
	 * @return An array of the running exo launches.  If there are none, return and ILaunch[] of size 0.
	 */
	public static ILaunch[] getExoLaunches() {
		
		// The manager holds all registered launches; a null array is treated as having none.
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
        ILaunch[] launches = manager.getLaunches();
        if (launches == null) {
            return new ILaunch[0];
        }
        List result = new ArrayList();
        int sizei = launches.length;
        for (int i = 0; i < sizei; i++) {
			// A launch with no configuration is skipped without logging.
			ILaunchConfiguration config = launches[i].getLaunchConfiguration();
            if (config != null) {
				//check if it is a private configuration
				try {
					// ATTR_PRIVATE defaults to false when unset, so only configurations that
					// explicitly set it to true are left out.
					boolean isPrivate = config.getAttribute(IDebugUIConstants.ATTR_PRIVATE, false);
					if (isPrivate) {
						continue;
					}
				} catch (CoreException e) {
					ExoCorePlugin.logError("for some reason, we can not determine if this launch is a private launch", e);
				}
         		try {
				ILaunchConfigurationType type = config.getType();
					// A launch is kept only when ExoLaunching accepts the identifier of its type.
					if (ExoLaunching.isExoConfigurationType(type.getIdentifier())) {
				     	result.add(launches[i]);
				    }
				} catch (CoreException e) {
					ExoCorePlugin.logError("for some reason, we have a launch configuration, but we can't find its type", e);
				}
			}
		}

		// The array is sized to the result count so toArray fills it in place; an empty result
		// gives a zero-length array.
		ILaunch returnValues[] = new ILaunch[result.size()];
		return (ILaunch[])result.toArray(returnValues);
	}           
	


}
