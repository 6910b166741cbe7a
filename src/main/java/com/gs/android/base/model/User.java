package com.gs.android.base.model;

/**
 * The logged-in account, as the login, cache login, restore and bind answers send it and as
 * UserModel stores it. login_type: 0 email, 1 Google, 3 tourist, 5 Apple, 6 phone.
 */
public class User {

    /**
     * The field names are the JSON keys of the server answers and of the stored user; renaming one
     * leaves that field null or 0.
     */
    private String uid;

    private String u_name;

    private String access_key;

    private long expires;

    private String refresh_token;

    private String face;

    private String s_face;

    /**
     * A missing login_type stays 0, which reads as email.
     */
    private int login_type;

    private String mid;

    public String getUid() {
        return uid;
    }

    public String getU_name() {
        return u_name;
    }

    public String getAccess_key() {
        return access_key;
    }

    public void setAccess_key(String access_key) {
        this.access_key = access_key;
    }

    public long getExpires() {
        return expires;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getFace() {
        return face;
    }

    public String getS_face() {
        return s_face;
    }

    public int getLogin_type() {
        return login_type;
    }

    public void setLogin_type(int login_type) {
        this.login_type = login_type;
    }

    public String getMid() {
        return mid;
    }
}
