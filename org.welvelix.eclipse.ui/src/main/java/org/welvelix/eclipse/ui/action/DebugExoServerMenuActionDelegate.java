/*
 * Provides a launch-history action for one launch group. run relaunches the most recent
 * configuration in the group's mode or, when there is no history, opens the launch configuration
 * dialog on that group. fillMenu extends the inherited history menu with entries to open that
 * dialog and to organize favorites. The window given to init supplies the dialog's shell, so init
 * must come before a run that finds no last launch.
 */
package org.welvelix.eclipse.ui.action;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.internal.ui.launchConfigurations.OrganizeFavoritesAction;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.actions.AbstractLaunchHistoryAction;
import org.eclipse.debug.ui.actions.OpenLaunchDialogAction;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchWindow;

public class DebugExoServerMenuActionDelegate extends AbstractLaunchHistoryAction
{
   public static final String CLASS_VERSION = "$Id: DebugExoServerMenuActionDelegate.java,v 1.1 2004/09/20 01:42:55 devuser Exp $";
   
   private IWorkbenchWindow mWindow;

   public DebugExoServerMenuActionDelegate()
   {
      // Binds the action to a fixed launch group identifier; the other constructor accepts any
      // group id.
      super("org.welvelix.eclipse.ui.launching.DebugExoServerLaunchGroup");
   }

   /**
    * @param pCategoryId the launch group identifier
    */
   public DebugExoServerMenuActionDelegate(String pCategoryId)
   {
      super(pCategoryId);
   }

   /**
    * Launches the last launch, or opens the launch configuration dialog
    * when there is none.
    * 
    * @see IActionDelegate#run(IAction)
    */
   public void run(IAction action)
   {
      ILaunchConfiguration configuration = getLastLaunch();
      if (configuration == null)
      {
         // The empty selection opens the dialog with no configuration preselected.
         DebugUITools.openLaunchConfigurationDialogOnGroup(mWindow.getShell(),
               new StructuredSelection(), getLaunchGroupIdentifier());
      }
      else
      {
         DebugUITools.launch(configuration, getMode());
      }
   }

   /**
    * @see IWorkbenchWindowActionDelegate#init(IWorkbenchWindow)
    */
   public void init(IWorkbenchWindow pWindow)
   {
      mWindow = pWindow;
   }

   /**
    * @see AbstractLaunchHistoryAction#fillMenu(Menu)
    */
   protected void fillMenu(Menu menu)
   {
      super.fillMenu(menu);
      // should we add a separator?
      if (menu.getItemCount() > 0)
      {
         addSeparator(menu);
      }
      // A negative accelerator adds the entry without a numeric mnemonic prefix.
      addToMenu(menu, new OpenLaunchDialogAction(getLaunchGroupIdentifier()), -1);
      addToMenu(menu, new OrganizeFavoritesAction(getLaunchGroupIdentifier()), -1);

   }
}
