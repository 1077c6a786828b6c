package org.welvelix.eclipse.tests.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchListener;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchHistory;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;
import org.welvelix.eclipse.core.launching.ExoLaunching;
import org.welvelix.eclipse.core.launching.IExoLaunchingConfigurationConstants;
import org.welvelix.eclipse.ui.action.DebugExoServerMenuActionDelegate;
import org.welvelix.eclipse.ui.action.StopExoServerAction;
import org.welvelix.eclipse.ui.launching.ExoUILaunching;

/**
 * The eXo server actions and the launch lookup they rest on, checked without starting Tomcat: the
 * launches are made by hand, and the configurations that get launched lack an installation
 * directory, so the launch delegate refuses them before anything runs.
 */
public class ExoServerActionsTest
{
   /**
    * Shared by every test in the workbench; whatever a test adds to it is undone in tearDown.
    */
   private static final ILaunchManager MANAGER = DebugPlugin.getDefault().getLaunchManager();

   /** The drop-down's entry that opens the launch dialog on the eXo group, named by the group. */
   private static final String DIALOG_ENTRY = "Debug eXo Server Configurations...";

   private static final String FAVORITES_ENTRY = "Organize Fa&vorites...";

   private List<ILaunch> mLaunches = new ArrayList<ILaunch>();

   private List<ILaunchConfiguration> mConfigs = new ArrayList<ILaunchConfiguration>();

   /**
    * Filled by mListener with every launch added while it is registered, including launches this
    * class did not make.
    */
   private List<ILaunch> mStarted = new ArrayList<ILaunch>();

   private ILaunchListener mListener = new ILaunchListener()
   {
      public void launchAdded(ILaunch pLaunch)
      {
         mStarted.add(pLaunch);
      }

      public void launchRemoved(ILaunch pLaunch)
      {
      }

      public void launchChanged(ILaunch pLaunch)
      {
      }
   };

   private DialogCloser mCloser;

   private IWorkbenchWindow mWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

   @After
   public void tearDown() throws CoreException
   {
      if (mCloser != null)
      {
         // The closer reschedules itself every 50 ms; this flag ends the chain so it does not
         // close dialogs in later tests.
         mCloser.mStopped = true;
      }
      MANAGER.removeLaunchListener(mListener);
      // Launches are removed first, then the configurations they were made from.
      MANAGER.removeLaunches(mLaunches.toArray(new ILaunch[0]));
      for (ILaunchConfiguration config : mConfigs)
      {
         config.delete();
      }
   }

   /** Registers a launch of the configuration with the launch manager, as a launch that runs. */
   private ILaunch launch(ILaunchConfiguration pConfig, String pMode)
   {
      ILaunch launch = new Launch(pConfig, pMode, null);
      MANAGER.addLaunch(launch);
      mLaunches.add(launch);
      return launch;
   }

   /** A saved eXo Tomcat configuration without an installation directory. */
   private ILaunchConfiguration exoConfiguration(String pName, String pAttribute, Object pValue) throws CoreException
   {
      ILaunchConfigurationWorkingCopy config = MANAGER
            .getLaunchConfigurationType(ExoLaunching.EXO_TOMCAT_CONFIGURATION_TYPE_ID).newInstance(null, pName);
      config.setAttribute(IExoLaunchingConfigurationConstants.ATTR_EXO_TOMCAT_RUNTIME_CONFIGURATION_PROVIDER_ID,
            ExoLaunching.getDefaultExoTomcatRuntimeConfigurationProvider().getConfigurationId());
      if (pAttribute != null)
      {
         config.setAttribute(pAttribute, pValue);
      }
      // doSave returns the stored configuration; it is recorded so tearDown deletes it.
      ILaunchConfiguration saved = config.doSave();
      mConfigs.add(saved);
      return saved;
   }

   /**
    * A configuration whose attributes cannot be read, or (with no type) whose type cannot be
    * found. It says it is a working copy so that the launch history leaves it alone.
    */
   private static ILaunchConfiguration brokenConfiguration(ILaunchConfigurationType pType)
   {
      return (ILaunchConfiguration) Proxy.newProxyInstance(ExoServerActionsTest.class.getClassLoader(),
            new Class[] { ILaunchConfiguration.class }, (pProxy, pMethod, pArgs) -> {
               String name = pMethod.getName();
               // With a type, every getAttribute throws; with none, getType throws.
               if ((name.equals("getAttribute") && pType != null) || (name.equals("getType") && pType == null))
                  throw new CoreException(Status.error("unreadable configuration"));
               if (name.equals("getAttribute"))
                  return pArgs[1];
               if (name.equals("getType"))
                  return pType;
               if (name.equals("getName"))
                  return "broken";
               // Identity equality and hash let list lookups such as retainAll find the proxy.
               if (name.equals("equals"))
                  return pProxy == pArgs[0];
               if (name.equals("hashCode"))
                  return System.identityHashCode(pProxy);
               // Methods returning a Set get an empty one rather than null.
               if (pMethod.getReturnType() == Set.class)
                  return new HashSet<Object>();
               // Every boolean query answers false except isWorkingCopy; all other methods return
               // null.
               return pMethod.getReturnType() == boolean.class ? Boolean.valueOf(name.equals("isWorkingCopy")) : null;
            });
   }

   /**
    * Only public launches of eXo Tomcat configurations count: launches without a configuration,
    * private ones and those of other types are left out; a configuration whose private flag cannot
    * be read is still taken by its type, one whose type cannot be found is dropped.
    */
   @Test
   public void exoLaunchesAreThePublicLaunchesOfTheExoType() throws CoreException
   {
      ILaunchConfigurationType exoType = MANAGER.getLaunchConfigurationType(ExoLaunching.EXO_TOMCAT_CONFIGURATION_TYPE_ID);
      launch(null, ILaunchManager.RUN_MODE);
      ILaunch exo = launch(exoConfiguration("exo-public", null, null), ILaunchManager.RUN_MODE);
      launch(exoConfiguration("exo-private", IDebugUIConstants.ATTR_PRIVATE, true), ILaunchManager.RUN_MODE);
      launch(MANAGER.getLaunchConfigurationType(IJavaLaunchConfigurationConstants.ID_JAVA_APPLICATION)
            .newInstance(null, "java-application"), ILaunchManager.RUN_MODE);
      ILaunch unreadable = launch(brokenConfiguration(exoType), ILaunchManager.RUN_MODE);
      launch(brokenConfiguration(null), ILaunchManager.RUN_MODE);

      // retainAll drops launches left by other tests and keeps the order getExoLaunches gave; exo
      // and unreadable were registered in that order.
      List<ILaunch> found = new ArrayList<ILaunch>(Arrays.asList(ExoUILaunching.getExoLaunches()));
      found.retainAll(mLaunches);
      assertEquals(Arrays.asList(exo, unreadable), found);
   }

   /**
    * The stop action is labelled with the configuration's name; it only reports a server that has
    * already stopped, does nothing for a launch without a configuration, and otherwise launches a
    * private copy of the configuration flagged as a shutdown in debug mode, reporting a failure.
    */
   @Test
   public void stopActionReportsAStoppedServerElseLaunchesAPrivateShutdownCopy() throws Exception
   {
      // Started before any action runs, so dialogs the actions open are closed and recorded.
      mCloser = new DialogCloser();
      StopExoServerAction none = new StopExoServerAction(launch(null, ILaunchManager.RUN_MODE), mWindow);
      assertNull(none.getText());
      // This must open no dialog; the record is checked empty below.
      none.run();

      ILaunchConfiguration config = exoConfiguration("exo-server", null, null);
      ILaunch stopped = launch(config, ILaunchManager.RUN_MODE);
      // The only process reports isTerminated as true, which makes the server look already
      // stopped.
      stopped.addProcess((IProcess) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { IProcess.class },
            (pProxy, pMethod, pArgs) -> pMethod.getReturnType() == boolean.class ? Boolean.valueOf(pMethod.getName().equals("isTerminated")) : null));
      StopExoServerAction action = new StopExoServerAction(stopped, mWindow);
      assertEquals("exo-server", action.getText());
      assertEquals(0, mCloser.mShown.size());
      action.run();
      assertEquals(Arrays.asList("Stopping eXo Platform Error\neXo Platform seems to be already stopped."), mCloser.mShown);

      // Registered only now, so mStarted holds launches from here on; the test's own are removed
      // below.
      MANAGER.addLaunchListener(mListener);
      new StopExoServerAction(launch(config, ILaunchManager.RUN_MODE), mWindow).run();
      // Index 1, because the first recorded dialog is the "already stopped" one.
      String shown = mCloser.mShown.get(1);
      assertTrue(shown, shown.startsWith("Stopping eXo Platform Error\nEncountered a problem while trying to stop eXo Platform. ")
            && shown.contains("Tomcat installation directory is not specified"));
      // What remains is the shutdown launch the action started.
      mStarted.removeAll(mLaunches);
      assertEquals(1, mStarted.size());
      ILaunchConfiguration shutdown = mStarted.get(0).getLaunchConfiguration();
      assertEquals(ILaunchManager.DEBUG_MODE, mStarted.get(0).getLaunchMode());
      assertEquals("exo-server", shutdown.getName());
      assertTrue(shutdown.getAttribute(IExoLaunchingConfigurationConstants.ATTR_EXO_SHUTDOWN, false));
      assertTrue(shutdown.getAttribute(IDebugUIConstants.ATTR_PRIVATE, false));
      // The shutdown flag goes on a copy, never on the saved configuration.
      assertFalse(config.hasAttribute(IExoLaunchingConfigurationConstants.ATTR_EXO_SHUTDOWN));
   }

   /**
    * The debug drop-down of the eXo launch group: its menu ends with a separator and the dialog and
    * favorites entries of the group, after the platform's entry for an empty history or after a
    * favorite. Without history the button opens the launch dialog on the group; with a history entry
    * it launches the most recent configuration again, in the group's debug mode.
    */
   @Test
   public void debugDropDownOpensTheGroupDialogWithoutHistoryElseRelaunchesInDebugMode() throws Exception
   {
      LaunchHistory history = DebugUIPlugin.getDefault().getLaunchConfigurationManager()
            .getLaunchHistory(ExoUILaunching.DEBUG_EXO_LAUNCH_GROUP_ID);
      // The group's history outlives a test, so it is emptied first to get the no-history menu.
      for (ILaunchConfiguration config : history.getCompleteLaunchHistory())
      {
         history.removeFromHistory(config);
      }
      assertEquals(0, history.getCompleteLaunchHistory().length);
      DebugExoServerMenuActionDelegate debug = new DebugExoServerMenuActionDelegate();
      debug.init(mWindow);
      assertEquals(Arrays.asList("(no launch history)", "-", DIALOG_ENTRY, FAVORITES_ENTRY), items(debug));

      mCloser = new DialogCloser();
      debug.run(null);
      assertEquals(1, mCloser.mShown.size());
      assertTrue(mCloser.mShown.get(0), mCloser.mShown.get(0).startsWith("Debug eXo Server"));

      exoConfiguration("exo-favorite", IDebugUIConstants.ATTR_FAVORITE_GROUPS,
            Arrays.asList(ExoUILaunching.DEBUG_EXO_LAUNCH_GROUP_ID));
      // A favorite of the group takes the numbered entry in place of the empty-history entry.
      assertEquals(Arrays.asList("&1 exo-favorite", "-", DIALOG_ENTRY, FAVORITES_ENTRY), items(debug));

      // Launching exo-last puts it in the history, so the button now relaunches it instead of
      // opening the dialog.
      launch(exoConfiguration("exo-last", null, null), ILaunchManager.RUN_MODE);
      MANAGER.addLaunchListener(mListener);
      debug.run(null);
      // A launch that waits for a build is first shown under another name, then started.
      ILaunch relaunch = null;
      // Waits up to 30000 ms for the relaunch to be added.
      long end = System.currentTimeMillis() + 30000;
      while (relaunch == null && System.currentTimeMillis() < end)
      {
         // Events are pumped so work posted to the UI thread can run; the loop sleeps only when
         // none was pending.
         if (!Display.getCurrent().readAndDispatch())
            Thread.sleep(10);
         // Iterates over a copy because the listener can add to mStarted meanwhile.
         for (ILaunch started : new ArrayList<ILaunch>(mStarted))
         {
            if (started.getLaunchConfiguration().getName().equals("exo-last"))
               relaunch = started;
         }
      }
      assertEquals(ILaunchManager.DEBUG_MODE, relaunch.getLaunchMode());
      debug.dispose();
   }

   /** The texts of the drop-down's menu entries, a separator as "-". */
   private List<String> items(DebugExoServerMenuActionDelegate pDelegate)
   {
      List<String> items = new ArrayList<String>();
      for (MenuItem item : pDelegate.getMenu(mWindow.getShell()).getItems())
      {
         items.add((item.getStyle() & SWT.SEPARATOR) != 0 ? "-" : item.getText());
      }
      return items;
   }

   /**
    * Closes each dialog the code under test opens on the UI thread, as a user would, recording its
    * title and label texts.
    */
   private static class DialogCloser implements Runnable
   {
      private List<String> mShown = new ArrayList<String>();

      private boolean mStopped;

      DialogCloser()
      {
         // Display.getCurrent is only set on the UI thread, so the closer must be built there.
         Display.getCurrent().timerExec(50, this);
      }

      public void run()
      {
         if (mStopped)
            return;
         for (Shell shell : Display.getCurrent().getShells())
         {
            // Only visible JFace dialogs are closed; the workbench window's shell stays open.
            if (shell.isVisible() && shell.getData() instanceof Dialog)
            {
               // The title comes first and each label follows on its own line, the form the tests
               // compare against.
               StringBuilder record = new StringBuilder(shell.getText());
               collect(shell, record);
               mShown.add(record.toString());
               shell.close();
            }
         }
         Display.getCurrent().timerExec(50, this);
      }

      private static void collect(Control pControl, StringBuilder pRecord)
      {
         if (pControl instanceof Label && !((Label) pControl).getText().isEmpty())
            pRecord.append("\n").append(((Label) pControl).getText());
         if (pControl instanceof Composite)
         {
            for (Control child : ((Composite) pControl).getChildren())
               collect(child, pRecord);
         }
      }
   }
}
