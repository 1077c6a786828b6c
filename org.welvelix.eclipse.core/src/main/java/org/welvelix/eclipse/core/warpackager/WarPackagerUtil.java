package org.welvelix.eclipse.core.warpackager;

import org.eclipse.core.runtime.CoreException;
import org.welvelix.eclipse.core.ExoCorePlugin;
import org.welvelix.eclipse.core.common.IOverwriteQuery;

/**
 * Static helpers shared by the WAR packager.
 */
public class WarPackagerUtil {

  /**
   * Asks the overwrite query of the war page for permission
   * to overwrite the given file
   *
   * @param pOverwriteQuery the overwrite query
   * @param pFilePath the path of a file which has been queried for overwrite
   * @return true if the permission has been granted, false otherwise.
   */
  public static boolean askForOverwritePermission(IOverwriteQuery pOverwriteQuery, String pFilePath) {

    // Only the exact answers "ALL" and "YES" count as permission; a null result throws
    // NullPointerException.
    String result = pOverwriteQuery.queryOverwrite(pFilePath);
    //Is there Overwritepermission?
    if (result.compareTo(IOverwriteQuery.ALL) != 0 && result.compareTo(IOverwriteQuery.YES) != 0) {
      return false;
    }
    return true;
  }

  public static CoreException createCoreException(String pMessage, Exception pException) {

    // A null message becomes empty so the error status always has a message string.
    if (pMessage == null) {
      pMessage = "";
    }
    return new CoreException(ExoCorePlugin.createErrorStatus(pMessage, pException));
  }

}
