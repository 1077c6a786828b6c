package org.welvelix.eclipse.ui.action;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.welvelix.eclipse.core.launching.IExoLaunchingConfigurationConstants;
import org.welvelix.eclipse.ui.ExoUIPlugin;

/**
 * Stops the locally running eXo server.
 */
public class StopExoServerAction extends Action
{
   /**
    * Menu action that stops a running eXo server by starting a private shutdown launch of the same
    * configuration.
    */
   public static final String CLASS_VERSION = "$Id: StopExoServerAction.java,v 1.1 2004/09/20 01:42:55 devuser Exp $";
   
   private ILaunch mLaunch;
   private IWorkbenchWindow mWindow;

   /**
    * @param pLaunch the launch of the running server
    * @param pWindow the workbench window used for dialogs
    */
   public StopExoServerAction(ILaunch pLaunch, IWorkbenchWindow pWindow)
   {
      super();
      
      mLaunch = pLaunch;
      mWindow = pWindow;
      // A launch may have no configuration; then the action keeps no label or image, and run does
      // nothing for a live launch.
      ILaunchConfiguration config = mLaunch.getLaunchConfiguration();
      if (config != null) {
         setText(config.getName());
         setImageDescriptor(DebugUITools.getDefaultImageDescriptor(config));
      }
      
   }

   /* (non-Javadoc)
    * @see org.eclipse.jface.action.Action#run()
    */
   public void run()
   {
      // A terminated launch only shows an error, so no shutdown launch is started for a server
      // that is already down.
      if (mLaunch.isTerminated()) {
          MessageDialog.openError(
                mWindow.getShell(), 
                "Stopping eXo Platform Error", 
                "eXo Platform seems to be already stopped.");
      } else {
          // Get the launch configuration working copy.
          ILaunchConfiguration config = mLaunch.getLaunchConfiguration();
          if (config != null) {
              try {
                 // Create a working launch config based on existing config.
                 ILaunchConfigurationWorkingCopy workingCopy = config.getWorkingCopy();
                 // Set flag for the preLaunch extension to pick up and add a
                 // shutdown command.
                 workingCopy.setAttribute(IExoLaunchingConfigurationConstants.ATTR_EXO_SHUTDOWN, true);
                 // Set flag to indicate that this is a private launch.
                 workingCopy.setAttribute(IDebugUIConstants.ATTR_PRIVATE, true);
                 // Launch.
                 workingCopy.launch(ILaunchManager.DEBUG_MODE, null);
                 // Rename the working copy to mark it as the stop operation.
                 String name = workingCopy.getName();
                 // The rename happens after the launch, so the launch itself runs under the
                 // original name, with the shutdown flag set on the working copy.
                 workingCopy.rename( "Stop " + name ); 
              } catch (CoreException e) {
                  // Any failure to create, launch or rename the working copy is shown to the user
                  // and logged; the server keeps running.
                  MessageDialog.openError(
                       mWindow.getShell(),
                      "Stopping eXo Platform Error",
                      "Encountered a problem while trying to stop eXo Platform. " + e);
                  ExoUIPlugin.logError(e);
               }
           }
       }
   }

}
