/*
 * Stores Google purchases that still need server verification, as one JSON array under a fixed key
 * in the Model store. ProductConsumer saves an entry before it sends a verification request, and
 * ProductConsumer and GoogleVerifyHelper delete it once the server accepts it, so entries left
 * here can be retried later. Each method parses the whole stored list, edits it and writes it back
 * in full, with a class-wide lock around the cycle. Entries are matched by Google order id.
 */
package com.gs.android.googlepaylib.model;

import android.content.Context;

import com.gs.android.base.model.Model;
import com.gs.android.base.utils.LogUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class GooglePendingPurchasePreference extends Model {

    private static final String TAG = "GooglePurchasePreference";

    public GooglePendingPurchasePreference(Context c) {
        // The store name passed to Model is the shared action constant, so all instances see the
        // same data.
        super(c, action, false);
    }

    /**
     * Key whose value is the JSON array of pending purchases.
     */
    public static final String GOOGLE_PURCHASE = "google_pending_purchase";
    public static final String action = "google_pay";

    /**
     * 取出所有的google购买订单
     */
    public List<PendingPurchase> getPendingPurchaseList() {
        // The class-object lock makes read, parse and write one step across every instance,
        // including those created on executor threads.
        synchronized (GooglePendingPurchasePreference.class) {
            Gson json = new Gson();
            List<PendingPurchase> purchaseList = json.fromJson(
                    get(GOOGLE_PURCHASE),
                    new TypeToken<List<PendingPurchase>>() {
                    }.getType());
            if (purchaseList != null) {
                LogUtils.d(TAG, "getPendingPurchaseList-size:" + purchaseList.size());
            } else {
                // A missing or null-parsing value gives an empty list rather than null.
                purchaseList = new ArrayList<>();
            }
            return purchaseList;
        }
    }

    /**
     * 保存google购买订单，相同订单号的不重复保存
     */
    public void savePendingPurchase(PendingPurchase addedPurchase) {
        synchronized (GooglePendingPurchasePreference.class) {
            if (addedPurchase != null) {
                LogUtils.d(TAG, "savePendingPurchase-google_order_id:" + addedPurchase.getGoogle_order_id());
                Gson json = new Gson();
                List<PendingPurchase> preStoredPurchase = json.fromJson(
                        get(GOOGLE_PURCHASE),
                        new TypeToken<List<PendingPurchase>>() {
                        }.getType());
                // With no stored list, a new one is created to hold the first entry.
                if (preStoredPurchase != null) {
                    for (PendingPurchase purchase : preStoredPurchase) {
                        // A purchase whose order id is already stored is not added again and the
                        // stored value is left as it was.
                        if (purchase.getGoogle_order_id().equals(addedPurchase.getGoogle_order_id())) {
                            return;
                        }
                    }
                } else {
                    preStoredPurchase = new ArrayList<>();
                }
                preStoredPurchase.add(addedPurchase);
                String serStr = json.toJson(preStoredPurchase);
                // The whole list is written back, for example [A] plus B becomes [A, B].
                put(GOOGLE_PURCHASE, serStr);
            }
        }
    }

    /**
     * 删除与指定订单号相同的google购买订单
     */
    public void removePendingPurchase(PendingPurchase targetPurchase) {
        synchronized (GooglePendingPurchasePreference.class) {
            LogUtils.d(TAG, "removePendingPurchase-google_order_id:" + targetPurchase.getGoogle_order_id());
            Gson json = new Gson();
            List<PendingPurchase> preStoredPurchase = json.fromJson(
                    get(GOOGLE_PURCHASE),
                    new TypeToken<List<PendingPurchase>>() {
                    }.getType());
            // If nothing is stored, the method returns without writing.
            if (preStoredPurchase != null) {
                for (int i = 0; i < preStoredPurchase.size(); i++) {
                    PendingPurchase purchase = preStoredPurchase.get(i);
                    // Only the order id is compared, so the argument may carry just that field.
                    if (purchase.getGoogle_order_id().equals(targetPurchase.getGoogle_order_id())) {
                        preStoredPurchase.remove(i);
                        // Stops after the first match, so at most one entry is removed per call.
                        break;
                    }
                }
                String serStr = json.toJson(preStoredPurchase);
                put(GOOGLE_PURCHASE, serStr);
            }
        }
    }
}
