/*
 * Stand-in for the web.xml (Servlet 2.3 deployment descriptor) modification of the outside XML
 * library (package org.welvelix.tools.xml.webapp.v23), which no registry serves.
 */
package org.welvelix.tools.xml.webapp.v23;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.welvelix.tools.xml.ModificationTaskException;
import org.welvelix.tools.xml.XMLModificationTask;

/**
 * The modification of a Servlet 2.3 web.xml. Its one task gives the web application a display
 * name: where the web-app element has no display-name, or an empty one, the context root becomes
 * the display name. The element is put where the 2.3 DTD wants it, after the optional icon and
 * before every other child, indented like the element it is put in front of. A document that
 * already has a display name is left as it is.
 */
public class ModifyWebXMLOperation {

  /**
   * Root element of a web application deployment descriptor.
   */
  private static final String WEB_APP = "web-app";

  private static final String ICON = "icon";

  private static final String DISPLAY_NAME = "display-name";

  /**
   * The context root of the web application, without leading or trailing separators.
   */
  private String mContextRoot;

  /**
   * Creates the operation for a web application deployed under the given context root.
   * 
   * @param pContextRoot the context root, for example "portal"; null or empty when there is none
   */
  public ModifyWebXMLOperation(String pContextRoot) {
    mContextRoot = pContextRoot;
  }

  /**
   * Returns the tasks that bring a web.xml to what the portlet container needs, in the order they
   * are to be run.
   * 
   * @return the modification tasks
   */
  public XMLModificationTask[] getModificationTasks() {
    return new XMLModificationTask[] {new DisplayNameTask(mContextRoot)};
  }

  /**
   * Gives the web-app element a display-name holding the context root, unless it has a non-empty
   * one already. Without a context root there is no name to give, and nothing is changed.
   */
  private static class DisplayNameTask extends XMLModificationTask {

    private String mDisplayName;

    DisplayNameTask(String pDisplayName) {
      mDisplayName = pDisplayName;
    }

    public boolean modify(Document pDoc) throws ModificationTaskException {
      Element webApp = pDoc.getDocumentElement();
      if (webApp == null || !WEB_APP.equals(webApp.getTagName())) {
        throw new ModificationTaskException("The document is not a web application deployment descriptor: its root element is not <"
            + WEB_APP + ">");
      }
      if (mDisplayName == null || mDisplayName.length() < 1) {
        return false;
      }

      // The first element child that may come after display-name; an icon comes before it.
      Element next = null;
      for (Node child = webApp.getFirstChild(); child != null; child = child.getNextSibling()) {
        if (child.getNodeType() != Node.ELEMENT_NODE) {
          continue;
        }
        if (DISPLAY_NAME.equals(child.getNodeName())) {
          // An existing name is kept; an empty one is filled in.
          if (child.getTextContent().trim().length() > 0) {
            return false;
          }
          child.setTextContent(mDisplayName);
          return true;
        }
        if (next == null && !ICON.equals(child.getNodeName())) {
          next = (Element) child;
        }
      }

      Element displayName = pDoc.createElement(DISPLAY_NAME);
      displayName.setTextContent(mDisplayName);
      webApp.insertBefore(displayName, next);
      // The whitespace that stood in front of the next element now stands in front of the new one;
      // a copy of it goes in front of the next element again, so both sit on their own line at the
      // same depth.
      if (next != null && displayName.getPreviousSibling() != null
          && displayName.getPreviousSibling().getNodeType() == Node.TEXT_NODE
          && displayName.getPreviousSibling().getNodeValue().trim().length() == 0) {
        webApp.insertBefore(displayName.getPreviousSibling().cloneNode(false), next);
      }
      return true;
    }
  }
}
