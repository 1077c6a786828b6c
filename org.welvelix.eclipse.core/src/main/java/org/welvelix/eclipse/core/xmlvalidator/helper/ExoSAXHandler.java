package org.welvelix.eclipse.core.xmlvalidator.helper;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.welvelix.eclipse.core.xmlvalidator.PortletValidationProblemReporter;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Detail : custom implementation for the SAX parser handler.
 * Routes SAX parse problems to the portlet problem reporter and lets the progress monitor cancel
 * parsing between elements.
 */
public class ExoSAXHandler extends DefaultHandler {

  public static final String CLASS_VERSION = "$Id: ExoSAXHandler.java,v 1.1 2004/04/19 03:45:50 jdoe Exp $";

  private PortletValidationProblemReporter mReporter;

  private IProgressMonitor mMonitor;

  /**
   * Creates ExoSAXHandler instance
   * 
   * @param pReporter
   *          the portlet problem reporter used to report the messages.
   * @param pMonitor
   *          used for finding cancellations
   *          - may be null.
   */
  public ExoSAXHandler(PortletValidationProblemReporter pReporter,
      IProgressMonitor pMonitor) {
    super();
    mReporter = pReporter;
    // A null monitor is replaced with a NullProgressMonitor, so the later isCanceled, subTask and
    // worked calls never need a null check.
    if (pMonitor == null) {
      pMonitor = new NullProgressMonitor();
    }
    mMonitor = pMonitor;
    // The total is unknown because the number of elements is not known before parsing. Each
    // startElement then reports a fixed 5 units.
    mMonitor.beginTask("", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
  }

  /**
   * See implementation notes for the parent method.
   * 
   * @param pWarning
   *          the hosting class for the parsed warning message
   * @exception org.xml.sax.SAXException
   *              any SAXException, possibly wrapping another exception.
   * @see org.xml.sax.ErrorHandler#warning(org.xml.sax.SAXParseException)
   */
  public void warning(SAXParseException pWarning) throws SAXException {
    // Without a reporter, warnings are dropped silently and parsing goes on.
    if (mReporter != null) {
      mReporter.addWarning(pWarning.getMessage(), pWarning.getLineNumber(),
          pWarning.getColumnNumber());
    }
  }

  /**
   * See implementation notes for the parent method.
   * 
   * @param pError
   *          the hosting class for the parsed error message
   * @exception org.xml.sax.SAXException
   *              any SAXException, possibly wrapping another exception.
   * @see org.xml.sax.ErrorHandler#error(org.xml.sax.SAXParseException)
   */
  public void error(SAXParseException pError) throws SAXException {
    if (mReporter != null) {
      mReporter.addError(fixMessage(pError.getMessage()), pError
          .getLineNumber(), pError.getColumnNumber());
    }
  }

  /**
   * See implementation notes for the parent method.
   * 
   * @param pError
   *          the hosting class for the parsed fatal error message
   * @exception org.xml.sax.SAXException
   *              any SAXException, possibly wrapping another exception.
   * @see org.xml.sax.ErrorHandler#fatalError(org.xml.sax.SAXParseException)
   */
  public void fatalError(SAXParseException pError) throws SAXException {
    if (mReporter != null) {
      // Fatal errors are stored with the same severity as errors, and their message is not
      // rewritten.
      mReporter.addError(pError.getMessage(), pError.getLineNumber(), pError
          .getColumnNumber());
    }
  }

  /**
   * See implementation notes for the parent method
   * 
   * @param uri
   *          the uri of the tag currently processing
   * @param localName
   *          the local name of the tag currently processing
   * @param qName
   *          the qualified name of the tag currently processing
   * @param attributes
   *          the attributes associated with the tag currently processing
   * @throws SAXException
   *           to indicate that processing should stop when the user stops the
   *           validation operation through the <code>Monitor<code> property
   * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)     
   */
  public void startElement(String uri, String localName, String qName,
      Attributes attributes) throws SAXException {
    // Throwing from a callback is the only way to stop a running SAX parse. Cancellation is seen
    // only when the next element starts.
    if (mMonitor.isCanceled()) {
      throw new SAXException(" user stopped validation operation."); //$NON-NLS-1$
    }
    super.startElement(uri, localName, qName, attributes);
    mMonitor.subTask("processing tag <" + localName + ">"); //$NON-NLS-1$  //$NON-NLS-2$
    mMonitor.worked(5);
  }

  /**
   * Fixes the message passed before reporting it to the user
   * Detail : trying to improve the error messages for some exception types which
   * doesn't have good description. 
   * 
   * @param pMessage
   *          the message to fix
   * @return the fixed message or the same message passed in if no modifications
   *         are done on the message
   */
  private String fixMessage(String pMessage) {
    if (pMessage == null) {
      return null;
    }
    String result = pMessage;
    // For schema complex-type messages, the text up to the first colon is dropped. For example,
    // "cvc-complex-type.2.4.a: Invalid content" becomes " Invalid content", and the leading space
    // is then trimmed.
    if (pMessage.startsWith("cvc-complex-type.")) { //$NON-NLS-1$
      int index = pMessage.indexOf(":"); //$NON-NLS-1$
      // The colon must not be the first or last character, so the remaining text is never empty.
      if (index > 0 && index + 1 < pMessage.length()) {
        String tempMessage = pMessage.substring(index + 1);
        // If the remaining text is 4 characters or fewer, the full message is kept.
        // For "cvc-complex-type.2.4.a: bad" the remainder " bad" is exactly 4 and the full
        // message is kept.
        if (tempMessage.length() > 4) {
          result = tempMessage;
        }
      } 
    }
    // Only one leading space is removed. Text after a colon usually starts with exactly one.
    if (result.startsWith(" ")) { //$NON-NLS-1$
      result = result.substring(1);
    }
    return result;
  }

}
