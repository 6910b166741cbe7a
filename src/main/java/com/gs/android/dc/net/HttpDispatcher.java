/*
 * Lazily built process-wide singleton around a cached thread pool; each runnable given to execute
 * starts at once on an idle or new thread instead of queueing.
 */
package com.gs.android.dc.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the asynchronous HTTP calls, each on a pool thread.
 */
class HttpDispatcher {

  /**
   * volatile so the double-checked locking in getInstance never hands out a half-built instance.
   */
  private static volatile HttpDispatcher instance = null;

  private final ExecutorService executor = Executors.newCachedThreadPool();

  private HttpDispatcher() {
  }

  static HttpDispatcher getInstance() {
    if (null == instance) {
      synchronized (HttpDispatcher.class) {
        if (null == instance) {
          instance = new HttpDispatcher();
        }
      }
    }
    return instance;
  }

  void execute(Runnable call) {
    executor.execute(call);
  }
}
