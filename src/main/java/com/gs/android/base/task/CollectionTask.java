/*
 * Periodically flushes the analytics log cache. A single-thread scheduler runs upload every 10
 * minutes; upload reads the JSON list stored in the collectApi_cache file, resets that file to an
 * empty list, then sends each entry on its own through NetworkUtil.executeForLog. Entries whose
 * upload fails are handed back to CollectionApi.saveLog on CollectionApi's executor, so they are
 * in the cache again for the next cycle.
 */
package com.gs.android.base.task;

import com.gs.android.base.model.CollectionApi;
import com.gs.android.base.model.GameModel;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.utils.FileUtils;
import com.gs.android.base.utils.LogUtils;
import com.http.lib.callback.StringCallback;
import com.http.lib.exception.HttpException;

import com.google.gson.Gson;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;

/**
 * 10分钟upload一次
 */
public class CollectionTask {

    private String TAG;

    private ScheduledExecutorService scheduledExecutorService;

    public CollectionTask() {
        TAG = getClass().getSimpleName();
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
    }

    public void start() {

        // 600_000 ms is 10 minutes, and the first upload also waits 10 minutes after start. Each
        // call to start adds another schedule on the same executor.
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                upload();
            }
        }, 600_000, 600_000, TimeUnit.MILLISECONDS);
    }

    private void upload() {
        String res = FileUtils.readFileData(GameModel.getApplicationContext(), "collectApi_cache");
        Gson json = new Gson();
        LinkedList<Map<String, String>> paramsList = null;
        try {
            // Gson fills the raw LinkedList with its own map objects rather than a typed list.
            // Unparsable text is caught and leaves the list null.
            paramsList = json.fromJson(res, LinkedList.class);
        } catch (Exception e) {
            LogUtils.d(TAG, "log cache unreadable");
        }
        LogUtils.d(TAG, "cache log size:" + (paramsList == null ? "null" : paramsList.size()));
        // A missing, empty or unparsable cache ends the cycle here without touching the file.
        if (paramsList == null || paramsList.size() == 0) {
            return;
        }

        if (paramsList == null) {
            paramsList = new LinkedList<>();
        }

        // The cache is emptied before the requests are sent, so entries that fail and are saved
        // again do not sit next to a stale copy of the whole list.
        String cache = json.toJson(new LinkedList<Map<String, String>>());
        FileUtils.writeFileData(GameModel.getApplicationContext(), "collectApi_cache", cache);

        for (final Map<String, String> map : paramsList) {
            NetworkUtil.executeForLog(map, new StringCallback() {
                @Override
                public void onSuccessAsync(Request request, String result) {
                    super.onSuccessAsync(request, result);
                    LogUtils.d(TAG, "cache log upload success");
                }

                @Override
                public void onError(Request request, HttpException exception) {
                    super.onError(request, exception);
                    LogUtils.d(TAG, "cache log upload failed");
                    // Saving again runs on CollectionApi's executor rather than on the HTTP
                    // callback thread.
                    CollectionApi.executorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            CollectionApi.saveLog(map);
                        }
                    });

                }
            });
        }
    }
}
