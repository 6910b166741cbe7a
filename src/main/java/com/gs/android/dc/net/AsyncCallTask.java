/*
 * Bundles a task with its client, request and callback handler so the dispatcher's pool can run it
 * later; run only passes all three back to HttpCallTask.executeCall.
 */
package com.gs.android.dc.net;

import android.os.Handler;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Runs one call of an asynchronous HttpCallTask on the dispatcher's thread.
 */
class AsyncCallTask implements Runnable {

  final HttpCallTask task;

  final OkHttpClient client;

  final Request request;

  final Handler handler;

  AsyncCallTask(HttpCallTask task, OkHttpClient client, Request request, Handler handler) {
    this.task = task;
    this.client = client;
    this.request = request;
    this.handler = handler;
  }

  @Override
  public void run() {
    task.executeCall(client, request, handler);
  }
}
