/*
 * Base class for stores backed by two SecurePreferences files. One is named by the subclass's
 * action and keyed with the shared GameModel key. The other is the fixed sdk_access_token file
 * behind the tourist backup methods.
 */
package com.gs.android.base.model;

import android.content.Context;
import android.text.TextUtils;

import com.gs.android.base.utils.KeyUtils;
import com.gs.android.base.utils.SecurePreferences;

public abstract class Model {

	public static final String SDK_ACCESS_TOKEN = "sdk_access_token";

	private SecurePreferences preferences,token_preferences;

	private String token_secure_key;

	public Model(Context c, String action, boolean encryptKeys) {
		Context appContext = c.getApplicationContext();
		// token_secure_key is an instance field and still empty here, so every instance uses the
		// package name "com.gs.android.base.model".
		if (TextUtils.isEmpty(token_secure_key)) {
			token_secure_key = Model.class.getPackage().getName();
		}
		try {
			String key = GameModel.getKey();
			// Reuses the key that GameModel.init stored. If init has not run, the key is fetched
			// from KeyUtils and saved back so later models share it.
			if (TextUtils.isEmpty(key)) {
				GameModel.setKey(KeyUtils.getsInstance(appContext).getKey());
				key = GameModel.getKey();
			}
			preferences = new SecurePreferences(appContext, action, key, encryptKeys);
			if(token_preferences == null){
				token_preferences = new SecurePreferences(appContext, SDK_ACCESS_TOKEN, token_secure_key, true);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * put, get, remove and clear all need preferences, which is set only when the constructor's
	 * try block completes.
	 */
	public void put(String key, String val) {
		preferences.put(key, val);
	}

	public String get(String key) {
		return preferences.getString(key);
	}

	public void remove(String key) {
		preferences.removeValue(key);
	}

	public void clear() {
		preferences.clear();
	}

	public void putTouristBackup(String key, String value) {
		token_preferences.put(key, value);
	}

	public String getTouristBackup(String key) {
		return token_preferences.getString(key);
	}

	public void clearTouristBackupData() {
		token_preferences.clear();
	}

}
