package com.gs.android.base.model;

import android.app.Activity;
import android.content.Intent;

/**
 * A third-party sign-in (Google, Apple).
 */
public interface IThirdLogin {

    void init(Activity activity);

    /**
     * @return true when the result belongs to this sign-in
     */
    boolean handleLoginResult(int requestCode, int resultCode, Intent data, boolean isLogin);

    void signOut();
}
