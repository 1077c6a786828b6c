/*
 * Stand-in for the exception class of the outside XML library (package org.welvelix.tools.xml)
 * that the web.xml modification uses, which no registry serves.
 */
package org.welvelix.tools.xml;

/**
 * Thrown by an XMLModificationTask when it cannot apply its change to a document.
 */
public class ModificationTaskException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Creates the exception with the reason the task could not be applied.
   * 
   * @param pMessage the reason
   */
  public ModificationTaskException(String pMessage) {
    super(pMessage);
  }
}
