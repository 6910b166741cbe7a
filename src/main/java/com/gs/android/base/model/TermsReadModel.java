package com.gs.android.base.model;

/**
 * The game terms the player agreed to before login, kept as JSON by SimpleDataModel.
 */
public class TermsReadModel {

    /**
     * The field names are the stored JSON keys; renaming is_read makes an earlier agreement read
     * back as false.
     */
    private String terms_version;

    private boolean is_read;

    private boolean enable_night_push;

    public String getTerms_version() {
        return terms_version;
    }

    public void setTerms_version(String terms_version) {
        this.terms_version = terms_version;
    }

    public boolean isIs_read() {
        return is_read;
    }

    public void setIs_read(boolean is_read) {
        this.is_read = is_read;
    }

    public void setEnable_night_push(boolean enable_night_push) {
        this.enable_night_push = enable_night_push;
    }
}
