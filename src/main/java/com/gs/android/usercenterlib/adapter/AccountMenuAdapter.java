/*
 * Adapts a list of account menu items to a list widget, drawing each row from a named layout with
 * the item's icon and title. Row ids come from the items' own ids rather than their positions. The
 * item whose id is 3 gets a different text colour resource from all the others.
 */
package com.gs.android.usercenterlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.usercenterlib.model.AccountMenuItem;

import java.util.List;

public class AccountMenuAdapter extends BaseAdapter {
    private List<AccountMenuItem> list;
    private Context context;
    private AccountMenuOnClickListener accountMenuOnClickListener;

    public void setAccountMenuOnClickListener(AccountMenuOnClickListener accountMenuOnClickListener) {
        this.accountMenuOnClickListener = accountMenuOnClickListener;
    }

    public AccountMenuAdapter(List<AccountMenuItem> list, Context context) {
        // Keeps the caller's list reference rather than a copy, so later changes to that list show
        // up once the widget refreshes.
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return list.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates a new row only when no recycled view is offered. Otherwise the recycled row
            // is refilled below.
            convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "gs_user_center_menu_item"), null);
        }
        ImageView ivIcon = convertView.findViewById(ResourceUtil.getId(context, "gs_id_account_item_icon"));
        TextView tvTitle = convertView.findViewById(ResourceUtil.getId(context, "gs_id_account_item_text"));
        ivIcon.setImageResource(list.get(position).getIconRes());
        tvTitle.setText(list.get(position).getTitle());
        // The colour is set in both branches because a recycled row still carries the colour of
        // whichever item it showed before.
        if (list.get(position).getId() == 3) {
            tvTitle.setTextColor(context.getResources().getColor(ResourceUtil.getColorId(context, "gs_color_999999")));
        } else {
            tvTitle.setTextColor(context.getResources().getColor(ResourceUtil.getColorId(context, "gs_color_333333")));
        }
        return convertView;
    }

    public interface AccountMenuOnClickListener {
        void onMenuClicked(int position);
    }
}
