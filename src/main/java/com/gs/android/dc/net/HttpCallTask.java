/*
 * Runs one OkHttp request, either on the calling thread or through HttpDispatcher, and routes the
 * body text or an error to the listener on the thread chosen by threadType. execute creates the
 * caller-thread Handler first, then executeCall performs the request. executeCall turns non-2xx
 * responses and missing bodies into errors and hands results to ResponseCallback or ErrorCallback
 * runnables through HandlerPoster. UI posts to the main looper, CALLER posts to the handler from
 * execute, and EXECUTOR and CURRENT call the listener directly.
 */
package com.gs.android.dc.net;

import android.os.Handler;
import android.os.Looper;

import com.gs.android.dc.domain.model.RuntimeThread;
import com.gs.android.dc.utils.HandlerPoster;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpCallTask {

  com.gs.android.dc.api.HttpListener listener;

  private boolean async;

  private RuntimeThread threadType;

  /*package*/ HttpCallTask(boolean async, RuntimeThread threadType, com.gs.android.dc.api.HttpListener listener) {
    this.async = async;
    this.threadType = threadType;
    this.listener = listener;
  }

  /**
   * The default label shares the CALLER branch, so any unlisted threadType posts to the handler
   * passed in.
   */
  private void dispatchError(final Throwable error, final Handler mHandler) {
    if (null != listener) {
      final HandlerPoster handlerPoster = HandlerPoster.getInstance();
      ErrorCallback mRunnable = new ErrorCallback(this, error);
      switch (threadType) {
        case UI:
          final Handler handler = new Handler(Looper.getMainLooper());
          handlerPoster.post(handler, mRunnable);
          break;
        case CALLER:
        default:
          handlerPoster.post(mHandler, mRunnable);
          break;
        // CURRENT and EXECUTOR call back directly on the thread running the request.
        case EXECUTOR:
        case CURRENT:
          listener.onFailure(error);
          break;
      }
    }
  }

  /**
   * 同步调度，线程由Caller自己指定
   */
  final void executeCall(OkHttpClient client, Request request, Handler mHandler) {
    // mResponse stays null only if execute throws, and that path returns before mResponse is read.
    Response mResponse = null;

    try {
      mResponse = client.newCall(request).execute();
    } catch (Throwable error) {
      dispatchError(error, mHandler);
      return;
    }

    // The else branch covers both a non-2xx status and a null listener: the response is closed and
    // an IOException with code and message goes to dispatchError, which does nothing without a
    // listener.
    if (null != listener && mResponse.isSuccessful()) {
      ResponseBody mBody = null;
      try {
        mBody = mResponse.body();
        if (null != mBody) {
          final HandlerPoster handlerPoster = HandlerPoster.getInstance();

          // string() reads the whole body here, before any posting, so the finally block can close
          // the body wherever the callback later runs.
          final String result = mBody.string();
          ResponseCallback mRunnable = new ResponseCallback(this, result);
          switch (threadType) {
            case UI:
              final Handler handler = new Handler(Looper.getMainLooper());
              handlerPoster.post(handler, mRunnable);
              break;
            case CALLER:
            default:
              handlerPoster.post(mHandler, mRunnable);
              break;
            case EXECUTOR:
            case CURRENT:
              listener.onSuccess(result);
              break;
          }
        } else {
          dispatchError(new IllegalArgumentException("response body is null!"), mHandler);
        }
      } catch (Throwable error) {
        dispatchError(error, mHandler);
      } finally {
        if (null != mBody) {
          mBody.close();
        }
      }
    } else {
      StringBuilder builder = new StringBuilder();
      builder.append("HTTP_CODE: ");
      builder.append(mResponse.code());
      builder.append(" ,HTTP_MESSAGE: ").append(mResponse.message());
      mResponse.close();
      dispatchError(new IOException(builder.toString()), mHandler);
    }
  }

  public void execute(OkHttpClient client, Request request) {
    final HandlerPoster handlerPoster = HandlerPoster.getInstance();
    Handler handler = null;
    // CALLER needs a Looper on this thread for its Handler; prepare is called only when none
    // exists, because a second prepare on one thread throws.
    if (this.threadType == RuntimeThread.CALLER) {
      // 在调用线程上准备 Looper，回调投递到该线程
      if (null == Looper.myLooper()) {
        Looper.prepare();
      }
      handler = new Handler(Looper.myLooper());
    }
    // In async mode AsyncCallTask runs the request on HttpDispatcher and carries the handler
    // created above.
    if (async) {
      AsyncCallTask mRunnable = new AsyncCallTask(this, client, request, handler);
      final HttpDispatcher command = HttpDispatcher.getInstance();
      command.execute(mRunnable);
    } else {
      executeCall(client, request, handler);
    }
  }

}
