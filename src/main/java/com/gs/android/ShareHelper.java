/*
 * Routes share requests from the game to the Facebook, Twitter and KakaoStory SDK wrappers and
 * turns each SDK's outcome into a single callback through GSCallbackHelper. init sets the wrappers
 * up once with credentials read by name from string resources. The share methods then reach the
 * same wrappers through getInstance and pass an anonymous listener. Each listener reports a
 * platform code (0 Facebook, 1 Twitter, 2 KakaoStory) and, on failure, an error code (1 for cancel
 * or closed session, 2 for other failures), plus a localized message. The class holds no state
 * besides the log tag, so every call is independent.
 */
package com.gs.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.base.facebook.FaceBookShare;
import com.base.facebook.IShare;
import com.base.kakaoshare.KaKaoShare;
import com.base.twitter.TwitterShare;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.gs.android.base.GSCallbackHelper;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.ResourceUtil;
import com.kakao.kakaostory.response.model.MyStoryInfo;
import com.kakao.network.ErrorResult;
import com.kakao.util.exception.KakaoException;

import java.io.File;
import java.util.List;

public class ShareHelper {
    /**
     * Log tag for every LogUtils call here; it resolves to the simple class name, "ShareHelper".
     */
    private static String TAG = ShareHelper.class.getSimpleName();

    /**
     * Must run before the share methods, because it is the only place the wrappers receive their
     * app id and keys. Each credential comes from a string resource looked up by name through
     * ResourceUtil.getStringId, so those resource names must exist in the app.
     */
    public static void init(Context context, Application application) {
        // Facebook is skipped for the "jp" build region; this build is "xm"
        if(!"jp".equals("xm")) {
            // The resource id is resolved by name and then read from the context, so a renamed
            // resource breaks the lookup rather than the compile.
            String facebook_app_id = context.getString(ResourceUtil.getStringId(context, "facebook_app_id"));
            FaceBookShare.init(application, facebook_app_id);
            LogUtils.d(TAG, "fb_init_success");
        }

        // Both Twitter values are read before either is checked, so the decision below covers the
        // pair.
        String twitterAppKey = context.getString(ResourceUtil.getStringId(context, "consumer_key"));
        String twitterConsumerSecret = context.getString(ResourceUtil.getStringId(context, "consumer_secret"));
        // TextUtils.isEmpty is true for null or "", so one missing value skips Twitter setup
        // entirely and only logs. For example, consumer_key set but consumer_secret empty logs
        // "twitter_init_failed_params_null" and never calls initTwitter.
        if(TextUtils.isEmpty(twitterAppKey) || TextUtils.isEmpty(twitterConsumerSecret)) {
            LogUtils.d(TAG, "twitter_init_failed_params_null");
        }
        else {
            TwitterShare.initTwitter(application, twitterAppKey, twitterConsumerSecret);
            LogUtils.d(TAG, "twitter_init_success");
        }

        // KakaoStory is only available for the Korean build regions
        if ("kr".equals("xm") || "xmk".equals("xm") || "kro".equals("xm") || "xmko".equals("xm")) {
            // Only the Application is passed here; unlike the other two SDKs, no credential is
            // read from resources.
            KaKaoShare.init(application);
            LogUtils.d(TAG, "kakao_init_success");
        }
    }

    /**
     * Shares plain text to Facebook and reports on platform code 0. The three listener methods map
     * to success, cancel with error code 1 and failure with error code 2, each with its matching
     * localized message.
     */
    public static void facebookShare(final Activity activity, final String content) {
        if(!"jp".equals("xm")) {
            LogUtils.d(TAG, "fb_share_start");
            // The method returns nothing, so the caller learns the outcome only through
            // GSCallbackHelper, triggered from inside this listener.
            FaceBookShare.getInstance().shareToFaceBook(activity, content, new IShare() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    // The message is resolved from the activity's resources when the callback
                    // fires, not when the share starts, which is why activity is captured as
                    // final.
                    String message = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_success"));
                    GSCallbackHelper.onShareSuccess(0, message);
                    LogUtils.d(TAG, "fb_share_success");
                }

                @Override
                public void onCancel() {
                    String message = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_cancel"));
                    // Code 1 keeps a user cancel apart from an SDK error, which uses 2, so callers
                    // can treat the two cases differently.
                    int errorCode = 1;
                    GSCallbackHelper.onShareFailed(0, errorCode, message);
                    LogUtils.d(TAG, "fb_share_cancel");
                }

                @Override
                public void onError(FacebookException error) {
                    // The exception is logged before the failure callback; only the generic
                    // message and code 2 reach the caller, not the exception itself.
                    LogUtils.printExceptionStackTrace(error);
                    String message = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_failed"));
                    int errorCode = 2;
                    GSCallbackHelper.onShareFailed(0, errorCode, message);
                    LogUtils.d(TAG, "fb_share_onError");
                }
            });
        }
    }

    /**
     * Same reporting as the text overload, but hands a Uri to shareImageToFaceBook. The uri is not
     * final because the listener never uses it.
     */
    public static void facebookShare(final Activity activity, Uri uri) {
        if(!"jp".equals("xm")) {
            LogUtils.d(TAG, "fb_share_start");
            FaceBookShare.getInstance().shareImageToFaceBook(activity, uri, new IShare() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    String message = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_success"));
                    GSCallbackHelper.onShareSuccess(0, message);
                    LogUtils.d(TAG, "fb_share_success");
                }

                @Override
                public void onCancel() {
                    String message = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_cancel"));
                    int errorCode = 1;
                    GSCallbackHelper.onShareFailed(0, errorCode, message);
                    LogUtils.d(TAG, "fb_share_cancel");
                }

                @Override
                public void onError(FacebookException error) {
                    LogUtils.printExceptionStackTrace(error);
                    String message = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_failed"));
                    int errorCode = 2;
                    GSCallbackHelper.onShareFailed(0, errorCode, message);
                    LogUtils.d(TAG, "fb_share_onError");
                }
            });
        }
    }

    /**
     * Shares text to Twitter and reports on platform code 1. There is no region guard and no check
     * here that init actually set Twitter up.
     */
    public static void twitterShare(final Activity activity, String content) {
        LogUtils.d(TAG, "tw_share_start");
        TwitterShare.getInstance().shareTwitterContent(activity, content, new com.base.twitter.IShare() {
            @Override
            public void success() {
                String message = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_success"));
                // Success uses platform code 1 with the shared success text, the same message key
                // the Facebook path uses.
                GSCallbackHelper.onShareSuccess(1, message);
                LogUtils.d(TAG, "tw_share_success");
            }

            @Override
            public void cancle() {
                String message = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_cancel"));
                int errorCode = 1;
                // A Twitter cancel maps to error code 1, matching the Facebook cancel so callers
                // see one meaning per code.
                GSCallbackHelper.onShareFailed(1, errorCode, message);
                LogUtils.d(TAG, "tw_share_cancel");
            }

            @Override
            public void failure() {
                String message = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_failed"));
                int errorCode = 2;
                GSCallbackHelper.onShareFailed(1, errorCode, message);
                LogUtils.d(TAG, "tw_share_failed");
            }

            @Override
            public void authFailure() {
                // An authorization failure is reported exactly like a general failure, with code 2
                // and the same message. Only the log line tells the two apart.
                String message = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_failed"));
                int errorCode = 2;
                GSCallbackHelper.onShareFailed(1, errorCode, message);
                LogUtils.d(TAG, "tw_share_auth_failed");
            }
        });
    }

    /**
     * Posts text and an image Uri together in a single Twitter call. The listener mapping matches
     * twitterShare, so both report on platform code 1.
     */
    public static void twitterShareImage(final Activity activity, String content, Uri uri) {
        LogUtils.d(TAG, "tw_share_start");
        TwitterShare.getInstance().shareTwitterImage(activity, content, uri, new com.base.twitter.IShare() {
            @Override
            public void success() {
                String message = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_success"));
                GSCallbackHelper.onShareSuccess(1, message);
                LogUtils.d(TAG, "tw_share_success");
            }

            @Override
            public void cancle() {
                String message = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_cancel"));
                int errorCode = 1;
                // Same cancel mapping as the text-only path: platform 1, error code 1.
                GSCallbackHelper.onShareFailed(1, errorCode, message);
                LogUtils.d(TAG, "tw_share_cancel");
            }

            @Override
            public void failure() {
                String message = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_failed"));
                int errorCode = 2;
                GSCallbackHelper.onShareFailed(1, errorCode, message);
                LogUtils.d(TAG, "tw_share_failed");
            }

            @Override
            public void authFailure() {
                // As in twitterShare, auth failure and general failure share code 2 and one
                // message.
                String message = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_failed"));
                int errorCode = 2;
                GSCallbackHelper.onShareFailed(1, errorCode, message);
                LogUtils.d(TAG, "tw_share_auth_failed");
            }
        });
    }

    /**
     * Posts text to KakaoStory and reports on platform code 2. The guard compares fixed literals,
     * so whether the body runs is settled by the build, not at run time. Of the five listener
     * methods, only onSuccess reports success. The other four all use the failed message, even the
     * one that sends code 1.
     */
    public static void kakaoStoryShareContent(final Activity activity, final String content) {
        if ("kr".equals("xm") || "xmk".equals("xm") || "kro".equals("xm") || "xmko".equals("xm")) {
            KaKaoShare.getInstance().startKaKaoContentShare(activity, content , new com.base.kakaoshare.IShare() {
                @Override
                public void onNotKakaoStoryUser() {
                    LogUtils.d(TAG, "kakao_share_onNotKakaoStoryUser");
                    String message = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_failed"));
                    int errorCode = 2;

                    // A user without a KakaoStory account is reported as an ordinary failure, code
                    // 2, with no separate code.
                    GSCallbackHelper.onShareFailed(2, errorCode, message);
                }

                @Override
                public void onSessionClosed(ErrorResult errorResult) {
                    LogUtils.d(TAG, "kakao_share_onSessionClosed");
                    String message = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_failed"));
                    // A closed session gets code 1, the code Facebook and Twitter use for cancel,
                    // but the message is the failed text, not the cancel text.
                    int errorCode = 1;
                    GSCallbackHelper.onShareFailed(2, errorCode, message);
                }

                @Override
                public void onFailure(ErrorResult errorResult) {
                    LogUtils.d(TAG, "kakao_share_onFailure");
                    String message = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_failed"));
                    int errorCode = 2;
                    // The ErrorResult is not read or logged, so its details do not reach the
                    // caller.
                    GSCallbackHelper.onShareFailed(2, errorCode, message);
                }

                @Override
                public void onSuccess(MyStoryInfo result) {
                    LogUtils.d(TAG, "kakao_share_onSuccess");
                    String message = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_success"));
                    // MyStoryInfo is ignored; the caller only gets platform 2 and the success
                    // text.
                    GSCallbackHelper.onShareSuccess(2, message);
                }

                @Override
                public void onAuthFailure(KakaoException error) {
                    // Only the auth-failure path prints a stack trace; the other Kakao failures
                    // log just a tag.
                    LogUtils.printExceptionStackTrace(error);
                    LogUtils.d(TAG, "kakao_share_onAuthFailure");
                    String message = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_failed"));
                    int errorCode = 2;
                    GSCallbackHelper.onShareFailed(2, errorCode, message);
                }
            });
        }
    }

    /**
     * Same as kakaoStoryShareContent, but passes a link alongside the text to the wrapper's link
     * overload. The listener mapping is repeated unchanged, so any change to the codes must be
     * made in all three Kakao methods.
     */
    public static void kakaoStoryShareContentAndLink(final Activity activity, final String content, final String link) {
        if ("kr".equals("xm") || "xmk".equals("xm") || "kro".equals("xm") || "xmko".equals("xm")) {

            KaKaoShare.getInstance().startKaKaoContentShare(activity, content, link, new com.base.kakaoshare.IShare() {
                @Override
                public void onNotKakaoStoryUser() {
                    LogUtils.d(TAG, "kakao_share_onNotKakaoStoryUser");
                    String message = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_failed"));
                    int errorCode = 2;
                    GSCallbackHelper.onShareFailed(2, errorCode, message);
                }

                @Override
                public void onSessionClosed(ErrorResult errorResult) {
                    LogUtils.d(TAG, "kakao_share_onSessionClosed");
                    String message = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_failed"));
                    // Code 1 for a closed session, as in the other Kakao methods.
                    int errorCode = 1;
                    GSCallbackHelper.onShareFailed(2, errorCode, message);
                }

                @Override
                public void onFailure(ErrorResult errorResult) {
                    LogUtils.d(TAG, "kakao_share_onFailure");
                    String message = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_failed"));
                    int errorCode = 2;
                    GSCallbackHelper.onShareFailed(2, errorCode, message);
                }

                @Override
                public void onSuccess(MyStoryInfo result) {
                    LogUtils.d(TAG, "kakao_share_onSuccess");
                    String message = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_success"));
                    // Success reporting is identical across the three Kakao variants.
                    GSCallbackHelper.onShareSuccess(2, message);
                }

                @Override
                public void onAuthFailure(KakaoException error) {
                    LogUtils.printExceptionStackTrace(error);
                    LogUtils.d(TAG, "kakao_share_onAuthFailure");
                    String message = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_failed"));
                    int errorCode = 2;
                    GSCallbackHelper.onShareFailed(2, errorCode, message);
                }
            });
        }
    }

    /**
     * Variant that passes a list of files with the text. The files parameter is not final because
     * only startKaKaoContentShare uses it, not the listener.
     */
    public static void kakaoStoryShareContentAndFiles(final Activity activity, final String content, List<File> files) {
        if ("kr".equals("xm") || "xmk".equals("xm") || "kro".equals("xm") || "xmko".equals("xm")) {
            KaKaoShare.getInstance().startKaKaoContentShare(activity, content, files, new com.base.kakaoshare.IShare() {
                @Override
                public void onNotKakaoStoryUser() {
                    LogUtils.d(TAG, "kakao_share_onNotKakaoStoryUser");
                    String message = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_failed"));
                    int errorCode = 2;
                    GSCallbackHelper.onShareFailed(2, errorCode, message);
                }

                @Override
                public void onSessionClosed(ErrorResult errorResult) {
                    LogUtils.d(TAG, "kakao_share_onSessionClosed");
                    String message = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_failed"));
                    // Session closed maps to code 1, consistent with the other two Kakao variants.
                    int errorCode = 1;
                    GSCallbackHelper.onShareFailed(2, errorCode, message);
                }

                @Override
                public void onFailure(ErrorResult errorResult) {
                    LogUtils.d(TAG, "kakao_share_onFailure");
                    String message = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_failed"));
                    int errorCode = 2;
                    GSCallbackHelper.onShareFailed(2, errorCode, message);
                }

                @Override
                public void onSuccess(MyStoryInfo result) {
                    LogUtils.d(TAG, "kakao_share_onSuccess");
                    String message = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_success"));
                    GSCallbackHelper.onShareSuccess(2, message);
                }

                @Override
                public void onAuthFailure(KakaoException error) {
                    // The exception is printed before the generic failure callback, so the cause
                    // is visible only in logs.
                    LogUtils.printExceptionStackTrace(error);
                    LogUtils.d(TAG, "kakao_share_onAuthFailure");
                    String message = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_failed"));
                    int errorCode = 2;
                    GSCallbackHelper.onShareFailed(2, errorCode, message);
                }
            });
        }
    }
}
