/*
 * Entry point for sharing to Facebook: init configures the SDK once, and getInstance hands out one
 * lazily created sharer. Each share call launches FaceBookShareActivity with the content and the
 * callback.
 */
package com.base.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.facebook.FacebookSdk;

public class FaceBookShare {

	private static boolean isInit = false;
	//懒汉式
	public static FaceBookShare FACEBOOKSHARE;
	public static Context context;
	
	/**
	 * 初始化faceboo配置，必须使用
	 * @param application 上下文
	 * @param id  facebook应用id
	 */
	public static void init(Application application,String id) {
		// The guard stops repeated init calls from initializing the SDK again; the application id
		// is set before sdkInitialize so the SDK starts with it.
		if(!isInit) {
			FacebookSdk.setApplicationId(id);
			FacebookSdk.sdkInitialize(application);
			isInit = true;
		}
	}
	
	/**
	 * 分享工具的单例
	 * @return
	 */
	public static FaceBookShare getInstance () {
		synchronized (FaceBookShare.class) {
			if (null == FACEBOOKSHARE) {
				FACEBOOKSHARE = new FaceBookShare();
			}
		}
		return FACEBOOKSHARE;
	}
	
	/**
	 * 分享图片到facebook
	 * @param context
	 * @param uri 本地图片地址
	 * @param iShare 分享回调接口
	 */
	public void shareImageToFaceBook(Context context,Uri uri,IShare iShare) {
		// The context must be an Activity, because it is cast to one to start the share screen;
		// any other Context throws ClassCastException.
		checkParams(context, uri,iShare);
		FaceBookShareActivity.startShare((Activity) context, uri,iShare);
	}

	/**
	 * 分享链接到facebook
	 * @param context
	 * @param netImageUrl 链接地址
	 * @param iShare
	 */
	public void shareToFaceBook(Context context, String netImageUrl,
			IShare iShare) {
		checkParams(context, netImageUrl, iShare);
		FaceBookShareActivity.startShare((Activity) context, netImageUrl, iShare);
	}

	private void checkParams(Context context, String netImageUrl,
			IShare iShare) {

	}

	private void checkParams(Context context, Uri uri, IShare iShare) {
		
	}

}
