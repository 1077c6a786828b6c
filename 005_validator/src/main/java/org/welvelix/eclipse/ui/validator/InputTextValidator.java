package org.welvelix.eclipse.ui.validator;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * Static checks for wizard input fields, each returning an IStatus instead of throwing.
 */
public class InputTextValidator
{

   public static final String CLASS_VERSION =
      "$Id: InputTextValidator.java,v 1.1 2004/04/19 03:37:39 devuser Exp $";

   //-------------------------------------------------------
   public static IStatus validateSourceFolderName(String pSouceFolder)
   {
      int statusLevel = IStatus.ERROR;

      // An empty name yields INFO rather than ERROR, so it is reported without counting as a
      // failure. A null argument throws NullPointerException here.
      if (pSouceFolder.equals(""))
      {
         return createStatus(IStatus.INFO,
            "Source folder must be specified");
      }

      // Check if characters are allowed for a file name
      IPath path = new Path("");
      // The empty Path is only a receiver for isValidPath, which checks the given string, not this
      // instance.
      if (!path.isValidPath(pSouceFolder))
      {
         return createStatus(IStatus.ERROR,
            "The source folder contains characters that are not allowed for a folder name");
      }

      path = new Path(pSouceFolder);
      // Only a single segment is accepted, so "src" passes and "src/java" is rejected.
      if (path.segmentCount() > 1)
      {
         return createStatus(IStatus.ERROR,
            "The source folder can not have a parent folder that is not the project folder");
      }

      // "/" has zero segments and slips past the count check, so it is caught here.
      if (path.isRoot())
      {
         return createStatus(IStatus.ERROR, "Root folder is not allowd");
      }

      return createStatus(IStatus.OK, "");
   }

   //-------------------------------------------------------
   public static IStatus validateWebFolderName(String pWebFolder)
   {
      int statusLevel = IStatus.ERROR;

      if (pWebFolder.equals(""))
      {
         return createStatus(IStatus.INFO,
            "Web content folder must be specified");
      }

      // Check if characters are allowed for a file name
      IPath path = new Path("");
      if (!path.isValidPath(pWebFolder))
      {
         return createStatus(IStatus.ERROR,
            "The web content folder contains characters that are not allowed for a folder name");
      }

      path = new Path(pWebFolder);
      if (path.segmentCount() > 1)
      {
         return createStatus(
            IStatus.ERROR,
            "The web content folder can not have a parent folder that is not the project folder");
      }

      if (path.isRoot())
      {
         return createStatus(IStatus.ERROR, "Root folder is not allowd");
      }

      return createStatus(IStatus.OK, "");
   }

   //-------------------------------------------------------
   public static IStatus validateContextRootName(String pContextRoot)
   {
      int statusLevel = IStatus.ERROR;

      // The context root could be an empty string (Root context)
      if (pContextRoot.equals(""))
      {
         return createStatus(IStatus.OK, "");
      }

      // Check if characters are allowed for a context root
      IPath path = new Path("");
      if (!path.isValidPath(pContextRoot))
      {
         return createStatus(IStatus.ERROR,
            "The context root contains characters that are not allowed");
      }

      path = new Path(pContextRoot);
      if (path.segmentCount() > 1)
      {
         return createStatus(IStatus.ERROR,
            "The context root should be a direct child of the root");
      }

      // A lone "/" has no segments, so it is rejected here rather than by the segment check.
      if (path.isRoot())
      {
         return createStatus(IStatus.ERROR, "Root is not allowd");
      }

      return createStatus(IStatus.OK, "");
   }

   //-------------------------------------------------------
   private static IStatus createStatus(int pStatusLevel, String pMessage)
   {
      // Every status carries the same plugin id, code 0 and no exception, so callers can tell
      // results apart only by severity and message.
      return new Status(pStatusLevel, "org.welvelix.eclipse.ui", 0, pMessage, null);
   }

}
