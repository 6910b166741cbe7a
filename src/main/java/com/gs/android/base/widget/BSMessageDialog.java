/*
 * Shows a message dialog with a confirm button and an optional cancel button, built from a layout
 * looked up by name through ResourceUtil. The message and button texts may be set before or after
 * the dialog is shown. Each setter stores its value and also writes it to the view if onCreate has
 * already bound it, and onCreate applies whatever was stored. A click on either button calls the
 * matching MessageConfirmListener method, if a listener is set, and then dismisses the dialog.
 */
package com.gs.android.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gs.android.base.utils.ResourceUtil;

/**
 * 消息提示dialog
 */
public class BSMessageDialog extends Dialog implements View.OnClickListener {

    private MessageConfirmListener confirmListener;
    private Button btnConfirm;//确认
    private Button btnCancel;//取消
    private TextView tvMessage;//消息
    /**
     * Kept so that a message set before onCreate can still be applied once the views exist; null
     * leaves the layout's own text.
     */
    private String message;
    private String btnCancelText,btnOkText;
    private boolean showCancelButton;

    public BSMessageDialog(Context context, boolean showCancelButton) {
        super(context);
        this.showCancelButton = showCancelButton;
    }

    public BSMessageDialog(Context context, String message, boolean showCancelButton) {
        super(context);
        this.showCancelButton = showCancelButton;
        this.message = message;
    }

    /**
     * 添加确认/取消回调接口
     *
     * @param confirmListener 回调接口
     */
    public void setConfirmListener(MessageConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * 显示信息
     * @param message     消息
     */
    public void setMessage(String message){
        this.message = message;
        // tvMessage stays null until onCreate runs, so before that only the field is updated.
        if(tvMessage != null){
            tvMessage.setText(message);

        }
    }

    /**
     * 显示取消按钮标题
     * @param btnCancel 标题
     */
    public void setBtnCancelText(String btnCancel){
        this.btnCancelText = btnCancel;
        if(this.btnCancel != null){
            this.btnCancel.setText(btnCancel);

        }
    }

    /**
     * 显示确定按钮标题
     * @param btnCancel 标题
     */
    public void setBtnOkText(String btnCancel){
        this.btnOkText = btnCancel;
        // btnConfirm is null before onCreate; the stored btnOkText is applied there instead.
        if(this.btnConfirm != null){
            this.btnConfirm.setText(btnCancel);

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the default dialog window background with a transparent one, so only the
        // inflated layout is drawn.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(ResourceUtil.getLayoutId(getContext(), "layout_message_dialog"));
        this.btnConfirm = (Button) this.findViewById(ResourceUtil.getId(getContext(), "gs_id_message_dialog_ok"));
        this.tvMessage = (TextView) this.findViewById(ResourceUtil.getId(getContext(), "gs_id_message_dialog_message"));
        this.btnConfirm.setOnClickListener(this);
        this.btnCancel = (Button) this.findViewById(ResourceUtil.getId(getContext(), "gs_id_message_dialog_cancel"));
        this.btnCancel.setOnClickListener(this);

        // Applies values stored by setters that were called before the views existed.
        if(message != null){
            tvMessage.setText(message);
        }
        if(btnOkText != null){
            btnConfirm.setText(btnOkText);
        }
        if(btnCancelText != null){
            btnCancel.setText(btnCancelText);
        }
        // GONE rather than INVISIBLE, so the cancel button takes no space when it is not wanted.
        if(showCancelButton){
            btnCancel.setVisibility(View.VISIBLE);
        } else {
            btnCancel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The listener is told before dismiss; with no listener the dialog still closes.
        if(v.equals(btnConfirm)){
            if(confirmListener != null){
                confirmListener.onMessageConfirm();
            }
            dismiss();
        } else if(v.equals(btnCancel)){
            if(confirmListener != null){
                confirmListener.onMessageCancel();
            }
            dismiss();
        }
    }

    /**
     * 消息确认/取消回调接口
     */
    public interface MessageConfirmListener{
        void onMessageConfirm();
        void onMessageCancel();
    }
}
