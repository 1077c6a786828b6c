package org.welvelix.eclipse.core.xmlvalidator;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.welvelix.eclipse.core.ExoCorePlugin;
import org.welvelix.eclipse.core.xmlvalidator.helper.ExoSAXHandler;
import org.osgi.framework.Bundle;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * This class will be used as the default mechanism to validate
 * the portlet.xml files for the welvelix portlets. 
 * 
 * This class uses the schema entries of its extension configuration to figure out 
 * the validation schema and uses an xml parser to perform the actual 
 * validation.
 * 
 *
 */
public class ExoSchemaBasedPortletValidator implements IPortletDescriptorValidator, IExecutableExtension {

  /**
   * Constant for id entry
   */
  public static final String CLASS_VERSION = "$Id: ExoSchemaBasedPortletValidator.java,v 1.1 2004/04/19 03:45:50 jdoe Exp $";
  /**
   * the string constant for the name of the schema-entry extension point
   */
  private static final String EXTENSION_NAME_SCHEMAENTRY = "schema-entry";
  /**
   * the string constant for the namespace-uri attribute
   */
  private static final String EXTENSION_ATTRIBUTE_NAMESPACEURI = "namespace-uri";
  /**
   * the string constant for the schema-location attribute
   */
  private static final String EXTENSION_ATTRIBUTE_SCHEMALOCATION = "schema-location";

  /**
   * Separator between namespace and location pairs in the schemaLocation property value.
   */
  private static final String SPACE = " ";
  /**
   * contains the supported specification version
   */
  private String mSupportedSpecVersion = null;
  /**
   * contains the supported exo portal version
   */
  private String mSupportedExoVersion = null;
  /**
   * whether this is the default validator
   */
  private boolean mDefault = false;
  /**
   * the order in which this validator is to be called
   */
  private int mOrder;
  /**
   * the space separated list that contains  namespace-uri and the 
   * corresponding schema-location entries
   */
  private String mSchemaLocations = null;

  /**
   * can be called to validate the given portlet.xml file for the given
   * portlet specificaion and the given welvelix portlet specification
   */
  public void validate(PortletValidationProblemReporter pReporter, IProgressMonitor pMonitor) {

    // Replaced with a no-op monitor so later calls need no null checks.
    if (pMonitor == null) {
      pMonitor = new NullProgressMonitor();
    }

    //validate with this class's classloader as the context classloader
    validateWithDifferentClassLoader(pReporter, pMonitor);

  }

  /**
   * We are using a different classloader from the thread's to call the xml parser's
   * methods. This is so that we don't have any conflicts.
   * 
   * @param pReporter the problem reporter that gives the file to validate
   * @param pMonitor the progress monitor to provide progress reporting and
   *                 cancellation functionality
   */
  private void validateWithDifferentClassLoader(PortletValidationProblemReporter pReporter, IProgressMonitor pMonitor) {

    if (pMonitor.isCanceled()) {
      return;
    }
    //store the context classloader
    ClassLoader previous = Thread.currentThread().getContextClassLoader();
    // The context classloader is switched so the parser is loaded from this plugin's classloader.
    try {
      //set the context classloader here
      Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

      //do the actual validation here
      runValidation(pReporter, pMonitor);
    }
    finally {
      //retore the context classloader
      if (previous != null) {
        // Restored in finally so the thread keeps its own loader even if validation throws; a null
        // previous loader is left replaced.
        Thread.currentThread().setContextClassLoader(previous);
      }
    }
  }

  /**
   * will provide the real implementation of the validator. This is needed to 
   * do a clean switch to the proper classloader
   * 
   * @param pReporter the problem reporter that called this method to perform
   * the validation
   * @param pMonitor the progress monitor to provide progress reporting and 
   * cancellation functionality
   */
  private void runValidation(PortletValidationProblemReporter pReporter, IProgressMonitor pMonitor) {

    //the input stream to be used
    InputStream inStream = null;

    try {

      //retrieve the file to validate
      IFile portletXML = (IFile) pReporter.getResource();

      // The Xerces parser is requested by class name; it must be reachable through the context
      // classloader set above.
      XMLReader parser = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");

      //set the properties	
      parser.setFeature("http://xml.org/sax/features/namespaces", true);
      parser.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
      // Validation, schema validation and full schema checking are on, so errors reach the
      // handler.
      parser.setFeature("http://xml.org/sax/features/validation", true);
      parser.setFeature("http://apache.org/xml/features/validation/schema", true);
      parser.setFeature("http://apache.org/xml/features/validation/schema-full-checking", true);
      //do not resolve external entities
      parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parser.setProperty(
        "http://java.sun.com/xml/jaxp/properties/schemaLanguage",
        "http://www.w3.org/2001/XMLSchema");

      //the only property that has been set by the configuration is the schema-location
      if (mSchemaLocations != null) {
        // Maps namespaces to bundle-local schema URLs, built in setInitializationData as "uri
        // location " pairs.
        parser.setProperty(
          "http://apache.org/xml/properties/schema/external-schemaLocation",
          mSchemaLocations);
      }

      inStream = portletXML.getContents();

      //start the progress monitor and set the count of operations
      pMonitor.beginTask("preparing Xerces parser", 200);
      // All 200 units go to the sub-monitor used by the handler.
      pMonitor.subTask("Xerces parser is running");

      //create the error handler that performs the real validation and error reporting
      ExoSAXHandler errorHandler = new ExoSAXHandler(pReporter, new SubProgressMonitor(pMonitor, 200));

      // The same handler gets errors and content so it can report problems with positions.
      parser.setErrorHandler(errorHandler);
      //register the content handler too.
      parser.setContentHandler(errorHandler);

      //set up the input source from the file contents
      InputSource input = new InputSource(inStream);

      //check if the cancel operation has been pressed while you were setting up
      //the parser
      if (pMonitor.isCanceled()) {
        // Cancelling here skips parsing; the finally block still closes the stream and ends the
        // monitor.
        return;
      }

      parser.parse(input);

    }
    catch (IOException pIoe) {

      String message = "Could not read or access all the documents required to perform the portlet validation";
      pReporter.addOperationError(message);
      ExoCorePlugin.logError(message, pIoe);

    }
    catch (SAXException pSE) {

      /**
       * Parse exceptions are not reported here; any other SAX exception
       * is reported as an operation error.
       */
      if (!(pSE instanceof SAXParseException)) {

        pReporter.addOperationError(
          new StringBuffer()
            .append(
              "Encountered a problem with the parser while trying to perform the portlet validation. The message from the parser is :")
            .append(pSE.getMessage())
            .toString());

      }

    }
    catch (CoreException e) {
      String message =
        new StringBuffer()
          .append(
            "Encountered unknown problem while trying to perform the portlet validation. The description of the problem is :")
          .append(e.getMessage())
          .toString();
      pReporter.addOperationError(message);
      ExoCorePlugin.logError(message, e);
    }
    finally {

      // Close failures are ignored so the monitor is always marked done.
      if (inStream != null) {
        try {
          inStream.close();
        }
        catch (IOException pIo) {
          //sigh!! for some reason we couldn't close the stream
        }
      }
      pMonitor.done();
    }

  }

  /**
   * getSupportedSpecVersion 
   * @return the supported specification version
   */
  public String getSupportedSpecVersion() {
    return mSupportedSpecVersion;
  }
  /**
   * setSupportedSpecVersion 
   * @param pVersion the supported spec version to set
   */
  public void setSupportedSpecVersion(String pVersion) {
    mSupportedSpecVersion = pVersion;
  }

  /**
   * getSupportedExoVersion 
   * @return the supported exo-portal version
   */
  public String getSupportedExoVersion() {
    return mSupportedExoVersion;
  }
  /**
   * setSupportedExoVersion  
   * @param pVersion the supported exo-portal version to set
   */
  public void setSupportedExoVersion(String pVersion) {
    mSupportedExoVersion = pVersion;
  }

  /**
   * isDefault
   * @return whether this validator is to be used as a default validator or not
   */
  public boolean isDefault() {
    return mDefault;
  }
  /**
   * setDefault  
   * @param pDefault set state whether this is a default validator or not
   */
  public void setDefault(boolean pDefault) {
    mDefault = pDefault;
  }

  /**
   * getOrder  
   * @return the order
   */
  public int getOrder() {
    return mOrder;
  }
  /**
   * setOrder  
   * @param pOrder the order to set
   */
  public void setOrder(int pOrder) {
    mOrder = pOrder;
  }

  /**
   * Builds a "namespace location" list from each schema-entry child; entries missing either
   * attribute are skipped.
   */
  public void setInitializationData(IConfigurationElement pConfig, String pPropertyName, Object pData)
    throws CoreException {
    //extract all the schema-entries and create the schemalocation  string
    StringBuffer sb = new StringBuffer();
    try {

      IConfigurationElement[] schemaEntries = pConfig.getChildren(EXTENSION_NAME_SCHEMAENTRY);
      //extract the attributes for these entries
      int sizei = schemaEntries.length;
      for (int i = 0; i < sizei; i++) {
        //namespace-uri
        String namespaceURI = schemaEntries[i].getAttribute(EXTENSION_ATTRIBUTE_NAMESPACEURI);
        //schema-location
        if (namespaceURI != null) {
          String schemaLocation = schemaEntries[i].getAttribute(EXTENSION_ATTRIBUTE_SCHEMALOCATION);
          if (schemaLocation != null) {
            //create the full url of the schema-location.
            //get the bundle id
            String bundleName = pConfig.getDeclaringExtension().getNamespace();
            // Schema paths are resolved inside the bundle that declares the extension and turned
            // into local URLs the parser can open.
            Bundle bundle = Platform.getBundle(bundleName);
            URL relativeLocation = bundle.getEntry(new Path(schemaLocation).toString());
            schemaLocation = Platform.asLocalURL(relativeLocation).toExternalForm();
            sb.append(namespaceURI);
            sb.append(ExoSchemaBasedPortletValidator.SPACE);
            sb.append(schemaLocation);
            sb.append(ExoSchemaBasedPortletValidator.SPACE);
          }
        }
      }
    }
    catch (MalformedURLException e) {
      // On error the pairs collected so far are still kept below.
      ExoCorePlugin.logError("Unable to parse the schema location in the extension point", e);
    }
    catch (IOException e) {
      ExoCorePlugin.logError("Unable to parse the schema location in the extension point", e);
    }
    // An empty string when there are no entries, which is non-null and still passed to the parser.
    mSchemaLocations = sb.toString();
  }
}
