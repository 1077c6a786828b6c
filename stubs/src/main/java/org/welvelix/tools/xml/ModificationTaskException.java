package org.welvelix.tools.xml;

/**
 * Stands in for the exception of the outside XML library that an XMLModificationTask throws when
 * it cannot apply its change to a document.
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
