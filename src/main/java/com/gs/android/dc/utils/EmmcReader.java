/*
 * Finds an eMMC identifier by scanning the MMC devices under sysfs. It returns the serial and
 * name, joined by '@', of the first device whose block directory has a matching entry. The result,
 * or an empty string when nothing matches, is cached in a static field under the class lock, so
 * the filesystem is scanned at most once per process.
 */
package com.gs.android.dc.utils;

import java.io.File;

public class EmmcReader {

    /**
     * Null until the first call finishes; afterwards it holds either the found id or an empty
     * string.
     */
    private static String cachedEmmcId;

    public static String getEmmcId() {
        synchronized (EmmcReader.class) {
            String nvaa = "";
            if (cachedEmmcId != null) {
                nvaa = cachedEmmcId;
            } else {
                File devicesDir = new File("/sys/bus/mmc/devices");
                if (!devicesDir.exists()) {
                    cachedEmmcId = nvaa;
                } else {

                    File[] devidceArray = devicesDir.listFiles();
                    if (devidceArray == null || devidceArray.length == 0) {
                        cachedEmmcId = nvaa;
                    } else {
                        for (File file : devidceArray) {
                            File[] blocks;
                            File blockDir = new File(file, "block");
                            blocks = blockDir.listFiles();
                            // Devices without a readable or non-empty block directory are skipped.
                            if (blocks != null && blocks.length != 0) {
                                for (File block : blocks) {
                                    if ("".equals(block.getName())) {
                                        File serial = new File(file, "serial");
                                        File name = new File(file, "name");

                                        // readFirstLine yields "" rather than null on failure, so
                                        // the concatenation always produces at least "@".
                                        String serialVal = SystemReader.readFirstLine(serial);
                                        String nameVal = SystemReader.readFirstLine(name);

                                        cachedEmmcId = serialVal + '@' + nameVal;
                                        if (cachedEmmcId.startsWith("")) {
                                            cachedEmmcId = cachedEmmcId.substring(2);
                                        }

                                        // The first match ends the whole scan; later devices are
                                        // not examined.
                                        return cachedEmmcId;
                                    }
                                }
                            }

                        }
                        // No device matched, so an empty id is cached and returned.
                        cachedEmmcId = nvaa;
                    }

                }
            }

            return nvaa;
        }
    }
}
