package com.example.game;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

/**
 * The engine's view. The bridge hands its native callbacks to the view's queue, which a game
 * runs on its GL thread; here no renderer (and so no GL thread) runs, so the queued events run on
 * the main thread, in order.
 */
public class EngineView extends GLSurfaceView {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public EngineView(Context context) {
        super(context);
    }

    @Override
    public void queueEvent(Runnable r) {
        // Posting keeps the events in the order they were submitted. They run only when the main
        // looper is idled.
        mainHandler.post(r);
    }
}
