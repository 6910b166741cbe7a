/*
 * Public singleton, built lazily under double-checked locking, that feeds each runnable to a
 * cached thread pool, so a task starts at once on an idle or new thread rather than waiting.
 */
package com.gs.android.dc.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the module's background tasks off the calling thread.
 */
public class TaskExecutor {

  private static volatile TaskExecutor instance = null;

  private final ExecutorService executor = Executors.newCachedThreadPool();

  private TaskExecutor() {
  }

  public static TaskExecutor getInstance() {
    if (null == instance) {
      synchronized (TaskExecutor.class) {
        if (null == instance) {
          instance = new TaskExecutor();
        }
      }
    }
    return instance;
  }

  public void execute(Runnable task) {
    executor.execute(task);
  }
}
