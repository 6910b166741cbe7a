package com.gs.android.usercenterlib.model;

/** A sign-in service bound to the account, from query.user.detail: "1" Google, "2" Facebook, "4" Apple. */
public class ThirdAccount {
    /**
     * A string, so compare it with "1", "2" or "4", not with numbers.
     */
    private String channel_type;

    public String getChannel_type() {
        return channel_type;
    }
}
