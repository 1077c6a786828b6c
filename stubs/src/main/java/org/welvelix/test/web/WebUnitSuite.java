/*
 * Stand-in for the suite class of the outside web test library (package org.welvelix.test.web),
 * which no registry serves. A suite is a named list of web units, with the suites that must run
 * before it; a Groovy test script extends it (or TestSuites) and adds its units in its constructor.
 */
package org.welvelix.test.web;

import java.util.ArrayList;
import java.util.List;

import org.welvelix.test.web.unit.WebUnit;

/**
 * A named list of web units. Its status is worked out from the monitors of its units.
 */
public class WebUnitSuite {

  /** No unit of the suite has run. */
  public static final int STATUS_NOT_RUN = 0;

  /** Units have run and none failed. */
  public static final int STATUS_VALID = 1;

  /** At least one unit failed. */
  public static final int STATUS_FAILED = 2;

  private String mName;

  private String mDescription;

  private List mWebUnits = new ArrayList();

  private List mRequiredSuites = new ArrayList();

  public WebUnitSuite(String pName, String pDescription) {
    mName = pName;
    mDescription = pDescription;
  }

  /**
   * Appends a unit; units run in the order they were added.
   */
  public void addWebUnit(WebUnit pUnit) {
    mWebUnits.add(pUnit);
  }

  /**
   * Declares a suite that must run before this one (for example one that logs in).
   */
  public void addRequiredSuite(WebUnitSuite pSuite) {
    mRequiredSuites.add(pSuite);
  }

  public String getName() {
    return mName;
  }

  public String getDescription() {
    return mDescription;
  }

  /** The units, a list of WebUnit. */
  public List getWebUnits() {
    return mWebUnits;
  }

  /** The suites to run first, a list of WebUnitSuite. */
  public List getRequiredSuites() {
    return mRequiredSuites;
  }

  /**
   * STATUS_FAILED when a unit has errors, STATUS_VALID when units have run without error,
   * STATUS_NOT_RUN when none has run.
   */
  public int getStatus() {
    boolean run = false;
    for (int i = 0; i < mWebUnits.size(); i++) {
      WebUnitMonitor monitor = ((WebUnit) mWebUnits.get(i)).getMonitor();
      if (monitor.getErrorCounter() > 0) {
        return STATUS_FAILED;
      }
      run = run || monitor.getCounter() > 0;
    }
    return run ? STATUS_VALID : STATUS_NOT_RUN;
  }

  /**
   * An HTML page with the suite's name, description and a table of its units and their counters.
   */
  public String getHtmlTextSummary() {
    StringBuilder b = new StringBuilder();
    b.append("<html><body><h3>").append(WebUnit.escape(mName)).append("</h3>");
    b.append("<p>").append(WebUnit.escape(mDescription)).append("</p>");
    b.append("<table border=\"1\"><tr><th>Unit</th><th>Path</th><th>Runs</th><th>Errors</th><th>Last error</th></tr>");
    for (int i = 0; i < mWebUnits.size(); i++) {
      WebUnit unit = (WebUnit) mWebUnits.get(i);
      WebUnitMonitor monitor = unit.getMonitor();
      b.append("<tr><td>").append(WebUnit.escape(unit.getName()));
      b.append("</td><td>").append(WebUnit.escape(unit.getPath()));
      b.append("</td><td>").append(monitor.getCounter());
      b.append("</td><td>").append(monitor.getErrorCounter());
      b.append("</td><td>").append(WebUnit.escape(monitor.getLastError())).append("</td></tr>");
    }
    b.append("</table></body></html>");
    return b.toString();
  }
}
