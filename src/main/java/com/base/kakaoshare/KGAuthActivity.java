/*
 * Posts text, a link or images to KakaoStory after opening a Kakao session, from an activity that
 * sets no layout of its own. A static startShare overload stores the share data and listener in
 * static fields, records the share kind and launches this activity with no transition animation.
 * onCreate registers SessionCallback and opens the session, and the login screen's result comes
 * back through onActivityResult. Once the session opens, the stored kind picks one of three post
 * requests, and each request outcome goes to the listener before the activity finishes.
 */
package com.base.kakaoshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.kakao.auth.AuthType;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.kakaostory.KakaoStoryService;
import com.kakao.kakaostory.callback.StoryResponseCallback;
import com.kakao.kakaostory.response.model.MyStoryInfo;
import com.kakao.network.ErrorResult;
import com.kakao.util.KakaoParameterException;
import com.kakao.util.exception.KakaoException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class KGAuthActivity extends Activity {
    private SessionCallback callback;
    /**
     * Static fields carry the request from the static startShare call to the activity instance, so
     * only one pending share exists per process and each new call overwrites the last.
     */
    private static IShare mIShare;
    private static List<File> mImages = new ArrayList<File>();
    private static String mContent, mLinkUrl;
    /**
     * Read in onSessionOpened to choose the post kind; it starts empty, and the empty value
     * matches no case there.
     */
    private static String shareType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callback = new SessionCallback();
        // The callback is added before open so the opened or failed result reaches this activity;
        // onDestroy removes it again.
        Session.getCurrentSession().addCallback(callback);
        Session.getCurrentSession().open(AuthType.KAKAO_STORY, this);
    }

    public static void startShare(Activity act, String content, IShare iShare) {
        Intent intent = new Intent();
        intent.setClass(act, KGAuthActivity.class);
        // The fields below are assigned after startActivity; they are only read in
        // onSessionOpened, once the session has opened, which comes after this method returns.
        act.startActivity(intent);
        act.overridePendingTransition(0, 0);
        mContent = content;
        mIShare = iShare;
        shareType = "CONTENT";
    }

    public static void startShare(Activity act, String content, String linkUrl, IShare iShare) {
	    Intent intent = new Intent();
        intent.setClass(act, KGAuthActivity.class);
        act.startActivity(intent);
        act.overridePendingTransition(0, 0);
        mContent = content;
        // mLinkUrl is set only here and read only for the LINK_CONTENT kind.
        mLinkUrl = linkUrl;
        mIShare = iShare;
        shareType = "LINK_CONTENT";
    }

    public static void startShare(Activity act, String content, List<File> images, IShare iShare) {
        Intent intent = new Intent();
        intent.setClass(act, KGAuthActivity.class);
        act.startActivity(intent);
        act.overridePendingTransition(0, 0);
        mContent = content;
        mIShare = iShare;
        // The list is kept by reference and later handed as is to the photo request.
        mImages = images;
        shareType = "IMAGE_CONTENT";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The session consumes results from its own login screen; only results it does not handle
        // fall through to the default handling.
        if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the callback so the shared session no longer calls into this finished activity.
        Session.getCurrentSession().removeCallback(callback);
    }

    /**
     * Posts plain text as a note; each of the four outcomes is forwarded to the listener and then
     * closes the activity.
     */
    public void shareContent(String content, final IShare iShare) {
        try {
            KakaoStoryService.getInstance().requestPostNote(new StoryResponseCallback<MyStoryInfo>() {
                @Override
                public void onNotKakaoStoryUser() {
                    iShare.onNotKakaoStoryUser();
                    finish();
                }

                @Override
                public void onSessionClosed(ErrorResult errorResult) {
                    iShare.onSessionClosed(errorResult);
                    finish();
                }

                @Override
                public void onFailure(ErrorResult errorResult) {
                    iShare.onFailure(errorResult);
                    finish();
                }

                @Override
                public void onSuccess(MyStoryInfo myStoryInfo) {
                    // finish only schedules the close, so the listener still runs after it here.
                    finish();
                    iShare.onSuccess(myStoryInfo);
                }
            }, content);
        } catch (Exception e) {
            // A request that throws before being sent reports onFailure with a null ErrorResult,
            // so listeners must accept null there.
            iShare.onFailure(null);
            finish();
        }
    }

    /**
     * Posts the image files together with the text via requestPostPhoto; outcomes are routed as
     * for a note.
     */
    public void shareContent(String content, List<File> images, final IShare iShare) {
        try {
            KakaoStoryService.getInstance().requestPostPhoto(new StoryResponseCallback<MyStoryInfo>() {
                @Override
                public void onNotKakaoStoryUser() {
                    iShare.onNotKakaoStoryUser();
                    finish();
                }

                @Override
                public void onSessionClosed(ErrorResult errorResult) {
                    iShare.onSessionClosed(errorResult);
                    finish();
                }

                @Override
                public void onFailure(ErrorResult errorResult) {
                    iShare.onFailure(errorResult);
                    finish();
                }

                @Override
                public void onSuccess(MyStoryInfo myStoryInfo) {
                    iShare.onSuccess(myStoryInfo);
                    finish();
                }
            }, images, content);
        } catch (KakaoParameterException e) {
            // Only KakaoParameterException is caught here, and it reports onFailure with a null
            // ErrorResult.
            iShare.onFailure(null);
            finish();
        }
    }

    /**
     * Posts linkUrl together with content; requestPostLink takes the URL before the text.
     */
    public void shareLinkContent(String content, String linkUrl, final IShare iShare) {
	    try {
		    KakaoStoryService.getInstance().requestPostLink(new StoryResponseCallback<MyStoryInfo>() {
			    @Override
			    public void onNotKakaoStoryUser() {
				    iShare.onNotKakaoStoryUser();
				    finish();
			    }

			    @Override
			    public void onSessionClosed(ErrorResult errorResult) {
				    iShare.onSessionClosed(errorResult);
				    finish();
			    }

			    @Override
			    public void onFailure(ErrorResult errorResult) {
				    iShare.onFailure(errorResult);
				    finish();
			    }

			    @Override
			    public void onSuccess(MyStoryInfo myStoryInfo) {
				    iShare.onSuccess(myStoryInfo);
				    finish();
			    }
		    }, linkUrl, content);
	    } catch (KakaoParameterException e) {
		    iShare.onFailure(null);
		    finish();
	    }
    }

    private class SessionCallback implements ISessionCallback {
        @Override
        public void onSessionOpened() {
            // shareType from the last startShare picks which request is sent with the stored
            // fields.
            switch (shareType) {
                case "CONTENT":
                    shareContent(mContent, mIShare);
                    break;
	            case "LINK_CONTENT":
		            shareLinkContent(mContent, mLinkUrl, mIShare);
		            break;
                case "IMAGE_CONTENT":
                    shareContent(mContent, mImages, mIShare);
                    break;
                // An empty or unknown kind sends nothing and leaves the activity open.
                default:
                    break;
            }
        }

        @Override
        public void onSessionOpenFailed(KakaoException exception) {
            // A failed login closes the activity and reports through onAuthFailure, not onFailure.
            finish();
            mIShare.onAuthFailure(exception);
        }
    }
}
