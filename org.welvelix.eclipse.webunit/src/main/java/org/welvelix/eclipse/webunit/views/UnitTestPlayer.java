/*
 * Drives a TestSuites through one ExoWebClient in one of two ways: runNextUnit runs one unit on
 * the calling thread, and run runs every unit on a background thread. Both advance the shared
 * suites position, execute the current unit and show the response in the result browser. Failures
 * are turned into a stack-trace page.
 */
package org.welvelix.eclipse.webunit.views;

import org.welvelix.eclipse.webunit.ExceptionUtil;
import org.welvelix.test.web.ExoWebClient;
import org.welvelix.test.web.TestSuites;
import org.welvelix.test.web.unit.WebUnit;

public class UnitTestPlayer implements Runnable {
  private TestSuites    suites_;

  /**
   * Created with the player, so each new player starts with a fresh client; the constructor then
   * sets validation and a 1000 ms interval.
   */
  private ExoWebClient  webClient_ = new ExoWebClient("exo", "http://localhost:8080/portal");

  private ViewController controller_;

  public UnitTestPlayer(ViewController controller, TestSuites suites) {
    webClient_.setValidateWebUnit(true);
    webClient_.setValidateWellFormedXhtml(false);
    webClient_.setInterval(1000);

    this.suites_ = suites;
    webClient_.setSuites(this.suites_);

    this.controller_ = controller;
  }

  public void reset() {
    suites_.reset();
  }

  public ExoWebClient getWebClient() {
    return this.webClient_;
  }

  public String getCurrentUnitTestDescription() {
    WebUnit unit = suites_.getCurrentWebUnit();
    if (unit != null)
      return unit.getDescription();
    // Returned whenever the suites have no current unit.
    return "Done....";
  }

  public String getCurrentResponseText() {
    try {
      return webClient_.getResponseText();
      } catch (Exception ex) {
        return "";
      }
  }

  /**
   * Returns silently when nextUnit reports the end. Any error from executing or rendering the unit
   * is shown as a stack trace in the error view.
   */
  public void runNextUnit() {
    try {
    if (! suites_.nextUnit())
      return;
    WebUnit unit = suites_.getCurrentWebUnit();
    webClient_.executeUnit(unit);
    controller_.getResultView().getBrowserView().getBrowser().setText(webClient_.getResponseText());
    } catch (Exception ex) {
      String s = "<pre>" + ExceptionUtil.getStackTrace(ex, 100) + "</pre>";
      controller_.showError(ex, s);
    }
  }

  /**
   * Runs on a background thread created by the controller view; it updates the SWT widgets through
   * the display's syncExec, because the browser fails when it is called from another thread.
   */
  public void run() {
    // reset the tests suites
    suites_.reset();

    try {
      while (suites_.nextUnit()) {
        final WebUnit unit = suites_.getCurrentWebUnit();
        webClient_.executeUnit(unit);
        long interval = webClient_.getInterval();
        // With an interval of 0 or less, units run back to back without UI updates or sleep, and
        // this loop does not check for an interrupt.
        if (interval > 0) {
          controller_.getDisplay().syncExec(new Runnable() {
            public void run() {
              controller_.getResultView().getBrowserView().getBrowser().setText(webClient_.getResponseText());
              controller_.getUnitTestControlellerView().getUnitTestDescriptionWidget().setText(unit.getDescription());
              controller_.getUnitTestView().updateUnitTreeLabelStatus();
            }
          });
          // An interrupt during this pause ends the run through the catch below, which also skips
          // the final tree update.
          Thread.sleep(interval);
        }
      }
    } catch (InterruptedException ex) {
      // do nothing
      return;
    } catch (Exception ex) {
      final String s = "<pre>" + ExceptionUtil.getStackTrace(ex, 100) + "</pre>";
      controller_.getDisplay().syncExec(new Runnable() {
        public void run() {
          controller_.getResultView().getBrowserView().getBrowser().setText(s);
        }
      });
    }

    controller_.getDisplay().syncExec(new Runnable() {
      public void run() {
        controller_.getUnitTestView().updateUnitTreeLabelStatus();
      }
    });
  }
}
