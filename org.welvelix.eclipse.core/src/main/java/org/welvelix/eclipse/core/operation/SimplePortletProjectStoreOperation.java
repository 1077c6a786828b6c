package org.welvelix.eclipse.core.operation;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.welvelix.eclipse.core.ExoCorePlugin;
import org.osgi.service.prefs.Preferences;

/**
 * This operation provides a neat way to modify a project's simple portlet settings and 
 * stores them to the project's persistent storage by saving it with a project-scope
 * node and it's preferences. 
 */
public class SimplePortletProjectStoreOperation extends WorkspaceModifyOperation
{
   private IProject mProject;

   /**
    * Pending changes keyed by property name; a later add for the same name replaces the earlier
    * value, so only the last value per key is written.
    */
   private Map mPropertyMap = new HashMap();

   /**
    * Creates the operation for the specified project
    */
   public SimplePortletProjectStoreOperation(IProject pProject)
   {
      mProject = pProject;
   }

   /**
    * Add additional property values to be modified.  One operation can be used to modify
    * multiple properties.  When flushing to the file system (persistent store), the operation clears
    * the internal state by removing all settings that were producted in executing this operation.
    * To reuse the operation, simply set the properties again.
    * 
    * Note: no updates are made until .execute is called.
    * 
    * Note: a <code>null</code> or empty value removes the property from the stored settings.
    * 
    * @param pProperty the name of the property
    * @param pValue the value of the property
    */
   public void addPropertyToModify(String pProperty, String pValue)
   {
      mPropertyMap.put(pProperty, pValue);
   }

   /**
    * Executes the operation.  Values of properties are put into the persistent storage.
    * This means the preferences and project-scope node is updated in flate files on the 
    * workbench's file system.
    * 
    * @see org.welvelix.eclipse.core.operation.WorkspaceModifyOperation#execute(IProgressMonitor)
    */
   protected void execute(IProgressMonitor pMonitor)
      throws CoreException, InvocationTargetException, InterruptedException
   {
      if (pMonitor == null)
      {
         pMonitor = new NullProgressMonitor();
      }

      // With nothing queued or no project, nothing is written and the monitor is never started.
      // Returns without beginning the monitor; pending properties are kept.
      if (mProject == null || mPropertyMap.isEmpty())
      {
         return;
      }

      Preferences projectPreferences = ExoCorePlugin.getProjectScopePreferences(mProject);
      // With no preferences node, the pending properties are kept as well.
      if (projectPreferences == null)
      {
         return;
      }

      // do the required updates

      Set keyset = mPropertyMap.keySet();

      // Each key is worth 100 units, e.g. three queued properties give a task of 300.
      pMonitor.beginTask("", keyset.size() * 100);

      Iterator ikeyset = keyset.iterator();
      while (ikeyset.hasNext())
      {
         String key = (String) ikeyset.next();
         String value = (String) mPropertyMap.get(key);

         pMonitor.subTask("updating project-scoped preferences with key=[" + key + "] and value=[" + value + "]");

         // A cancel here leaves earlier puts unsaved in the node and the map uncleared.
         if (pMonitor.isCanceled())
         {
            throw new InterruptedException();
         }

         // A failure on one key is recorded as an error and the loop moves on to the next key.
         setStringProperty(projectPreferences, key, value);

         pMonitor.worked(100);
      }

      // A cancel here leaves the preferences unflushed and the queued properties kept, so
      // running again reapplies them.
      if (pMonitor.isCanceled())
      {
         throw new InterruptedException();
      }

      // Saved once, after all properties have been put.
      saveProjectPreferences(projectPreferences);

      // Cleared even if saving failed, since save errors are recorded through addError and logged
      // rather than thrown.
      mPropertyMap.clear();

      pMonitor.done();
   }

   /**
    * Save the modified project-scoped preferences.
    * 
    * @param pProjectPreferences
    */
   private void saveProjectPreferences(Preferences pProjectPreferences)
   {
      try
      {
         // flush writes the pending changes to the backing store before sync reloads it.
         pProjectPreferences.flush();
         pProjectPreferences.sync();
      }
      catch (Exception e)
      {
         addError("could not save the project-scoped preferences", e);
         ExoCorePlugin.logError(e);
      }

   }

   /**
    * Set a STRING property on the project-scoped node.
    * 
    * @param pProjectNode the project-scoped node on which the value will be set.
    * @param pProperty the name of the property
    * @param pValue the new value of the property
    */
   private void setStringProperty(Preferences pProjectNode, String pProperty, String pValue)
   {
      try
      {
         // A null or empty value removes the key instead of storing an empty string.
         if (pValue == null || pValue.length() < 1)
         {
            // reset the property
            pProjectNode.remove(pProperty);
         }
         else
         {
            pProjectNode.put(pProperty, pValue);
         }
      }
      catch (Exception e)
      {
         addError("could not set a property on the project-scoped preferences", e);
         ExoCorePlugin.logError(e);
      }
   }
}
