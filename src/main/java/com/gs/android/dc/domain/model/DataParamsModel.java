/*
 * Plain bean for the ids of the logged-in session that data collection reads, with one getter and
 * setter pair per field. The first four fields carry NeedField with isNeed 2, and mid carries no
 * NeedField mark, so any rule that reads the annotation treats mid apart from the other four.
 */
package com.gs.android.dc.domain.model;

import com.gs.android.dc.domain.interfaces.NeedField;

/**
 * The login's ids that data collection needs; ReflectHelper copies each field by name into
 * {@link DataUpModel}.
 */
public class DataParamsModel {
    @NeedField(isNeed = 2)
    private String merchant_id;
    @NeedField(isNeed = 2)
    private String app_id;
    @NeedField(isNeed = 2)
    private String server_id;
    @NeedField(isNeed = 2)
    private String uid;
    /**
     * The only field without a NeedField annotation.
     */
    private String mid;

    public String getMerchant_id() {
        return merchant_id;
    }

    public void setMerchant_id(String merchant_id) {
        this.merchant_id = merchant_id;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }
}
