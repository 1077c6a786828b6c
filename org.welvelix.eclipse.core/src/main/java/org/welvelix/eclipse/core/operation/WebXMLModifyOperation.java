package org.welvelix.eclipse.core.operation;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.welvelix.eclipse.core.ExoCorePlugin;
import org.welvelix.eclipse.core.IPortletProject;
import org.welvelix.eclipse.core.operation.helper.IWebXMLModifyStrategy;
import org.welvelix.eclipse.core.runtime.IExoProjectRuntimeProperties;
import org.welvelix.tools.text.TextDocument;
import org.welvelix.tools.xml.ModificationTaskException;
import org.welvelix.tools.xml.XMLModificationTask;
import org.welvelix.tools.xml.XMLUtils;
import org.welvelix.tools.xml.webapp.v23.ModifyWebXMLOperation;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Encapsulates the operation to modify the web.xml of a portlet project. 
 * Add entries for the WEB-INF of a project. Correctly manages webxml
 * elements being added at the appropriate place.
 */
public class WebXMLModifyOperation extends WorkspaceModifyOperation {
  public static final String CLASS_VERSION = "$Id: WebXMLModifyOperation.java,v 1.1 2004/04/19 03:45:48 devuser Exp $"; //$NON-NLS-1$

  // The portlet project whose web.xml is inspected
  private IPortletProject    mProject;

  // The strategy that decides whether web.xml may be modified
  private IWebXMLModifyStrategy mStrategy;

  // The resource related to this document
  private IFile              mWebXML;
  private int                mStartOffset;
  private int                mEndOffset;


  /**
   * Creates the operation for the specified project.
   * 
   * @param pProject the specified project
   * @param pStrategy strategy for display
   */
  public WebXMLModifyOperation(IPortletProject pProject, IWebXMLModifyStrategy pStrategy) {
    mProject = pProject;
    mStrategy = pStrategy;
  }


  /**
   * Runs the operation with the classloader of this class as the context classloader
   */
  protected void execute(IProgressMonitor pMonitor) throws CoreException, InvocationTargetException, InterruptedException {
	if (pMonitor == null)
		pMonitor = new NullProgressMonitor();

	/* force the correct context classloader to be used 		*/
	/* so that Xerces can obtain the correct ContextClassLoader	*/
	// The previous context class loader is kept so the finally block can put it back after the
	// run, even if the run throws.
	ClassLoader previous = Thread.currentThread().getContextClassLoader();
	try {
		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
		runWithDifferentClassLoader(pMonitor);
	}
	finally {
		if(previous != null)
			Thread.currentThread().setContextClassLoader(previous);
	}
  }

  /**
   * Inspects the web.xml and, if it needs modifications and the strategy allows it,
   * writes the modified document back. Called while the classloader of this class
   * is the context classloader.
   */
  private void runWithDifferentClassLoader(IProgressMonitor pMonitor) throws InterruptedException, CoreException {
    // Without a project there is nothing to inspect.
    if (mProject == null)
      return;

    if (pMonitor == null)
      pMonitor = new NullProgressMonitor();

    // The detect option defaults to true; when it is off, the web.xml is neither read nor
    // changed.
    if (! getDetectWebXMLOption()) {
      // non need for modification
      return;
    }
      
    // Extract information on state, control, and web xml
    // if updates will be made
    mWebXML = getWebXML();
    // A missing WEB-INF/web.xml makes the whole operation a no-op.
    if (mWebXML == null) {
      return ;   
    } 

    // The 700 units split into 100 for the refresh, 100 for reading, 400 for analysis and 100 for
    // saving. When nothing is saved, done() completes the bar.
    pMonitor.beginTask("Inspecting web.xml", 700);

    /* since the file may have previously been modified on 		*/
    /* the disk, make sure the resource is locally refreshed	*/
    /* before we do any modifications.							*/
    // Depth 0 refreshes only the file itself, so edits made outside the workbench are seen
    // before the contents are read.
    mWebXML.refreshLocal(IResource.DEPTH_ZERO, new SubProgressMonitor(pMonitor, 100));
    
    // Compute the context root
    String contextRoot = getContextRoot();

    // Modify the document
    ModifyWebXMLOperation op = new ModifyWebXMLOperation(contextRoot);
    // The tasks depend on the context root, which may be null when the project has none.
    XMLModificationTask modificationList[] = op.getModificationTasks();

    Document doc;
    String encoding;
    
    pMonitor.subTask("reading web.xml");

    // Reading happens after the refresh above; getContents() without force fails on a resource
    // that is out of sync with the disk.
    doc = loadDOMDocument(mWebXML.getContents());
    // The encoding is taken before modification so the file is written back in the same
    // encoding.
    encoding = getEncoding(doc);

    pMonitor.worked(100);

    pMonitor.subTask("analyzing web.xml");
    boolean needModification = modifyDocument(modificationList, doc, new SubProgressMonitor(pMonitor, 400));
    
    if (needModification) {
    	// The strategy is consulted only when a change is needed. Declining leaves the file
    	// untouched on disk.
    	if (! mStrategy.isOkToModify(mWebXML)) {
    		pMonitor.done();
    		return ;
    	}
		// now update the document and write any changes to the file
		saveToFile(doc, encoding, mWebXML, new SubProgressMonitor(pMonitor, 100));					
    	pMonitor.done();
    } else {
    	pMonitor.done();
    }
  }

  /**
   * Make the requested modifications to the passed Document. These modifications
   * are made in the order found in the modification list. Returns true if there were any modifications made.
   */
  private boolean modifyDocument(XMLModificationTask[] pModificationList, Document pDoc, IProgressMonitor pMonitor) throws CoreException, InterruptedException {
	  if (pMonitor == null)
		  pMonitor = new NullProgressMonitor();
    
	  // Each modification task is worth 100 units.
	  pMonitor.beginTask("analyzing web.xml", pModificationList.length * 100);
    
	  pMonitor.subTask("analyzing web.xml");
	  try {
		  boolean result = false;
	
		  int sizei = pModificationList.length;
		  for (int i=0; i< sizei; i++) {
			  // modify() is called before the OR, so every task runs even after an earlier one
			  // reported a change.
			  boolean opResult = pModificationList[i].modify(pDoc);
			  result = result || opResult;
        
			  pMonitor.worked(100); // registered that the process is completed
        
			  if (pMonitor.isCanceled())
				  throw new InterruptedException();
		  }
		  return result;
	  } catch (ModificationTaskException mte) {
		  String message ="Could not read or access the document required to perform the xml parsing: "; //$NON-NLS-1$
		  // A task failure becomes a CoreException; the monitor is still closed by the finally
		  // block.
		  throw new CoreException(ExoCorePlugin.createErrorStatus(message + mte.toString(), mte));
	  } finally {
		  pMonitor.done();
	  }
  }    

  /**
   * Acquires if the system has to detect or not the modification on the WEB.XML file
   * The value is stored in a persistent property of the project.
   * If this Property doesn't exist then one is created and the default value is in this
   * case "true"
   */
  private boolean getDetectWebXMLOption() {
    IProject project = mProject.getProject();
    boolean result = true;
    String resultString = null;
    
    try {
      resultString = project.getPersistentProperty(IExoProjectRuntimeProperties.DETECT_WEBXML_FORMODIFICATION_OPTION);
      // An absent or empty property has "true" written back as the project default; any
      // stored text other than "true" in any case reads as false.
      if (null != resultString && resultString.length() >= 1) {
        result = Boolean.valueOf(resultString).booleanValue();
      } else {

        // if no setting is found for this project then write out the default
        // to the persistent property

        project.setPersistentProperty(
          IExoProjectRuntimeProperties.DETECT_WEBXML_FORMODIFICATION_OPTION, String.valueOf(result));
      }
    } catch (Exception e) {
      // ignore
      // in case of exception retrieving the persistent property, use the default setting and 
      // continue to the operation
    }
    // Any failure reading or writing the property leaves the default of true.
	return result;
  }
  
  /**
   * Verifies if the WEB.XML file exists or not
   * return a not null-reference on the WEB.XML file object if the file exists
   * return a null-reference otherwise     
   * Helper method for getting the Web directory of the project and the full
   * path to the web.xml. 
   */ 
  private IFile getWebXML() {
    IPath webpath = mProject.getWebFolder();
    if (webpath == null) {
      return null;
    } else {
      // The path is relative to the project, e.g. a web folder of WebContent gives
      // WebContent/WEB-INF/web.xml.
      IFile webxml = mProject.getProject().getFile(webpath.append("WEB-INF/web.xml")); //$NON-NLS-1$
      return webxml.exists() ? webxml : null;
    }
  }

  private String getContextRoot() {
    IPath contextRootPath = mProject.getContextRoot();
    if (contextRootPath == null) {
      return null;
    }
   
    // Up to two leading separators are stripped along with the trailing one. For example,
    // "//portal/" becomes "portal".
    String contextRoot = contextRootPath.removeTrailingSeparator().toString();
    if (contextRoot.startsWith("/") || contextRoot.startsWith("\\")) { //$NON-NLS-1$ //$NON-NLS-2$
      contextRoot = contextRoot.substring(1);
    }

    if (contextRoot.startsWith("/") || contextRoot.startsWith("\\")) { //$NON-NLS-1$ //$NON-NLS-2$
      contextRoot = contextRoot.substring(1);
    }
    
    return contextRoot;
  }
  
  /**
   * Helper method just creates the DOM document from the contents of a file 
   */
  private Document loadDOMDocument(InputStream pInputStream) throws InterruptedException, CoreException {
    try {
      return XMLUtils.loadDOMDocument(pInputStream);
    } catch (IOException ioe) {
      String message = "Could not read or access the document required to perform the xml parsing";
      throw new CoreException(ExoCorePlugin.createErrorStatus(message, ioe));
    } catch (SAXException se) {
      String message = "Encountered a problem while trying to parse the xml\n";
      Exception current = se;
      if (se.getException() != null) {
        current = se.getException();
        
        // An interruption wrapped by the parser is rethrown as such, so cancelling during parsing
        // is not reported as a parse error.
        if (current instanceof InterruptedException) {
          throw (InterruptedException)current;
        }
      }

      throw new CoreException(ExoCorePlugin.createErrorStatus(message + current.getLocalizedMessage(), current));
    }
  }

  private String getEncoding(Document pDoc) {
    return XMLUtils.getEncoding(pDoc);
  }

  /**
   * Helper method that returns the file contents of the web.xml as a text document, suitable for
   * searching and modifying with strings. 
   */
  private TextDocument loadFile(IFile pFile, String pEncoding) throws CoreException {
    try {
      return XMLUtils.loadFile(pFile.getContents(true), pEncoding);
    } catch (IOException io) {
      IStatus status = ExoCorePlugin.createErrorStatus("Unable to open or decode web.xml", io);
      throw new CoreException(status);
    }
  }

  /**
   * Helper method that saves the Document back to a file by writing it using
   * the passed encoding value. After the method finishes the eclipse resource
   * for the file is synced up with the file system.
   */
  private void saveToFile(Document pDoc, String pEncoding, IFile pFile, IProgressMonitor pMonitor) throws CoreException {
    try {
      // The current file contents are passed along with the document when producing the
      // bytes to write.
      byte[] output = XMLUtils.getFormattedDoc(pDoc, pEncoding, pFile.getContents(true));

      InputStream inputStream = new BufferedInputStream(new ByteArrayInputStream(output));

      // Force writes despite a stale resource, and keepHistory keeps the previous web.xml in local
      // history.
      pFile.setContents(inputStream, true, true, pMonitor);
    } catch (UnsupportedEncodingException e) {
        IStatus status = ExoCorePlugin.createErrorStatus("The web.xml is written in an encoding that is not supported", e);
        throw new CoreException(status);
    } catch (IOException e) {
        IStatus status = ExoCorePlugin.createErrorStatus("Could not finish writing information to web.xml", e);
        throw new CoreException(status);
    }
  }
}
