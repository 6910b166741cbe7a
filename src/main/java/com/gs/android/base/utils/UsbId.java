/*
 * Finds a hardware serial for the device and caches it in a static field for the life of the
 * process. It tries the iSerial sysfs file first, then the listed system properties in order, and
 * takes the first value that passes isValidId. When none passes, it returns null and probes again
 * on the next call.
 */
package com.gs.android.base.utils;

import com.gs.android.dc.utils.SystemReader;

import java.io.File;

public class UsbId {

    private static String sUsbId = null;

    /**
     * Rejects null, empty and single-character-repeated strings, e.g. "0000" or "x"; "0001"
     * passes.
     */
    private static boolean isValidId(String tmp) {

        if (tmp == null) {
            return false;
        }

        if (tmp.length() == 0) {
            return false;
        }

        char c = tmp.charAt(0);
        for (int i = 1; i < tmp.length(); i++) {
            if (c != tmp.charAt(i)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Synchronized so concurrent first callers do not both probe and race on sUsbId.
     */
    public synchronized static String getMyUsbId() {

        if (sUsbId != null) {
            return sUsbId;
        }

        String tmp = SystemReader.readFirstLine(new File("/sys/class/android_usb/android0/iSerial"));
        if (isValidId(tmp)) {
            sUsbId = tmp;
            return sUsbId;
        }

        String[] props = {
                "ro.serialno",
                "ro.boot.serialno",
                "gsm.device.sn",
                "gsm.baseband.imei",
                "gsm.sim.imei",
                "persist.radio.device.imei",
                "ro.aliyun.clouduuid",
                "ril.barcode",
        };

        for (String p : props) {
            tmp = SystemReader.getSystemProperty(p);
            if (tmp != null && tmp.length() != 0) {
                // Property values are trimmed before the check; the sysfs line is checked as read.
                tmp = tmp.trim();
                if (isValidId(tmp)) {
                    sUsbId = tmp;
                    return sUsbId;
                }
            }
        }

        return null;
    }

}
