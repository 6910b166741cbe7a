/*
 * Keeps one shared loading dialog. A lazily created singleton holds at most one LoadProgressDialog
 * reference, which createProgress creates and closeProgressDialog dismisses.
 */
package com.gs.android.base.utils;

import android.app.Activity;

public class DialogUtils {

    private static DialogUtils mDialogUtils;

    private LoadProgressDialog mProgress;

    public static DialogUtils getInstance() {
        if (mDialogUtils == null) {
            mDialogUtils = new DialogUtils();
        }
        return mDialogUtils;
    }


    public static void destroyDialogUtils() {
        if (mDialogUtils != null) {
            mDialogUtils = null;
        }
    }

    public void closeProgressDialog() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
            mProgress.cancel();
        }
    }

    public void createProgress(Activity context) {
        // No new dialog is made while one is showing or when the activity is finishing, so
        // repeated calls do not stack dialogs.
        if ((mProgress == null || !mProgress.isShowing()) && !context.isFinishing()) {
            mProgress = new LoadProgressDialog(context, false);
            mProgress.show();
        }
    }
}
