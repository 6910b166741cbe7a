/*
 * Captcha request countdown: start disables the view and begins a once-per-second tick through a
 * Handler on the main looper. Each tick shows the remaining seconds; at zero the view shows the
 * prompt text again and is re-enabled.
 */
package com.gs.android.base.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.gs.android.base.utils.ResourceUtil;

/**
 * 验证码按钮，使用handler倒计时
 */
public class CaptchaTextView extends TextView implements Handler.Callback{
    private int remainSeconds = 60;
    private Handler handler;

    public CaptchaTextView(Context context, AttributeSet attrs){
        super(context, attrs);
        handler = new Handler(context.getMainLooper(), this);
    }

    /**
     * 开始倒计时，向handler中发送消息
     */
    public void start(){
        handler.sendEmptyMessage(0);
        setEnabled(false);
    }

    /**
     * 停止倒计时
     */
    public void shutdown(){
        if(handler != null){
            handler.removeMessages(0);
        }
    }

    /**
     * 处理倒计时消息,每秒一次,共60s
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Trace: start posts a tick at once, which shows 60. Each tick shows the count, posts the
        // next one a second later and decrements. After 1 is shown the count is 0, so the next
        // tick resets it to 60 and re-enables.
        if(remainSeconds == 0){
            setText(ResourceUtil.getStringId(getContext(), "gs_string_get_captcha"));
            remainSeconds = 60;
            setEnabled(true);
        } else {
            setText(String.valueOf(remainSeconds));
            handler.sendEmptyMessageDelayed(0, 1000);
            remainSeconds--;
        }
        return true;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Reports every touch as consumed after TextView has handled it.
        return true;
    }
}
