package com.gs.android.base.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.gs.android.base.adapter.CountryListAdapter;
import com.gs.android.base.model.CountryCode;
import com.gs.android.base.utils.ResourceUtil;

import java.util.List;

/**
 * 国家区号下拉框
 */
public class CountryCodePopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {
    private Context mContext;//上下文
    private ListView listView;
    private ListItemSelectListener listItemSelectListener;
    private List<CountryCode> data;

    /**
     * The list passed here is the one item clicks index into until setData is called again. The
     * window size is fixed by the width and height arguments.
     */
    public CountryCodePopupWindow(Context context, int weith, int height, List<CountryCode> data, ListItemSelectListener listItemSelectListener) {
        super(weith, height);
        this.listItemSelectListener = listItemSelectListener;
        this.mContext = context;
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "country_list_layout"), null);
        this.setContentView(view);
        listView = view.findViewById(ResourceUtil.getId(mContext, "country_list_view"));
        this.data = data;
        setData(data);
    }

    /**
     * Each call builds a fresh adapter over the given list and replaces the previous one.
     */
    public void setData(List<CountryCode> data){
        this.data = data;
        CountryListAdapter adapter = new CountryListAdapter(data, mContext);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps to the list given to the most recent setData call.
        CountryCode item = this.data.get(position);
        // The listener must be non-null, because it is called without a check. The window stays
        // open after selection.
        listItemSelectListener.onItemSelect(item);
    }


    public interface ListItemSelectListener{
        void onItemSelect(CountryCode item);
    }
}
