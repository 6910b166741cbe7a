package com.gs.android.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.gs.android.base.utils.ActivityManager;

/**
 * Base of every SDK screen. It registers the screen with ActivityManager, so one call can close
 * every open SDK screen at the end of a flow.
 */
public class BaseActivity extends Activity {

    /**
     * The screen itself, set before the subclass's own onCreate body runs.
     */
    protected Context mContext;

    /**
     * True in onDestroy when the screen is destroyed without having been finished, that is by the
     * system or the host rather than by the SDK.
     */
    protected boolean isPassiveKill;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before registering and before the subclass body, so ResourceUtil lookups there can
        // use it.
        mContext = this;
        ActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy, so a subclass can read it right after calling super.
        isPassiveKill = !isFinishing();
        // Removed here so finishAll never reaches a destroyed screen.
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Closes every open SDK screen, this one included.
     */
    public void finishAll() {
        ActivityManager.getInstance().finishAllActivity();
    }

    /**
     * Width of the screen in pixels, in the current orientation.
     */
    public int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
}
