/*
 * Caches a device identifier string in the private "device_info" SharedPreferences and in the file
 * GS/udid at the root of external storage, keeping the two copies in step. Reads prefer the file,
 * and whichever copy is found is written back to the other, so a value that survives in only one
 * place is restored to both. Saving writes both. The file steps are skipped, with only a log line,
 * without storage permission or a mounted volume.
 */
package com.gs.android.base.utils;

import android.Manifest.permission;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.Charset;

public class UDIDModel {

    /**
     * Preference key under which the identifier is stored.
     */
    public static final String UDID = "udid";

    private SharedPreferences sharedPreferences;
    /**
     * Resolved once per instance from the external storage root, so every instance reads and
     * writes the same file.
     */
    private String sdCachedPath = Environment.getExternalStorageDirectory() + "/GS/udid";
    private Context mContext;

    public UDIDModel(Context context) {
        mContext = context;
        sharedPreferences = context.getSharedPreferences
                ("device_info", Context.MODE_PRIVATE);
    }


    /**
     * Never returns null: when the file yields nothing, the preference value or its default "" is
     * returned.
     */
    public String getCachedUDID() {

        String udid = getFromSDCard();
        LogUtils.d("UDID", "read_from_sdcard_udid:" + udid);
        if (TextUtils.isEmpty(udid)) {
            //尝试去SharedPrefer中读取
            udid = sharedPreferences.getString(UDID, "");
            LogUtils.d("UDID", "read_from_sp_udid:" + udid);

            //更新到SDcard
            if (!TextUtils.isEmpty(udid)) {
                saveUDIDToSDCard(udid);
            }
        } else {
            // The file value wins and overwrites the preference copy, so a differing stored value
            // is replaced.
            saveUDIDToSP(udid);
        }

        return udid;
    }

    public void saveUDID(String udid) {
        saveUDIDToSP(udid);
        saveUDIDToSDCard(udid);
    }

    private void saveUDIDToSP(String udid) {
        sharedPreferences.edit().putString(UDID, udid).apply();
        LogUtils.d("UDID", "save_udid_to_sp_succeed");
    }

    private void saveUDIDToSDCard(String udid) {
        int res = mContext.checkPermission(permission.WRITE_EXTERNAL_STORAGE, android.os.Process.myPid(),
                android.os.Process.myUid());
        if (res != PackageManager.PERMISSION_GRANTED) {
            LogUtils.d("UDID", "saveUDID_no_write_sdcard_permission");
        } else {
            if ("mounted".equals(Environment.getExternalStorageState())) {
                File file = new File(sdCachedPath);
                // Creates the GS directory on first write; if it cannot be made, the
                // FileOutputStream constructor throws and the exception is only logged.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    fileOutputStream.write(udid.getBytes(Charset.forName("UTF-8")));
                    fileOutputStream.close();
                    LogUtils.d("UDID", "save_udid_to_sdcard_succeed");
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                }

            }
        }
    }


    private String getFromSDCard() {
        int res = mContext.checkPermission(permission.READ_EXTERNAL_STORAGE, android.os.Process.myPid(),
                android.os.Process.myUid());
        if (res != PackageManager.PERMISSION_GRANTED) {
            LogUtils.d("UDID", "getFromSDCard_no_read_sdcard_permission,return null");
        } else {
            if ("mounted".equals(Environment.getExternalStorageState())) {

                File file = new File(sdCachedPath);
                if (!file.exists()) {
                    return null;
                }

                try {
                    FileInputStream fileInputStream = new FileInputStream(file);
                    // available() on a local file gives its size, so the whole identifier is read
                    // in one call; an empty file yields "", which getCachedUDID treats as absent.
                    int length = fileInputStream.available();
                    byte[] buffer = new byte[length];
                    fileInputStream.read(buffer);
                    fileInputStream.close();
                    return new String(buffer, "UTF-8");
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                }
            }
        }

        return null;
    }
}
