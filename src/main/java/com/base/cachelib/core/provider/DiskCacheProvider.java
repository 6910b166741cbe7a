/*
 * Stores CacheData on disk as one file per key. Typed gets and puts go through getBytes and
 * putBytes: bitmaps are PNG-encoded, Serializable values are Java-serialized, and copyHeader
 * carries the expire time, time unit and timestamp across. The constructor clears every entry when
 * the stored revision differs from rev. Writes go to a temp file that is then renamed, and after
 * each one the oldest-modified entries are deleted until the total fits maxSize. Reads refresh the
 * modified time, so recently read entries survive longest. Every public method synchronizes on the
 * instance, and after clear() the provider reports itself closed.
 */
package com.base.cachelib.core.provider;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.base.cachelib.bean.CacheData;
import com.base.cachelib.convertor.ByteArrayConverter;
import com.base.cachelib.utils.ConvertUtils;
import com.base.cachelib.utils.ExtraIOUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 磁盘缓存: 每个 key 一个文件, 内容为 ByteArrayConverter 的头部加数据.
 * 版本号变化时清空目录, 总大小超过上限时删除最久未用的文件.
 */
public class DiskCacheProvider {

    /**
     * Holds rev as four big-endian bytes; the name lacks ENTRY_SUFFIX, so entries() never lists,
     * trims or deletes it.
     */
    private static final String VERSION_FILE = "cache.version";
    /**
     * Only names ending in this count as entries; a temp file is named like "<hash>.cache.tmp", so
     * it stays out of size totals and clearing.
     */
    private static final String ENTRY_SUFFIX = ".cache";

    private final File directory;
    private final long maxSize;
    private final ByteArrayConverter converter = new ByteArrayConverter();
    /**
     * Set only by clear(); no method sets it back.
     */
    private boolean closed;

    public DiskCacheProvider(File directory, int rev, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
        // The result is not checked; if the directory cannot be made, isClosed reports true and
        // writes return false.
        directory.mkdirs();
        File versionFile = new File(directory, VERSION_FILE);
        // Example: the stored file says 3 and rev is 4, so every .cache file is deleted and 4 is
        // written. A missing or short file reads as -1.
        if (readVersion(versionFile) != rev) {
            deleteEntries();
            writeVersion(versionFile, rev);
        }
    }

    /**
     * Closed once cleared, or when the directory is gone; the wrapper then opens a new provider.
     */
    public synchronized boolean isClosed() {
        // A directory deleted from outside also counts as closed.
        return closed || !directory.isDirectory();
    }

    public synchronized CacheData<byte[]> getBytes(String key) {
        File file = entryFile(key);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream inputStream = new FileInputStream(file)) {
            CacheData<byte[]> cacheData = converter.read(inputStream);
            // Touching the file after a successful read makes trimToSize treat it as recently
            // used.
            file.setLastModified(System.currentTimeMillis());
            return cacheData;
        } catch (IOException e) {
            return null;
        }
    }

    public synchronized CacheData<Bitmap> getBitmap(String key) {
        CacheData<byte[]> bytes = getBytes(key);
        if (bytes == null || bytes.getData() == null) {
            return null;
        }
        // BitmapFactory returns null for bytes it cannot decode; the header is then returned with
        // null data.
        return copyHeader(bytes, BitmapFactory.decodeByteArray(bytes.getData(), 0, bytes.getData().length));
    }

    public synchronized CacheData<? extends Serializable> getObject(String key) {
        CacheData<byte[]> bytes = getBytes(key);
        if (bytes == null || bytes.getData() == null) {
            return null;
        }
        // A failed or foreign deserialization gives null data inside a header, not a null result.
        return copyHeader(bytes, ConvertUtils.bytesToSerializable(bytes.getData(), Serializable.class));
    }

    public synchronized boolean putBytes(String key, CacheData<byte[]> data) {
        File file = entryFile(key);
        // Writing to a separate file first leaves any earlier entry intact if the write fails.
        File tmp = new File(directory, file.getName() + ".tmp");
        boolean written;
        try (OutputStream outputStream = new FileOutputStream(tmp)) {
            written = converter.write(data, outputStream);
        } catch (IOException e) {
            written = false;
        }
        // On a failed write or rename the temp file is removed and false returned, with no
        // trimming.
        if (!written || !tmp.renameTo(file)) {
            tmp.delete();
            return false;
        }
        // The new file has the newest modified time, so the trim deletes it last.
        trimToSize();
        return true;
    }

    public synchronized boolean putBitmap(String key, CacheData<Bitmap> data) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (!data.getData().compress(Bitmap.CompressFormat.PNG, 100, bytes)) {
            return false;
        }
        return putBytes(key, copyHeader(data, bytes.toByteArray()));
    }

    public synchronized boolean putObject(String key, CacheData<? extends Serializable> data) {
        byte[] bytes = ConvertUtils.serializableToBytes(data.getData());
        // A value that cannot be serialized returns false without touching the disk.
        return bytes != null && putBytes(key, copyHeader(data, bytes));
    }

    public synchronized void clear() {
        deleteEntries();
        new File(directory, VERSION_FILE).delete();
        // File.delete removes a directory only when it is empty, so a leftover temp file keeps it;
        // closed is set either way.
        directory.delete();
        closed = true;
    }

    public synchronized boolean remove(String key) {
        // False when no file exists for the key.
        return entryFile(key).delete();
    }

    /**
     * Builds a new CacheData of another data type that keeps the source's expiry and timestamp
     * fields.
     */
    private <S, T> CacheData<T> copyHeader(CacheData<S> from, T data) {
        CacheData<T> to = new CacheData<>();
        to.setExpireTime(from.getExpireTime());
        to.setLocalTimeUnit(from.getLocalTimeUnit());
        to.setTimeStamp(from.getTimeStamp());
        to.setData(data);
        return to;
    }

    /**
     * The key is hashed, so any text can name an entry.
     */
    private File entryFile(String key) {
        try {
            // The file name is the MD5 of the key's UTF-8 bytes, so any key, including one with
            // slashes, maps to one flat file.
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            // BigInteger(1, ...) reads the digest as positive, and %032x zero-pads, so a digest
            // starting with byte 00 still gives 32 hex digits.
            return new File(directory, String.format("%032x", new BigInteger(1, digest)) + ENTRY_SUFFIX);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private File[] entries() {
        File[] files = directory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(ENTRY_SUFFIX);
            }
        });
        // listFiles returns null when the directory is missing or unreadable; an empty array keeps
        // callers' loops simple.
        return files == null ? new File[0] : files;
    }

    private void deleteEntries() {
        for (File file : entries()) {
            file.delete();
        }
    }

    /**
     * Example: maxSize 100 and entries of 40 (oldest), 50 and 30 bytes total 120; deleting the
     * 40-byte file leaves 80 and the loop stops.
     */
    private void trimToSize() {
        File[] files = entries();
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        // Oldest use first.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File first, File second) {
                return Long.compare(first.lastModified(), second.lastModified());
            }
        });
        // The loop stops as soon as the total is within maxSize or every file has been removed.
        for (int i = 0; size > maxSize && i < files.length; i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }

    private static int readVersion(File versionFile) {
        try (InputStream inputStream = new FileInputStream(versionFile)) {
            return ExtraIOUtil.readInt(inputStream);
        } catch (IOException e) {
            // Any read failure, including a missing file or fewer than four bytes, counts as a
            // revision mismatch unless rev is -1.
            return -1;
        }
    }

    private static void writeVersion(File versionFile, int rev) {
        try (OutputStream outputStream = new FileOutputStream(versionFile)) {
            ExtraIOUtil.writeInt(outputStream, rev);
        } catch (IOException ignored) {
            // Without the file the next open clears the entries again.
        }
    }
}
