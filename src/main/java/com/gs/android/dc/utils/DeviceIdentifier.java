/*
 * Builds a device identifier by joining four hardware values with '|' separators: a Wi-Fi MAC, a
 * Bluetooth address, an eMMC id from EmmcReader and a serial from SerialNumberReader. It then
 * scrambles the bytes with a running XOR and Base64-encodes them. Every value except the Bluetooth
 * property is cached in a static field guarded by the class lock, so later calls reuse the first
 * lookup.
 */
package com.gs.android.dc.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Locale;

public class DeviceIdentifier {

    /**
     * Once the property lookup yields "", that empty string stays cached unless the WifiInfo
     * branch overwrites it, so later calls do not retry. A null MAC from WifiInfo leaves the field
     * null, so the lookup runs again next time.
     */
    private static String cachedMacAddress;
    /**
     * Despite its name, caches the eMMC id.
     */
    private static String cachedBtAddress;
    private static String cachedSerialNumber;

    public static String getDeviceId(Context context) {
        StringBuilder builder = new StringBuilder();

        // MAC
        String macAddress = null;
        synchronized (DeviceIdentifier.class) {
            try {
                if (cachedMacAddress == null) {
                    cachedMacAddress = SystemReader.getSystemProperty("wlan.lge.wifimac");
                    // getSystemProperty never returns null, so the length check is safe; the Wi-Fi
                    // manager is only queried when the property is empty.
                    if (cachedMacAddress.length() <= 0 && context != null) {
                        WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        if (wifiMgr != null) {
                            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                            if (wifiInfo != null) {
                                macAddress = wifiInfo.getMacAddress();
                                cachedMacAddress = macAddress;
                            }
                        }
                    }
                }
                macAddress = cachedMacAddress;
            } catch (Exception e) {
                // Any failure falls back to whatever was cached, possibly null, in which case the
                // MAC slot is left empty.
                macAddress = cachedMacAddress;
            }
        }


        if (macAddress != null) {
            macAddress = macAddress.replaceAll("", "").toLowerCase(Locale.getDefault());
            if (isValidMac(macAddress)) {
                builder.append(macAddress);
            }
        }

        // Separators are always written, so a missing value keeps the other fields in position,
        // e.g. "|||abc" when only a serial is found.
        builder.append('|');

        // BT
        String btAddress = SystemReader.getSystemProperty("persist.service.bdroid.bdaddr");
        // The Bluetooth property is read on every call and never cached.
        if (btAddress.length() > 0) {
            btAddress = btAddress.replaceAll("", "").toLowerCase(Locale.getDefault());
            if (isValidMac(btAddress)) {
                builder.append(btAddress);
            }
        }

        builder.append('|');

        // eMMC id
        synchronized (DeviceIdentifier.class) {
            if (cachedBtAddress == null) {
                cachedBtAddress = EmmcReader.getEmmcId();
            }
            btAddress = cachedBtAddress;
        }
        if (btAddress != null) {
            builder.append(btAddress.toLowerCase(Locale.getDefault()));
        }

        builder.append('|');

        // serial number
        synchronized (DeviceIdentifier.class) {
            // SerialNumberReader can return null, which leaves this cache null so the search
            // repeats on the next call and the serial slot stays empty.
            if (cachedSerialNumber == null) {
                cachedSerialNumber = SerialNumberReader.getSerialNumber();
            }
            btAddress = cachedSerialNumber;
        }
        if (btAddress != null) {
            builder.append(btAddress.toLowerCase(Locale.getDefault()));
        }

        String id;
        // Only "|||", where every value is missing, is shorter than four characters; it is
        // returned unscrambled.
        if (builder.length() < 4) {// 内容过少
            id = builder.toString();
        } else {
            byte[] sourceBytes = builder.toString().getBytes(Charset.defaultCharset());
            // Each byte is XORed with the already-scrambled byte before it, and the first byte
            // with the length. For example, "|||a" (0x7C, 0x7C, 0x7C, 0x61, length 4) becomes
            // 0x78, 0x04, 0x78, 0x19.
            sourceBytes[0] ^= (byte) (sourceBytes.length & 0xFF);
            for (int i = 1; i < sourceBytes.length; ++i) {
                sourceBytes[i] ^= sourceBytes[i - 1];
                sourceBytes[i] &= (byte) (0xFF);
            }

            try {
                // Base64.DEFAULT wraps long output and ends with a newline, so the returned id
                // contains that line break.
                id = new String(Base64.encode(sourceBytes, Base64.DEFAULT), Charset.defaultCharset());
            } catch (Exception e) {
                id = builder.toString();
            }
        }

        return id;
    }

    /**
     * Accepts only 12-character values that are not one character repeated: "aabbccddeeff" passes,
     * while "000000000000" and any value of another length fail.
     */
    private static boolean isValidMac(String value) {
        if (value == null || value.length() != 12) {
            return false;
        }

        char equalChar = value.charAt(0);
        for (int i = 1; i < value.length(); ++i) {
            if (equalChar != value.charAt(i)) {
                return true;
            }
        }
        return false;
    }
}
