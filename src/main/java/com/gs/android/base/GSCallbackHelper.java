/*
 * Fans SDK results out to the game. Each static method forwards one event first to the primary
 * GSCallback set by init, then to every extra callback added through addCallback, in the order
 * they were added. All state is static, so one primary and one extra list serve the whole process.
 * Login success and user upgrade build a Bundle from the User and reach the extras only when a
 * primary is set; the other events reach the extras even without a primary. Login success also
 * posts uid and mid to CallbackManager's "login" callback on a new thread.
 */
package com.gs.android.base;

import android.os.Bundle;

import com.base.commonlib.callback.CallbackManager;
import com.gs.android.GSCallback;
import com.gs.android.base.model.User;

import java.util.ArrayList;
import java.util.List;

public class GSCallbackHelper {
    /**
     * Primary receiver. It is null until init is called and is replaced by each later init.
     */
    private static GSCallback gsCallback;
    /**
     * Extra receivers, kept in insertion order without duplicates. Nothing in this class removes
     * entries.
     */
    private static List<GSCallback> extraCallbackList = new ArrayList<>();

    public static void init(GSCallback callback) {
        // Leaves the extra list alone, so callbacks added earlier stay registered.
        gsCallback = callback;
    }

    public static void addCallback(GSCallback callback) {
        // Duplicates are found by equals, so an extra is stored once. A callback that is both
        // primary and extra still receives each event twice, because the two are tracked
        // separately.
        if (extraCallbackList.contains(callback)) {
            return;
        }

        extraCallbackList.add(callback);
    }

    public static void onLoginSuccess(final User user) {
        // The Bundle is built only when there is a primary. With no primary, the extras get no
        // login event either.
        if (null != gsCallback) {
            Bundle bundle = new Bundle();
            bundle.putString("uid", user.getUid());
            bundle.putString("username", user.getU_name());
            bundle.putString("access_token", user.getAccess_key());
            // Expiry is sent as its decimal string, so 3600 becomes "3600", while login_type stays
            // an int.
            bundle.putString("expire_times", String.valueOf(user.getExpires()));
            bundle.putString("refresh_token", user.getRefresh_token());
            bundle.putString("avatar", user.getFace());
            bundle.putString("s_avatar", user.getS_face());
            bundle.putInt("login_type", user.getLogin_type());
            gsCallback.onLoginSuccess(bundle);
            // The same Bundle instance goes to the primary and to every extra, so a receiver that
            // edits it changes what later receivers see.
            if (null != extraCallbackList) {
                for (GSCallback extraCallback : extraCallbackList) {
                    extraCallback.onLoginSuccess(bundle);
                }
            }
        }

        // DC account login callback
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Runs on its own new thread for every login, even when no primary callback is
                // set, and carries only uid and mid. onLoginSuccess returns without waiting for
                // it.
                Bundle bundle = new Bundle();
                bundle.putString("uid", user.getUid());
                bundle.putString("mid", user.getMid());
                // This callback is invoked from the background thread, not from the thread that
                // reported the login.
                CallbackManager.getInstance().getCallback().callback("login", bundle);
            }
        }.start();
    }

    public static void onLoginFailed(int statusCode, String statusMessage) {
        if (null != gsCallback) {
            // Failure events pass the status code and message through unchanged, and reach the
            // extras whether or not a primary is set.
            gsCallback.onLoginFailure(statusCode, statusMessage);
        }

        if (null != extraCallbackList) {
            for (GSCallback extraCallback : extraCallbackList) {
                extraCallback.onLoginFailure(statusCode, statusMessage);
            }
        }
    }

    public static void onPaySuccess(String localOrderId, String remoteOrderId) {
        if (null != gsCallback) {
            // Order ids are forwarded as given. The primary hears first, then the extras in
            // registration order.
            gsCallback.onPaySuccess(localOrderId, remoteOrderId);
        }

        if (null != extraCallbackList) {
            for (GSCallback extraCallback : extraCallbackList) {
                extraCallback.onPaySuccess(localOrderId, remoteOrderId);
            }
        }
    }

    public static void onPayFailed(int statusCode, String statusMessage) {
        if (null != gsCallback) {
            gsCallback.onPayFailure(statusCode, statusMessage);
        }

        if (null != extraCallbackList) {
            for (GSCallback extraCallback : extraCallbackList) {
                extraCallback.onPayFailure(statusCode, statusMessage);
            }
        }
    }

    public static void onGetUserInfoSuccess(Bundle data) {
        if (null != gsCallback) {
            // The caller's Bundle is handed on as is and shared by all receivers.
            gsCallback.onGetUserInfoSuccess(data);
        }

        if (null != extraCallbackList) {
            for (GSCallback extraCallback : extraCallbackList) {
                extraCallback.onGetUserInfoSuccess(data);
            }
        }
    }

    public static void onGetUserInfoFailed(int statusCode, String statusMessage) {
        if (null != gsCallback) {
            gsCallback.onGetUserInfoFailure(statusCode, statusMessage);
        }

        if (null != extraCallbackList) {
            for (GSCallback extraCallback : extraCallbackList) {
                extraCallback.onGetUserInfoFailure(statusCode, statusMessage);
            }
        }
    }

    public static void onQueryHistoryOrdersSuccess(String orders, String nextPageToken) {
        if (null != gsCallback) {
            // Order data and page token are forwarded as strings without parsing.
            gsCallback.onQueryHistoryOrdersSuccess(orders, nextPageToken);
        }

        if (null != extraCallbackList) {
            for (GSCallback extraCallback : extraCallbackList) {
                extraCallback.onQueryHistoryOrdersSuccess(orders, nextPageToken);
            }
        }
    }

    public static void onQueryHistoryOrdersFail(int statusCode, String statusMessage) {
        if (null != gsCallback) {
            gsCallback.onQueryHistoryOrdersFailure(statusCode, statusMessage);
        }

        if (null != extraCallbackList) {
            for (GSCallback extraCallback : extraCallbackList) {
                extraCallback.onQueryHistoryOrdersFailure(statusCode, statusMessage);
            }
        }
    }

    public static void onLogout() {
        if (null != gsCallback) {
            // Carries no data. The primary is told first, then each extra.
            gsCallback.onLogout();
        }

        if (null != extraCallbackList) {
            for (GSCallback extraCallback : extraCallbackList) {
                extraCallback.onLogout();
            }
        }
    }

    public static void onUserUpgrade(User user) {
        if (null != gsCallback) {
            // Unlike the login Bundle, this one omits avatar and s_avatar, and no CallbackManager
            // notification is sent.
            Bundle bundle = new Bundle();
            bundle.putString("uid", user.getUid());
            bundle.putString("username", user.getU_name());
            bundle.putString("access_token", user.getAccess_key());
            bundle.putString("expire_times", String.valueOf(user.getExpires()));
            bundle.putString("refresh_token", user.getRefresh_token());
            bundle.putInt("login_type", user.getLogin_type());
            gsCallback.onUserUpgrade(bundle);
            // As with login, the extras hear about an upgrade only when a primary is set.
            if (null != extraCallbackList) {
                for (GSCallback extraCallback : extraCallbackList) {
                    extraCallback.onUserUpgrade(bundle);
                }
            }
        }
    }

    public static void onAccountInvalid() {
        if (null != gsCallback) {
            gsCallback.onAccountInvalid();
        }

        if (null != extraCallbackList) {
            for (GSCallback extraCallback : extraCallbackList) {
                extraCallback.onAccountInvalid();
            }
        }
    }

    public static void onShareSuccess(int shareId, String paramsJson) {
        if (null != gsCallback) {
            gsCallback.onShareSuccess(shareId, paramsJson);
        }

        if (null != extraCallbackList) {
            for (GSCallback extraCallback : extraCallbackList) {
                extraCallback.onShareSuccess(shareId, paramsJson);
            }
        }
    }

    public static void onShareFailed(int shareId, int errCode, String errMsg) {
        if (null != gsCallback) {
            gsCallback.onShareFailure(shareId, errCode, errMsg);
        }

        if (null != extraCallbackList) {
            for (GSCallback extraCallback : extraCallbackList) {
                extraCallback.onShareFailure(shareId, errCode, errMsg);
            }
        }
    }

    public static void onQueryExchangeProductsSuccess(List<String> productsList) {
        if (null != gsCallback) {
            // The same List instance goes to every receiver.
            gsCallback.onQueryExchangeProductsSuccess(productsList);
        }

        if (null != extraCallbackList) {
            for (GSCallback extraCallback : extraCallbackList) {
                extraCallback.onQueryExchangeProductsSuccess(productsList);
            }
        }
    }

    public static void onQueryExchangeProductsFailure(int statusCode, String errMsg) {
        if (null != gsCallback) {
            gsCallback.onQueryExchangeProductsFailure(statusCode, errMsg);
        }

        if (null != extraCallbackList) {
            for (GSCallback callback : extraCallbackList) {
                callback.onQueryExchangeProductsFailure(statusCode, errMsg);
            }
        }
    }

    public static void onReceiveExchangeProductSuccess(String product_id, String local_order_id, String remote_order_id) {
        if (null != gsCallback) {
            // Ids are forwarded in the order product, local order, remote order, matching the
            // receiver's parameters.
            gsCallback.onReceiveExchangeProductSuccess(product_id, local_order_id, remote_order_id);
        }

        if (null != extraCallbackList) {
            for (GSCallback callback : extraCallbackList) {
                callback.onReceiveExchangeProductSuccess(product_id, local_order_id, remote_order_id);
            }
        }
    }

    public static void onReceiveExchangeProductFail(int statusCode, String errMsg) {
        if (null != gsCallback) {
            gsCallback.onReceiveExchangeProductFailure(statusCode, errMsg);
        }

        if (null != extraCallbackList) {
            for (GSCallback callback : extraCallbackList) {
                callback.onReceiveExchangeProductFailure(statusCode, errMsg);
            }
        }
    }

    public static void onGameTermsSuccess(boolean enable_nighttime_push) {
        if (null != gsCallback) {
            // The flag is the only data in the terms flow; the refuse and ignore events below
            // carry none.
            gsCallback.onGameTermsSuccess(enable_nighttime_push);
        }

        if (null != extraCallbackList) {
            for (GSCallback callback : extraCallbackList) {
                callback.onGameTermsSuccess(enable_nighttime_push);
            }
        }
    }

    public static void onGameTermsRefuse() {
        if (null != gsCallback) {
            gsCallback.onGameTermsRefuse();
        }

        if (null != extraCallbackList) {
            for (GSCallback callback : extraCallbackList) {
                callback.onGameTermsRefuse();
            }
        }
    }

    public static void onGameTermsIgnore() {
        if (null != gsCallback) {
            gsCallback.onGameTermsIgnore();
        }

        if (null != extraCallbackList) {
            for (GSCallback callback : extraCallbackList) {
                callback.onGameTermsIgnore();
            }
        }
    }

    /**
     * Reported the same way as logout, with no payload.
     */
    public static void onSwitchAccount() {
        if (null != gsCallback) {
            gsCallback.onSwitchAccount();
        }

        if (null != extraCallbackList) {
            for (GSCallback callback : extraCallbackList) {
                callback.onSwitchAccount();
            }
        }
    }
}
