/*
 * Reports SDK events such as login, registration, binding, role creation, ad tracking, payments
 * and errors through NetworkUtil.executeForLog. Each public method starts from getParams, which
 * supplies a timestamp and, when a user is known, that user's uid and mid. The method then adds
 * its own fields under an actionname key and sends the map. Nothing extra happens on success. On
 * error, the same map is queued on the shared three-thread executorService, which calls saveLog.
 * saveLog appends the map to a JSON list in the local file collectApi_cache, dropping the oldest
 * entries when FileUtils reports too little space.
 */
package com.gs.android.base.model;

import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.utils.FileUtils;
import com.gs.android.base.utils.LogUtils;
import com.http.lib.callback.StringCallback;
import com.http.lib.exception.HttpException;

import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;

public class CollectionApi {

    private static String TAG = CollectionApi.class.getSimpleName();

    /**
     * Reports a login attempt; both flags are inverted into text. is_success true gives res "0"
     * and false gives "1", and is_cache true gives cache "0". For example, login(true, 2, false,
     * 0, "ok") sends res=0, cache=1, login_type=2, code=0 and message=ok, plus the getParams
     * fields.
     */
    public static void login(boolean is_success, int login_type, boolean is_cache, int code, String message) {

        // A fresh map is built for each call. It is final so the error callback below can capture
        // it and pass saveLog exactly the fields that were sent.
        final Map<String, String> params = getParams();

        params.put("actionname", "login");

        if (is_success) {
            params.put("res", "0");
        } else {
            params.put("res", "1");
        }

        if (is_cache) {
            params.put("cache", "0");
        } else {
            params.put("cache", "1");
        }

        params.put("login_type", String.valueOf(login_type));
        params.put("code", String.valueOf(code));
        // HashMap accepts null, so a null message still creates the key, with a null value.
        params.put("message", message);

        // Only onError is overridden. The failed record goes to the pool rather than being written
        // here, so saveLog's file read and write run on a pool thread instead of inside the
        // callback.
        NetworkUtil.executeForLog(params, new StringCallback() {
            @Override
            public void onError(Request request, final HttpException e) {
                // super.onError runs StringCallback's own error handling before the record is
                // queued for local storage.
                super.onError(request, e);
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        saveLog(params);
                    }
                });
            }
        });
    }

    /**
     * Same shape as login without the cache flag, sent under actionname reg.
     */
    public static void reg(boolean is_success, int login_type, int code, String message) {

        final Map<String, String> params = getParams();

        if (is_success) {
            params.put("res", "0");
        } else {
            params.put("res", "1");
        }

        params.put("actionname", "reg");

        params.put("login_type", String.valueOf(login_type));
        params.put("code", String.valueOf(code));
        params.put("message", message);

        NetworkUtil.executeForLog(params, new StringCallback() {
            @Override
            public void onError(Request request, final HttpException e) {
                super.onError(request, e);
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        saveLog(params);
                    }
                });
            }
        });
    }

    /**
     * Sends the same fields as reg; only actionname differs, so that key alone separates the two
     * reports.
     */
    public static void bind(boolean is_success, int login_type, int code, String message) {

        final Map<String, String> params = getParams();

        if (is_success) {
            params.put("res", "0");
        } else {
            params.put("res", "1");
        }

        params.put("actionname", "bind");

        params.put("login_type", String.valueOf(login_type));
        params.put("code", String.valueOf(code));
        params.put("message", message);

        NetworkUtil.executeForLog(params, new StringCallback() {
            @Override
            public void onError(Request request, final HttpException e) {
                super.onError(request, e);
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        saveLog(params);
                    }
                });
            }
        });
    }

    /**
     * String.valueOf on a String argument turns a null role_id or role_name into the text "null"
     * rather than leaving the key out.
     */
    public static void createRole(boolean is_success, String role_id, String role_name, int code, String message) {
        final Map<String, String> params = getParams();

        if (is_success) {
            params.put("res", "0");
        } else {
            params.put("res", "1");
        }

        params.put("actionname", "create_role");

        params.put("role_id", String.valueOf(role_id));
        params.put("role_name", String.valueOf(role_name));
        params.put("code", String.valueOf(code));
        params.put("message", message);

        NetworkUtil.executeForLog(params, new StringCallback() {
            @Override
            public void onError(Request request, final HttpException e) {
                super.onError(request, e);
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        saveLog(params);
                    }
                });
            }
        });
    }

    /**
     * Sends no res or code field. The caller's extra map is flattened with Map.toString, so
     * {level=5} travels as the single string "{level=5}", and a null map becomes an empty string.
     */
    public static void trackEvent(String platform, String eventType, Map<String, String> eventParams) {
        final Map<String, String> params = getParams();

        params.put("actionname", "track_event");
        params.put("advertising_platform", platform);
        params.put("event_type", eventType);
        params.put("event_params", eventParams != null ? eventParams.toString() : "");

        NetworkUtil.executeForLog(params, new StringCallback() {
            @Override
            public void onError(Request request, final HttpException e) {
                super.onError(request, e);
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        saveLog(params);
                    }
                });
            }
        });
    }

    /**
     * revenue is passed through as text, so the caller chooses its number format; nothing here
     * parses or checks it.
     */
    public static void trackRevenue(String platform, String eventType, String revenue, String currency, String order_id) {
        final Map<String, String> params = getParams();

        params.put("actionname", "track_revenue");
        params.put("advertising_platform", platform);
        params.put("event_type", eventType);
        params.put("revenue", revenue);
        params.put("currency", currency);
        params.put("order_id", order_id);

        NetworkUtil.executeForLog(params, new StringCallback() {
            @Override
            public void onError(Request request, final HttpException e) {
                super.onError(request, e);
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        saveLog(params);
                    }
                });
            }
        });
    }

    /**
     * Carries only the location and the log text next to the getParams fields.
     */
    public static void errorLog(String location, String log) {
        final Map<String, String> params = getParams();

        params.put("actionname", "error_log");
        params.put("location", location);
        params.put("error_log", log);

        NetworkUtil.executeForLog(params, new StringCallback() {
            @Override
            public void onError(Request request, final HttpException e) {
                super.onError(request, e);
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        saveLog(params);
                    }
                });
            }
        });
    }

    /**
     * General form of reg and bind for any actionname the caller chooses; it sends res, code and
     * message only.
     */
    public static void simpleLogWithAction(String action_name, boolean is_success, int code, String message) {
        final Map<String, String> params = getParams();

        if (is_success) {
            params.put("res", "0");
        } else {
            params.put("res", "1");
        }

        params.put("actionname", action_name);

        params.put("code", String.valueOf(code));
        params.put("message", message);

        NetworkUtil.executeForLog(params, new StringCallback() {
            @Override
            public void onError(Request request, final HttpException e) {
                super.onError(request, e);
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        saveLog(params);
                    }
                });
            }
        });
    }

    /**
     * Sends actionname pay with pay_type google and puts the store's order number under
     * google_order_no. origin_code and origin_message travel next to code and message, so both
     * pairs reach the server.
     */
    public static void gPay(String product_id, String out_trade_no, String bs_order_no,
                            String google_order_no, int code, String message, int origin_code, String origin_message) {
        final Map<String, String> params = getParams();

        params.put("actionname", "pay");

        params.put("product_id", product_id);
        params.put("out_trade_no", out_trade_no);
        params.put("bs_order_no", bs_order_no);
        params.put("google_order_no", google_order_no);
        params.put("code", String.valueOf(code));
        params.put("message", message);
        params.put("origin_code", String.valueOf(origin_code));
        params.put("origin_message", origin_message);
        params.put("pay_type", "google");

        NetworkUtil.executeForLog(params, new StringCallback() {
            @Override
            public void onError(Request request, final HttpException e) {
                super.onError(request, e);
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        saveLog(params);
                    }
                });
            }
        });
    }

    /**
     * Same fields and pay_type google as gPay, but under actionname receive, so the two are told
     * apart only by that key.
     */
    public static void receive(String product_id, String out_trade_no, String bs_order_no,
                            String google_order_no, int code, String message, int origin_code, String origin_message) {
        final Map<String, String> params = getParams();

        params.put("actionname", "receive");

        params.put("product_id", product_id);
        params.put("out_trade_no", out_trade_no);
        params.put("bs_order_no", bs_order_no);
        params.put("google_order_no", google_order_no);
        params.put("code", String.valueOf(code));
        params.put("message", message);
        params.put("origin_code", String.valueOf(origin_code));
        params.put("origin_message", origin_message);
        params.put("pay_type", "google");

        NetworkUtil.executeForLog(params, new StringCallback() {
            @Override
            public void onError(Request request, final HttpException e) {
                super.onError(request, e);
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        saveLog(params);
                    }
                });
            }
        });
    }

    /**
     * Shares actionname pay with gPay. Only pay_type onestore, and the order number arriving under
     * onestore_order_no instead of google_order_no, separate the two.
     */
    public static void oPay(String product_id, String out_trade_no, String bs_order_no,
                            String onestore_order_no, int code, String message, int origin_code, String origin_message) {
        final Map<String, String> params = getParams();

        params.put("actionname", "pay");

        params.put("product_id", product_id);
        params.put("out_trade_no", out_trade_no);
        params.put("bs_order_no", bs_order_no);
        params.put("onestore_order_no", onestore_order_no);
        params.put("code", String.valueOf(code));
        params.put("message", message);
        params.put("origin_code", String.valueOf(origin_code));
        params.put("origin_message", origin_message);
        params.put("pay_type", "onestore");

        NetworkUtil.executeForLog(params, new StringCallback() {
            @Override
            public void onError(Request request, final HttpException e) {
                super.onError(request, e);
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        saveLog(params);
                    }
                });
            }
        });
    }

    /**
     * start_time and end_time are the decimal text of the longs exactly as given; no unit
     * conversion or date formatting happens here.
     */
    public static void queryOrders(boolean is_success, int code, String message, long startTime, long endTime, int pageSize, String nextPageToken) {
        final Map<String, String> params = getParams();

        if (is_success) {
            params.put("res", "0");
        } else {
            params.put("res", "1");
        }

        params.put("actionname", "query_orders");

        params.put("start_time", String.valueOf(startTime));
        params.put("end_time", String.valueOf(endTime));
        params.put("page_size", String.valueOf(pageSize));
        params.put("code", String.valueOf(code));
        params.put("message", message);

        NetworkUtil.executeForLog(params, new StringCallback() {
            @Override
            public void onError(Request request, final HttpException e) {
                super.onError(request, e);
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        saveLog(params);
                    }
                });
            }
        });
    }

    /**
     * Supplies the fields common to every report. uid and mid are added only when UserModel has a
     * user, so reports made with no user carry the timestamp alone.
     */
    private static Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();

        // The time is stamped when the map is built, not when it is saved, so a record stored
        // after a failed send keeps the time of the event itself.
        params.put("log_request_time", dateFormat.format(new Date(System.currentTimeMillis())));

        User user = UserModel.getInstance().getUser();

        if (user != null) {
            params.put("uid", user.getUid());
            params.put("mid", user.getMid());
        }

        return params;
    }

    private static DateFormat dateFormat = new SimpleDateFormat("MM-dd-HH.mm.ss.SSS");

    /**
     * Three threads shared by every report's error path; the field is public, so code outside this
     * class can submit work to the same pool.
     */
    public static ExecutorService executorService = Executors.newFixedThreadPool(3);

    /*
    保存上报失败的日志到本地缓存，空间不足时丢弃最早的记录
     */
    public synchronized static void saveLog(Map<String, String> params) {
        // Being synchronized on the class makes read, append and write one step, so two pool
        // threads saving at once cannot both read the old file and then overwrite each other's
        // entry. Null or empty maps are ignored.
        if (params == null || params.size() == 0) {
            return;
        }
        // The whole cache is one JSON array in collectApi_cache. Null or empty text makes Gson
        // return null, and unparsable text throws into the catch; both cases end in a new empty
        // list below.
        String res = FileUtils.readFileData(GameModel.getApplicationContext(), "collectApi_cache");
        Gson json = new Gson();
        LinkedList<Map<String, String>> paramsList = null;
        try {
            // Parsing against the raw LinkedList type makes stored entries come back as Gson's
            // generic map objects. They are only serialized again, never read field by field.
            paramsList = json.fromJson(res, LinkedList.class);
        } catch (Exception e) {
            LogUtils.d(TAG, "log cache unreadable");
        }
        if (paramsList == null) {
            paramsList = new LinkedList<>();
        }
        try {
            // The new record goes at the end, so the list stays ordered oldest first.
            paramsList.add(params);
            String cache = json.toJson(paramsList);
            // Trims from the front until FileUtils accepts the serialized size. For example, with
            // stored A, B and C plus new D, A and then B are dropped until the JSON fits. If even
            // the empty list is refused, removeFirst throws on the empty list, the Throwable catch
            // logs it, and the file keeps its earlier content.
            while (!FileUtils.isEnoughToStore(GameModel.getApplicationContext(), cache)) {
                paramsList.removeFirst();
                cache = json.toJson(paramsList);
            }
            FileUtils.writeFileData(GameModel.getApplicationContext(), "collectApi_cache", cache);
            LogUtils.d(TAG, "log save success");
        } catch (Throwable e) {
            LogUtils.d(TAG, "log save exception");
            e.printStackTrace();
        }

    }

}
