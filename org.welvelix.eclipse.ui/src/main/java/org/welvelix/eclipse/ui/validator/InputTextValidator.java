package org.welvelix.eclipse.ui.validator;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/** 
 * Input text validator: Source Folder, Web Content Folder, Context Root ...
 *
 */
public class InputTextValidator
{    
	/**
	 *  Class version id
	 */
	public static final String CLASS_VERSION = 
		"$Id: InputTextValidator.java,v 1.1 2004/04/19 03:37:39 devuser Exp $" ;

	//-------------------------------------------------------
	/**
	 * Validate a source foler name
	 * 
	 * @param pSouceFolder
	 * @return
	 */
	public static IStatus validateSourceFolderName(String pSouceFolder)
	{
        // Source Folder Path
        int statusLevel = IStatus.ERROR;
	    // An empty name gives INFO rather than ERROR so the page can ask for input without
	    // flagging a fault; a null argument throws.
	    if (pSouceFolder.equals("")) {
	    	return createStatus(IStatus.INFO, "Source folder must be specified");
	    }
	    // Check if characters are allowed for a file name
	    // isValidPath checks its argument, not this path, so the empty receiver is only a handle
	    // for the call.
	    IPath path = new Path("");
        boolean valid = path.isValidPath(pSouceFolder);
        if (!valid) {
		    return createStatus(
		    	IStatus.ERROR, 
		    	"The source folder contains characters that are not allowed for a folder name");
        }
        path = new Path(pSouceFolder);
		// Only a single segment is accepted, so "src" passes and "src/java" is rejected.
		if (path.segmentCount() > 1) {
		    return createStatus(
		    	IStatus.ERROR, 
		    	"The source folder can not have a parent folder that is not the project folder");
		}
		// A path such as "/" has no segments and would mean the project root itself.
		// "/" has zero segments and slips past the count check, so it is caught here.
		if (path.isRoot()) {
	    	return createStatus(IStatus.ERROR, "Root folder is not allowd");
		}
		return createStatus(IStatus.OK, "");
	}

	//-------------------------------------------------------
	/**
	 * Validate a web content folder name
	 * 
	 * @param pWebFolder
	 * @return
	 */
	public static IStatus validateWebFolderName(String pWebFolder)
	{
        // Web Content Folder Path
        int statusLevel = IStatus.ERROR;
	    // Same rules as the source folder: empty is INFO, bad characters or root are ERROR.
	    if (pWebFolder.equals("")) {
	    	return createStatus(IStatus.INFO, "Web content folder must be specified");
	    }
	    // Check if characters are allowed for a file name
	    IPath path = new Path("");
        boolean valid = path.isValidPath(pWebFolder);
        if (!valid) {
		    return createStatus(
		    	IStatus.ERROR, 
		    	"The web content folder contains characters that are not allowed for a folder name");
        }
        path = new Path(pWebFolder);
		if (path.segmentCount() > 1) {
		    return createStatus(
		    	IStatus.ERROR, 
		    	"The web content folder can not have a parent folder that is not the project folder");
		}
		if (path.isRoot()) {
	    	return createStatus(IStatus.ERROR, "Root folder is not allowd");
		}
		return createStatus(IStatus.OK, "");
	}

	//-------------------------------------------------------
	/**
	 * Validate a context root name
	 * 
	 * @param pContextRoot
	 * @return
	 */
	public static IStatus validateContextRootName(String pContextRoot)
	{
        // Context Root name
        int statusLevel = IStatus.ERROR;
	    // The context root is optional, so empty passes as OK.
	    // The context root could be an empty string (Root context)
	    if (pContextRoot.equals("")) {
	    	return createStatus(IStatus.OK, "");
	    }

	    // Check if characters are allowed for a context root
	    IPath path = new Path("");
        boolean valid = path.isValidPath(pContextRoot);
        if (!valid) {
		    return createStatus(
		    	IStatus.ERROR, 
		    	"The context root contains characters that are not allowed");
        }
        path = new Path(pContextRoot);
        int segments = path.segmentCount();
		// Only one segment is allowed: "app" passes, "a/b" fails.
		if (segments > 1) {
	    	return createStatus(IStatus.ERROR, "The context root should be a direct child of the root");
		}
		// Checked after the segment count because "/" has zero segments and would otherwise pass.
		if (path.isRoot()) {
	    	return createStatus(IStatus.ERROR, "Root is not allowd");
		}
		return createStatus(IStatus.OK, "");
	}


	//-------------------------------------------------------
	/**
	 * Validate a deployment directory name
	 * 
	 * @param pDeploymentDir
	 * @return
	 */
	public static IStatus validateDeploymentDirectory(String pDeploymentDir)
	{
        // Deployment directory path
        int statusLevel = IStatus.ERROR;
	    // Empty passes as OK; only a given directory must exist.
	    if (pDeploymentDir.equals("")) {
	    	return createStatus(IStatus.OK, "");
	    }
	    IPath path = new Path("");
        boolean valid = path.isValidPath(pDeploymentDir);
        if (!valid) {
		    return createStatus(
		    	IStatus.ERROR, 
		    	"The deployment directory name contains characters that are not allowed");
        }
        path = new Path(pDeploymentDir);
        // Existence is checked on the local file system, relative paths against the working
        // directory; a file, not only a folder, also passes.
        File folder = path.toFile();
        if (!folder.exists()) {
	    	return createStatus(IStatus.ERROR, "The deployment directory does not exist");
        }
                
		return createStatus(IStatus.OK, "");
	}

	//-------------------------------------------------------
	/**
	 * Validate an installation directory name
	 * 
	 * @param pInstallationDir
	 * @return
	 */
	public static IStatus validateInstallationDirectory(String pInstallationDir)
	{
	    // Unlike the deployment directory the installation directory is required, since it is
	    // scanned for services: empty gives INFO so the page asks for it without flagging a fault.
	    if (pInstallationDir.equals("")) {
	    	return createStatus(IStatus.INFO, "The installation directory must be specified");
	    }
	    IPath path = new Path("");
        boolean valid = path.isValidPath(pInstallationDir);
        if (!valid) {
		    return createStatus(
		    	IStatus.ERROR, 
		    	"The installation directory name contains characters that are not allowed");
        }
        path = new Path(pInstallationDir);
        File folder = path.toFile();
        if (!folder.exists()) {
	    	return createStatus(IStatus.ERROR, "The installation directory does not exist");
        }

		return createStatus(IStatus.OK, "");
	}

	//-------------------------------------------------------
	/**
	 * Create status based on some value
	 * 
	 * @param pStatusLevel
	 * @param pMessage
	 * @return
	 */
	private static IStatus createStatus(int pStatusLevel, String pMessage)
	{
		// Every status carries the same plugin id, code 0 and no exception, so callers can tell
		// results apart only by severity and message.
		return new Status(pStatusLevel, "org.welvelix.eclipse.ui", 0, pMessage, null);	
	}
	


}
