/*
 * Fluent builder that collects whether a call runs asynchronously, and the thread and listener for
 * its result, then passes all three to a new HttpCallTask; unset values stay false or null.
 */
package com.gs.android.dc.net;

import com.gs.android.dc.api.HttpListener;
import com.gs.android.dc.domain.model.RuntimeThread;

public class HttpTaskBuilder {

  private boolean async;

  private RuntimeThread threadType;

  private HttpListener listener;

  public HttpTaskBuilder setAsync(boolean async) {
    this.async = async;
    return this;
  }

  /**
   * @param threadType the thread on which the listener is called back
   */
  public HttpTaskBuilder setCallback(RuntimeThread threadType, HttpListener listener) {
    this.threadType = threadType;
    this.listener = listener;
    return this;
  }

  public HttpCallTask build() {
    return new HttpCallTask(async, threadType, listener);
  }
}
