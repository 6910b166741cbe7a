/*
 * Tracks one flag under should_show_tourist_upgrade in a Model with action "login", the same
 * action UserModel uses with a different key.
 */
package com.gs.android.base.model;

import android.content.Context;

public class TouristLoginModel extends Model {

    public static final String action = "login";

    // 模型中使用到的key
    public static final String key = "should_show_tourist_upgrade";

    public TouristLoginModel(Context c) {
        super(c, action, false);
    }

    /**
     * 首次游客登录，需要进行此设置
     */
    public void setTouristFirstLogin() {
        put(key, "1");
    }

    /**
     * 如果已经显示过二次登录界面了
     * 避免下次再显示（下次登录的时候）
     * 通过此方法进行标识
     */
    public void setHasShowSecondLogin() {
        put(key, "0");
    }

    /**
     * 获取再次显示登录页面的标识
     * 若是获取到的数据为空，说明
     * 未缓存游客数据
     */
    public boolean shouldShowTouristUpgrade() {
        // True only for "1"; a missing value, or the "0" written by setHasShowSecondLogin, gives
        // false.
        String result = get(key);
        return "1".equals(result);
    }

}
