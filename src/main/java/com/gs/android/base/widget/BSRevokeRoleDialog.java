/*
 * Shows a confirm dialog for revoking a role deletion, carrying the uid and access_key given at
 * construction so the confirm callback can hand them back. onCreate looks up the layout by name
 * through ResourceUtil. The showCancelButton flag then shows or removes the cancel button. Either
 * button notifies the DeleteRoleConfirmListener, if one is set, and then dismisses the dialog.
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
 * 撤销删除角色确认dialog
 */
public class BSRevokeRoleDialog extends Dialog implements View.OnClickListener {

    private DeleteRoleConfirmListener confirmListener;
    private Button btnConfirm;//确认
    private Button btnCancel;//取消
    private TextView tvMessage;//消息

    private boolean showCancelButton;
    /**
     * Held unchanged and passed to onRevokeRoleConfirm; the dialog never reads uid or access_key
     * itself.
     */
    private String uid;
    private String access_key;

    public BSRevokeRoleDialog(Context context, boolean showCancelButton, String uid, String access_key) {
        super(context);
        this.showCancelButton = showCancelButton;
        this.uid = uid;
        this.access_key = access_key;
    }

    /**
     * 添加撤销删除回调接口
     *
     * @param confirmListener 回调接口
     */
    public void setConfirmListener(DeleteRoleConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * 显示信息
     * @param message     消息
     */
    public void setMessage(String message){
        // The text is not stored in a field, so this only has an effect after onCreate has bound
        // tvMessage. A call made before the dialog is shown changes nothing.
        if(tvMessage != null){
            tvMessage.setText(message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(ResourceUtil.getLayoutId(getContext(), "layout_delete_role_dialog"));
        this.btnConfirm = (Button) this.findViewById(ResourceUtil.getId(getContext(), "gs_id_under_delete_revoke"));
        this.tvMessage = (TextView) this.findViewById(ResourceUtil.getId(getContext(), "gs_id_under_delete_message"));
        this.btnConfirm.setOnClickListener(this);
        this.btnCancel = (Button) this.findViewById(ResourceUtil.getId(getContext(), "gs_id_under_delete_cancel"));
        this.btnCancel.setOnClickListener(this);

        // GONE removes the cancel button from the layout entirely, leaving only the revoke button.
        if(showCancelButton){
            btnCancel.setVisibility(View.VISIBLE);
        } else {
            btnCancel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Confirm hands back the stored uid and access_key, while cancel carries no data. Both
        // dismiss the dialog even when no listener is set.
        if(v.equals(btnConfirm)){
            if(confirmListener != null){
                confirmListener.onRevokeRoleConfirm(uid, access_key);
            }
            dismiss();
        } else if(v.equals(btnCancel)){
            if(confirmListener != null){
                confirmListener.onRevokeRoleCancel();
            }
            dismiss();
        }
    }

    /**
     * 删除角色回调接口
     */
    public interface DeleteRoleConfirmListener{
        void onRevokeRoleConfirm(String uid, String access_key);
        void onRevokeRoleCancel();
    }
}
