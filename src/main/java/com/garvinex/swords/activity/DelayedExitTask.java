/*
 * Runnable that waits five seconds and then exits the app; an interruption cuts the wait short but
 * still leads to the exit.
 */
package com.garvinex.swords.activity;

import com.garvinex.swords.SwApplication;

class DelayedExitTask
    implements Runnable
{
  final RestartCallback owner;

  DelayedExitTask(RestartCallback callback) {
    owner = callback;
  }

  @Override
  public void run() {
    try {
      Thread.sleep(5000);
    } catch (InterruptedException ex) {
      // don't care
    }
    SwApplication.exitApp();
  }
}
