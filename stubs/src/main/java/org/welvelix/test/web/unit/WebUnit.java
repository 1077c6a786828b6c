/*
 * Stand-in for the web unit class of the outside web test library (package
 * org.welvelix.test.web.unit), which no registry serves. A unit is one page request of a test
 * suite: a path under the home page URL and, optionally, a text the page must contain.
 */
package org.welvelix.test.web.unit;

import org.welvelix.test.web.WebUnitMonitor;

/**
 * One request of a web test suite. ExoWebClient sends it and records the outcome in its monitor.
 */
public class WebUnit {

  private String mName;

  private String mDescription;

  private String mPath;

  private String mExpectedText;

  private WebUnitMonitor mMonitor = new WebUnitMonitor();

  /**
   * @param pName the name shown in the unit tree
   * @param pDescription the text shown while the unit runs
   * @param pPath a path under the home page URL (e.g. "/login"), or a full http(s) URL
   * @param pExpectedText a text the response must contain when units are validated, or null
   */
  public WebUnit(String pName, String pDescription, String pPath, String pExpectedText) {
    mName = pName;
    mDescription = pDescription;
    mPath = pPath;
    mExpectedText = pExpectedText;
  }

  public String getName() {
    return mName;
  }

  public String getDescription() {
    return mDescription;
  }

  public String getPath() {
    return mPath;
  }

  public WebUnitMonitor getMonitor() {
    return mMonitor;
  }

  /**
   * Checks a response against the unit: the status must not be an HTTP error (400 and above) and
   * the expected text, if any, must occur in the body. Returns the reason of the failure, or null.
   */
  public String validate(int pStatus, String pResponseText) {
    if (pStatus >= 400) {
      return "HTTP status " + pStatus;
    }
    if (mExpectedText != null && pResponseText.indexOf(mExpectedText) < 0) {
      return "The response does not contain \"" + mExpectedText + "\"";
    }
    return null;
  }

  /**
   * An XHTML page with the unit's name, description, path, expected text and counters.
   */
  public String getUnitSummaryInXHTML() {
    StringBuilder b = new StringBuilder();
    b.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    b.append("<html xmlns=\"http://www.w3.org/1999/xhtml\"><body>");
    b.append("<h3>").append(escape(mName)).append("</h3>");
    b.append("<p>").append(escape(mDescription)).append("</p>");
    b.append("<p>Path: ").append(escape(mPath)).append("</p>");
    if (mExpectedText != null) {
      b.append("<p>Expected text: ").append(escape(mExpectedText)).append("</p>");
    }
    b.append("<p>Runs: ").append(mMonitor.getCounter());
    b.append(", errors: ").append(mMonitor.getErrorCounter());
    b.append(", total time: ").append(mMonitor.getTotalTime()).append(" ms</p>");
    if (mMonitor.getLastError() != null) {
      b.append("<p>Last error: ").append(escape(mMonitor.getLastError())).append("</p>");
    }
    b.append("</body></html>");
    return b.toString();
  }

  /**
   * Escapes the characters that are markup in HTML text; null gives an empty string.
   */
  public static String escape(String pText) {
    if (pText == null) {
      return "";
    }
    return pText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
