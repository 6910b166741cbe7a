/*
 * An inline dropdown view that inflates the email list layout into itself and shows one clickable
 * row per entry. onMeasure fixes its size at 260 by 160 dp whatever the parent asks for. setData
 * rebuilds the rows, each showing headAddress followed by the entry. A tap reports the entry to
 * the ListItemSelectListener, if one is set; the view does not hide itself.
 */
package com.gs.android.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gs.android.base.utils.DensityUtil;
import com.gs.android.base.utils.ResourceUtil;

import java.util.List;

/**
 * 邮箱下拉框
 */
public class GSDrowdownWindow extends FrameLayout {

    private LinearLayout llEmailListView;//列表视图
    private LinearLayout llEmailListContentView;//列表内容视图
    /**@title 上下文*/
    private Context mContext;
    /**@title 列表*/
    private List<String> data;
    /**@title 列表item选择回调*/
    private ListItemSelectListener listItemSelectListener;

    public GSDrowdownWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "layout_email_popupwindow"), null);
        // Explicit MATCH_PARENT params are set because a view inflated without a parent gets no
        // layout params from its XML root, and without them it would not fill the frame.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.addView(view);
        this.llEmailListContentView = view.findViewById(ResourceUtil.getId(mContext, "gs_id_ll_email_list_content"));
    }

    public void setListItemSelectListener(ListItemSelectListener listItemSelectListener){
        this.listItemSelectListener = listItemSelectListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) DensityUtil.dip2px(mContext, 260);
        int height = (int) DensityUtil.dip2px(mContext, 160);
        // EXACTLY specs replace the parent's specs, so sizes set in XML do not change this view's
        // size.
        int widthSpec = MeasureSpec.makeMeasureSpec(width,MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(height,MeasureSpec.EXACTLY);
        super.onMeasure(widthSpec, heightSpec);
    }

    public void setData(String headAddress, List<String> data){
        // Clearing first makes each call replace the rows rather than add to them. The loop
        // iterates data, so it must not be null.
        this.llEmailListContentView.removeAllViews();
        for(final String item : data){
            TextView tv = new TextView(mContext);
            tv.setText(headAddress + item);
            tv.setPadding((int) DensityUtil.dip2px(mContext, 2), 0, (int) DensityUtil.dip2px(mContext, 2), 0);
            tv.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorId(mContext, "gs_color_999999")));
            tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DensityUtil.dip2px(mContext, 40));
            tv.setLayoutParams(llp);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listItemSelectListener != null){
                        // Reports the bare entry, not the shown text: with headAddress "ab" and
                        // item "cd" the row shows "abcd" but the listener gets "cd".
                        listItemSelectListener.onItemSelect(item);
                    }
                }
            });
            this.llEmailListContentView.addView(tv, llp);
        }
    }

    public interface ListItemSelectListener{
        void onItemSelect(String item);
    }
}
