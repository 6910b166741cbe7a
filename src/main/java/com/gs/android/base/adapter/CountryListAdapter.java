/*
 * Backs a list view of CountryCode items, inflating rows from a layout that ResourceUtil finds by
 * name. Each row is filled with the country's name and its code with a plus sign in front. A null
 * list shows as an empty list.
 */
package com.gs.android.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gs.android.base.model.CountryCode;
import com.gs.android.base.utils.ResourceUtil;

import java.util.List;

/**
 * Rows of the country code list: the country name and its dialling code.
 */
public class CountryListAdapter extends BaseAdapter {

    private List<CountryCode> data;

    private Context mContext;

    public CountryListAdapter(List<CountryCode> data, Context context) {
        this.data = data;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view does not call getItem on it.
        return data == null ? 0 : data.size();
    }

    @Override
    public CountryCode getItem(int position) {
        // The position comes from the list view and stays within getCount; an out-of-range
        // position throws.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an item's id changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled view is offered; a recycled row keeps its
            // layout and has only its texts reset below.
            convertView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, "country_list_item_layout"), parent, false);
        }
        CountryCode item = getItem(position);
        TextView tvName = convertView.findViewById(ResourceUtil.getId(mContext, "country_item_name"));
        TextView tvCode = convertView.findViewById(ResourceUtil.getId(mContext, "country_item_code"));
        tvName.setText(item.getCname());
        // For example, a country_id of 44 is shown as +44.
        tvCode.setText("+" + item.getCountry_id());
        return convertView;
    }
}
