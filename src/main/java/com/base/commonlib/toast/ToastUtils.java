/*
 * Shows short toasts styled with a rounded background in a chosen color. Config.apply copies its
 * settings into the static fields that show() reads, and until then the context is null and
 * nothing appears. showToast moves each call onto the main thread, so the static toast state is
 * only used there.
 */
package com.base.commonlib.toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 短提示; 样式在 init(...).apply() 时设定
 */
public class ToastUtils {

    /**
     * The application context, so no activity is kept alive by this field.
     */
    private static Context mContext;
    private static int mBgColor = Color.BLACK;
    private static boolean mAllowQueue = true;
    /**
     * The toast shown last; used only to cancel it when queueing is off.
     */
    private static Toast mLastToast;

    /**
     * Keeps the application context; the style takes effect at apply().
     */
    public static Config init(Context context) {
        // init alone changes nothing that show() reads.
        return new Config(context.getApplicationContext());
    }

    /**
     * Shows on the main thread, posted there when called from another thread; without init it
     * shows nothing.
     */
    public static void showToast(final String message) {
        // Threads without a looper have a null myLooper, so they take the posting branch as well.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(message);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(message);
                }
            });
        }
    }

    private static void show(String message) {
        if (mContext == null) {
            return;
        }
        // Without the queue a new toast replaces the one showing instead of waiting behind it.
        if (!mAllowQueue && mLastToast != null) {
            mLastToast.cancel();
        }
        Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
        TextView textView = new TextView(mContext);
        textView.setText(message);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        // 10 dp in pixels; at density 2.0 that is 20, giving 40 px sides, 20 px top and bottom and
        // a 20 px corner radius.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics());
        textView.setPadding(padding * 2, padding, padding * 2, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(mBgColor);
        background.setCornerRadius(padding);
        textView.setBackground(background);
        toast.setView(textView);
        toast.show();
        // Kept even when queueing is on, so switching queueing off later can still cancel it.
        mLastToast = toast;
    }

    public static class Config {
        private final Context context;
        private int bgColor = Color.BLACK;
        private boolean allowQueue = true;

        private Config(Context context) {
            this.context = context;
        }

        public Config setBgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public Config setAllowQueue(boolean allowQueue) {
            this.allowQueue = allowQueue;
            return this;
        }

        /**
         * All three values are replaced together; a Config built by a new init starts from black
         * and queueing on, not from the previous settings.
         */
        public void apply() {
            mContext = context;
            mBgColor = bgColor;
            mAllowQueue = allowQueue;
        }
    }
}
