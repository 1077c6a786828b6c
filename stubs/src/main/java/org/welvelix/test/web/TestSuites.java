/*
 * Stand-in for the suite list class of the outside web test library (package
 * org.welvelix.test.web), which no registry serves. It holds the suites to play and a cursor over
 * all their units, which the player moves one unit at a time.
 */
package org.welvelix.test.web;

import java.util.ArrayList;
import java.util.List;

import org.welvelix.test.web.unit.WebUnit;

/**
 * The suites to play, in order, and the position of the player among their units. A Groovy test
 * script may extend this class and add its suites in its constructor.
 */
public class TestSuites {

  private List mSuites = new ArrayList();

  private int mSuiteIndex;

  /** Index of the current unit in the current suite; -1 before the first unit. */
  private int mUnitIndex = -1;

  public void addSuite(WebUnitSuite pSuite) {
    mSuites.add(pSuite);
  }

  /** The suites, a list of WebUnitSuite. */
  public List getSuites() {
    return mSuites;
  }

  /**
   * Moves the cursor back before the first unit and clears the counters of every unit.
   */
  public void reset() {
    mSuiteIndex = 0;
    mUnitIndex = -1;
    for (int i = 0; i < mSuites.size(); i++) {
      List units = ((WebUnitSuite) mSuites.get(i)).getWebUnits();
      for (int j = 0; j < units.size(); j++) {
        ((WebUnit) units.get(j)).getMonitor().reset();
      }
    }
  }

  /**
   * Moves the cursor to the next unit, skipping suites without units. Returns false when there is
   * no unit left; the cursor then stays after the last unit.
   */
  public boolean nextUnit() {
    mUnitIndex++;
    while (mSuiteIndex < mSuites.size()) {
      if (mUnitIndex < ((WebUnitSuite) mSuites.get(mSuiteIndex)).getWebUnits().size()) {
        return true;
      }
      mSuiteIndex++;
      mUnitIndex = 0;
    }
    return false;
  }

  /**
   * The unit under the cursor, or null before the first and after the last unit.
   */
  public WebUnit getCurrentWebUnit() {
    if (mUnitIndex < 0 || mSuiteIndex >= mSuites.size()) {
      return null;
    }
    return (WebUnit) ((WebUnitSuite) mSuites.get(mSuiteIndex)).getWebUnits().get(mUnitIndex);
  }
}
