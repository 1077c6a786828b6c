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
 * Reads only the root element of a portlet descriptor to find its namespace or version attribute,
 * without parsing the rest of the file.
 */
public class PortletDeploymentDescriptorInspector {

  public static final String CLASS_VERSION = "$Id: PortletDeploymentDescriptorInspector.java,v 1.1 2004/04/19 03:45:50 jdoe Exp $";

  private static final String TAG_PORTLET_APP = "portlet-app"; //$NON-NLS-1$

  private static final String VERSION_ATTRIBUTE = "version"; //$NON-NLS-1$

  /** Parser features turned off so that no external entities or DTDs are loaded */
  private static final String[] EXTERNAL_ENTITY_FEATURES = {
      "http://xml.org/sax/features/external-general-entities", //$NON-NLS-1$
      "http://xml.org/sax/features/external-parameter-entities", //$NON-NLS-1$
      "http://apache.org/xml/features/nonvalidating/load-external-dtd" }; //$NON-NLS-1$

  /**
   * Gives the xml namespace URI of the portlet file location passed
   * 
   * @param pFile
   *          the portlet File
   * @return the namespaceURL
   */
  public static String getNamespaceURI(IFile pFile) {
    // The result comes from the handler after parsing, so the handler must be created outside the
    // try block.
    InputStream in = null;
    PortletDeploymentDescriptorInspector instance = new PortletDeploymentDescriptorInspector();
    // The handlers are inner classes and need an enclosing instance, which is why one is created
    // here even though the methods are static.
    PortletNamespaceHandler handler = instance.new PortletNamespaceHandler();
    try {
      in = pFile.getContents();
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // Namespace awareness is required; without it the parser may pass an empty local name
      // and the portlet-app test would never match.
      factory.setNamespaceAware(true);
      // The factory is configured before newSAXParser because feature settings apply only to
      // parsers created afterwards.
      disableExternalEntities(factory);
      SAXParser saxParser = factory.newSAXParser();
      // The handler always throws SAXException on the first element to stop the parse early. That
      // exception is expected and is swallowed by the catch below.
      saxParser.parse(in, handler);
    } catch (Exception pException) {
   // ignore
    } finally {
      try {
        if (in != null) {
          in.close();
        }
      } catch (IOException pIOException) {
        // ignore
      }
    }
    // Returns null if the file could not be read or parsed, or if the root element is not
    // portlet-app.
    return handler.getNamespaceURI();
  }

  /**
   * Gives the version attribute of the portlet-app element of the portlet file
   * passed
   * 
   * @param pFile
   *          the portlet File
   * @return the version or null if none is found
   */
  public static String getVersion(IFile pFile) {
    InputStream in = null;
    PortletDeploymentDescriptorInspector instance = new PortletDeploymentDescriptorInspector();
    PortletVersionHandler handler = instance.new PortletVersionHandler();
    try {
      in = pFile.getContents();
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      disableExternalEntities(factory);
      SAXParser saxParser = factory.newSAXParser();
      saxParser.parse(in, handler);
    } catch (Exception pException) {
   // ignore
    } finally {
      try {
        if (in != null) {
          in.close();
        }
      } catch (IOException pIOException) {
        // ignore
      }
    }
    // Returns null if there is no portlet-app root or it has no version attribute.
    return handler.getVersion();
  }

  /**
   * Turns off loading of external entities and DTDs; features the parser does
   * not support are skipped.
   * 
   * @param pFactory
   *          the factory to configure
   */
  private static void disableExternalEntities(SAXParserFactory pFactory) {
    for (int i = 0; i < EXTERNAL_ENTITY_FEATURES.length; i++) {
      try {
        // Each feature is set in its own try, so a parser that rejects one feature still gets the
        // others disabled.
        pFactory.setFeature(EXTERNAL_ENTITY_FEATURES[i], false);
      } catch (Exception pException) {
        // feature not supported by this parser
        // go on with its defaults.
      }
    }
  }

  /**
   * Inner class used to process the input portlet input stream
   * @see org.xml.sax.helpers.DefaultHandler
   */
  protected class PortletNamespaceHandler extends DefaultHandler {

    /** The target portlet namespace URI */
    private String mNamespaceURI = null; // found namespace

    /**
     * See implementation notes for the parent method
     * 
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,java.lang.String,java.lang.String,org.xml.sax.Attributes)
     */
    public void startElement(String pNamespaceURI, String pLocalName,
        String pQualifiedName, Attributes pAttributes) throws SAXException {
      super.startElement(pNamespaceURI, pLocalName, pQualifiedName, pAttributes);
      // Only the first element is ever examined. The name comparison ignores case, and the URI is
      // recorded before the parse is stopped.
      // The tag name is matched on the local name, ignoring case, so any prefix on the
      // element is allowed.
      if (TAG_PORTLET_APP.equalsIgnoreCase(pLocalName)) {
        mNamespaceURI = pNamespaceURI;
        throw new SAXException("Found the portlet-app tag. Should stop processing."); // namespace found! //$NON-NLS-1$
      }
      // Did not find the portlet-app element first tag. so stop processing
      // Only the root element is examined; any other root stops the parse with a null
      // result.
      throw new SAXException("Did not find the portlet-app element. Should stop processing."); //$NON-NLS-1$
    }

    /**
     * @return Returns the namespace of the processed portlet xml InputStream
     */
    public String getNamespaceURI() {
      return mNamespaceURI;
    }
  }

  /**
   * Inner class used to process the input portlet input stream
   * @see org.xml.sax.helpers.DefaultHandler
   */
  protected class PortletVersionHandler extends DefaultHandler {

    /** the portlet version */
    private String mVersion = null;

    public void startElement(String pNamespaceURI, String pLocalName,
        String pQualifiedName, Attributes pAttributes) throws SAXException {
      super.startElement(pNamespaceURI, pLocalName, pQualifiedName, pAttributes);
      // Attribute names are matched by local name, ignoring case. The first match wins.
      if (TAG_PORTLET_APP.equalsIgnoreCase(pLocalName)) {
        if (pAttributes != null) {
          int sizei = pAttributes.getLength();
          for (int i = 0; i < sizei; i++) {
            String localName = pAttributes.getLocalName(i);
            // Matched on the local name, so a prefixed version attribute also counts.
            // The first match wins.
            if (VERSION_ATTRIBUTE.equalsIgnoreCase(localName)) {
              mVersion = pAttributes.getValue(i);
              break;
            }
          }
        }
        // The exception is thrown whether or not a version was found, so the parse never goes past
        // the root element.
        throw new SAXException("Found the portlet-app tag. Should stop processing."); //$NON-NLS-1$
      }
      // Did not find the portlet-app element first tag. so stop processing
      throw new SAXException("Did not find the portlet-app element. Should stop processing."); //$NON-NLS-1$
    }

    /**
     * @return Returns the processed version of the portlet file or null if none
     *         found.
     */
    public String getVersion() {
      return mVersion;
    }
  }

}
