/*
 * Holds the thread factory for the image loader's worker pool; the private constructor keeps the
 * class itself from being instantiated.
 */
package com.base.imageloader;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class Utils {

    private Utils() {
    }

    /**
     * Background-priority daemon threads named ImageLoader-n.
     */
    static class ImageLoaderThreadFactory implements ThreadFactory {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(final Runnable runnable) {
            // The priority is set inside the wrapped run because Process.setThreadPriority affects
            // the calling thread, so it has to run on the worker itself before the task starts.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    runnable.run();
                }
            }, "ImageLoader-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }
}
