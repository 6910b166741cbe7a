package com.gs.android.dc.domain.model;

/**
 * The thread on which an HttpCallTask calls its listener back.
 */
public enum RuntimeThread {
    /** The main thread, through a Handler made for the call. */
    UI,
    /** The looper of the thread that started the call. */
    CALLER,
    /** The thread that ran the request. */
    CURRENT,
    /** The main thread, through HandlerPoster. */
    MAIN,
    /** The executor thread that ran the request. */
    EXECUTOR
}
