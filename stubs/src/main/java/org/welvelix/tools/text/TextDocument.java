/*
 * Stand-in for the text document class of the outside XML library (package
 * org.welvelix.tools.text) that the web.xml modification uses, which no registry serves.
 */
package org.welvelix.tools.text;

/**
 * The contents of a file decoded as text, suitable for searching with strings.
 */
public class TextDocument {

  /**
   * The decoded contents of the file.
   */
  private String mText;

  /**
   * Creates the document holding the given text.
   * 
   * @param pText the decoded contents of a file
   */
  public TextDocument(String pText) {
    mText = pText;
  }

  /**
   * Returns the whole text of the document.
   * 
   * @return the text of the document
   */
  public String getText() {
    return mText;
  }
}
