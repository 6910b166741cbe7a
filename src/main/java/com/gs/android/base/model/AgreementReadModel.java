package com.gs.android.base.model;

/**
 * The agreement version a user has read, kept as a JSON list under SimpleDataModel's
 * agreement_data.
 */
public class AgreementReadModel {

    /**
     * The field names are the JSON keys of the stored list, so renaming one loses what was already
     * recorded.
     */
    private String uid;

    private String agreement_version;

    private boolean is_read;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAgreement_version() {
        return agreement_version;
    }

    public void setAgreement_version(String agreement_version) {
        this.agreement_version = agreement_version;
    }

    public void setIs_read(boolean is_read) {
        this.is_read = is_read;
    }
}
