/*
 * Entry point for Kakao sharing: init configures the Kakao SDK once per process with the
 * application as its context, and getInstance returns a lazily created shared object whose three
 * overloads forward text, text with a link, or text with image files to KGAuthActivity.
 */
package com.base.kakaoshare;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.kakao.auth.IApplicationConfig;
import com.kakao.auth.KakaoAdapter;
import com.kakao.auth.KakaoSDK;

import java.io.File;
import java.util.List;

public class KaKaoShare {

    public static KaKaoShare kaKaoShare;
    /**
     * Set after the first KakaoSDK.init so later init calls do nothing.
     */
    private static boolean isInit = false;

    public static void init(final Application application) {
        if (!isInit) {
            KakaoSDK.init(new KakaoAdapter() {
                @Override
                public IApplicationConfig getApplicationConfig() {
                    return new IApplicationConfig() {
                        @Override
                        public Context getApplicationContext() {
                            return application;
                        }
                    };
                }
            });
            isInit = true;
        }
    }

    public static KaKaoShare getInstance() {
        // Locking on the class makes concurrent first calls create a single instance.
        synchronized (KaKaoShare.class) {
            if (kaKaoShare == null) {
                kaKaoShare = new KaKaoShare();
            }
        }
        return kaKaoShare;
    }

    public void startKaKaoContentShare(Activity activity, String content, IShare iShare) {
        KGAuthActivity.startShare(activity, content, iShare);
    }

	public void startKaKaoContentShare(Activity activity, String content, String link, IShare iShare) {
		KGAuthActivity.startShare(activity, content, link, iShare);
	}

    public void startKaKaoContentShare(Activity activity, String content, List<File> files, IShare iShare) {
        KGAuthActivity.startShare(activity, content, files, iShare);
    }

}
