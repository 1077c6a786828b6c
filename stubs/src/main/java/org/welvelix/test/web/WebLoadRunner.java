/*
 * Stand-in for the load runner class of the outside web test library (package
 * org.welvelix.test.web), which no registry serves. It plays the suites of a web client with
 * several simulated users at once, one real thread per user, each user running a number of
 * sessions (a session is one pass over all units with its own web client, so its own cookies).
 */
package org.welvelix.test.web;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.welvelix.test.web.unit.WebUnit;

/**
 * Load test: users × sessions passes over the units, the users in parallel. Each run is counted in
 * the monitors of the units.
 */
public class WebLoadRunner {

  private int mUsers;

  private int mSessions;

  private Thread[] mThreads = new Thread[0];

  private AtomicInteger mUnfinishedTaskCounter = new AtomicInteger();

  /**
   * @param pUsers the number of users playing at the same time
   * @param pSessions the number of sessions each user plays, one after the other
   */
  public WebLoadRunner(int pUsers, int pSessions) {
    mUsers = pUsers;
    mSessions = pSessions;
  }

  /**
   * Starts one thread per user and returns at once. Each session plays the units of the client's
   * suites with a new client that has the settings of the given one.
   */
  public void run(final ExoWebClient pClient) {
    mUnfinishedTaskCounter.set(mUsers * mSessions);
    mThreads = new Thread[mUsers];
    for (int i = 0; i < mUsers; i++) {
      mThreads[i] = new Thread(new Runnable() {
        public void run() {
          for (int s = 0; s < mSessions; s++) {
            if (!playSession(pClient.newSession())) {
              return;
            }
            mUnfinishedTaskCounter.decrementAndGet();
          }
        }
      }, "web-load-user-" + i);
      mThreads[i].start();
    }
  }

  /**
   * Plays every unit once. A unit whose request fails is already counted as an error by the
   * client, so the session goes on with the next unit. Returns false when the thread was
   * interrupted (stop).
   */
  private boolean playSession(ExoWebClient pClient) {
    List suites = pClient.getSuites().getSuites();
    for (int i = 0; i < suites.size(); i++) {
      List units = ((WebUnitSuite) suites.get(i)).getWebUnits();
      for (int j = 0; j < units.size(); j++) {
        try {
          pClient.executeUnit((WebUnit) units.get(j));
        } catch (InterruptedException ex) {
          return false;
        } catch (IOException ex) {
          // counted in the unit's monitor
        }
        if (Thread.currentThread().isInterrupted()) {
          return false;
        }
      }
    }
    return true;
  }

  /** True while a user thread is alive. */
  public boolean isRunning() {
    for (int i = 0; i < mThreads.length; i++) {
      if (mThreads[i].isAlive()) {
        return true;
      }
    }
    return false;
  }

  /** The number of sessions not yet played to their end. */
  public int getUnfinishedTaskCounter() {
    return mUnfinishedTaskCounter.get();
  }

  /** Interrupts the user threads; each ends after its current request. */
  public void stop() {
    for (int i = 0; i < mThreads.length; i++) {
      mThreads[i].interrupt();
    }
  }
}
