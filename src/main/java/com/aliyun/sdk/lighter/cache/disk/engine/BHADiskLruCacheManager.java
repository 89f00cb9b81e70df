/*
 * Keeps text on disk by key, one UTF-8 file per key in a "bha" subfolder of the app's cache
 * directory, with a size limit. A read sets the file's last-modified time to now, and a write
 * replaces the file through a temporary file. trim then deletes the files with the oldest times
 * until the folder fits the limit. The public methods that touch files are synchronized on the
 * instance.
 */
package com.aliyun.sdk.lighter.cache.disk.engine;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Text kept on disk by key (one file each) under the app's cache folder, bounded in size: when a
 * write takes the folder over its limit, the least recently used files go first.
 */
public class BHADiskLruCacheManager {
    public final File dir;
    /**
     * 50 MiB, which is 52,428,800 bytes.
     */
    public long diskCacheSize = 50L * 1024 * 1024;

    public BHADiskLruCacheManager(Context context, String name) {
        this.dir = new File(new File(context.getCacheDir(), "bha"), name);
    }

    /**
     * Takes an int, so the limit can't go above about 2 GiB through this setter. The new limit
     * applies at the next trim.
     */
    public void setDiskCacheSize(int bytes) {
        this.diskCacheSize = bytes;
    }

    public synchronized void init() {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Applies the current limit to files left from earlier runs.
        trim();
    }

    public File file(String key) {
        // The key is used as the file name as it is.
        return new File(dir, key);
    }

    public synchronized boolean checkExistFromDisk(String key) {
        return key != null && file(key).isFile();
    }

    public synchronized String getContentFromDisk(String key) {
        if (key == null) {
            return null;
        }
        File file = file(key);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // Reads the whole file into memory; the array size is the file length at this moment.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            // One read call may return fewer bytes than asked. The loop keeps reading, and if the
            // file ends early it stops and keeps only what was read.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // Marks the file as recently used; trim deletes in last-modified order, so this keeps
            // a file that is read often.
            file.setLastModified(System.currentTimeMillis());
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Written to a temporary file, then renamed, so a reader never sees half a file.
     */
    public synchronized void putContentToDiskCache(String key, String content) {
        if (key == null || content == null) {
            return;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The temporary file sits in the same folder, so the rename stays inside one directory.
        File tmp = new File(dir, key + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            tmp.delete();
            return;
        }
        File target = file(key);
        // Removes the old copy first so the rename has a free name.
        target.delete();
        tmp.renameTo(target);
        trim();
    }

    /**
     * Not synchronized itself; the public callers shown hold the lock when they call it.
     */
    public final void trim() {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        // Example: limit 100, files of 60 (oldest), 50 and 30 bytes give a total of 140. The loop
        // deletes the 60-byte file, leaving 80, and stops.
        if (total <= diskCacheSize) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Oldest last-modified time first, so the least recently used files are deleted
                // first.
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            if (total <= diskCacheSize) {
                break;
            }
            total -= f.length();
            f.delete();
        }
    }
}
