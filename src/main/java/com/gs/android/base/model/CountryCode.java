package com.gs.android.base.model;

/**
 * A country and its dialling code (country_id), from /gapi/client/country or the config.
 */
public class CountryCode {

    /**
     * The dialling code without the plus sign, which CountryListAdapter adds when showing it.
     */
    private String country_id;

    private String cname;

    public String getCountry_id() {
        return country_id;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }
}
