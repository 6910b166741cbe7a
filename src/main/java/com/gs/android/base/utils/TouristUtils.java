/*
 * Keeps a guest-account access key in two places: the app's SimpleDataModel store and, when the
 * tourist save switch in GSData.sdkConfig is on, a backup file "tourist_<game_id>.data" in the
 * public Downloads directory. Saving and deleting update the store right away on the caller's
 * thread. The file work runs on a new background thread, so the caller returns before the file is
 * written or removed. Recovery reads the store first and falls back to the file only when the
 * stored key is empty and the switch is on. The result goes to a TouristRecoverListener, which may
 * be called on the caller's thread or on a worker thread. saveWithAndroidR writes a JSON form of a
 * User through MediaStore on API 29 and above.
 */
package com.gs.android.base.utils;

import android.Manifest.permission;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.gs.android.base.model.GSData;
import com.gs.android.base.model.SimpleDataModel;
import com.gs.android.base.model.User;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class TouristUtils {

    /**
     * Log tag taken from the runtime class name, so a subclass logs under its own name.
     */
    private String TAG = getClass().getSimpleName();

    /**
     * 删除游客access key
     *
     * @param context
     * @param game_id
     */
    public void deleteCachedTouristAccessKey(Context context, String game_id) {
        // The file deletion is attempted whatever the save switch says, so a backup written while
        // the switch was on is still removed after it is turned off.
        deleteAccessKeyFromSP(context);
        deleteTouristFromSDCard(context, game_id);
    }

    /**
     * Runs on its own thread and reports nothing back; each outcome (no write permission, volume
     * not mounted, deleted, exception) is only logged.
     */
    private void deleteTouristFromSDCard(final Context context, final String game_id) {
        new Thread() {

            @Override
            public void run() {
                super.run();
                // Checks the permission against this process's own pid and uid, so it reports
                // whether the app itself holds WRITE_EXTERNAL_STORAGE.
                int res = context.checkPermission(permission.WRITE_EXTERNAL_STORAGE, android.os.Process.myPid(), android.os.Process.myUid());
                if (res != PackageManager.PERMISSION_GRANTED) {
                    LogUtils.d(TAG, "delete_sd_access_key_sdcard_permission");
                } else if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    LogUtils.d(TAG, "delete_sd_access_key_media_unmounted");
                } else {
                    // Built exactly as in the save and read paths, so all three address one file
                    // per game_id; e.g. game_id "42" gives Downloads/tourist_42.data.
                    String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                    String fileName = "tourist_" + game_id + ".data";
                    File file = new File(path, fileName);
                    try {
                        file.delete();
                        LogUtils.d(TAG, "delete_sd_tourist_access_key_success");
                    } catch (Exception e) {
                        LogUtils.d(TAG, "delete_sd_tourist_access_key_failed");
                        LogUtils.printExceptionStackTrace(e);
                    }
                }
            }
        }.start();

    }


    /**
     * Blanks the token rather than removing it; the readers check with TextUtils.isEmpty, so an
     * empty string counts as no key.
     */
    private void deleteAccessKeyFromSP(Context context) {
        SimpleDataModel dataModel = new SimpleDataModel(context);
        dataModel.putTouristToken("");
        LogUtils.d(TAG, "delete_sp_tourist_access_key_success");
    }

    /**
     * 保存access key
     *
     * @param access_key
     */
    private void saveAccessKeyToSP(Context context, String access_key) {
        SimpleDataModel dataModel = new SimpleDataModel(context);
        dataModel.putTouristToken(access_key);
        LogUtils.d(TAG, "save_sp_tourist_access_key_success");
    }

    /**
     * Returns whatever the store holds; an empty value means the key was never saved or was
     * deleted.
     */
    private String getAccessKeyFromSP(Context context) {
        SimpleDataModel dataModel = new SimpleDataModel(context);
        return dataModel.getTouristToken();
    }


    /**
     * The store write comes before the switch check, so the key always lands in the store even
     * when the file backup is off.
     */
    public void saveTouristAccessKey(Context context, String game_id, String access_key) {
        saveAccessKeyToSP(context, access_key);
        // 如果Config中开启了游客号的保存则存sdcard
        if (GSData.sdkConfig.getConfig_tourist_save_switch()) {
            saveAccessKeyToSDCard(context, game_id, access_key);
        }
    }


    /**
     * Overwrites the file for this game_id on a background thread. An empty key skips all file
     * work, so saving "" leaves an existing backup file untouched.
     */
    private void saveAccessKeyToSDCard(final Context context, final String game_id, final String access_key) {
        new Thread() {

            @Override
            public void run() {
                super.run();
                if (!TextUtils.isEmpty(access_key)) {
                    int res = context.checkPermission(permission.WRITE_EXTERNAL_STORAGE, android.os.Process.myPid(), android.os.Process.myUid());
                    if (res != PackageManager.PERMISSION_GRANTED) {
                        LogUtils.d(TAG, "save_sd_access_key_sdcard_permission");
                    } else if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        LogUtils.d(TAG, "save_sd_access_key_media_unmounted");
                    } else {
                        //保存access key到sdcard，作为备份
                        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                        String fileName = "tourist_" + game_id + ".data";
                        File file = new File(path, fileName);
                        try {
                            FileOutputStream f = new FileOutputStream(file);
                            // getBytes() uses the platform default charset, and no line break is
                            // added, which matches the single readLine in getAccessKeyFromSDCard.
                            f.write(access_key.getBytes());
                            f.close();
                            LogUtils.d(TAG, "save_sd_tourist_access_key_success");
                        } catch (Exception e) {
                            LogUtils.d(TAG, "save_sd_tourist_access_key_failed");
                            LogUtils.printExceptionStackTrace(e);
                        }
                    }
                }
            }
        }.start();

    }

    /**
     * A key found in the store is delivered at once on the caller's thread, while a key read from
     * the file arrives later on a worker thread. Callers must not assume which thread the listener
     * runs on.
     */
    public void getCachedTouristAccessKey(Context context, String game_id, TouristRecoverListener touristRecoverListener) {
        String access_key = getAccessKeyFromSP(context);

        // 先读sp中的access key, 不为空则无需读取sdcard
        if (!TextUtils.isEmpty(access_key)) {
            LogUtils.d(TAG, "get_sp_tourist_access_key_success");
            touristRecoverListener.onRecoverFinish(access_key);
        } else {
            LogUtils.d(TAG, "get_sp_tourist_access_key_failed");
            if (GSData.sdkConfig.getConfig_tourist_save_switch()) {
                getAccessKeyFromSDCard(context, game_id, touristRecoverListener);
            } else {
                // With the backup switch off, an empty store is reported as null rather than "".
                touristRecoverListener.onRecoverFinish(null);
            }

        }

    }

    /**
     * Reports null for a missing read permission, an unmounted volume, an absent file or a read
     * exception, so the listener cannot tell these failures apart.
     */
    private void getAccessKeyFromSDCard(final Context context, final String game_id, final TouristRecoverListener touristRecoverListener) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                int res = context.checkPermission(permission.READ_EXTERNAL_STORAGE, android.os.Process.myPid(), android.os.Process.myUid());
                if (res != PackageManager.PERMISSION_GRANTED) {
                    LogUtils.d(TAG, "read_sd_access_key_no_read_sdcard_permission");
                    touristRecoverListener.onRecoverFinish(null);
                } else if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    LogUtils.d(TAG, "read_sd_access_key_media_unmounted");
                    touristRecoverListener.onRecoverFinish(null);
                } else {
                    String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                    String fileName = "tourist_" + game_id + ".data";
                    File file = new File(path, fileName);
                    if (file.exists()) {
                        try {
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                            // Only the first line is used; an empty file makes readLine return
                            // null, which is passed on like any other failure.
                            String access_key = bufferedReader.readLine();
                            bufferedReader.close();
                            LogUtils.d(TAG, "read_sd_tourist_access_key_success");
                            touristRecoverListener.onRecoverFinish(access_key);
                        } catch (Exception e) {
                            LogUtils.d(TAG, "read_sd_tourist_access_key_failed");
                            touristRecoverListener.onRecoverFinish(null);
                        }
                    } else {
                        LogUtils.d(TAG, "sd_access_key_file_not_exists");
                        touristRecoverListener.onRecoverFinish(null);
                    }
                }
            }
        }.start();
    }

    /**
     * Serializes the whole User with Gson and inserts a new Downloads entry named
     * tourist_<game_id>.data through the ContentResolver. On releases before Q (API 29) the thread
     * does nothing, and no result is returned to the caller.
     */
    public void saveWithAndroidR(Context context, User user, String game_id) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                Gson json = new Gson();
                String userStr = json.toJson(user);
                if (!TextUtils.isEmpty(userStr)) {
                    // Chunk size for copying the JSON bytes; any positive size works, and only the
                    // number of passes changes.
                    int mBuff_size = 1014;
                    // RELATIVE_PATH and MediaStore.Downloads exist only from API 29, hence this
                    // gate.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(userStr.getBytes());
                        BufferedInputStream bis = new BufferedInputStream(byteArrayInputStream);
                        ContentValues contentValues = new ContentValues();
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "tourist_" + game_id + ".data");
                        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
                        ContentResolver contentResolver = context.getContentResolver();

                        // insert can return null, and the stream write is then skipped.
                        Uri uri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                        try {
                            if (uri != null) {
                                OutputStream outputStream = contentResolver.openOutputStream(uri);
                                if (outputStream != null) {
                                    BufferedOutputStream bos = new BufferedOutputStream(outputStream);
                                    byte[] buffer = new byte[mBuff_size];
                                    // Copies until read returns -1; e.g. a 2500-byte JSON string
                                    // is written in chunks of 1014, 1014 and 472 bytes.
                                    int bytes = bis.read(buffer);
                                    while (bytes >= 0) {
                                        bos.write(buffer, 0, bytes);
                                        bos.flush();
                                        bytes = bis.read(buffer);
                                    }
                                    bos.close();
                                    bis.close();
                                }
                            }
                            LogUtils.d(TAG, "save_tourist_to_sdcard_success");
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }.start();
    }


    /**
     * Callback for getCachedTouristAccessKey; access_key is null when nothing could be recovered.
     */
    public interface TouristRecoverListener {
        void onRecoverFinish(String access_key);
    }
}
