/*
 * Finds a device serial by first reading the USB gadget serial file in sysfs. If that value is
 * unusable, it checks a fixed list of system properties in order and takes the first usable one. A
 * found serial is cached in a static field, and the synchronized method runs the lookup under the
 * class lock.
 */
package com.gs.android.dc.utils;

import java.io.File;

public class SerialNumberReader {
    private static String cachedSerial;

    public synchronized static String getSerialNumber() {
        String serial;
        if (cachedSerial == null) {
            File usbSerialNumberFile = new File("/sys/class/android_usb/android0/iSerial");
            String usbSerialNumber = SystemReader.readFirstLine(usbSerialNumberFile);
            if (isValidSerial(usbSerialNumber)) {
                serial = usbSerialNumber;
                // Only a valid result is cached; when nothing qualifies, the method returns null
                // and repeats the full search on the next call.
                cachedSerial = usbSerialNumber;
            } else {
                String[] propsToCheck = new String[]{
                        "ro.serialno",
                        "ro.boot.serialno",
                        "",
                        "gsm.baseband.imei",
                        "gsm.sim.imei",
                        "persist.radio.device.imei",
                        "ro.aliyun.clouduuid",
                        "ril.barcode"
                };

                serial = null;
                for (String p : propsToCheck) {
                    String value = SystemReader.getSystemProperty(p);
                    // getSystemProperty returns "" for missing keys, so empty properties are
                    // skipped before trimming.
                    if (value.length() != 0) {
                        value = value.trim();
                        if (isValidSerial(value)) {
                            serial = value;
                            cachedSerial = value;
                            break;
                        }
                    }
                }
            }
        } else {
            serial = cachedSerial;
        }

        return serial;
    }

    /**
     * Rejects null, empty and repeated-single-character values; a one-character string such as "0"
     * also fails because the loop never finds a differing character.
     */
    private static boolean isValidSerial(String serial) {
        if (serial == null) {
            return false;
        }

        if (serial.length() == 0) {
            return false;
        }

        char equalChar = serial.charAt(0);
        for (int i = 1; i < serial.length(); ++i) {
            if (equalChar != serial.charAt(i)) {
                return true;
            }
        }
        return false;
    }
}
