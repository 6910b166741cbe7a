/*
 * Turns a CacheData holding bytes into a stream and back. write emits the shared header and then
 * the raw bytes, while read parses that header and collects every remaining byte of the stream as
 * the payload.
 */
package com.base.cachelib.convertor;

import com.base.cachelib.bean.CacheData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteArrayConverter extends Converter<byte[]> {

    @Override
    public boolean write(CacheData<byte[]> value, OutputStream outputStream) {
        try {
            writeHeader(outputStream, value);
            outputStream.write(value.getData());
            outputStream.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public CacheData<byte[]> read(InputStream inputStream) {
        byte[] buffer = new byte[1024];
        CacheData<byte[]> cacheBytes = new CacheData<>();
        ByteArrayOutputStream outputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
            readHeader(inputStream, cacheBytes);
            int len;
            // Copies up to 1,024 bytes at a time until end of stream, so the payload is everything
            // after the header.
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
            cacheBytes.setData(outputStream.toByteArray());

            return cacheBytes;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an IOException; callers get null instead of a partial entry.
        return null;
    }
}
