package org.welvelix.eclipse.core.xmlvalidator.helper;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.resources.IFile;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Detail :
 * This used to discover few properties about portlet descriptors.
 * version - to get the version of the xml file.
 */
public class PortletDeploymentDescriptorInspector {
    public static final String CLASS_VERSION = "$Id: PortletDeploymentDescriptorInspector.java,v 1.1 2004/04/19 03:45:50 devuser Exp $";
    private static final String TAG_PORTLET_APP = "portlet-app";
    private static final String VERSION_ATTRIBUTE = "version";

    /**
     * Detail : return the namespace URI of the portlet-app root element, or null.
     */
    public static String getNamespaceURI( IFile pFile) { 
        InputStream in = null;
        PortletDeploymentDescriptorInspector instance = new PortletDeploymentDescriptorInspector();
        // The handlers are inner classes, so they need an enclosing instance.
        PortletNamespaceHandler handler = instance.new PortletNamespaceHandler();  
        try {
            in = pFile.getContents();            
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace awareness is required; without it the parser may pass an empty local name
            // and the portlet-app test would never match.
            factory.setNamespaceAware( true);
            disableExternalEntities( factory);
            SAXParser saxParser = factory.newSAXParser();
            saxParser.parse( in, handler);
        } catch ( Exception e) {
        } finally {
            try {
                if( in != null) {
                    in.close();
                }                
            } catch ( IOException e) {
            }                
        }             
        return handler.getNamespaceURI();
    }
    /**
     * Detail : return the version attribute of the portlet-app root element, or null.
     */
    public static String getVersion( IFile pFile) { 
        InputStream in = null;
        PortletDeploymentDescriptorInspector instance = new PortletDeploymentDescriptorInspector();
        PortletVersionHandler handler = instance.new PortletVersionHandler();  
        try {
            in = pFile.getContents();            
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware( true);
            disableExternalEntities( factory);
            SAXParser saxParser = factory.newSAXParser();
            saxParser.parse( in, handler);
        } catch ( Exception e) {
        } finally {
            try {
                if( in != null) {
                    in.close();
                }                
            } catch ( IOException e) {
            }                
        }             
        return handler.getVersion();
    }

    /**
     * Detail : keep external entities and DTDs out of the parse.
     */
    private static void disableExternalEntities( SAXParserFactory pFactory) {
        // The features are set one after another, so if one is not supported, the ones after it
        // are not set.
        try {
            pFactory.setFeature( "http://xml.org/sax/features/external-general-entities", false);
            pFactory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false);
            pFactory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch ( Exception e) {
            // parser does not support these features; go on with its defaults.
        }
    }

    /**
     * @see org.xml.sax.helpers.DefaultHandler     
     */
    protected class PortletNamespaceHandler extends DefaultHandler { 
        private String mNamespaceURI = null;        
        public void startElement( String pNamespaceURI, String pLocalName, String pQualifiedName, Attributes pAttributes) throws SAXException {
            super.startElement( pNamespaceURI, pLocalName, pQualifiedName, pAttributes);
            // The tag name is matched on the local name, ignoring case, so any prefix on the
            // element is allowed.
            if( TAG_PORTLET_APP.equalsIgnoreCase( pLocalName)) {
                mNamespaceURI = pNamespaceURI;               
                throw new SAXException( "Found the portlet-app tag. Should stop processing.");
            }
            // Only the root element is examined; any other root stops the parse with a null
            // result.
            throw new SAXException( "Did not find the portlet-app element. Should stop processing.");
        }
        public String getNamespaceURI() {
            return mNamespaceURI;
        }
    }

    /**
     * @see org.xml.sax.helpers.DefaultHandler
     */
    protected class PortletVersionHandler extends DefaultHandler {        
        private String mVersion = null;
        public void startElement( String pNamespaceURI, String pLocalName, String pQualifiedName, Attributes pAttributes) throws SAXException {
            super.startElement( pNamespaceURI, pLocalName, pQualifiedName, pAttributes);
            // Stops at the root element whether or not a version attribute is present, so a
            // missing attribute gives null.
            if( TAG_PORTLET_APP.equalsIgnoreCase( pLocalName)) {
                if( pAttributes != null) {
                    int sizei = pAttributes.getLength();
                    for( int i=0; i<sizei; i++) {
                        String localName = pAttributes.getLocalName( i);
                        // Matched on the local name, so a prefixed version attribute also counts.
                        // The first match wins.
                        if( VERSION_ATTRIBUTE.equalsIgnoreCase( localName)) {
                            mVersion = pAttributes.getValue( i);
                            break;
                        }
                    }
                }
                throw new SAXException( "Found the portlet-app tag. Should stop processing.");
            }
            throw new SAXException( "Did not find the portlet-app element. Should stop processing.");
        }
        public String getVersion() {
            return mVersion;
        }
    }
}
