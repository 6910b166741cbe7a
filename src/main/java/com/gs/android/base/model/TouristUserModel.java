/*
 * Saves and loads a serialized tourist user, writing it to a primary key and to a backup slot and
 * falling back to the backup on read.
 */
package com.gs.android.base.model;

import android.content.Context;

import com.peltatia.base.api.model.TouristUserParceable;
import com.gs.android.base.utils.SerializeUtils;

/**
 * 更新游客model
 */
public class TouristUserModel extends Model {
    public static final String action = "TouristLogin";
    //备份游客信息的标识符
    private static final String indentification = "tourist";
    public TouristUserModel(Context c) {
        super(c, action, false);
    }

    public TouristUserParceable getTouristUserinfo() {
        // The primary key text is the same as ParamDefine.TOURIST_USER.
        TouristUserParceable user = (TouristUserParceable) SerializeUtils.deSerialization(get("tourist_user"));
        if (user == null) {
            //为了兼容以前接口的备份信息访问不能作为主存储 故作为用户备份访问
            TouristUserParceable oldUser = (TouristUserParceable) SerializeUtils.deSerialization(getTouristBackup(indentification));
            if (oldUser != null) {
                user = oldUser;
            } else {
                // With neither copy readable, an empty new object is returned, so callers never
                // get null.
                user = new TouristUserParceable();
            }
        }
        return user;
    }

    public void putTouristUserinfo(TouristUserParceable user) {
        String serStr = SerializeUtils.serialize(user);
        // Both copies get the same serialized string, keeping the backup in step with the primary
        // entry.
        put("tourist_user", serStr);
        //此处按键冲突避免 使用备份key进行存储
        putTouristBackup(indentification, serStr);
    }
}
