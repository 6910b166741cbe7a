/*
 * Runs one Facebook share inside a short-lived activity. A static startShare stores the photo or
 * link content and the listener in static fields, then launches the activity without a transition
 * animation. On creation the activity shares at once if an unexpired token and a profile are
 * present; otherwise it logs in first and shares when login succeeds. Login and share results both
 * arrive through the single callbackManager, and each outcome finishes the activity and notifies
 * the stored listener.
 */
package com.base.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

public class FaceBookShareActivity extends Activity {

	private CallbackManager callbackManager;
	private ShareDialog shareDialog;
	/**
	 * These fields are static so the launching call can hand them over; a later startShare
	 * replaces the pending content and listener.
	 */
	private static IShare mIShare;
	private static ShareContent shareContent;

	public static void startShare(Activity act, Uri uri,IShare iShare) {// 分享图片
		Intent intent = new Intent();
		intent.setClass(act, FaceBookShareActivity.class);
		// startActivity only schedules the launch, so when called on the main thread the fields
		// assigned below are set before onCreate runs.
		act.startActivity(intent);
		act.overridePendingTransition(0, 0);
		SharePhoto photo = new SharePhoto.Builder().setImageUrl(uri).build();
		shareContent = new SharePhotoContent.Builder().addPhoto(photo).build();
		mIShare = iShare;
	}

	public static void startShare(Activity act,String netImageUrl, IShare iShare) {
		
		Intent intent = new Intent();
		intent.setClass(act, FaceBookShareActivity.class);
		act.startActivity(intent);
		act.overridePendingTransition(0, 0);
		shareContent = new ShareLinkContent.Builder()
		.setContentUrl(
				Uri.parse(netImageUrl)).build();
		mIShare = iShare;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		callbackManager = CallbackManager.Factory.create();

		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						share();
					}
					@Override
					public void onCancel() {
						finish();
						mIShare.onCancel();
					}
					@Override
					public void onError(FacebookException error) {
						finish();
						// A login failure reaches the listener as a cancel, not as an error.
						mIShare.onCancel();
					}
				});

		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		Profile profile = Profile.getCurrentProfile();
		if (accessToken != null && accessToken.isExpired() == false && profile != null) {
			share();
		} else {
			LoginManager.getInstance().logInWithReadPermissions(this,
					Arrays.asList("public_profile", "email", "user_birthday", "user_friends"));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwards results from the login and share screens; without this call neither registered
		// callback would fire.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	private void share() {
		shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(callbackManager,
				new FacebookCallback<Sharer.Result>() {
					@Override
					public void onSuccess(Sharer.Result result) {
						finish();
						mIShare.onSuccess(result);
					}

					@Override
					public void onCancel() {
						finish();
						mIShare.onCancel();
					}

					@Override
					public void onError(FacebookException error) {
						finish();
						mIShare.onError(error);
					}
				});
		// AUTOMATIC lets the SDK choose how to present the dialog for the stored content.
		shareDialog.show(shareContent,ShareDialog.Mode.AUTOMATIC);
	}
}
