/*
 * Reads and writes int and long values as big-endian bytes; a long is two ints, high half first.
 */
package com.base.cachelib.utils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 按大端序读写 int 与 long
 */
public class ExtraIOUtil {

    public static long readLong(InputStream is) throws IOException {
        // The mask stops the low int's sign bit from filling the top half: high 1 and low -1 give
        // 0x1FFFFFFFF, not -1.
        return ((long) readInt(is) << 32) | (readInt(is) & 0xFFFFFFFFL);
    }

    public static int readInt(InputStream is) throws IOException {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int b = is.read();
            if (b == -1) {
                throw new EOFException();
            }
            // read() gives 0 to 255 here, so each byte shifts in without sign extension.
            value = (value << 8) | b;
        }
        return value;
    }

    public static void writeLong(OutputStream os, long value) throws IOException {
        writeInt(os, (int) (value >>> 32));
        writeInt(os, (int) value);
    }

    public static void writeInt(OutputStream os, int value) throws IOException {
        // OutputStream.write keeps only the low 8 bits, so shifting alone selects each byte.
        os.write(value >>> 24);
        os.write(value >>> 16);
        os.write(value >>> 8);
        os.write(value);
    }
}
