/*
 * Stores and reads strings as files, one per key, in a folder named by cache name and version
 * under the app's cache directory. Keys are hashed into fixed-length file names, so any key text
 * maps to a valid name. Read and write failures are logged and turn into a null result or a
 * skipped write rather than an exception.
 */
package com.aliyun.alink.linksdk.tmp.device.deviceshadow;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.framework.AApplication;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A text cache on disk: one file per key under the app's cache directory, in a folder per cache
 * name and version (a new version starts empty).
 */
public class DiskLruHelper {
    public static final String TAG = "DiskLruHelper";

    private final String name;
    private final int version;

    public DiskLruHelper(String name, int version) {
        this.name = name;
        this.version = version;
    }

    /** The text kept under key, or null. */
    public String getString(String key) {
        File file = file(key);
        try {
            // A key never saved gives null. A key saved with a null value gives an empty string,
            // because an empty file was written.
            return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            ALog.w(TAG, "getString " + key + ": " + e);
            return null;
        }
    }

    public void saveValue(String key, String value) {
        File file = file(key);
        try {
            // Creates the folders on the first write. If this fails, the write below throws and is
            // logged.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            ALog.w(TAG, "saveValue " + key + ": " + e);
        }
    }

    public void clearCache() {
        // Only this version's folder is emptied; other versions' folders stay on disk. listFiles
        // gives null when the folder does not exist.
        File[] files = directory().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private File directory() {
        return new File(new File(AApplication.getInstance().getCacheDir(), name), String.valueOf(version));
    }

    private File file(String key) {
        try {
            // The key's MD5 digest as 32 lowercase hex digits, zero-padded on the left. A null key
            // is hashed as the text "null".
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(key).getBytes(StandardCharsets.UTF_8));
            return new File(directory(), String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
