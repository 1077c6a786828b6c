/*
 * Stand-in for the monitor class of the outside web test library (package org.welvelix.test.web),
 * which no registry serves. It counts the runs of one web unit, its errors and the time they took;
 * the web unit view reads the counters to mark a unit [N], [V] or [X].
 */
package org.welvelix.test.web;

/**
 * Run and error counters of one web unit. The load runner updates them from several threads, so
 * every access is synchronized.
 */
public class WebUnitMonitor {

  private int mCounter;

  private int mErrorCounter;

  private long mTotalTime;

  private String mLastError;

  /**
   * Records one run of the unit: its time in milliseconds and the reason it failed, or null when it
   * passed.
   */
  public synchronized void addRun(long pTime, String pError) {
    mCounter++;
    mTotalTime += pTime;
    if (pError != null) {
      mErrorCounter++;
      mLastError = pError;
    }
  }

  /**
   * Forgets every recorded run.
   */
  public synchronized void reset() {
    mCounter = 0;
    mErrorCounter = 0;
    mTotalTime = 0;
    mLastError = null;
  }

  /** Number of runs. */
  public synchronized int getCounter() {
    return mCounter;
  }

  /** Number of runs that failed. */
  public synchronized int getErrorCounter() {
    return mErrorCounter;
  }

  /** Sum of the run times in milliseconds. */
  public synchronized long getTotalTime() {
    return mTotalTime;
  }

  /** The reason of the last failure, or null when no run failed. */
  public synchronized String getLastError() {
    return mLastError;
  }
}
