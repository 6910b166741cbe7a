package com.gs.android.dc.net;

/**
 * Hands a successful call's body to the task's listener, on the thread it is posted to.
 */
class ResponseCallback implements Runnable {

  final HttpCallTask task;

  final String result;

  ResponseCallback(HttpCallTask task, String result) {
    this.task = task;
    this.result = result;
  }

  @Override
  public void run() {
    // The listener is read from the task when this runs, not when it is posted.
    task.listener.onSuccess(result);
  }
}
