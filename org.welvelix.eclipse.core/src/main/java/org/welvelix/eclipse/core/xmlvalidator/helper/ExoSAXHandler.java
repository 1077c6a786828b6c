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
 */
public class ExoSAXHandler extends DefaultHandler {
    public static final String CLASS_VERSION = "$Id: ExoSAXHandler.java,v 1.1 2004/04/19 03:45:50 devuser Exp $";
    private PortletValidationProblemReporter mReporter;
    private IProgressMonitor mMonitor;
    
    /**
     * Detail : 
     *  
     * @param pReporter
     * @param pMonitor - may be null.
     */
    public ExoSAXHandler( PortletValidationProblemReporter pReporter, IProgressMonitor pMonitor) {
        super();
        mReporter = pReporter;
        // A null monitor is replaced so the cancellation and progress calls below never need a
        // null check.
        if( pMonitor == null) {
            pMonitor = new NullProgressMonitor();
        }
        mMonitor = pMonitor;
        // The total is unknown because the element count is not known before parsing.
        mMonitor.beginTask( "", IProgressMonitor.UNKNOWN);
    }

    /**
     * (non-Javadoc)
     * @see org.xml.sax.ErrorHandler#warning(org.xml.sax.SAXParseException)
     */
    public void warning( SAXParseException pWarning) throws SAXException {
        if( mReporter != null) {
            mReporter.addWarning( pWarning.getMessage(), pWarning.getLineNumber(), pWarning.getColumnNumber());
        }
    }

    /**
     * (non-Javadoc)
     * @see org.xml.sax.ErrorHandler#error(org.xml.sax.SAXParseException)
     */
    public void error( SAXParseException pError) throws SAXException {
        if( mReporter != null) {
            mReporter.addError( fixMessage( pError.getMessage()), pError.getLineNumber(), pError.getColumnNumber());
        } 
    }

    /**
     * (non-Javadoc)
     * @see org.xml.sax.ErrorHandler#fatalError(org.xml.sax.SAXParseException)
     */
    public void fatalError( SAXParseException pError) throws SAXException {
        if( mReporter != null) {
            // Fatal errors are stored with the same severity as errors, and their message is not
            // rewritten.
            mReporter.addError( pError.getMessage(), pError.getLineNumber(), pError.getColumnNumber());
        }
    }
    
    /**
     * (non-Javadoc)
     * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)     
     */
    public void startElement( String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Throwing here aborts the parse, which is how cancellation reaches the caller.
        if( mMonitor.isCanceled()) {
            throw new SAXException( " user stopped validation operation.");
        }
        super.startElement( uri, localName, qName, attributes);
        mMonitor.subTask( "processing tag <" + localName + ">");
        mMonitor.worked( 5);
    }

 
    /**
     * Detail : trying to improve the error messages for some exception types which
     * doesn't have good description. 
     *  
     * @param pMessage - original error message.
     * @return - new error message.
     */
    private String fixMessage( String pMessage) {
        // Strips the "cvc-complex-type.x:" code from schema messages. Example:
        // "cvc-complex-type.2.4.a: Invalid content" becomes "Invalid content". The text after the
        // colon must be longer than 4 characters, so for "cvc-complex-type.2.4.a: bad" the
        // remainder " bad" is exactly 4 and the full message is kept.
        if( pMessage == null) {
            return null;
        }
        String result = pMessage;
        final String complPref = "cvc-complex-type."; 
        if( pMessage.startsWith( complPref)) {
            int index = pMessage.indexOf( ":");
            if( index > 0 && index + 1 < pMessage.length()) {
                String tempMessage = pMessage.substring( index + 1);
                if( tempMessage.length() > 4) {
                    result = tempMessage;    
                }
            }
        }
        // Removes the single space that follows the colon.
        if( result.startsWith( " ")) {
            result = result.substring( 1);
        }
        return result;
    }
}
