/*
 * Stand-in for the modification task class of the outside XML library (package
 * org.welvelix.tools.xml) that the web.xml modification uses, which no registry serves.
 */
package org.welvelix.tools.xml;

import org.w3c.dom.Document;

/**
 * One change to be made to a DOM document, made only where the document does not have it yet.
 */
public abstract class XMLModificationTask {

  /**
   * Makes the change on the given document, unless the document already has it.
   * 
   * @param pDoc the document to modify in place
   * @return true if the document was changed, false if it was left as it was
   * @throws ModificationTaskException if the change cannot be made to this document
   */
  public abstract boolean modify(Document pDoc) throws ModificationTaskException;
}
