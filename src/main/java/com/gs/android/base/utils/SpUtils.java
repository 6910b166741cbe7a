/*
 * Records a username in a login history kept through SimpleDataModel as a JSON array, with the
 * most recent name first.
 */
package com.gs.android.base.utils;

import android.content.Context;

import com.gs.android.base.model.SimpleDataModel;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class SpUtils {

    /**
     * 历史账号保存
     */
    public static void saveAccount(Context mContext, String username) {
        SimpleDataModel simpleDataModel = new SimpleDataModel(mContext);
        if ("xm".equals("xm")) {
            String all_accounts_str = simpleDataModel.getHistory_account();
            // 处理登录账号信息
            List<String> list = new Gson().fromJson(all_accounts_str, List.class);
            if (list == null) {
                list = new ArrayList<>();
            }
            // A name that is already in the history leaves the list unchanged and is not moved to
            // the front.
            for (String str : list) {
                if (str.equals(username)) {
                    return;
                }
            }
            list.add(0, username);
            // After the insert, a list of 5 loses index 4, so at most 4 names are kept; for
            // example, [a,b,c,d] plus e gives [e,a,b,c].
            if (list.size() >= 5)
                list.remove(4);
            String new_account_str = new Gson().toJson(list);
            simpleDataModel.saveHistoryAccounts(new_account_str);
            return;
        }

        simpleDataModel.saveUsername(username);
    }
}
