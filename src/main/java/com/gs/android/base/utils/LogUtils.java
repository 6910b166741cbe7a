/*
 * Wraps android.util.Log so that each level prints only while DEBUG is true; the one-argument
 * forms use the tag GSSdk. The stack-trace methods also report errors. When GameModel has an
 * application context and the active network is available, they hand a task to one shared
 * single-thread executor. That task condenses the error into a semicolon-separated string and
 * passes it to CollectionApi.errorLog with the caller's location. Reports run one at a time, in
 * the order submitted, off the calling thread.
 */
package com.gs.android.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.gs.android.base.model.CollectionApi;
import com.gs.android.base.model.GameModel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * program:Log输出util
 */
public class LogUtils {

	private static final String TAG = "GSSdk";
	private static final String PACKAGE = "com.gs.android.";
	public static boolean DEBUG = false;
	/**
	 * The single worker runs queued reports in order; nothing in this class shuts it down, so it
	 * lives with the process.
	 */
	private static final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
	
	public static void v(String log) {
		v(TAG, log);
	}

	public static void v(String tag, String log) {
		if (DEBUG) {
			Log.v(tag, log);
		}    
	}

	public static void d(String log) {
        d(TAG, log);
	}

	public static void d(String tag, String log) {
		if (DEBUG) {
			Log.d(tag, log);
		}    
	}

	public static void w(String log) {
        w(TAG, log);

    }

	public static void w(String tag, String log) {
		if (DEBUG) {
			Log.w(tag, log);
		}    
	}

	public static void i(String log) {
        i(TAG, log);

    }

	public static void i(String tag, String log) {
		if (DEBUG) {
			Log.i(tag, log);
		}    
	}

	public static void e(String log) {
        e(TAG, log);
	}

	public static void e(String tag, String log) {
		if (DEBUG) {
			Log.e(tag, log);
		}    
	}

	public static void printExceptionStackTrace(Exception e){

		// The empty location is passed to errorLog as is.
		printExceptionStackTrace("", e);
	}

	public static void printExceptionStackTrace(final String location, final Exception e){

		// A null exception is ignored entirely: it is neither printed nor reported.
		if(e != null){
			if(DEBUG){
				e.printStackTrace();
			}
			// A failure while getting the context or checking the network is swallowed here, so it
			// does not reach the caller.
			try {
				Context context = GameModel.getApplicationContext();
				if(context != null){
					ConnectivityManager  mConnectivityManager = (ConnectivityManager)
							context.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
					// Without an available network the report is dropped, not kept for later.
					if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
						singleThreadExecutor.execute(new Runnable() {
							@Override
							public void run() {
								// 通过e.getStackTrace()获取出错的地方
								StackTraceElement[] traceElements = e.getStackTrace();
								StringBuilder log = new StringBuilder();
								// For example, an IOException with message m, no cause, and frames
								// in com.gs.android.net.Http.send and java.net classes gives
								// "java.io.IOException: m;net.Http.send;". Only frames whose class
								// starts with com.gs.android. are kept, and that prefix is
								// removed.
								log.append(e.toString()).append(';');
								Throwable throwable = e.getCause();
								if (throwable != null) {
									log.append(e.getCause().toString()).append(';');
								}

								for (StackTraceElement element : traceElements) {
									String lineClassName = element.getClassName();
									if (lineClassName.startsWith(PACKAGE)) {
										String methodName = element.getMethodName();
										log.append(lineClassName.replace(PACKAGE, "")).append('.')
												.append(methodName).append(';');
									}
								}

								CollectionApi.errorLog(location, log.toString());
							}
						});
					}
				}
			} catch (Exception er) {
			}
		}
	}

	/**
	 * Both the one-argument and the two-argument forms pass true, so they send the report.
	 */
	public static void printThrowableStackTrace(Throwable throwable){

		printThrowableStackTrace("", throwable, true);
	}

	public static void printThrowableStackTrace(String location, final Throwable throwable){

		printThrowableStackTrace(location, throwable, true);
	}

	/**
	 * 异常信息记录报送
	 */
	public static void printThrowableStackTrace(final String location, final Throwable throwable, final boolean is2NET){

		// Follows the same flow as printExceptionStackTrace, for any Throwable. is2NET gates only
		// the final errorLog call, so with false the string is still built on the executor but
		// nothing is sent.
		if(throwable != null){
			if(DEBUG){
				throwable.printStackTrace();
			}
            try {
                Context context = GameModel.getApplicationContext();
				if(context != null){
                    ConnectivityManager  mConnectivityManager = (ConnectivityManager)
							context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                    if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
						singleThreadExecutor.execute(new Runnable() {
							@Override
							public void run() {
								// 通过e.getStackTrace()获取出错的地方
								StackTraceElement[] traceElements = throwable.getStackTrace();
								StringBuilder log = new StringBuilder();
								log.append(throwable.toString()).append(';');
								Throwable t = throwable.getCause();
								if (t != null) {
									log.append(throwable.getCause().toString()).append(';');
								}

								for (StackTraceElement element : traceElements) {
									String lineClassName = element.getClassName();
									if (lineClassName.startsWith(PACKAGE)) {
										String methodName = element.getMethodName();
										log.append(lineClassName.replace(PACKAGE, "")).append('.')
												.append(methodName).append(';');
									}
								}

								if(is2NET){
									CollectionApi.errorLog(location, log.toString());
								}
							}
						});
                    }
                }
            } catch (Exception er) {
            }
		}

	}
}
