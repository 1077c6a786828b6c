package org.welvelix.eclipse.core.operation;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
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
 */
public class WebXMLModifyOperation extends WorkspaceModifyOperation {

	public static final String CLASS_VERSION = "$Id: WebXMLModifyOperation.java,v 1.1 2004/04/19 03:45:48 devuser Exp $";

	private IPortletProject mProject;
	private IWebXMLModifyStrategy mStrategy;

	private IFile mWebXML;
	private int mStartOffset;
	private int mEndOffset;

	public WebXMLModifyOperation(IPortletProject pProject, IWebXMLModifyStrategy pStrategy) {
		mProject = pProject;
		mStrategy = pStrategy;
	}

	/**
	 * Runs the operation with the classloader of this class as the context classloader
	 */
	protected void execute(IProgressMonitor pProgressMonitor) throws CoreException, InvocationTargetException, InterruptedException {
		if (pProgressMonitor == null)
			pProgressMonitor = new NullProgressMonitor();

		// The previous context class loader is kept so the finally block can put it back after the
		// run, even if the run throws.
		ClassLoader previous = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
			runWithDifferentClassLoader(pProgressMonitor);
		} finally {
			if (previous != null)
				Thread.currentThread().setContextClassLoader(previous);
		}
	}

	/**
	 * Inspects the web.xml and, if it needs modifications and the strategy allows it,
	 * writes the modified document back. Called while the classloader of this class
	 * is the context classloader.
	 */
	private void runWithDifferentClassLoader(IProgressMonitor pProgressMonitor) throws InterruptedException, CoreException {
		if (mProject == null)
			return;

		if (pProgressMonitor == null)
			pProgressMonitor = new NullProgressMonitor();

		// The detect option defaults to true; when it is off, the web.xml is neither read nor
		// changed.
		if (!getDetectWebXMLOption())
			return;

		mWebXML = getWebXML();
		// Without a web folder or an existing WEB-INF/web.xml there is nothing to inspect.
		if (mWebXML == null)
			return;

		// 700 units split as 100 refresh, 100 read, 400 analysis and 100 save, e.g. an unchanged
		// file stops after 600 with done().
		pProgressMonitor.beginTask("Inspecting web.xml", 700);
		// Depth 0 refreshes only the file itself, so edits made outside the workbench are seen
		// before the contents are read.
		mWebXML.refreshLocal(0, new SubProgressMonitor(pProgressMonitor, 100));

		String contextRoot = getContextRoot();
		ModifyWebXMLOperation op = new ModifyWebXMLOperation(contextRoot);

		XMLModificationTask[] modificationList = op.getModificationTasks();

		pProgressMonitor.subTask("reading web.xml");
		Document doc = loadDOMDocument(mWebXML.getContents());
		// The encoding is taken before modification so the file is written back in the same
		// encoding.
		String encoding = getEncoding(doc);
		pProgressMonitor.worked(100);

		pProgressMonitor.subTask("analyzing web.xml");
		boolean needModification = modifyDocument(modificationList, doc, new SubProgressMonitor(pProgressMonitor, 400));
		if (!needModification) {
			pProgressMonitor.done();
			return;
		}

		// The strategy is asked only once changes are known to be needed, and it may refuse the
		// write.
		if (!mStrategy.isOkToModify(mWebXML)) {
			pProgressMonitor.done();
			return;
		}

		// now update the document and write any changes to the file
		saveToFile(doc, encoding, mWebXML, new SubProgressMonitor(pProgressMonitor, 100));
		pProgressMonitor.done();
	}

	/**
	 * Make the requested modifications to the passed Document. These modifications
	 * are made in the order found in the modification list. Returns true if there were any modifications made.
	 */
	private boolean modifyDocument(XMLModificationTask[] pModificationList, Document pDoc, IProgressMonitor pProgressMonitor) throws CoreException, InterruptedException {
		if (pProgressMonitor == null)
			pProgressMonitor = new NullProgressMonitor();

		pProgressMonitor.beginTask("analyzing web.xml", pModificationList.length * 100);
		pProgressMonitor.subTask("analyzing web.xml");
		try {
			boolean result = false;
			for (int i = 0, sizei = pModificationList.length; i < sizei; i++) {
				// modify is called before the OR, so every task runs even after an earlier one
				// reported a change.
				boolean opResult = pModificationList[i].modify(pDoc);
				result = result || opResult;
				pProgressMonitor.worked(100);

				if (pProgressMonitor.isCanceled())
					throw new InterruptedException();
			}

			return result;
		} catch (ModificationTaskException ioe) {
			String message = "Could not read or access the document required to perform the xml parsing: ";
			// A task failure becomes a CoreException; the monitor is still closed by the finally
			// block.
			throw new CoreException(ExoCorePlugin.createErrorStatus(message + ioe.toString(), ioe));
		} finally {
			pProgressMonitor.done();
		}
	}

	/**
	 * Checks to see if the eclipse persistent property for the web app is set to true or false
	 */
	private boolean getDetectWebXMLOption() {
		IProject project = mProject.getProject();
		boolean result = true;
		String resultString = null;

		try {
			resultString = project.getPersistentProperty(IExoProjectRuntimeProperties.DETECT_WEBXML_FORMODIFICATION_OPTION);
			// An absent or empty property has "true" written back as the project default; any
			// stored text other than "true" in any case reads as false.
			if (resultString != null && resultString.length() >= 1) {
				result = Boolean.valueOf(resultString).booleanValue();
			} else {

				// if no setting is found for this project then write out the default
				// to the persistent property

				project.setPersistentProperty(IExoProjectRuntimeProperties.DETECT_WEBXML_FORMODIFICATION_OPTION, String.valueOf(result));
			}
		} catch (Exception e) {
			// in case of exception retrieving the persistent property, use the default setting and 
			// continue to the operation
		}
		// Any failure reading or writing the property leaves the default of true.
		return result;
	}

	/**
	 * Helper method for getting the Web directory of the project and the full
	 * path to the web.xml. 
	 */
	private IFile getWebXML() {
		IPath webpath = mProject.getWebFolder();
		if (webpath == null)
			return null;

		// The path is relative to the project, e.g. a web folder of WebContent gives
		// WebContent/WEB-INF/web.xml.
		IFile webxml = mProject.getProject().getFile(webpath.append("WEB-INF/web.xml"));
		if (webxml.exists())
			return webxml;
		return null;
	}

	private String getContextRoot() {
		IPath contextRootPath = mProject.getContextRoot();
		if (contextRootPath == null)
			return null;

		// The trailing separator is dropped and at most two leading slashes or backslashes are
		// removed, e.g. "//portal/" becomes "portal"; a null path gives a null root.
		String contextRoot = contextRootPath.removeTrailingSeparator().toString();
		if (contextRoot.startsWith("\\") || contextRoot.startsWith("/")) {
			contextRoot = contextRoot.substring(1);
		}

		if (contextRoot.startsWith("\\") || contextRoot.startsWith("/")) {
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
				// An InterruptedException wrapped in the SAXException is rethrown unwrapped, so a
				// cancel is not reported as a parse error.
				if (current instanceof InterruptedException)
					throw (InterruptedException) current;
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
	private void saveToFile(Document pDoc, String pEncoding, IFile pFile, IProgressMonitor pProgressMonitor) throws CoreException {
		try {
			// The current file contents are passed along with the document when producing the
			// bytes to write.
			byte[] output = XMLUtils.getFormattedDoc(pDoc, pEncoding, pFile.getContents(true));
			InputStream inputStream = new BufferedInputStream(new ByteArrayInputStream(output));
			// With force set, the content is written even if the resource is out of sync, and with
			// keepHistory the old content goes into local history.
			pFile.setContents(inputStream, true, true, pProgressMonitor);
			return;
		} catch (UnsupportedEncodingException e) {
			IStatus status = ExoCorePlugin.createErrorStatus("The web.xml is written in an encoding that is not supported", e);
			throw new CoreException(status);
		} catch (IOException e) {
			IStatus status = ExoCorePlugin.createErrorStatus("Could not finish writing information to web.xml", e);
			throw new CoreException(status);
		}
	}

}
