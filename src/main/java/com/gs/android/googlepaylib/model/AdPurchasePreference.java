/*
 * Keeps a list of ad purchase records as one JSON string under a fixed key in the Model store, so
 * records survive across sessions. Each public method reads the whole list, changes it in memory
 * and writes it back in full. All three methods lock on the class object, so concurrent
 * read-modify-write cycles from different instances do not interleave. Records are identified by
 * their recharge order number.
 */
package com.gs.android.googlepaylib.model;

import android.content.Context;

import com.gs.android.base.model.Model;
import com.gs.android.base.utils.LogUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class AdPurchasePreference extends Model {

    private static final String TAG = "AdPurchasePreference";

    public AdPurchasePreference(Context c) {
        // The action string is passed as the store name to Model, so every instance reads and
        // writes the same stored data.
        super(c, action, false);
    }

    /**
     * A single key holds the full JSON array of records.
     */
    public static final String key = "google_ad_report";
    public static final String action = "ad_report";

    /**
     * 取出所有的广告充值订单
     */
    public List<AdPurchase> getAdPurchaseList() {
        // Locking on the class object rather than the instance serializes access across all
        // instances.
        synchronized (AdPurchasePreference.class) {
            Gson json = new Gson();
            List<AdPurchase> list = json.fromJson(
                    get(key),
                    new TypeToken<List<AdPurchase>>() {
                    }.getType());
            if (list != null) {
                LogUtils.d(TAG, "getAdPurchaseList-size:" + list.size());
            } else {
                // When the stored value parses to null, an empty list is returned, so callers
                // never receive null.
                list = new ArrayList<>();
            }
            return list;
        }
    }

    /**
     * 保存广告充值订单，相同订单号的不重复保存
     */
    public void saveAdPurchase(AdPurchase adPurchase) {
        synchronized (AdPurchasePreference.class) {
            if (adPurchase != null) {
                LogUtils.d(TAG, "saveAdPurchase-recharge_order_no:" + adPurchase.getRechargeOrderNo());
                Gson json = new Gson();
                List<AdPurchase> list = json.fromJson(
                        get(key),
                        new TypeToken<List<AdPurchase>>() {
                        }.getType());
                // A null parse result means nothing is stored yet, so a new list is started.
                if (list != null) {
                    //相同预充值纪录的广告充值纪录不会保存
                    for (AdPurchase purchase : list) {
                        // The first record with the same order number ends the method without
                        // writing, so the earlier record is kept unchanged.
                        if (purchase.getRechargeOrderNo().equals(adPurchase.getRechargeOrderNo())) {
                            return;
                        }
                    }
                } else {
                    list = new ArrayList<>();
                }
                list.add(adPurchase);
                String serStr = json.toJson(list);
                put(key, serStr);
            }
        }
    }

    /**
     * 删除与指定订单号相同的广告充值订单
     */
    public void removeAdPurchase(AdPurchase targetPurchase) {
        // Unlike save, this method has no null check on its argument.
        synchronized (AdPurchasePreference.class) {
            LogUtils.d(TAG, "removeAdPurchase-recharge_order_no:" + targetPurchase.getRechargeOrderNo());
            Gson json = new Gson();
            List<AdPurchase> list = json.fromJson(
                    get(key),
                    new TypeToken<List<AdPurchase>>() {
                    }.getType());
            // When nothing is stored, nothing is written back.
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    AdPurchase purchase = list.get(i);
                    if (purchase.getRechargeOrderNo().equals(targetPurchase.getRechargeOrderNo())) {
                        // Only the first matching record is removed; the break also stops the loop
                        // before removing from the list would shift the next index.
                        list.remove(i);
                        break;
                    }
                }
                // The list is rewritten even when no record matched.
                String serStr = json.toJson(list);
                put(key, serStr);
            }
        }
    }
}
