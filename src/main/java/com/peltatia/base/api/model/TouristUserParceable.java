/*
 * Holds one tourist account's saved state as a Serializable object: ids, tokens, expiry times and
 * display flags. login reads access_token from it to recover a tourist session.
 */
package com.peltatia.base.api.model;

import java.io.Serializable;

public class TouristUserParceable implements Serializable{
    
    /**
     * A fixed version id keeps stored copies readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = -7574168478161916834L;
    public long uid;
    public String nickname;
    public String original_password;
    public String access_token;
    public String avatar;
    public String s_avatar;
    public String refresh_token;
    public String activation;
    public long last_login_time;
    public long expire_in;
    public boolean is_fast_reg;
    public boolean is_login;
    public int is_show_top_welcome = 0;  //游客欢迎气泡的显示
    public boolean is_tourist_second = false; // 游客模式用户第二次登陆
    public long long_expire_in;

    public TouristUserParceable() {};

    /**
     * Copies every field into a new object without calling super.clone. String fields are shared,
     * not copied, and the primitives are copied by value.
     */
    public TouristUserParceable clone() {
        TouristUserParceable mTouristUser = new TouristUserParceable();
        mTouristUser.uid = this.uid;
        mTouristUser.nickname = this.nickname;
        mTouristUser.original_password = this.original_password;
        mTouristUser.access_token = this.access_token;
        mTouristUser.avatar = this.avatar;
        mTouristUser.s_avatar = this.s_avatar;
        mTouristUser.refresh_token = this.refresh_token;
        mTouristUser.activation= this.activation;
        mTouristUser.last_login_time = this.last_login_time;
        mTouristUser.expire_in = this.expire_in;
        mTouristUser.is_fast_reg = this.is_fast_reg;
        mTouristUser.is_login = this.is_login;
        mTouristUser.long_expire_in = this.long_expire_in;
        mTouristUser.is_show_top_welcome = this.is_show_top_welcome;
        mTouristUser.is_tourist_second = this.is_tourist_second;
        return mTouristUser;
    }

    @Override
    public String toString() {
        // The text ends after is_show_top_welcome, so is_tourist_second and long_expire_in do not
        // appear in it.
        return "TouristUserParceable [uid=" + uid + ", nickname=" + nickname + ", original_password="
                + original_password + ", access_token=" + access_token + ", avatar=" + avatar + ", s_avatar=" + s_avatar
                + ", refresh_token=" + refresh_token + ", activation=" + activation + ", last_login_time="
                + last_login_time + ", expire_in=" + expire_in + ", is_fast_reg=" + is_fast_reg + ", is_login="
                + is_login + ", is_show_top_welcome=" + is_show_top_welcome + "]";
    }
    
   
}
