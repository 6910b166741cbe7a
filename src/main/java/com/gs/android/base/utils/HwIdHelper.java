/*
 * Produces a device identifier. getUdid returns the UDID cached by UDIDModel if there is one.
 * Otherwise it joins the Wi-Fi MAC, a Bluetooth address read from a system property, and the ids
 * from MmcId and UsbId with '|' separators, then scrambles and Base64-encodes the result. It falls
 * back to a random UUID when that result is too short, and saves whatever it chose. The static
 * fields keep the hardware values for the life of the process behind synchronized getters.
 */
package com.gs.android.base.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.gs.android.dc.utils.SystemReader;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

@SuppressLint("DefaultLocale")
public class HwIdHelper {

    private static String sWifiMac = null;
    private static String sMmcId = null;
    private static String sUsbId = null;
    /**
     * Sources are tried in order: a system property, then WifiManager's connection info, then,
     * from API level 9, the wlan0 network interface. Once sWifiMac is non-null it is returned at
     * once, and an exception returns whatever was stored so far, possibly null.
     */
    private static synchronized String getWifiMacAddr(Context ctx) {
        try {
            if (sWifiMac != null) return sWifiMac;
            sWifiMac = SystemReader.getSystemProperty("wlan.lge.wifimac");
            if (sWifiMac.length() > 0) return sWifiMac;
            if (ctx == null) return sWifiMac;
            WifiManager wifiMan = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            if (wifiMan == null) return sWifiMac;
            WifiInfo wifiInfo = wifiMan.getConnectionInfo();
            if (wifiInfo == null) return sWifiMac;
            sWifiMac = wifiInfo.getMacAddress();
            if (TextUtils.isEmpty(sWifiMac) || "".equals(sWifiMac)) {
                if (Build.VERSION.SDK_INT >= 9) {
                    sWifiMac = getSupportWifiMacAdd();
                    return sWifiMac;
                }
            }
            return sWifiMac;
        } catch (Exception e) {

            return sWifiMac;
        }
    }

    private static synchronized String getMmcId() {
        // A null from MmcId leaves the field null, so the lookup is repeated on the next call.
        if (sMmcId != null) return sMmcId;
        sMmcId = MmcId.getMyMmmcId();
        return sMmcId;
    }

    private static synchronized String getUsbId() {
        if (sUsbId != null) return sUsbId;
        sUsbId = UsbId.getMyUsbId();
        return sUsbId;
    }

    /**
     * Accepts only 12-character strings that are not one character repeated; for example,
     * "000000000000" is rejected while "a1b2c3d4e5f6" passes.
     */
    private static boolean isValidMac(String mac) {
        if (mac == null || mac.length() != 12) return false;
        char ch = mac.charAt(0);
        for (int i = 1; i < mac.length(); i++) {
            if (ch != mac.charAt(i)) return true;
        }
        return false;
    }

    public static String getUdid(Context context) {
        String udid = null;
        UDIDModel udidModel = new UDIDModel(context);
        udid = udidModel.getCachedUDID();
        // A cached UDID wins, so the value stays the same across launches for as long as UDIDModel
        // keeps it.
        if (!TextUtils.isEmpty(udid)) {
            return udid;
        }
        String hwid = getHwId(context);
        udid = hwid.replaceAll("", "");
        LogUtils.d("UDID", "hwid:" + udid);
        // Ids shorter than 4 characters are replaced by a random UUID, which is then saved like
        // any other result.
        if (udid.length() < 4) {
            String uuid = UUID.randomUUID().toString();
            LogUtils.d("UDID", "new_uuid:" + uuid);
            udid = uuid;
        }
        udidModel.saveUDID(udid);
        return udid;
    }

    private static String getHwId(Context ctx) {
        StringBuffer id = new StringBuffer();
        String wifiMac = getWifiMacAddr(ctx);
        if (wifiMac != null) {
            wifiMac = wifiMac.replaceAll("", "").toLowerCase();
            if (isValidMac(wifiMac)) {
                id.append(wifiMac);
            }
        }
        // Separators are added even when a source is missing, so each field keeps its position;
        // with every source missing, the id is just the three separators.
        id.append('|');
        String btMac = SystemReader.getSystemProperty("persist.service.bdroid.bdaddr");
        if (btMac.length() > 0) {
            btMac = btMac.replaceAll("", "").toLowerCase();
            if (isValidMac(btMac)) {
                id.append(btMac);
            }
        }
        id.append('|');
        String mmcId = getMmcId();
        if (mmcId != null) {
            id.append(mmcId.toLowerCase());
        }
        id.append('|');
        String usbId = getUsbId();
        if (usbId != null) {
            id.append(usbId.toLowerCase());
        }
        // Ids under 4 characters, such as the bare "|||", skip the scrambling and are returned as
        // they are.
        if (id.length() < 4) {
            return id.toString();
        } else {
            byte[] data = id.toString().getBytes();
            // Scrambling: the first byte is XORed with the low byte of the length, and each later
            // byte with the already scrambled byte before it. For example, bytes 0x61 0x62 (length
            // 2) become 0x61 ^ 0x02 = 0x63, then 0x63 ^ 0x62 = 0x01.
            byte val = (byte) (data[0] ^ (byte) (data.length & 0xff));
            data[0] = val;
            for (int i = 1; i < data.length; i++) {
                val = (byte) ((data[i - 1] ^ data[i]) & 0xff);
                data[i] = val;
            }
            try {
                // Output encoded with android.util.Base64 DEFAULT ends with a line break, which
                // becomes part of the id.
                return new String(android.util.Base64.encode(data, android.util.Base64.DEFAULT));
            } catch (Exception e) {
                return id.toString();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static String getSupportWifiMacAdd() {
        // This text is returned when no interface named wlan0 exists or enumeration throws; an
        // interface without a hardware address yields an empty string instead.
        String strMacAddr = "can't get wifimac";
        try {
            String interfaceName = "wlan0";
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                byte[] mac = intf.getHardwareAddress();
                if (mac == null) return "";
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) buf.append(String.format("", aMac));
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception ex) {

        }
        return strMacAddr;
    }
}
