package org.welvelix.eclipse.ui.action;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate;
import org.welvelix.eclipse.ui.launching.ExoUILaunching;

/**
 * Toolbar drop-down that lists the eXo launches with one StopExoServerAction each; the button
 * itself stops the most recent one.
 */
public class StopExoServerMenuActionDelegate implements IWorkbenchWindowPulldownDelegate
{
   private IWorkbenchWindow mWindow;

   private Menu mMenu;

   /**
    * @see IWorkbenchWindowActionDelegate#init(IWorkbenchWindow)
    */
   public void init(IWorkbenchWindow pWindow)
   {
      mWindow = pWindow;
   }

   /**
    * The menu is built anew each time it drops down, so it lists the launches of that moment.
    * 
    * @see IWorkbenchWindowPulldownDelegate#getMenu(Control)
    */
   public Menu getMenu(Control pParent)
   {
      // The previous drop-down's menu is released before a new one is made, so its native
      // resources are not kept.
      dispose();
      mMenu = new Menu(pParent);
      ILaunch[] launches = ExoUILaunching.getExoLaunches();
      for (int i = 0; i < launches.length; i++)
      {
         // Index -1 appends each item, so the items follow the order of getExoLaunches.
         new ActionContributionItem(new StopExoServerAction(launches[i], mWindow)).fill(mMenu, -1);
      }
      return mMenu;
   }

   /**
    * @see IActionDelegate#run(IAction)
    */
   public void run(IAction pAction)
   {
      ILaunch[] launches = ExoUILaunching.getExoLaunches();
      if (launches.length > 0)
      {
         // The button stops only the last launch in the array. With no launches, it does nothing
         // and shows no message.
         new StopExoServerAction(launches[launches.length - 1], mWindow).run();
      }
   }

   public void selectionChanged(IAction pAction, ISelection pSelection)
   {
   }

   public void dispose()
   {
      if (mMenu != null)
      {
         mMenu.dispose();
      }
   }
}
