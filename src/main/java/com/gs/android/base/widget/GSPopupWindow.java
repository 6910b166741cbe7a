/*
 * A popup window of caller-given size that lists one clickable row per string, built from the
 * email list layout. The constructor inflates the layout, finds the content container and fills it
 * through setData; later setData calls replace the rows. Tapping a row sends that row's shown text
 * to the listener given at construction and closes the popup.
 */
package com.gs.android.base.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gs.android.base.utils.DensityUtil;
import com.gs.android.base.utils.ResourceUtil;

import java.util.List;

/**
 * 邮箱下拉框
 */
public class GSPopupWindow extends PopupWindow {

    private LinearLayout llEmailListView;//列表视图
    private LinearLayout llEmailListContentView;//列表内容视图
    /**@title 上下文*/
    private Context mContext;
    /**@title 列表*/
    private List<String> data;
    /**@title 列表item选择回调*/
    private ListItemSelectListener listItemSelectListener;

    public GSPopupWindow(Context context, int weith, int height, List<String> data, ListItemSelectListener listItemSelectListener) {
        super(weith, height);
        this.listItemSelectListener = listItemSelectListener;
        this.mContext = context;
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "layout_email_popupwindow"), null);
        this.setContentView(view);
        this.llEmailListView = view.findViewById(ResourceUtil.getId(mContext, "gs_id_ll_email_list"));
        this.llEmailListContentView = view.findViewById(ResourceUtil.getId(mContext, "gs_id_ll_email_list_content"));
        setData(data);
    }

    public void setData(List<String> data){
        // Removing the old rows first keeps repeated calls from stacking lists; data must not be
        // null, as the loop iterates it.
        this.llEmailListContentView.removeAllViews();
        for(String s : data){
            // final so the click handler can read this row's own text when it is tapped.
            final TextView tv = new TextView(mContext);
            tv.setText(s);
            tv.setPadding((int) DensityUtil.dip2px(mContext, 2), 0, (int) DensityUtil.dip2px(mContext, 2), 0);
            tv.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorId(mContext, "gs_color_999999")));
            tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            // Each row is 40 dp tall with 2 dp side padding, so n entries need n × 40 dp of
            // content height.
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DensityUtil.dip2px(mContext, 40));
            tv.setLayoutParams(llp);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listItemSelectListener != null){
                        listItemSelectListener.onItemSelect(tv.getText().toString());
                    }
                    // Dismisses whether or not a listener was set, so every tap closes the popup.
                    dismiss();
                }
            });
            this.llEmailListContentView.addView(tv, llp);
        }
    }

    public interface ListItemSelectListener{
        void onItemSelect(String item);
    }
}
