/*
 * Small file helpers for app-private storage and the installed APK. They write and read string
 * files under the app's files directory, close streams, readers and writers without failing on
 * null, look up a hotfix entry inside the APK, and check space for the collectApi_cache file.
 * Failures are swallowed, and the read methods report them as an empty string.
 */
package com.gs.android.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {
    public static void writeFileData(Context context, String filename, String message) {
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces the file's previous contents instead of appending to them.
            fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            byte[] bytes = message.getBytes();
            fos.write(bytes);
        } catch (Exception e) {
        } finally {
            close(fos);
        }
    }

    /**
     * A missing or unreadable file yields an empty string, which callers such as ActivateTask
     * treat as no data.
     */
    public static String readFileData(Context context, String filename) {
        FileInputStream fis = null;
        String result = "";
        try {
            fis = context.openFileInput(filename);
            // The whole file is read into one buffer sized by available(), the byte count the
            // stream reports as left to read.
            int lenght = fis.available();
            byte[] buffer = new byte[lenght];
            fis.read(buffer);

            String res = new String(buffer, "utf-8");
            result = res;
        } catch (Exception e) {
        } finally {
            close(fis);
        }
        return result;
    }

    /**
     * Accepts any object. Types other than the four stream kinds are ignored, and so are errors
     * from close.
     */
    public static void close(Object obj) {
        if (null == obj) {
            return;
        }
        try {
            if (obj instanceof InputStream) {
                ((InputStream) obj).close();
            } else if (obj instanceof OutputStream) {
                ((OutputStream) obj).close();
            } else if (obj instanceof Writer) {
                ((Writer) obj).close();
            } else if (obj instanceof Reader) {
                ((Reader) obj).close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Returns the UTF-8 contents of the first APK entry whose name contains META-INF/hotfix, or an
     * empty string when there is no such entry or reading fails.
     */
    public static String checkHotFixDebug(Context context) {
        String result="";
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        ZipFile zipfile=null;
        try {
            zipfile=new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while(entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                if(entry.getName().contains("META-INF/hotfix")) {
                    InputStream inputStream = zipfile.getInputStream(entry);
                    int lenght = inputStream.available();
                    byte[] buffer = new byte[lenght];
                    inputStream.read(buffer);
                    String res = new String(buffer, "utf-8");
                    result=res;
                    inputStream.close();
                    break;
                }
            }
        }catch(IOException e) {
        }
        finally {
            if(zipfile!=null) {
                try {
                    zipfile.close();
                }catch(IOException e) {
                }
            }
        }
        return result;
    }


    public static boolean isEnoughToStore(Context context,String newContent) {
        File data_file = context.getFilesDir();
        File cache = new File(data_file,"collectApi_cache");
        long file_size = cache.length();
        long addContent_size = newContent.getBytes().length;
        // New content over 5 MiB (5 * 1024 * 1024 = 5,242,880 bytes) is always refused.
        if(addContent_size>5*1024*1024) {
            return false;
        }
        try {
            // If StatFs rejects the path, the free-space check is skipped and the method answers
            // true.
            StatFs statfs = new StatFs(data_file.getPath());
            long blocSize = statfs.getBlockSize();
            long availaBlock = statfs.getAvailableBlocks();
            long free = availaBlock * blocSize;
            // The existing cache length, which is 0 when the file is missing, is added to the free
            // space. For example, 1 MB free plus a 2 MB cache accepts new content of up to 3 MB.
            if (addContent_size > free + file_size) {
                return false;
            }
        }catch(IllegalArgumentException e) {

        }
        return true;
    }
}
