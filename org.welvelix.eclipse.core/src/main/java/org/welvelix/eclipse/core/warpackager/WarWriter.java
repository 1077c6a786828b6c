package org.welvelix.eclipse.core.warpackager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.OperationCanceledException;
import org.welvelix.eclipse.core.ExoCorePlugin;
import org.welvelix.eclipse.core.common.IOverwriteQuery;

/**
 * A class to write files in WAR format
 */

public class WarWriter
{

  //the WAR output stream
  private JarOutputStream mWarOutputStream;

  //What to write.
  private WarPackageData mWarPackage;

  /**
   * Constructs a new WarWriter that creates a file in the 
   * filesystem according to the given WAR specification.
   *
   * @param pWarPackage the description of the WAR package
   * @param pOverwriteQuery an overwrite query that is called to determine if overwriting of existing
   * 		files is allowed 
   * @throws CoreException if there are problems writing to WAR.
   */
  public WarWriter(WarPackageData pWarPackage, IOverwriteQuery pOverwriteQuery) throws CoreException
  {

    // Stored before isValid and canCreateWar, which both read it.
    mWarPackage = pWarPackage;

    // Fails before any file is touched when the specification is invalid.
    if (!mWarPackage.isValid())
      throw WarPackagerUtil.createCoreException("The WAR package specification is invalid", null);

    // A refused overwrite or missing parent directory cancels the operation rather than raising an
    // error.
    if (!canCreateWar(pOverwriteQuery))
      throw new OperationCanceledException();

    try
    {
      /*
       * only write a manifest if the WAR description uses one
       */
      if (mWarPackage.usesManifest())
      {
        //Builds a generated Manifest based on a given WAR description
        Manifest manifest = mWarPackage.getManifestProvider().create(mWarPackage);
        // Opening the stream creates or truncates the file at once, so the overwrite check must
        // come first.
        mWarOutputStream =
          new JarOutputStream(
            new FileOutputStream(mWarPackage.getWarLocation().toOSString()),
            manifest);
      }
      else
        mWarOutputStream = new JarOutputStream(new FileOutputStream(mWarPackage.getWarLocation().toOSString()));

      String comment = mWarPackage.getComment();

      // A null comment is skipped so the archive keeps no comment.
      if (comment != null)
        mWarOutputStream.setComment(comment);

    }
    catch (IOException ex) {
      throw WarPackagerUtil.createCoreException(ex.getLocalizedMessage(), ex);
    }
  }

  /**
   * Can only be called after all invocation of write(Files) is done.
   *
   * @throws CoreException if the WAR close attempt fails
   */
  public void close() throws CoreException
  {
    try
    {
      // Null when the constructor threw, so close is then a no-op and no refresh happens.
      if (mWarOutputStream != null)
      {
        // Closing writes the central directory; the refresh comes after so the workspace sees the
        // finished file.
        mWarOutputStream.close();
        //refresh the workspace folder that contains the WAR
        registerInWorkspaceIfNeeded();
      }
    }
    catch (IOException ex)
    {
      throw WarPackagerUtil.createCoreException(ex.getLocalizedMessage(), ex);
    }
  }
  /**
   * Write a file resource to the WAR Writer.
   *
   * @param pResource the file resource to write
   * @param pDestinationPath the path of the entry inside the WAR
   * @throws CoreException If the write attempt fails
   */
  public void write(IFile pResource, IPath pDestinationPath) throws CoreException
  {
    ByteArrayOutputStream output = null;
    BufferedInputStream contentStream = null;
    try
    {
      output = new ByteArrayOutputStream();
      // Only resources present in the local file system are read; otherwise a CoreException is
      // thrown before any stream is opened.
      if (!pResource.isLocal(IResource.DEPTH_ZERO))
      {
        String message = new StringBuffer().append("Resource not found or not accessible: ").append(pResource.getFullPath()).toString();
        throw WarPackagerUtil.createCoreException(message, null);
      }
      contentStream = new BufferedInputStream(pResource.getContents(false));
      // The whole file is buffered in memory because stored entries need the size and CRC before
      // writing.
      final int chunkSize = 4096;
      byte[] readBuffer = new byte[chunkSize];
      int count;
      while ((count = contentStream.read(readBuffer, 0, chunkSize)) != -1)
      {
        output.write(readBuffer, 0, count);
      }
    }
    catch (IOException ex)
    {
      throw WarPackagerUtil.createCoreException(ex.getLocalizedMessage(), ex);
    }
    finally
    {
      try
      {
        // An IOException thrown here replaces any exception already propagating from the try
        // block.
        if (output != null)
        {
          output.close();
        }
        if (contentStream != null)
        {
          contentStream.close();
        }
      }
      catch (IOException ex)
      {
        throw WarPackagerUtil.createCoreException(ex.getLocalizedMessage(), ex);
      }
    }
    try
    {
      IPath fileLocation = pResource.getLocation();
      // Falls back to the current time when the resource has no local file.
      long lastModified = System.currentTimeMillis();
      if (fileLocation != null)
      {
        java.io.File file = new java.io.File(fileLocation.toOSString());
        if (file.exists())
        {
          lastModified = file.lastModified();
        }
      }
      // If an IOException has a null localized message, the text omits the colon part.
      write(pDestinationPath, output.toByteArray(), lastModified);
    }
    catch (IOException ex)
    {
      String message = null;
      if (ex.getLocalizedMessage() != null)
      {
        message =
          new StringBuffer()
            .append("Problem writing ")
            .append(pResource.getFullPath())
            .append(" to WAR: ")
            .append(ex.getLocalizedMessage())
            .toString();
      }
      else
      {
        message = new StringBuffer().append("Problem writing ").append(pResource.getFullPath()).append(" to WAR").toString();
      }
      throw WarPackagerUtil.createCoreException(message, ex);
    }
  }

  /**
   * Writes resource contents.
   *
   * @param pPath path under which the resource contents are written
   * @param pContents resource contents
   * @param pLastModified last modification date of the resource
   */
  protected void write(IPath pPath, byte[] pContents, long pLastModified) throws IOException
  {
    /*
     * Replace platform specific path separators with slashes.
     */
    JarEntry jarEntry = new JarEntry(pPath.toString().replace(java.io.File.separatorChar, '/'));
    // Deflated entries let the stream compute size and CRC; stored entries must set both before
    // putNextEntry or the stream rejects them.
    if (mWarPackage.isCompressed())
    {
      jarEntry.setMethod(ZipEntry.DEFLATED);
    }
    else
    {
      jarEntry.setMethod(ZipEntry.STORED);
      jarEntry.setSize(pContents.length);
      CRC32 checksumCalculator = new CRC32();
      checksumCalculator.update(pContents);
      jarEntry.setCrc(checksumCalculator.getValue());
    }
    // Entry time comes from the source file, so repeated exports keep file dates.
    jarEntry.setTime(pLastModified);
    mWarOutputStream.putNextEntry(jarEntry);
    mWarOutputStream.write(pContents);
  }

  /**
   * Return wether the WAR can be created or not. 
   *
   * If the WAR file already exists:
   * <ul>
   *   <li>If the file is writeable, the user will be asked if the
   *		file can be overwritten. The result of the overwrite query will be returned.</li>
   *	 <li>If the file is write protected, it cannot be created by
   *		the method: the method will return false </li>
   * </ul>
   * Otherwise the parent directory is checked for existance.
   *
   * @param pOverwriteQuery an overwrite query that is called to determine if overwriting of existing
   * 		files is allowed 
   * @return true if the WAR can be created, false otherwise.
   */
  protected boolean canCreateWar(IOverwriteQuery pOverwriteQuery)
  {
    // An existing file must be writable and the overwrite query must answer YES or ALL; otherwise
    // only the parent directory's existence is checked.
    File file = mWarPackage.getWarLocation().toFile();
    if (file.exists())
    {
      if (!file.canWrite())
        // The file is write protected. Return false.
        return false;
      else
        // The file is writeable. Call overwrite handler.
        return WarPackagerUtil.askForOverwritePermission(pOverwriteQuery, mWarPackage.getWarLocation().toOSString());
    }
    else
    {
      // The file does not already exist?
      String path = file.getAbsolutePath();
      // For example "/tmp/out/app.war" checks "/tmp/out"; a file at the root yields an empty
      // string that is checked as a directory.
      int separatorIndex = path.lastIndexOf(File.separator);
      // There are no path separators, so there is no parent directory to check.
      if (separatorIndex == -1)
        return true;
      File directory = new File(path.substring(0, separatorIndex));
      if (directory.exists())
        return true;
      else
        return false;
    }
  }

  /**
   * Refreshes the project folder holding the WAR so the workspace shows the new file; locations
   * outside every project are left alone.
   */
  private void registerInWorkspaceIfNeeded()
  {
    IPath jarPath = mWarPackage.getWarLocation();
    IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
    for (int i = 0; i < projects.length; i++)
    {
      IProject project = projects[i];
      IPath projectLocation = project.getLocation();
      boolean isInWorkspace = projectLocation != null && projectLocation.isPrefixOf(jarPath);
      if (isInWorkspace)
      {
        try
        {
          // Turns the absolute path into one relative to the project, then drops the file name to
          // get the containing folder.
          jarPath = jarPath.removeFirstSegments(projectLocation.segmentCount());
          jarPath = jarPath.removeLastSegments(1);
          IResource containingFolder = project.findMember(jarPath);
          if (containingFolder != null && containingFolder.isAccessible())
            // Refresh the containing folder
            containingFolder.refreshLocal(IResource.DEPTH_ONE, null);
        }
        catch (CoreException ex)
        {
          ExoCorePlugin.logError(ex);
        }
        // Stops at the first project whose location contains the WAR.
        break;
      }
    }
  }

}
