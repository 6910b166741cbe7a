/*
 * Provides two low-level readers used by the identifier classes: the trimmed first line of a file
 * and an Android system property. Each returns an empty string instead of null when the value is
 * unavailable.
 */
package com.gs.android.dc.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class SystemReader {

    public static String readFirstLine(File file) {
        FileInputStream inputStream = null;
        BufferedReader reader = null;

        try {
            // A null file throws NullPointerException here, and that exception is not caught.
            inputStream = new FileInputStream(file.getAbsolutePath());
            reader = new BufferedReader(new InputStreamReader(inputStream, Charset.defaultCharset()));

            String lineStr = reader.readLine();
            if (lineStr != null) {
                return lineStr.trim();
            }
        } catch (FileNotFoundException e) {
            ExceptionLogger.log(e);
        } catch (IOException e) {
            ExceptionLogger.log(e);
        } finally {
            // Both the reader and the underlying stream are closed, and close failures are logged
            // rather than thrown.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    ExceptionLogger.log(e);
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    ExceptionLogger.log(e);
                }
            }
        }

        // Reached for a missing file, an empty file or a read error.
        return "";
    }


    public static String getSystemProperty(String key) {
        String value = "";
        try {
            // android.os.SystemProperties is not public API, so it is reached through reflection;
            // any lookup or invocation failure leaves the value as "".
            value = (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
            if (value == null) {
                value = "";
            }
            value = value.trim();
        } catch (Exception e) {
        }
        return value;
    }


}
