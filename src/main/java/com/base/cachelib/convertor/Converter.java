/*
 * Defines the stream form of a CacheData: subclasses supply write and read for the payload, and
 * the helpers here put the expiry header in front of it.
 */
package com.base.cachelib.convertor;

import com.base.cachelib.bean.CacheData;
import com.base.cachelib.utils.ExtraIOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class Converter<T> {
    public abstract boolean write(CacheData<T> value, OutputStream outputStream);

    public abstract CacheData<T> read(InputStream inputStream);

    protected void readHeader(InputStream is, CacheData<T> value) {
        try {
            // Fields are read as lifespan, unit code, then timestamp, the order writeHeader uses;
            // changing one without the other misreads every entry. On an IOException the remaining
            // fields keep their prior values.
            value.setExpireTime(ExtraIOUtil.readLong(is));
            value.setLocalTimeUnit(ExtraIOUtil.readInt(is));
            value.setTimeStamp(ExtraIOUtil.readLong(is));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void writeHeader(OutputStream os, CacheData<T> value) {
        try {
            ExtraIOUtil.writeLong(os, value.getExpireTime());
            ExtraIOUtil.writeInt(os, value.getLocalTimeUnit());
            ExtraIOUtil.writeLong(os, value.getTimeStamp());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
