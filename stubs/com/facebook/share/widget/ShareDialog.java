package com.facebook.share.widget;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Facebook SDK's ShareDialog: posts content for the signed-in user. Content is
 * checked as Facebook checks it (a link must be an http or https URL, photos need an image Uri),
 * then a share by a signed-in user (an unexpired current AccessToken) is kept in
 * {@link #sharedContents()} and reported as done; without one the share is cancelled. The answer
 * reaches the registered callback on the main looper. {@link #reset()} forgets the shares.
 */
public class ShareDialog {
    private static final List<ShareContent> shared = new ArrayList<>();
    private static int posts;

    private FacebookCallback<Sharer.Result> callback;

    public enum Mode {
        AUTOMATIC, NATIVE, WEB, FEED
    }

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    /**
     * The mode is ignored; the SDK chooses the native app, a web dialog or the feed by it.
     */
    public void show(final ShareContent content, Mode mode) {
        final FacebookCallback<Sharer.Result> answer = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer == null) {
                    return;
                }
                String invalid = validate(content);
                if (invalid != null) {
                    answer.onError(new FacebookException(invalid));
                    return;
                }
                // The SDK's dialog needs no current token; here a share without one is cancelled.
                AccessToken token = AccessToken.getCurrentAccessToken();
                if (token == null || token.isExpired()) {
                    answer.onCancel();
                    return;
                }
                String postId;
                synchronized (ShareDialog.class) {
                    shared.add(content);
                    posts++;
                    postId = String.format(Locale.US, "%s_%d", token.getUserId(), posts);
                }
                answer.onSuccess(new Sharer.Result(postId));
            }
        });
    }

    public static synchronized List<ShareContent> sharedContents() {
        return new ArrayList<>(shared);
    }

    public static synchronized void reset() {
        shared.clear();
    }

    private static String validate(ShareContent content) {
        if (content instanceof ShareLinkContent) {
            Uri url = ((ShareLinkContent) content).getContentUrl();
            String scheme = url == null ? null : url.getScheme();
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                return "Content Url must be an http:// or https:// url";
            }
            return null;
        }
        if (content instanceof SharePhotoContent) {
            List<SharePhoto> photos = ((SharePhotoContent) content).getPhotos();
            if (photos.isEmpty()) {
                return "Must specify at least one Photo in SharePhotoContent.";
            }
            for (SharePhoto photo : photos) {
                if (photo.getImageUrl() == null) {
                    return "SharePhoto does not have a Bitmap or ImageUrl specified";
                }
            }
            return null;
        }
        return "Cannot share a null ShareContent";
    }
}
