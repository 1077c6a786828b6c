/*
 * Stand-in for the XML helper class of the outside XML library (package org.welvelix.tools.xml)
 * that the web.xml modification uses, which no registry serves.
 */
package org.welvelix.tools.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;
import org.welvelix.tools.text.TextDocument;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Loads a file into a DOM document, tells the encoding of a document, reads a file as text and
 * writes a document back to bytes. Comments are kept; the layout of the elements is the one the
 * document holds.
 */
public class XMLUtils {

  /**
   * Encoding of a document that does not declare one.
   */
  private static final String DEFAULT_ENCODING = "UTF-8";

  /**
   * Parses the given stream into a DOM document, comments included. The document type (for
   * example the web-app 2.3 DTD) is not read: nothing is fetched from the network and the
   * document is not validated.
   * 
   * @param pInputStream the contents of the XML file; closed when read
   * @return the parsed document
   * @throws IOException if the stream cannot be read
   * @throws SAXException if the contents are not well-formed XML
   */
  public static Document loadDOMDocument(InputStream pInputStream) throws IOException, SAXException {
    try {
      DocumentBuilder builder = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder();
      // Every external entity, the DTD included, reads as empty.
      builder.setEntityResolver(new EntityResolver() {
        public InputSource resolveEntity(String pPublicId, String pSystemId) {
          return new InputSource(new StringReader(""));
        }
      });
      return builder.parse(pInputStream);
    } catch (ParserConfigurationException e) {
      throw new SAXException(e);
    } finally {
      pInputStream.close();
    }
  }

  /**
   * Returns the encoding declared by the document, or UTF-8 when it declares none.
   * 
   * @param pDoc the document
   * @return the name of the encoding
   */
  public static String getEncoding(Document pDoc) {
    String encoding = pDoc.getXmlEncoding();
    return encoding == null ? DEFAULT_ENCODING : encoding;
  }

  /**
   * Reads the whole stream as text in the given encoding.
   * 
   * @param pInputStream the contents of the file; closed when read
   * @param pEncoding the encoding of the file
   * @return the text of the file
   * @throws IOException if the stream cannot be read or the encoding is not supported
   */
  public static TextDocument loadFile(InputStream pInputStream, String pEncoding) throws IOException {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      pInputStream.transferTo(bytes);
      return new TextDocument(bytes.toString(pEncoding));
    } finally {
      pInputStream.close();
    }
  }

  /**
   * Writes the document as bytes in the given encoding: an XML declaration, then each top-level
   * node (document type, comments, root element) on its own line. The line delimiter is taken
   * from the current contents of the file, so a file written with CR LF keeps CR LF.
   * 
   * @param pDoc the document to write
   * @param pEncoding the encoding of the output
   * @param pCurrentContents the current contents of the file; closed when read
   * @return the document as bytes
   * @throws IOException if the current contents cannot be read
   * @throws UnsupportedEncodingException if the encoding is not supported
   */
  public static byte[] getFormattedDoc(Document pDoc, String pEncoding, InputStream pCurrentContents)
      throws IOException, UnsupportedEncodingException {
    String currentText = loadFile(pCurrentContents, pEncoding).getText();
    String delimiter = currentText.indexOf("\r\n") >= 0 ? "\r\n" : "\n";

    LSSerializer serializer = ((DOMImplementationLS) pDoc.getImplementation()).createLSSerializer();
    // The declaration is written here, with the encoding the bytes are written in.
    serializer.getDomConfig().setParameter("xml-declaration", Boolean.FALSE);
    serializer.setNewLine(delimiter);

    StringBuffer text = new StringBuffer();
    text.append("<?xml version=\"").append(pDoc.getXmlVersion()).append("\" encoding=\"")
        .append(pEncoding).append("\"?>").append(delimiter);
    for (Node node = pDoc.getFirstChild(); node != null; node = node.getNextSibling()) {
      String nodeText = serializer.writeToString(node);
      text.append(nodeText);
      // The document type comes with its own line break; comments and the root element do not.
      if (!nodeText.endsWith(delimiter)) {
        text.append(delimiter);
      }
    }
    return text.toString().getBytes(pEncoding);
  }
}
