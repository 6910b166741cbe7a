/*
 * Builds a GSPopupWindow with two addresses and a GSDrowdownWindow with one domain. It then
 * compares the text colour of each window's first row with the gs_color_999999 resource, resolved
 * through ResourceUtil.
 */
package com.gs.android.base.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gs.android.base.utils.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The email suggestion rows are drawn in the colour gs_color_999999.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailListColourTest {

    @Test
    public void rowsUseTheColourResource() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // ResourceUtil finds the resource id by name, and getColor turns that id into the ARGB int
        // that getCurrentTextColor reports.
        int grey = activity.getResources().getColor(ResourceUtil.getColorId(activity, "gs_color_999999"));

        GSPopupWindow popup = new GSPopupWindow(activity, 300, 200, Arrays.asList("a@gmail.com", "a@yahoo.com"), null);
        LinearLayout rows = popup.getContentView().findViewById(ResourceUtil.getId(activity, "gs_id_ll_email_list_content"));
        // Each address becomes one row, so two addresses give two children.
        assertEquals(2, rows.getChildCount());
        assertEquals(grey, ((TextView) rows.getChildAt(0)).getCurrentTextColor());

        GSDrowdownWindow dropdown = new GSDrowdownWindow(activity, null);
        // The typed prefix "a" is joined with the domain, which gives the row text checked below.
        dropdown.setData("a", Arrays.asList("@gmail.com"));
        LinearLayout dropdownRows = dropdown.findViewById(ResourceUtil.getId(activity, "gs_id_ll_email_list_content"));
        TextView row = (TextView) dropdownRows.getChildAt(0);
        assertEquals("a@gmail.com", row.getText().toString());
        assertEquals(grey, row.getCurrentTextColor());
    }
}
