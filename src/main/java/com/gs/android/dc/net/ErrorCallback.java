package com.gs.android.dc.net;

/**
 * Hands a failed call's error to the task's listener, on the thread it is posted to.
 */
class ErrorCallback implements Runnable {

  final HttpCallTask task;

  final Throwable error;

  ErrorCallback(HttpCallTask task, Throwable error) {
    this.task = task;
    this.error = error;
  }

  @Override
  public void run() {
    // The listener is read from the task when this runs, not when it is posted.
    task.listener.onFailure(error);
  }
}
